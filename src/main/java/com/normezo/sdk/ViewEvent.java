package com.normezo.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The object carrying the information about a view event triggered from the UI.
 * <p/>
 * It may do a view <b>lookup</b>.</p>
 *
 * Contents:
 * <li>key: rule identifier</li>
 * <li>value: view name</li>
 */
final class ViewEvent extends QueuedRecord {

    /**
     * Value returned by getMode(): 12 for flag 1, 11 for flag 2, and 0 for any other flag.
     */
    private byte mode;

    private int key;

    private String value;

    private SparseArray<String> candidates;

    /**
     * Read from column "a" of a loaded row. flushAll() and markSent() bind it as their only
     * parameter.
     */
    private long rowId;

    private WeakReference<View> viewRef;

    /**
     * Instances loaded from disk.
     */
    ViewEvent(final TypeKey eventType, final byte flag) {
        // Key and value are filled in afterwards by loadRecords().
        this(eventType, 0, null, flag);
    }

    /**
     * View event with a known key and value.
     */
    ViewEvent(final TypeKey eventType, final int keyId, final String viewTitle, final byte actionFlag) {

        super(null, eventType, ShareUtils.nowMillis(), actionFlag, null, false);

        if (actionFlag == 1) {
            mode = 12;
        } else if (actionFlag == 2) {
            mode = 11;
        }

        this.key = keyId;
        this.value = viewTitle;
    }


    /**
     * View event whose key and value are looked up later in the given view.
     * <p/>
     *
     * @param eventType  page name.
     * @param candidates potential ruleset.
     * @param viewHold   wrapped view to be found later.
     */
    ViewEvent(final TypeKey eventType,
              final SparseArray<String> candidates, final WeakReference<View> viewHold) {
        // Kind 1 with no value, so isEnabled() performs the view lookup for this instance.
        super(null, eventType, ShareUtils.nowMillis(), (byte) 1, null, false);
        this.candidates = candidates;
        viewRef = viewHold;

        mode = 12;
    }

    @Override
    public byte getMode() {
        return mode;
    }

    /**
     * For kind 1 without a value, the candidates are looked up in the target view: the first match
     * fills this event and every further match is submitted as a new event.
     */
    @Override
    public boolean isEnabled() {

        // Can change key and value and submit further events. A second call returns true early
        // because value is then set, so no duplicates are submitted.
        boolean result = super.isEnabled();

        if (kind == 1) {

            // there is a key+value so operate simple
            if (!TextUtils.isEmpty(value)) {
                return true;
            }

            final View targetView = viewRef.get();

            if (targetView != null) {

                final SparseArray<String> matches = ShareUtils
                        .findMatchingViewNames(targetView, candidates);

                // No candidate matched the view, so the event is dropped.
                if (matches == null || matches.size() == 0) {
                    return false;
                } else if (matches.size() == 1) {

                    value = matches.valueAt(0);
                    key = matches.keyAt(0);
                } else {
                    value = matches.valueAt(0);
                    key = matches.keyAt(0);

                    // Extra matches are submitted as events that already have a value, so their
                    // own isEnabled() returns true without another lookup.
                    for (int i = 1; i < matches.size(); i++) {

                        final ViewEvent ne = new ViewEvent(page, matches.keyAt(i),
                                matches.valueAt(i), (byte) 1);

                        SdkContextHolder.getInstance().submitEvent(ne);
                    }
                }

                // Returns true without consulting the result from the superclass.
                return true;
            }
        }

        return result;
    }


    /**
     * Binds the event values to the statement.
     */
    @Override
    public boolean bindStatement(final SQLiteStatement sqLiteStatement) {

        boolean result = true;

        try {

            sqLiteStatement.bindString(1, sessionId);
            sqLiteStatement.bindLong(2, key);
            // A null value makes bindString throw, and this method then returns false.
            sqLiteStatement.bindString(3, value);
            sqLiteStatement.bindLong(4, kind);
            sqLiteStatement.bindLong(5, timestamp);
            sqLiteStatement.bindString(6, page.getName());

        } catch (final Throwable sqex) {
            result = false;
            NormeZoLogger.innerErrorLog(sqex);
        }
        return result;
    }


    int getKey() {
        return key;
    }


    String getValue() {
        return value;
    }

