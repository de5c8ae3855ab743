/*
 * Holds one column reference for a select list: a field name, an optional alias and the statement
 * text built once from the two, while the varargs factory turns a list of names into alias-free
 * instances.
 */
package com.quanelin.skuld.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Table Field Object
 *
 */
public class TableField {

    private static final TableField[] EMPTY_TABLE_FIELDS = new TableField[0];

    private String field;
    private String aliasName;
    private String statement;

    private TableField(String field, String aliasName) {
        this.field = field;
        this.aliasName = aliasName;
        // The statement is fixed at construction, for example field "uid" with alias "u" gives
        // "uid AS u", and a null alias gives just "uid".
        this.statement = field + (aliasName == null ? "" : " AS " + aliasName);
    }


    public static TableField create(String field) {
        return new TableField(field, null);
    }

    public static TableField create(String field, String aliasName) {
        return new TableField(field, aliasName);
    }

    public static TableField[] create(String... fields) {
        if (fields != null) {
            List<TableField> tableFieldList = new ArrayList<>(fields.length);
            for (String field : fields) {
                tableFieldList.add(create(field));
            }
            return tableFieldList.toArray(new TableField[tableFieldList.size()]);
        }
        // A null varargs array yields the shared zero-length array instead of null.
        return EMPTY_TABLE_FIELDS;
    }

    public String getAliasName() {
        return aliasName;
    }

    public String getField() {
        return field;
    }

    public String getStatement() {
        return statement;
    }
}
