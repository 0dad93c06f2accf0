/*
 * Manages one app-wide SQLite database for the SDK. A static instance holds a SQLiteOpenHelper
 * that builds the schema at version 17 on a fresh install and migrates older files one version
 * step at a time. Callers get the writable database through getInstance().getDatabase(), run
 * statements or ContentValues inserts and updates that log unexpected row results instead of
 * throwing, and read columns through static cursor getters that turn SQL NULL and read errors into
 * 0 or null. initialize must run first, or getInstance returns null. operatorSymbol and
 * toLikeArgument turn rule operator codes and values into SQL text.
 */
package com.normezo.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import java.lang.ref.WeakReference;

/**
 * Instances come only from initialize; the static cursor and operator helpers can be used without
 * one.
 */
class NormeZoDatabase {

    /**
     * Set once by the constructor; every getDatabase call goes through it, and SQLiteOpenHelper
     * keeps the opened database, so later calls reuse the same connection.
     */
    private DatabaseHelper helper;

    /**
     * Stays null until initialize runs, so getInstance returns null before that first call.
     */
    private static NormeZoDatabase instance = null;

    /**
     * Only the first call creates the instance, and later calls are ignored. Devices on API 11 and
     * above get the CheckedSqlExecutor subclass.
     */
    static void initialize(WeakReference<Context> context) {
        if (instance == null) {
            // API 11+ uses the CheckedSqlExecutor variant
            if (Build.VERSION.SDK_INT >= 11) {
                instance = new CheckedSqlExecutor(context);
            } else {
                instance = new NormeZoDatabase(context);
            }
        }
    }

    /**
     * The weak reference is dereferenced only here, so its context must still be alive when
     * initialize is called.
     */
    protected NormeZoDatabase(WeakReference<Context> context) {
        helper = new DatabaseHelper(context.get());
    }

    static NormeZoDatabase getInstance() {
        return instance;
    }

