/*
 * Pairs each field-name suffix with a check on the value stored under it. validator(Object)
 * rejects null and then hands the value to the constant's own validatorImpl, and the static
 * validator(String, Object) picks the constant whose suffix ends a given field name. _UNIX and
 * _MILLIS reuse the _L check, so any parseable long passes whatever its digit count.
 */
package com.quanelin.skuld.sdk.data;

import com.quanelin.skuld.sdk.IFieldName;
import com.quanelin.skuld.sdk.IValidator;

/**
 * the data field statement end with
 *
 */
public enum DataSuffix implements IFieldName, IValidator {
    /**
     * use for string
     */
    _S("_s") {
        @Override
        boolean validatorImpl(Object value) {
            return true;
        }
    },
    /**
     * use for int
     */
    _I("_i") {
        @Override
        boolean validatorImpl(Object value) {
            try {
                // Parsing goes through toString, so both the Integer 5 and the String "5" pass,
                // while "5.0" or a number beyond int range fails.
                Integer.parseInt(value.toString());
            } catch (NumberFormatException e) {
                return false;
            }
            return true;
        }
    },
    /**
     * use for long
     */
    _L("_l") {
        @Override
        boolean validatorImpl(Object value) {
            try {
                Long.parseLong(value.toString());
            } catch (NumberFormatException e) {
                return false;
            }
            return true;
        }
    },
    /**
     * use for double
     */
    _D("_d") {
        @Override
        boolean validatorImpl(Object value) {
            try {
                Double.parseDouble(value.toString());
            } catch (NumberFormatException e) {
                return false;
            }
            return true;
        }
    },
    /**
     * use for boolean
     */
    _B("_b") {
        @Override
        boolean validatorImpl(Object value) {
            String temp = value.toString();
            // Only the words true and false pass, in any letter case, so "1" or "yes" fail.
            return "true".equalsIgnoreCase(temp) || "false".equalsIgnoreCase(temp);
        }
    },
    /**
     * use for DateStr , like 2018-01-01 00:00:00
     */
    _DATE("_date") {
        @Override
        boolean validatorImpl(Object value) {
            return true;
        }
    },
    /**
     * use for UnixTime , 10-digit number , like 1520000000
     */
    _UNIX("_unix") {
        @Override
        boolean validatorImpl(Object value) {
            return _L.validator(value);
        }
    },
    /**
     * use for UnixTimeMills , 13-digit number , like 1520000000000
     */
    _MILLIS("_millis") {
        @Override
        boolean validatorImpl(Object value) {
            return _L.validator(value);
        }
    },
    /**
     * use for geo point , two comma-separated values
     */
    _GEO_POINT("_geo_point") {

        @Override
        boolean validatorImpl(Object value) {
            String geoPointStr = value.toString();
            String[] geoPoint = geoPointStr.split(",");
            // split drops trailing empty strings, so "1.5,2.5" passes, "1,2,3" fails and "1.5,"
            // yields a single part and fails; the parts are not checked as numbers.
            return geoPoint.length == 2;
        }
    }
    ;

    private String dataSuffix;

    DataSuffix(String dataSuffix) {
        this.dataSuffix = dataSuffix;
    }

    public static boolean validator(String name, Object value) {
        // Constants are tried in declaration order and the first suffix that ends the name
        // decides; a name with no known suffix, such as "count", returns false.
        for (DataSuffix dataSuffix : values()) {
            if (name.endsWith(dataSuffix.dataSuffix)) {
                return dataSuffix.validator(value);
            }
        }
        return false;
    }

    abstract boolean validatorImpl(Object value);

    @Override
    public String fieldName() {
        return dataSuffix;
    }

    @Override
    public final boolean validator(Object value) {
        return value != null && validatorImpl(value);
    }


}
