package com.lanravan.xzh.provider;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.lanravan.xzh.chat.log.SGWLog;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SGWDefaultDBProvider implements SGWDBProvider {
    /**
     * Shared by writing in bean2Content and reading in setFieldValue, so a changed pattern makes
     * dates already stored fail to parse with ParseException.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * Supplied by the caller and never closed in this class; every method runs directly against
     * it.
     */
    private SQLiteDatabase db;
    /**
     * Table name to column names, filled by getColNames on first use of each table and never
     * cleared here.
     */
    private Map<String, String[]> tableColumns = new HashMap<String, String[]>();
    /**
     * Table name to its first column whose notnull flag is 0; the entry is absent when every
     * column is NOT NULL, and inserts then pass a null nullColumnHack.
     */
    private Map<String, String> tableNullColumn = new HashMap<String, String>();

    public SGWDefaultDBProvider(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public <T> T queryOne(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
                          String orderBy, String limit, Class<T> clazz) {
        // Returns only the first row, or null when there are none; the bean is filled completely
        // before the finally block closes the cursor, so it does not depend on the cursor.
        Cursor cursor = null;
        try {
            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            return cursor2Bean(cursor, clazz);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public <T> T queryOne(String table, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit, Class<T> clazz) {
        Cursor cursor = null;
        try {
            cursor = db.query(table, getColNames(table), selection, selectionArgs, groupBy, having, orderBy, limit);
            return cursor2Bean(cursor, clazz);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public <T> T rawQueryOne(String sql, String[] selectionArgs, Class<T> clazz) {
        Cursor cursor = null;
        try {
            // Fields are matched against the result's column names, so an alias in the SQL can
            // target a field name.
            cursor = db.rawQuery(sql, selectionArgs);
            return cursor2Bean(cursor, clazz);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public <T> List<T> queryList(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
                                 String orderBy, String limit, Class<T> clazz) {
        Cursor cursor = null;
        try {
            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            // Gives an empty list, never null, when no row matches.
            return cursor2BeanList(cursor, clazz);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public <T> List<T> queryList(String table, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit,
                                 Class<T> clazz) {
        Cursor cursor = null;
        try {
            cursor = db.query(table, getColNames(table), selection, selectionArgs, groupBy, having, orderBy, limit);
            return cursor2BeanList(cursor, clazz);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public <T> List<T> queryDistinctList(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
                                         String orderBy, String limit, Class<T> clazz) {
        Cursor cursor = null;
        try {
            // The leading true asks SQLite for DISTINCT rows over the listed columns.
            cursor = db.query(true, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            return cursor2BeanList(cursor, clazz);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public <T> List<T> queryDistinctList(String table, String selection, String[] selectionArgs, String groupBy, String having,
                                         String orderBy, String limit, Class<T> clazz) {
        Cursor cursor = null;
        try {
            cursor = db.query(true, table, getColNames(table), selection, selectionArgs, groupBy, having, orderBy, limit);
            return cursor2BeanList(cursor, clazz);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public <T> List<T> rawQueryList(String sql, String[] selectionArgs, Class<T> clazz) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, selectionArgs);
            return cursor2BeanList(cursor, clazz);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public <T> long insert(String table, T bean) {
        ContentValues insertValues = bean2Content(table, bean);
        String nullColumnHack = getNullColumnName(table);
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails; the nullColumnHack lets
        // a bean whose fields are all null still insert a row.
        return db.insert(table, nullColumnHack, insertValues);
    }

    @Override
    public <T> long insertWithOnConflict(String table, T bean, int conflictAlgorithm) {
        ContentValues insertValues = bean2Content(table, bean);
        String nullColumnHack = getNullColumnName(table);
        // conflictAlgorithm takes one of the SQLiteDatabase CONFLICT_ constants.
        return db.insertWithOnConflict(table, nullColumnHack, insertValues, conflictAlgorithm);
    }

    @Override
    public long insert(String table, ContentValues insertValues) {
        String nullColumnHack = getNullColumnName(table);
        return db.insert(table, nullColumnHack, insertValues);
    }

    @Override
    public long insertWithOnConflict(String table, ContentValues insertValues, int conflictAlgorithm) {
        String nullColumnHack = getNullColumnName(table);
        return db.insertWithOnConflict(table, nullColumnHack, insertValues, conflictAlgorithm);
    }

    @Override
    public <T> int update(String table, T bean, String whereClause, String[] whereArgs) {
        // Null fields are left out of the values, so this update leaves their columns unchanged
        // rather than setting them to NULL; returns the number of rows changed.
        ContentValues values = bean2Content(table, bean);
        return db.update(table, values, whereClause, whereArgs);
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    @Override
    public <T> int delete(String table, String whereClause, String[] whereArgs) {
        // Returns the number of rows deleted; a null whereClause deletes every row.
        return db.delete(table, whereClause, whereArgs);
    }

    @Override
    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    // Maps the first row of the cursor onto a new instance, matching columns by field name.
    private <T> T cursor2Bean(Cursor cursor, Class<T> clazz) {
        T bean = null;
        // moveToFirst is false for an empty result, so the method returns null without creating an
        // instance.
        if (cursor.moveToFirst()) {
            try {
                // Needs an accessible no-argument constructor; any failure is logged and rethrown
                // as an unchecked RuntimeException.
                bean = clazz.newInstance();
            }
            catch (Exception e) {
                SGWLog.e("实例创建失败(" + clazz.getName() + ")", e);
                throw new RuntimeException("实例创建失败(" + clazz.getName() + ")", e);
            }
            // Only fields declared on this class itself are filled; fields inherited from a
            // superclass keep their defaults.
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    // getColumnIndex gives -1 for a field with no matching column, and such a
                    // field keeps its default value.
                    int colIndex = cursor.getColumnIndex(field.getName());
                    if (colIndex >= 0) {
                        setFieldValue(bean, field, cursor, colIndex);
                    }
                }
                catch (Exception e) {
                    SGWLog.e("读取Cursor转换为实例时失败(" + clazz.getName() + ")", e);
                    throw new RuntimeException("读取Cursor转换为实例时失败(" + clazz.getName() + ")", e);
                }
            }
        }
        return bean;
    }

    /**
     * Applies the same field mapping as cursor2Bean, creating one new instance per row in cursor
     * order; any mapping failure aborts the whole list.
     */
    private <T> List<T> cursor2BeanList(Cursor cursor, Class<T> clazz) {
        List<T> beanList = new ArrayList<T>();
        if (cursor.moveToFirst()) {
            // moveToFirst has already placed the cursor on the first row, so the do-while handles
            // that row before calling moveToNext.
            do {
                T bean;
                try {
                    bean = clazz.newInstance();
                }
                catch (Exception e) {
                    SGWLog.e("实例创建失败(" + clazz.getName() + ")", e);
                    throw new RuntimeException("实例创建失败(" + clazz.getName() + ")", e);
                }
                Field[] fields = clazz.getDeclaredFields();
                for (Field field : fields) {
                    try {
                        field.setAccessible(true);
                        int colIndex = cursor.getColumnIndex(field.getName());
                        if (colIndex >= 0) {
                            setFieldValue(bean, field, cursor, colIndex);
                        }
                    }
                    catch (Exception e) {
                        SGWLog.e("读取Cursor转换为实例时失败(" + clazz.getName() + ")", e);
                        throw new RuntimeException("读取Cursor转换为实例时失败(" + clazz.getName() + ")", e);
                    }
                }
                beanList.add(bean);
            }
            while (cursor.moveToNext());
        }
        return beanList;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private <T> void setFieldValue(T bean, Field field, Cursor cursor, int colIndex) throws IllegalAccessException, ParseException {
        Class<?> fieldType = field.getType();
        // A NULL column leaves non-primitive fields (boxed numbers, String, Date) null.
        if (!fieldType.isPrimitive() && cursor.isNull(colIndex)) {
            field.set(bean, null);
            return;
        }
        // isAssignableFrom on primitives matches only that exact type, so boxed fields like
        // Integer or Long are matched explicitly.
        if (fieldType.isAssignableFrom(int.class) || fieldType == Integer.class) {
            field.set(bean, cursor.getInt(colIndex));
        }
        else if (fieldType.isAssignableFrom(long.class) || fieldType == Long.class) {
            field.set(bean, cursor.getLong(colIndex));
        }
        else if (fieldType.isAssignableFrom(boolean.class) || fieldType == Boolean.class) {
            // Booleans are stored as integers, so any non-zero value reads as true, for example 2
            // becomes true and 0 becomes false.
            field.set(bean, cursor.getInt(colIndex) != 0);
        }
        else if (fieldType.isAssignableFrom(float.class) || fieldType == Float.class) {
            field.set(bean, cursor.getFloat(colIndex));
        }
        else if (fieldType.isAssignableFrom(double.class) || fieldType == Double.class) {
            field.set(bean, cursor.getDouble(colIndex));
        }
        else if (fieldType.isAssignableFrom(Date.class)) {
            // Dates are stored as text in DATE_FORMAT, for example "2020-01-02 03:04:05.006"; a
            // NULL column is handled above and never reaches parse.
            String dateStr = cursor.getString(colIndex);
            field.set(bean, new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(dateStr));
        }
        else if (fieldType.isAssignableFrom(String.class)) {
            field.set(bean, cursor.getString(colIndex));
        }
    }

    /**
     * Walks the table's columns and, for each one, the bean's declared fields, matching names
     * without regard to case, so a column UserName pairs with a field userName. Fields with no
     * column of that name are skipped, which keeps helper fields out of the SQL. Failures are
     * logged with the bean class and table name, then rethrown unchecked.
     */
    private <T> ContentValues bean2Content(String table, T bean) {
        ContentValues values = new ContentValues();
        Field[] fields = bean.getClass().getDeclaredFields();
        String[] cols = getColNames(table);
        try {
            for (String col : cols) {
                for (Field f : fields) {
                    f.setAccessible(true);
                    if (col.equalsIgnoreCase(f.getName())) {
                        // For a primitive field, f.get returns the boxed value, so an int field
                        // holding 5 arrives as Integer 5 and takes the Integer branch below.
                        Object toSave = f.get(bean);
                        // A null value is left out of the values entirely, and SQLite then applies
                        // the column default on insert.
                        if (toSave != null) {
                            if (toSave instanceof Integer) {
                                values.put(col, (Integer) toSave);
                            }
                            else if (toSave instanceof Boolean) {
                                values.put(col, (Boolean) toSave);
                            }
                            else if (toSave instanceof Float) {
                                values.put(col, (Float) toSave);
                            }
                            else if (toSave instanceof Double) {
                                values.put(col, (Double) toSave);
                            }
                            else if (toSave instanceof Long) {
                                values.put(col, (Long) toSave);
                            }
                            else if (toSave instanceof String) {
                                values.put(col, (String) toSave);
                            }
                            else if (toSave instanceof Date) {
                                // Formats with DATE_FORMAT so that setFieldValue can parse the
                                // value back into a Date.
                                values.put(col, new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format((Date) toSave));
                            }
                            else {
                                // Values of any other type, such as Short or an enum, are stored
                                // as their toString text.
                                values.put(f.getName(), toSave.toString());
                            }
                        }
                    }
                }
            }
            return values;
        }
        catch (Exception e) {
            SGWLog.e("转换ContentValues失败(" + bean.getClass().getName() + "->" + table + ")", e);
            throw new RuntimeException("转换ContentValues失败", e);
        }
    }

    // Reads and caches the table's column names; also remembers the first nullable column for nullColumnHack.
    private String[] getColNames(String tableName) {
        String[] colsArr;
        if (tableColumns.containsKey(tableName)) {
            colsArr = tableColumns.get(tableName);
        }
        else {
            List<String> cols = new ArrayList<String>();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
                while (cursor.moveToNext()) {
                    cols.add(cursor.getString(1));
                    // The containsKey check keeps only the first nullable column found.
                    if (!tableNullColumn.containsKey(tableName) && "0".equals(cursor.getString(3))) {
                        tableNullColumn.put(tableName, cursor.getString(1));
                    }
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // A table that does not exist yields no rows, so an empty array is cached under its
            // name.
            colsArr = cols.toArray(new String[0]);
            tableColumns.put(tableName, colsArr);
        }
        return colsArr;
    }

    private String getNullColumnName(String table) {
        String s;
        if (tableNullColumn.containsKey(table)) {
            s = tableNullColumn.get(table);
        }
        else {
            // Called only to fill tableNullColumn as a side effect; the returned columns are not
            // needed here.
            getColNames(table);
            s = tableNullColumn.get(table);
        }
        return s;
    }
}