    /**
     * The first call opens the file, so onCreate or onUpgrade runs lazily on first use, not during
     * initialize.
     */
    SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /**
     * Static so the nested helper's upgrade code can call it. It accepts null and logs close
     * failures instead of throwing, so it can sit in a finally block.
     */
    static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                NormeZoLogger.innerErrorLog(e);
            }
        }
    }

    /**
     * Catches Throwable, a wider net than closeCursor, so nothing from close escapes to the
     * caller.
     */
    void closeStatement(SQLiteStatement sqLiteStatement) {
        if (sqLiteStatement != null) {
            try {
                sqLiteStatement.close();
            } catch (Throwable e) {
                NormeZoLogger.innerErrorLog(e);
            }
        }
    }

    /**
     * Result-less execution; any SQLException from execute reaches the caller.
     */
    protected void runStatement(SQLiteStatement sqLiteStatement) {
        sqLiteStatement.execute();
    }

    /**
     * Same as runStatementChecked with the check flag forced on.
     */
    protected boolean runStatementFlag(SQLiteStatement sqLiteStatement, int expected) {
        return runStatementChecked(sqLiteStatement, expected, true);
    }

    /**
     * This version executes and returns true without reading expected or check, so true here only
     * means execute did not throw.
     */
    protected boolean runStatementChecked(SQLiteStatement sqLiteStatement, int expected, boolean check) {
        sqLiteStatement.execute();
        return true;
    }

    long insertStatement(SQLiteStatement sqLiteStatement) {
        // executeInsert returns the new row ID, or -1 when no row was inserted.
        final long insertResult = sqLiteStatement.executeInsert();
        if (insertResult == -1) {
            // The failing statement's text is logged only on API 16 and above; the -1 goes back to
            // the caller on every API level.
            if (Build.VERSION.SDK_INT >= 16) {
                NormeZoLogger.innerErrorLog(sqLiteStatement.toString());
            }
        }
        return insertResult;
    }

    void insertValues(String tableName, ContentValues contentValues) {
        // SQLiteDatabase.insert reports an error by returning -1 rather than throwing.
        final long insertResult = getDatabase().insert(tableName, null, contentValues);
        if (insertResult == -1) {
            // Only the table name is logged; the new Throwable supplies a stack trace that points
            // at the caller.
            NormeZoLogger.innerErrorLog(tableName, new Throwable());
        }
    }

    /**
     * Logs but does not throw when the affected row count differs from expected. For example, an
     * update of table t that matches no rows when 1 was expected logs "t-0<>1".
     */
    void updateChecked(String tableName, ContentValues contentValues, String selection, String[] selectArgs, int expected) {
        final int updateResult = getDatabase().update(tableName, contentValues, selection, selectArgs);
        if (updateResult != expected) {
            NormeZoLogger.innerErrorLog(tableName + "-" + updateResult + "<>" + expected, new Throwable());
        }
    }

    static boolean getBoolean(Cursor cursor, int columnIndex) {
        // The value passed on is getInt's result, so NULL or a read error becomes 0 before
        // isOneInt sees it.
        return ShareUtils.isOneInt(getInt(cursor, columnIndex));
    }

    /**
     * Returns 0 for SQL NULL and also when the read throws, so callers cannot tell NULL, a stored
     * 0 and an error apart. Errors are logged with the column index.
     */
    static int getInt(Cursor cursor, int columnIndex) {
        int out = 0;
        try {
            if (!cursor.isNull(columnIndex)) {
                out = cursor.getInt(columnIndex);
            }
        } catch (Throwable e) {
            NormeZoLogger.innerErrorLog("[c] - " + columnIndex, e);
        }

        return out;
    }

    static int getIntByColumn(Cursor cursor, String columnName) {
        int out = 0;
        try {
            final int columnIndex = cursor.getColumnIndex(columnName);

            // getColumnIndex gives -1 for an unknown name. For example, a missing column x logs
            // "[c]-x=-1" with a stack trace and the method returns 0.
            if (columnIndex == -1) {
                NormeZoLogger.innerErrorLog("[c]-" + columnName + "=-1", new Throwable());
            } else {
                out = getInt(cursor, columnIndex);
            }
        } catch (Throwable e) {
            NormeZoLogger.innerErrorLog("[c] - " + columnName, e);
        }

        return out;
    }

    /**
     * Same NULL and error rule as getInt, with 0f as the fallback.
     */
    static float getFloat(Cursor cursor, int columnIndex) {
        float out = 0;
        try {
            if (!cursor.isNull(columnIndex)) {
                out = cursor.getFloat(columnIndex);
            }
        } catch (Throwable e) {
            NormeZoLogger.innerErrorLog("[c] - " + columnIndex, e);
        }

        return out;
    }

    /**
     * The narrowing cast keeps only the low 8 bits: a stored 300 comes back as 44, and -1 stays
     * -1.
     */
    static byte getByte(Cursor cursor, int columnIndex) {
        return (byte) getInt(cursor, columnIndex);
    }

    static byte getByteByColumn(Cursor cursor, String columnName) {
        return (byte) getIntByColumn(cursor, columnName);
    }

    /**
     * Same rule as getInt; use it for values beyond int range, which getInt would not return
     * intact.
     */
    static long getLong(Cursor cursor, int columnIndex) {
        long out = 0;
        try {
            if (!cursor.isNull(columnIndex)) {
                out = cursor.getLong(columnIndex);
            }
        } catch (Throwable e) {
            NormeZoLogger.innerErrorLog("[c] - " + columnIndex, e);
        }

        return out;
    }

    /**
     * Same missing-column handling as getIntByColumn, returning 0L.
     */
    static long getLongByColumn(Cursor cursor, String columnName) {
        long out = 0;
        try {
            final int columnIndex = cursor.getColumnIndex(columnName);

            if (columnIndex == -1) {
                NormeZoLogger.innerErrorLog("[c]-" + columnName + "=-1", new Throwable());
            } else {
                out = getLong(cursor, columnIndex);
            }
        } catch (Throwable e) {
            NormeZoLogger.innerErrorLog("[c] - " + columnName, e);
        }

        return out;
    }

    /**
     * Unlike the numeric getters, the fallback for NULL or an error is null, so callers must
     * null-check the result.
     */
    static String getString(Cursor cursor, int columnIndex) {
        String out = null;
        try {
            if (!cursor.isNull(columnIndex)) {
                out = cursor.getString(columnIndex);
            }
        } catch (Throwable e) {
            NormeZoLogger.innerErrorLog("[c] - " + columnIndex, e);
        }

        return out;
    }

    /**
     * Returns null when the column name is unknown, when the value is NULL, or when the read
     * fails.
     */
    static String getStringByColumn(Cursor cursor, String columnName) {
        String out = null;

        try {
            final int columnIndex = cursor.getColumnIndex(columnName);
            if (columnIndex == -1) {
                NormeZoLogger.innerErrorLog("[c]-" + columnName + "=-1", new Throwable());
            } else {
                out = getString(cursor, columnIndex);
            }
        } catch (Throwable e) {
            NormeZoLogger.innerErrorLog("[c] - " + columnName, e);
        }

        return out;
    }

    /**
     * Maps the operator codes 1 to 8 to SQL comparison text padded with spaces, so it can be
     * joined straight between a column and a placeholder. For example, 5 gives " < ". Any other
     * code returns null.
     */
    static String operatorSymbol(short operator) {
        String operatorString = null;

        switch (operator) {
            case 1:
                operatorString = " = ";
                break;
            case 2:
                operatorString = " <> ";
                break;
            case 3:
                operatorString = " LIKE ";
                break;
            case 4:
                operatorString = " NOT LIKE ";
                break;
            case 5:
                operatorString = " < ";
                break;
            case 6:
                operatorString = " <= ";
                break;
            case 7:
                operatorString = " > ";
                break;
            case 8:
                operatorString = " >= ";
                break;
        }

        return operatorString;
    }

    /**
     * Example: operator 3 with value ab gives %ab%, and operator 1 with value ab gives ab. The
     * value goes through StringBuilder.append(Object), so a null value becomes the text null.
     */
    static String toLikeArgument(RuleStep.RuleParam<?> ruleParam) {

        final StringBuilder like = new StringBuilder();

        // LIKE (3) and NOT LIKE (4) match the value anywhere
        if (3 == ruleParam.getOperator() || 4 == ruleParam.getOperator()) {
            like.append('%').append(ruleParam.getValue()).append('%');
        } else {
            like.append(ruleParam.getValue());
        }

        return like.toString();
    }

    /**
     * Static nested class, so it reaches no instance state; it uses only the static closeCursor.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Name of the database file opened in the app's database directory.
         */
        private static final String DB_NAME = "TRDB";
        /**
         * Raising this makes onUpgrade run steps up to the new number. Each new number needs its
         * own case in upgradeVersion, or that step returns false and every table is dropped and
         * rebuilt. onCreate must build the same schema that the upgrade chain ends with.
         */
        private static final int DB_VERSION = 17;

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * Each index is created right after its table because it needs the table to exist. An
         * SQLException stops at the failing statement and is logged, then rethrown, so the helper
         * rolls back and records no version, and the next open tries again.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL(SqlStatements.createTableTr8);
                db.execSQL(SqlStatements.createIndexTr8);
                db.execSQL(SqlStatements.createTableTr7);
                db.execSQL(SqlStatements.createIndexTr7);
                db.execSQL(SqlStatements.createTableTr6);
                db.execSQL(SqlStatements.createIndexTr6);
                db.execSQL(SqlStatements.createTableTr5);
                db.execSQL(SqlStatements.createIndexTr5);
                db.execSQL(SqlStatements.createTableTr4);
                db.execSQL(SqlStatements.createIndexTr4);
                db.execSQL(SqlStatements.createTableTr3);
                db.execSQL(SqlStatements.createTableTr2);
                db.execSQL(SqlStatements.createIndexTr2);
                db.execSQL(SqlStatements.createTableTr9);
                db.execSQL(SqlStatements.createTableTr10);
                db.execSQL(SqlStatements.createIndexTr10);
                db.execSQL(SqlStatements.createTableTr1);
                db.execSQL(SqlStatements.createTableTr12);
                db.execSQL(SqlStatements.createTableTr13);
                db.execSQL(SqlStatements.createIndexTr13);
                db.execSQL(SqlStatements.createTableTr14);
                db.execSQL(SqlStatements.createIndexTr14);
                db.execSQL(SqlStatements.createTableTr15);
                db.execSQL(SqlStatements.createIndexTr15);
                db.execSQL(SqlStatements.createTableTr16);
                db.execSQL(SqlStatements.createTableTr17);
                db.execSQL(SqlStatements.createIndexTr17);
                db.execSQL(SqlStatements.createTableTr18);
                db.execSQL(SqlStatements.createIndexTr18);
                // TR19 and its index are also created by upgrade step 17, so fresh installs and
                // upgraded files end with the same tables.
                db.execSQL(SqlStatements.createTableTr19);
                db.execSQL(SqlStatements.createIndexTr19);
            } catch (SQLException e) {
                NormeZoLogger.d("Exception while creating db", e);
                throw e;
            }
        }

        /**
         * The loop runs from oldVersion+1 through newVersion; for example, 12 to 17 runs steps 13,
         * 14, 15, 16 and 17. A file below version 5 hits a number with no case on its first step,
         * so everything is dropped and recreated and the loop stops. The Throwable catch covers
         * only the steps; an exception thrown by dropAllTables itself still escapes.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Apply each version step; on failure rebuild the schema from scratch
            for (int i = oldVersion + 1; i <= newVersion; i++) {
                try {
                    if (!upgradeVersion(db, i)) {
                        dropAllTables(db);
                        break;
                    }
                } catch (Throwable e) {
                    NormeZoLogger.d(e);
                    dropAllTables(db);
                    break;
                }
            }
        }

        /**
         * Returns true only for the numbers 6 through 17 that have a case; any other number
         * returns false.
         */
        private boolean upgradeVersion(SQLiteDatabase db, int dbVersion) {
            boolean result = false;

            if (NormeZoLogger.enabled()) {
                NormeZoLogger.d("Start DB upgrade for version " + dbVersion);
            }

            switch (dbVersion) {
                case 6:
                    // DEFAULT 0 makes existing rows read 0 in the new columns rather than NULL.
                    db.execSQL(" ALTER TABLE TR9 ADD COLUMN e INTEGER DEFAULT 0");
                    db.execSQL(" ALTER TABLE TR9 ADD COLUMN f INTEGER DEFAULT 0");
                    result = true;
                    break;
                case 7:
                    db.execSQL(" ALTER TABLE TR3 ADD COLUMN bb TEXT");
                    ContentValues contentValues = new ContentValues();
                    // newUuid is called once, so every matching row gets the same value.
                    contentValues.put("bb", ShareUtils.newUuid());
                    // Selection arguments are bound as text; the cast makes the comparison with
                    // column a numeric.
                    db.update("TR3", contentValues, "a" + '=' + " cast(? as integer) ", new String[]{String.valueOf(NormeZoAdvancedListener.NormeZoEventTypes.APP_RATE_CHANNEL.getId())});
                    // TR12 and TR5 are dropped and recreated, so their existing rows are
                    // discarded.
                    db.execSQL("DROP TABLE IF EXISTS TR12");
                    db.execSQL(SqlStatements.createTableTr12);
                    db.execSQL(" DROP INDEX IF EXISTS TR5IS");
                    db.execSQL("DROP TABLE IF EXISTS TR5");
                    db.execSQL(SqlStatements.createTableTr5);
                    db.execSQL(SqlStatements.createIndexTr5);
                    result = true;
                    break;
                case 8:
                    db.execSQL(SqlStatements.createTableTr15);
                    db.execSQL(SqlStatements.createIndexTr15);
                    // The query is used only for its column names, which the cursor reports even
                    // when TR3 has no rows.
                    Cursor cursor = null;
                    try {
                        cursor = db.query("TR3", null, null, null, null, null, null);
                        final String[] columnNames = cursor.getColumnNames();

                        // Add each of the columns i, j and k only if it is missing
                        boolean found = false;
                        try {
                            for (String columnName : columnNames) {
                                if (columnName.equals("i")) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                db.execSQL(" ALTER TABLE TR3 ADD COLUMN i INTEGER ");
                            }
                        } catch (Exception e) {
                            NormeZoLogger.d(e);
                        }

                        found = false;
                        try {
                            for (String columnName : columnNames) {
                                if (columnName.equals("j")) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                db.execSQL(" ALTER TABLE TR3 ADD COLUMN j TEXT");
                            }
                        } catch (Exception e) {
                            NormeZoLogger.d(e);
                        }

                        found = false;
                        try {
                            for (String columnName : columnNames) {
                                if (columnName.equals("k")) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                db.execSQL(" ALTER TABLE TR3 ADD COLUMN k INTEGER ");
                            }
                        } catch (Exception e) {
                            NormeZoLogger.d(e);
                        }
                    } catch (Exception e) {
                        NormeZoLogger.d(e);
                    } finally {
                        closeCursor(cursor);
                    }
                    // Set even if the column additions failed, because those failures are caught
                    // and only logged.
                    result = true;
                    break;
                case 9:
                    // cursor was declared under case 8 and shares the switch block's scope, so it
                    // must be assigned again here before use.
                    cursor = null;
                    // Repeats step 8's column check without creating TR15. A fresh query sees
                    // columns that step 8 added in the same run, so running both steps does no
                    // harm.
                    try {
                        cursor = db.query("TR3", null, null, null, null, null, null);
                        final String[] columnNames = cursor.getColumnNames();

                        boolean found = false;
                        try {
                            for (String columnName : columnNames) {
                                if (columnName.equals("i")) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                db.execSQL(" ALTER TABLE TR3 ADD COLUMN i INTEGER ");
                            }
                        } catch (Exception e) {
                            NormeZoLogger.d(e);
                        }

                        found = false;
                        try {
                            for (String columnName : columnNames) {
                                if (columnName.equals("j")) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                db.execSQL(" ALTER TABLE TR3 ADD COLUMN j TEXT");
                            }
                        } catch (Exception e) {
                            NormeZoLogger.d(e);
                        }

                        found = false;
                        try {
                            for (String columnName : columnNames) {
                                if (columnName.equals("k")) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                db.execSQL(" ALTER TABLE TR3 ADD COLUMN k INTEGER ");
                            }
                        } catch (Exception e) {
                            NormeZoLogger.d(e);
                        }
                    } catch (Exception e) {
                        NormeZoLogger.d(e);
                    } finally {
                        closeCursor(cursor);
                    }
                    result = true;
                    break;
                case 10:
                    // SQLite's ALTER TABLE only renames tables or adds columns, so a table is
                    // reshaped by renaming it, creating the new form, copying rows and dropping
                    // the copy. The create statements hold the latest schema, so each copy names
                    // only the columns it sets, and every other column takes its table default.
                    db.execSQL(" ALTER TABLE " + "TR1" + " RENAME TO " + "TR1" + "_TMP");
                    db.execSQL(SqlStatements.createTableTr1);
                    // TR1 column d gets a fixed text literal and e gets 0 for every copied row.
                    db.execSQL("INSERT INTO " + "TR1" + '(' + "aa,a,b,c,d,e" + ')' + " SELECT " + "aa,a,b,c," + "'1.0.28'" + ',' + "0 " + " FROM " + "TR1" + "_TMP");
                    db.execSQL("DROP TABLE IF EXISTS " + "TR1" + "_TMP");

                    db.execSQL(" ALTER TABLE " + "TR9" + " RENAME TO " + "TR9" + "_TMP");
                    db.execSQL(SqlStatements.createTableTr9);
                    // TR9 columns f and h are reset to 0 and g to null rather than copied.
                    db.execSQL("INSERT INTO " + "TR9" + '(' + "a,c,d,b,e,f,g,h" + ')' + " SELECT " + "a,c,d,b,e,0,null,0" + " FROM " + "TR9" + "_TMP");
                    db.execSQL("DROP TABLE IF EXISTS " + "TR9" + "_TMP");
                    result = true;
                    break;
                case 11:
                    db.execSQL(" ALTER TABLE " + "TR9" + " RENAME TO " + "TR9" + "_TMP");
                    db.execSQL(SqlStatements.createTableTr9);
                    // Every column present at version 10 is kept, and the new column i starts at
                    // 0.
                    db.execSQL("INSERT INTO " + "TR9" + '(' + "a,c,d,b,e,f,g,h,i" + ')' + " SELECT " + "a,c,d,b,e,f,g,h,0" + " FROM " + "TR9" + "_TMP");
                    db.execSQL("DROP TABLE IF EXISTS " + "TR9" + "_TMP");

                    db.execSQL(" ALTER TABLE " + "TR3" + " RENAME TO " + "TR3" + "_TMP");
                    db.execSQL(SqlStatements.createTableTr3);
                    // Keeps the i, j and k columns added by steps 8 and 9, and starts l at 0 and m
                    // at null.
                    db.execSQL("INSERT INTO " + "TR3" + '(' + "a,c,e,aa,d,f,g,h,bb,i,j,k,l,m" + ')' + " SELECT " + "a,c,e,aa,d,f,g,h,bb,i,j,k,0,null" + " FROM " + "TR3" + "_TMP");
                    db.execSQL("DROP TABLE IF EXISTS " + "TR3" + "_TMP");
                    result = true;
                    break;
                case 12:
                    db.execSQL(" ALTER TABLE " + "TR1" + " RENAME TO " + "TR1" + "_TMP");
                    db.execSQL(SqlStatements.createTableTr1);
                    // Copies the existing TR1 columns, including those set by step 10, and starts
                    // f and g at 0.
                    db.execSQL("INSERT INTO " + "TR1" + '(' + "aa,a,b,c,d,e,f,g" + ')' + " SELECT " + "aa,a,b,c,d,e,0,0" + " FROM " + "TR1" + "_TMP");
                    db.execSQL("DROP TABLE IF EXISTS " + "TR1" + "_TMP");
                    result = true;
                    break;
                case 13:
                    // TR11 is dropped for good; it is neither recreated here nor created in
                    // onCreate.
                    db.execSQL("DROP TABLE IF EXISTS " + "TR11");

                    db.execSQL(" ALTER TABLE " + "TR9" + " RENAME TO " + "TR9" + "_TMP");
                    db.execSQL(SqlStatements.createTableTr9);
                    // Only a, c, d, b and i are copied, so the values steps 6 and 10 stored in
                    // TR9's other columns are discarded.
                    db.execSQL("INSERT INTO " + "TR9" + '(' + "a,c,d,b,i" + ')' + " SELECT " + "a,c,d,b,i" + " FROM " + "TR9" + "_TMP");
                    db.execSQL("DROP TABLE IF EXISTS " + "TR9" + "_TMP");

                    db.execSQL(SqlStatements.createTableTr16);
                    db.execSQL(SqlStatements.createTableTr17);
                    db.execSQL(SqlStatements.createIndexTr17);
                    result = true;
                    break;
                case 14:
                    db.execSQL(" ALTER TABLE " + "TR3" + " RENAME TO " + "TR3" + "_TMP");
                    db.execSQL(SqlStatements.createTableTr3);
                    // New TR3 columns n, o and ff start as null, 0 and 0.
                    db.execSQL("INSERT INTO " + "TR3" + '(' + "a,c,e,aa,d,f,g,h,bb,i,j,k,l,m,n,o,ff" + ')' + " SELECT " + "a,c,e,aa,d,f,g,h,bb,i,j,k,l,m,null,0,0" + " FROM " + "TR3" + "_TMP");
                    db.execSQL("DROP TABLE IF EXISTS " + "TR3" + "_TMP");

                    result = true;
                    break;
                case 15:
                    db.execSQL(SqlStatements.createTableTr18);
                    db.execSQL(SqlStatements.createIndexTr18);

                    result = true;
                    break;
                case 16:
                    db.execSQL(" ALTER TABLE " + "TR9" + " RENAME TO " + "TR9" + "_TMP");
                    db.execSQL(SqlStatements.createTableTr9);
                    // Only a, c, d, b and i keep their values; the new columns start at 0, except
                    // n, which starts at null.
                    db.execSQL("INSERT INTO " + "TR9" + '(' + "a,c,d,b,i,j,k,l,m,n,o,p,r,s,t" + ')' + " SELECT " + "a,c,d,b,i,0,0,0,0,null,0,0,0,0,0" + " FROM " + "TR9" + "_TMP");
                    db.execSQL("DROP TABLE IF EXISTS " + "TR9" + "_TMP");
                    result = true;
                    break;
                case 17:
                    db.execSQL(" ALTER TABLE " + "TR3" + " RENAME TO " + "TR3" + "_TMP");
                    db.execSQL(SqlStatements.createTableTr3);
                    // Keeps every column built so far, including ff, and starts the new column p
                    // at null.
                    db.execSQL("INSERT INTO " + "TR3" + '(' + "a,c,e,aa,d,f,g,h,bb,i,j,k,l,m,n,o,p,ff" + ')' + " SELECT " + "a,c,e,aa,d,f,g,h,bb,i,j,k,l,m,n,o,null,ff" + " FROM " + "TR3" + "_TMP");
                    db.execSQL("DROP TABLE IF EXISTS " + "TR3" + "_TMP");

                    db.execSQL(SqlStatements.createTableTr19);
                    db.execSQL(SqlStatements.createIndexTr19);
                    result = true;
                    break;
            }

            if (NormeZoLogger.enabled()) {
                NormeZoLogger.d("Finish DB upgrade for version " + dbVersion + " with result " + result);
            }

            return result;
        }

        /**
         * Drops every index and table the schema knows, plus any _TMP copy left behind when a step
         * failed between its rename and its drop. All stored data is lost.
         */
        private void dropAllTables(SQLiteDatabase db) {
            db.execSQL(" DROP INDEX IF EXISTS TR8IS");
            db.execSQL(" DROP INDEX IF EXISTS TR7IS");
            db.execSQL(" DROP INDEX IF EXISTS TR13IS");
            db.execSQL(" DROP INDEX IF EXISTS TR6IS");
            db.execSQL(" DROP INDEX IF EXISTS TR5IS");
            db.execSQL(" DROP INDEX IF EXISTS TR10IS");
            db.execSQL(" DROP INDEX IF EXISTS TR2IS");
            db.execSQL(" DROP INDEX IF EXISTS TR15IS");
            db.execSQL(" DROP INDEX IF EXISTS TR4IE");
            db.execSQL(" DROP INDEX IF EXISTS TR14IE");
            db.execSQL(" DROP INDEX IF EXISTS TR17IE");
            db.execSQL(" DROP INDEX IF EXISTS TR18IS");
            db.execSQL(" DROP INDEX IF EXISTS TR19IS");

            db.execSQL("DROP TABLE IF EXISTS " + "TR8");

            db.execSQL("DROP TABLE IF EXISTS " + "TR7");

            db.execSQL("DROP TABLE IF EXISTS " + "TR6");

            db.execSQL("DROP TABLE IF EXISTS " + "TR5");

            db.execSQL("DROP TABLE IF EXISTS " + "TR4");

            db.execSQL("DROP TABLE IF EXISTS " + "TR3");

            db.execSQL("DROP TABLE IF EXISTS " + "TR2");

            db.execSQL("DROP TABLE IF EXISTS " + "TR9");

            db.execSQL("DROP TABLE IF EXISTS " + "TR10");

            db.execSQL("DROP TABLE IF EXISTS " + "TR1");

            db.execSQL("DROP TABLE IF EXISTS " + "TR12");

            db.execSQL("DROP TABLE IF EXISTS " + "TR13");

            db.execSQL("DROP TABLE IF EXISTS " + "TR14");

            db.execSQL("DROP TABLE IF EXISTS " + "TR15");

            db.execSQL("DROP TABLE IF EXISTS " + "TR16");

            db.execSQL("DROP TABLE IF EXISTS " + "TR17");

            db.execSQL("DROP TABLE IF EXISTS " + "TR18");

            db.execSQL("DROP TABLE IF EXISTS " + "TR19");

            db.execSQL("DROP TABLE IF EXISTS " + "TR8_TMP");

            db.execSQL("DROP TABLE IF EXISTS " + "TR7_TMP");

            db.execSQL("DROP TABLE IF EXISTS " + "TR6_TMP");

            db.execSQL("DROP TABLE IF EXISTS " + "TR5_TMP");

            db.execSQL("DROP TABLE IF EXISTS " + "TR4_TMP");

            db.execSQL("DROP TABLE IF EXISTS " + "TR3_TMP");

            db.execSQL("DROP TABLE IF EXISTS " + "TR2_TMP");

            db.execSQL("DROP TABLE IF EXISTS " + "TR9_TMP");

            db.execSQL("DROP TABLE IF EXISTS " + "TR10_TMP");

            db.execSQL("DROP TABLE IF EXISTS " + "TR1_TMP");

            db.execSQL("DROP TABLE IF EXISTS " + "TR12_TMP");

            db.execSQL("DROP TABLE IF EXISTS " + "TR13_TMP");

            db.execSQL("DROP TABLE IF EXISTS " + "TR14_TMP");

            db.execSQL("DROP TABLE IF EXISTS " + "TR15_TMP");

            db.execSQL("DROP TABLE IF EXISTS " + "TR16_TMP");

            db.execSQL("DROP TABLE IF EXISTS " + "TR17_TMP");

            db.execSQL("DROP TABLE IF EXISTS " + "TR18_TMP");

            db.execSQL("DROP TABLE IF EXISTS " + "TR19_TMP");


            // Rebuilds the current schema in the emptied file; once onUpgrade returns, the helper
            // records newVersion.
            onCreate(db);
        }
    }

}
