// Stand-in for xUtils 2 (com.lidroid.xutils): entity storage over android.database.sqlite. An
// entity's table is its @Table name (else its simple class name), its columns are its @Column
// fields (superclasses included) plus "id", the auto-assigned integer key held by a field named id.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    // One DbUtils per database file.
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, TableInfo> TABLES = new ConcurrentHashMap<Class<?>, TableInfo>();

    private final SQLiteDatabase database;
    private boolean debug;
    private boolean allowTransaction;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    // The version is SQLite's user_version. A new file just takes dbVersion; an older stored
    // version is handed to the listener (if any) and then raised to dbVersion.
    public static synchronized DbUtils create(Context context, String dbName, int dbVersion,
                                              DbUpgradeListener listener) {
        String path = context.getDatabasePath(dbName).getAbsolutePath();
        DbUtils db = INSTANCES.get(path);
        if (db == null) {
            db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            INSTANCES.put(path, db);
        }
        int oldVersion = db.database.getVersion();
        // Unlike xUtils, this stub acts only when the stored version is lower. With no listener it
        // keeps every table and just raises the version, where xUtils drops all tables when no
        // listener is set.
        if (oldVersion < dbVersion) {
            if (oldVersion > 0 && listener != null) listener.onUpgrade(db, oldVersion, dbVersion);
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    // debug logs every statement.
    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    // Lets updateAll run as one transaction.
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        TableInfo info = info(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(info.table)
                .append("\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 0; i < info.columns.size(); i++) {
            Class<?> type = info.fields.get(i).getType();
            String sqlType = type == String.class ? "TEXT" : type == float.class || type == Float.class
                    || type == double.class || type == Double.class ? "REAL" : "INTEGER";
            sql.append(", \"").append(info.columns.get(i)).append("\" ").append(sqlType);
        }
        execNonQuery(sql.append(')').toString());
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /**
     * A table that was never created makes this and findFirst throw DbException, since the query
     * fails; xUtils returns null from findAll and findFirst when the entity's table does not
     * exist.
     */
    public <T> List<T> findAll(Selector selector) throws DbException {
        return find(selector, Integer.MAX_VALUE);
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = find(selector, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    // Inserts the entity without its id; the row gets a new one.
    public void save(Object entity) throws DbException {
        // The table is not created here, so saving before createTableIfNotExist ends in
        // DbException; xUtils's save creates the table first.
        insert(entity);
    }

    // Inserts the entity and sets its id to the new row's.
    public void saveBindingId(Object entity) throws DbException {
        long id = insert(entity);
        TableInfo info = info(entity.getClass());
        try {
            if (info.id == null) return;
            boolean isLong = info.id.getType() == long.class || info.id.getType() == Long.class;
            info.id.set(entity, isLong ? (Object) id : (Object) (int) id);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    // Writes every column of the row with the entity's id.
    public void update(Object entity) throws DbException {
        TableInfo info = info(entity.getClass());
        StringBuilder sql = new StringBuilder("UPDATE \"").append(info.table).append("\" SET ");
        for (int i = 0; i < info.columns.size(); i++) {
            sql.append(i == 0 ? "\"" : ", \"").append(info.columns.get(i)).append("\" = ?");
        }
        List<Object> args = values(entity, info);
        // A null id is bound as NULL, and WHERE "id" = NULL matches no row, so nothing is written
        // and no error is raised; delete(entity) does the same. xUtils throws DbException for an
        // entity whose id is null.
        args.add(idOf(entity, info));
        exec(sql.append(" WHERE \"id\" = ?").toString(), args, false);
    }

    public void updateAll(List<?> entities) throws DbException {
        if (allowTransaction) database.beginTransaction();
        try {
            for (Object entity : entities) update(entity);
            if (allowTransaction) database.setTransactionSuccessful();
        } finally {
            if (allowTransaction) database.endTransaction();
        }
    }

    // Deletes the row with the entity's id.
    public void delete(Object entity) throws DbException {
        TableInfo info = info(entity.getClass());
        exec("DELETE FROM \"" + info.table + "\" WHERE \"id\" = ?",
                Collections.singletonList(idOf(entity, info)), false);
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        String sql = "DELETE FROM \"" + info(entityType).table + "\"";
        if (whereBuilder == null) {
            exec(sql, Collections.emptyList(), false);
        } else {
            exec(sql + " WHERE " + whereBuilder, whereBuilder.getArgs(), false);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public Cursor execQuery(String sql) throws DbException {
        log(sql);
        try {
            return database.rawQuery(sql, null);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        log(sql);
        try {
            database.execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void log(String sql) {
        if (debug) LogUtils.d(sql);
    }

    private long insert(Object entity) throws DbException {
        TableInfo info = info(entity.getClass());
        StringBuilder sql = new StringBuilder("INSERT INTO \"").append(info.table).append("\" (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < info.columns.size(); i++) {
            sql.append(i == 0 ? "\"" : ", \"").append(info.columns.get(i)).append('"');
            marks.append(i == 0 ? "?" : ", ?");
        }
        String text = info.columns.isEmpty() ? "INSERT INTO \"" + info.table + "\" DEFAULT VALUES"
                : sql.append(") VALUES (").append(marks).append(')').toString();
        return exec(text, values(entity, info), true);
    }

    // Runs one statement; returns the new row id for an insert.
    private long exec(String sql, List<?> args, boolean insert) throws DbException {
        log(sql);
        try {
            SQLiteStatement statement = database.compileStatement(sql);
            try {
                bind(statement, args);
                return insert ? statement.executeInsert() : statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> find(Selector selector, int max) throws DbException {
        TableInfo info = info(selector.getEntityType());
        final List<Object> args = selector.getArgs();
        String sql = selector.toSql(info.table);
        log(sql);
        List<T> list = new ArrayList<T>();
        try {
            Cursor cursor = database.rawQueryWithFactory((db, driver, editTable, query) -> {
                bind(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }, sql, null, null);
            try {
                while (list.size() < max && cursor.moveToNext()) {
                    list.add((T) read(cursor, info, selector.getEntityType()));
                }
            } finally {
                cursor.close();
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
        return list;
    }

    private static void bind(SQLiteProgram program, List<?> args) {
        for (int i = 0; i < args.size(); i++) {
            Object v = args.get(i);
            int at = i + 1;
            if (v == null) program.bindNull(at);
            else if (v instanceof Boolean) program.bindLong(at, (Boolean) v ? 1 : 0);
            else if (v instanceof Date) program.bindLong(at, ((Date) v).getTime());
            else if (v instanceof Float || v instanceof Double) program.bindDouble(at, ((Number) v).doubleValue());
            else if (v instanceof Number) program.bindLong(at, ((Number) v).longValue());
            else program.bindString(at, v.toString());
        }
    }

    private static Object read(Cursor cursor, TableInfo info, Class<?> entityType)
            throws ReflectiveOperationException {
        Constructor<?> constructor = entityType.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object entity = constructor.newInstance();
        for (int i = 0; i < info.columns.size(); i++) {
            readColumn(cursor, cursor.getColumnIndex(info.columns.get(i)), info.fields.get(i), entity);
        }
        if (info.id != null) readColumn(cursor, cursor.getColumnIndex("id"), info.id, entity);
        return entity;
    }

    // A column the table lacks leaves the field as constructed; NULL leaves primitives as well.
    private static void readColumn(Cursor cursor, int index, Field field, Object entity)
            throws IllegalAccessException {
        if (index < 0) return;
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) field.set(entity, null);
        } else if (type == String.class) field.set(entity, cursor.getString(index));
        else if (type == int.class || type == Integer.class) field.set(entity, cursor.getInt(index));
        else if (type == long.class || type == Long.class) field.set(entity, cursor.getLong(index));
        else if (type == boolean.class || type == Boolean.class) field.set(entity, cursor.getInt(index) != 0);
        else if (type == float.class || type == Float.class) field.set(entity, cursor.getFloat(index));
        else if (type == double.class || type == Double.class) field.set(entity, cursor.getDouble(index));
        else if (type == Date.class) field.set(entity, new Date(cursor.getLong(index)));
    }

    private static List<Object> values(Object entity, TableInfo info) throws DbException {
        List<Object> values = new ArrayList<Object>();
        try {
            for (Field field : info.fields) values.add(field.get(entity));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        return values;
    }

    private static Object idOf(Object entity, TableInfo info) throws DbException {
        try {
            return info.id == null ? null : info.id.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static TableInfo info(Class<?> entityType) {
        TableInfo info = TABLES.get(entityType);
        if (info == null) {
            info = new TableInfo(entityType);
            TABLES.put(entityType, info);
        }
        return info;
    }

    private static class TableInfo {
        final String table;
        final List<Field> fields = new ArrayList<Field>();
        final List<String> columns = new ArrayList<String>();
        Field id;

        TableInfo(Class<?> entityType) {
            Table table = entityType.getAnnotation(Table.class);
            this.table = table != null ? table.name() : entityType.getSimpleName();
            for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    Column column = field.getAnnotation(Column.class);
                    // Only fields marked @Column become columns here; in xUtils 2 every field of a
                    // supported type that is not marked @Transient is stored as a column.
                    if (column != null) {
                        field.setAccessible(true);
                        fields.add(field);
                        columns.add(column.column());
                    } else if (id == null && field.getName().equals("id")) {
                        field.setAccessible(true);
                        id = field;
                    }
                }
            }
        }
    }
}
