/*
 * Checks the select fragment TableField produces with and without an alias, and its varargs
 * factory, which makes alias-free fields.
 */
package com.quanelin.skuld.sdk;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TableFieldTest {

    @Test
    public void statementCarriesTheAlias() {
        assertEquals("uid AS u", TableField.create("uid", "u").getStatement());
        assertEquals("uid", TableField.create("uid").getStatement());
    }

    @Test
    public void arrayCreatesFieldsWithoutAliasAndNullGivesTheEmptyArray() {
        TableField[] fields = TableField.create("uid", "name", "level");
        assertEquals(3, fields.length);
        assertEquals("name", fields[1].getStatement());

        // The cast passes null as the whole array rather than as one element, and the factory then
        // returns an empty array instead of throwing.
        TableField[] none = TableField.create((String[]) null);
        assertEquals(0, none.length);
    }
}