    /**
     * Loads the stored view events of a session.
     *
     * @param sessionId Session.
     * @return Loaded items, or null on error.
     */
    static ViewEvent[] loadRecords(final String sessionId, final Integer offset, final Integer count) {

        // Returns null on error and an empty array when no rows are found; columns are read by
        // name.
        Cursor cursor = null;

        ViewEvent[] result = null;

        try {

            cursor = NormeZoDatabase
                    .getInstance()
                    .getDatabase()
                    .rawQuery(SqlStatements.selectTr19Page,
                            new String[]{sessionId, offset.toString(), count.toString()});

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                // fill here
                result = new ViewEvent[cursor.getCount()];

                int index = 0;

                while (!cursor.isAfterLast()) {

                    final ViewEvent resp = new ViewEvent(new TypeKey(
                            NormeZoDatabase.getStringByColumn(cursor, "ee")),
                            NormeZoDatabase.getByteByColumn(cursor, "dd"));

                    resp.key = NormeZoDatabase.getIntByColumn(cursor, "b");
                    resp.value = NormeZoDatabase.getStringByColumn(cursor, "c");
                    resp.timestamp = NormeZoDatabase.getLongByColumn(cursor, "cc");
                    resp.rowId = NormeZoDatabase.getLongByColumn(cursor, "a");
                    result[index] = resp;

                    index++;

                    cursor.moveToNext();
                }
            } else {
                result = new ViewEvent[0];
            }
        } catch (final Throwable sqex) {
            NormeZoLogger.innerErrorLog(sqex);
            result = null;
        } finally {
            NormeZoDatabase.closeCursor(cursor);
        }

        return result;
    }

    long getRowId() {
        return rowId;

    }

    /**
     * Runs the delete statement for each view event in one transaction.
     *
     * @param ruleRefs The events.
     * @return True if all was ok
     */
    static boolean flushAll(final ViewEvent[] ruleRefs) {

        // All deletes run in one transaction. Any error rolls back the batch and returns false;
        // null or empty input returns true.
        boolean result = true;

        final long started = ShareUtils.nowMillis();

        SQLiteStatement statement = null;

        try {

            if (ruleRefs != null && ruleRefs.length > 0) {

                // Begins the transaction
                NormeZoDatabase.getInstance().getDatabase().beginTransaction();

                try {

                    // start the sqlite statement
                    statement = NormeZoDatabase
                            .getInstance()
                            .getDatabase()
                            .compileStatement(SqlStatements.deleteTr19ByA);

                    for (final ViewEvent item : ruleRefs) {

                        statement.bindLong(1, item.rowId);

                        NormeZoDatabase.getInstance()
                                .runStatementFlag(statement, 1);

                        statement.clearBindings();
                    }

                    NormeZoDatabase.getInstance().getDatabase().setTransactionSuccessful();

                } finally {
                    NormeZoDatabase.getInstance().getDatabase().endTransaction();
                }
            }

        } catch (Throwable ex) {

            result = false;

            NormeZoLogger.innerErrorLog(ex);
        } finally {
            NormeZoDatabase.getInstance().closeStatement(statement);
        }

        if (ruleRefs != null && ruleRefs.length > 0 && NormeZoLogger.enabled()) {
            NormeZoLogger.logTime("[d]-" + ViewEvent.class.getSimpleName(), started);
        }

        return result;
    }


    /**
     * Runs the update statement for each view event in one transaction.
     *
     * @param ruleRefs The events.
     */
    static void markSent(final ViewEvent[] ruleRefs) {

        // Same transaction handling as flushAll(), but failures are only logged and nothing is
        // returned.
        SQLiteStatement statement = null;

        try {

            if (ruleRefs != null && ruleRefs.length > 0) {

                // Begins the transaction
                NormeZoDatabase.getInstance().getDatabase().beginTransaction();

                try {

                    // start the sqlite statement
                    statement = NormeZoDatabase
                            .getInstance()
                            .getDatabase()
                            .compileStatement(SqlStatements.updateTr19Flag);

                    for (final ViewEvent item : ruleRefs) {

                        statement.bindLong(1, item.rowId);

                        NormeZoDatabase.getInstance()
                                .runStatementFlag(statement, 1);

                        statement.clearBindings();
                    }

                    NormeZoDatabase.getInstance().getDatabase().setTransactionSuccessful();

                } finally {
                    NormeZoDatabase.getInstance().getDatabase().endTransaction();
                }
            }

        } catch (Throwable ex) {
            NormeZoLogger.innerErrorLog(ex);
        } finally {
            NormeZoDatabase.getInstance().closeStatement(statement);
        }
    }
}
