/*
 * Stand-in for the platform's com.motorola.cmp.util.database.SqlWhereHelpers: builders for SQL
 * selections.
 */
package com.motorola.cmp.util.database;

import android.database.DatabaseUtils;

import java.util.Collection;

public final class SqlWhereHelpers {
    private SqlWhereHelpers() {
    }

    /** Appends " AND " when the selection already holds a term. */
    public static StringBuilder appendAnd(StringBuilder where) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        return where;
    }

    /** "(a,b,...)": numbers as they are, anything else quoted as an SQL string. */
    public static String buildValueList(Collection<?> values) {
        StringBuilder sb = new StringBuilder("(");
        if (values != null) {
            for (Object v : values) {
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append(v instanceof Number ? v.toString() : DatabaseUtils.sqlEscapeString(String.valueOf(v)));
            }
        }
        return sb.append(')').toString();
    }

    /** Both selections joined by AND; either may be empty. */
    public static String buildExpression(String first, String second) {
        if (first == null || first.length() == 0) {
            return second;
        }
        if (second == null || second.length() == 0) {
            return first;
        }
        return "(" + first + ") AND (" + second + ")";
    }
}
