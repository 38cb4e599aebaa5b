// Stand-in for xUtils 2 (com.lidroid.xutils): a WHERE clause whose values stay bound parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append("", columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append(" AND ", columnName, op, value);
    }

    // "==" is "=" and "!=" is "<>"; other operators ("<", "<=", ">", ">=", ...) pass unchanged.
    // A null value with "==" / "!=" tests IS NULL / IS NOT NULL.
    private WhereBuilder append(String join, String columnName, String op, Object value) {
        sql.append(join).append('"').append(columnName).append('"');
        if (value == null && ("==".equals(op) || "!=".equals(op))) {
            sql.append("==".equals(op) ? " IS NULL" : " IS NOT NULL");
        } else {
            sql.append(' ').append("==".equals(op) ? "=" : "!=".equals(op) ? "<>" : op).append(" ?");
            args.add(value);
        }
        return this;
    }

    public List<Object> getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
