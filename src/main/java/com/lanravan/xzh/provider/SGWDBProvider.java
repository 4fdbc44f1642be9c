/*
 * Declares the data-access contract for a SQLite store: single-row and list queries that map
 * result rows onto instances of a given class, distinct and raw-SQL variants, and inserts, updates
 * and deletes. Overloads without a columns argument leave column choice to the implementation, and
 * SGWDefaultDBProvider reads every column of the table for them. Parameters mirror the arguments
 * of SQLiteDatabase's query, insert and update.
 */
package com.lanravan.xzh.provider;

import android.content.ContentValues;

import java.util.List;

public interface SGWDBProvider {

    <T> T queryOne(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                   String having, String orderBy, String limit, Class<T> clazz);

    <T> T queryOne(String table, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit,
                   Class<T> clazz);

    <T> T rawQueryOne(String sql, String[] selectionArgs, Class<T> clazz);

    <T> List<T> queryList(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
                          String orderBy, String limit, Class<T> clazz);

    <T> List<T> queryList(String table, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit,
                          Class<T> clazz);

    <T> List<T> queryDistinctList(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
                                  String orderBy, String limit, Class<T> clazz);

    <T> List<T> queryDistinctList(String table, String selection, String[] selectionArgs, String groupBy, String having, String orderBy,
                                  String limit, Class<T> clazz);

    <T> List<T> rawQueryList(String sql, String[] selectionArgs, Class<T> clazz);

    <T> long insert(String table, T bean);

    /**
     * Passes the prepared ContentValues through unchanged, whereas the bean overloads build values
     * from those fields of the bean that match the table's columns.
     */
    long insert(String table, ContentValues bean);

    <T> long insertWithOnConflict(String table, T bean, int conflictAlgorithm);

    long insertWithOnConflict(String table, ContentValues bean, int conflictAlgorithm);

    <T> int update(String table, T bean, String whereClause, String[] whereArgs);

    int update(String table, ContentValues bean, String whereClause, String[] whereArgs);

    <T> int delete(String table, String whereClause, String[] whereArgs);

    /**
     * Runs a statement that returns no rows, such as a schema change.
     */
    void execSQL(String sql);

    void execSQL(String sql, Object[] bindArgs);
}
