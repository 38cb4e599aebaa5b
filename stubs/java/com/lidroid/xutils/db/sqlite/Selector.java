// Stand-in for xUtils 2 (com.lidroid.xutils): a SELECT of one entity class for DbUtils.
package com.lidroid.xutils.db.sqlite;

import java.util.Collections;
import java.util.List;

/**
 * Builds a SELECT from chained calls: where starts the condition and and extends it, orderBy keys
 * pile up, and toSql adds each clause only when set, leaving ? placeholders that getArgs fills.
 */
public class Selector {

    private final Class<?> entityType;
    private WhereBuilder whereBuilder;
    private final StringBuilder orderBy = new StringBuilder();
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        whereBuilder.and(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    // Each call adds one more sort key after the earlier ones.
    public Selector orderBy(String columnName, boolean desc) {
        orderBy.append(orderBy.length() == 0 ? "" : ", ").append('"').append(columnName).append('"')
                .append(desc ? " DESC" : "");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public List<Object> getArgs() {
        return whereBuilder == null ? Collections.emptyList() : whereBuilder.getArgs();
    }

    public String toSql(String table) {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(table).append('"');
        if (whereBuilder != null) sql.append(" WHERE ").append(whereBuilder);
        if (orderBy.length() > 0) sql.append(" ORDER BY ").append(orderBy);
        if (limit >= 0) sql.append(" LIMIT ").append(limit);
        return sql.toString();
    }
}
