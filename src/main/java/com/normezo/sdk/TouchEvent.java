package com.normezo.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Record object aggregates all information about a single touch event on a target view.
 * <p/>
 * It may include multiple pointers information too.
 */
class TouchEvent extends QueuedRecord {

    /**
     * Filled only by close(), and only for down and up events; stays null for every other kind and
     * for instances loaded from the database.
     */
    private ViewRecord[] matches;

    private int pointerCount;

    protected int primaryPointerId;

    private TouchSample[] pointers;

    private WeakReference<View> viewRef;

    TouchEvent(final String sessionId, final TypeKey type, final long entryTimestamp,
               final byte eventKind, final String uniqueId) {

        super(sessionId, type, entryTimestamp, eventKind, uniqueId);
    }

    /**
     * When a touch event happens we create this object to save that memory.
     *
     * @param type     page name.
     * @param motion   bundle pointers information.
     * @param viewHold wrapped object with top-most target view.
     */
    TouchEvent(final TypeKey type, final MotionEvent motion,
               final WeakReference<View> viewHold) {
        // The id is left empty here and is generated in close(). Each pointer sample gets that id
        // again when close() runs.
        super(null, type, ShareUtils.nowMillis(), (byte) 0, null, false);

        // only a weak reference is kept to the view
        viewRef = viewHold;

        // input to be filled in applyAction()
        primaryPointerId = -1;

        pointerCount = motion.getPointerCount();

        pointers = null;

        // Sets kind before the pointers are built. For pointer down and up actions it also sets
        // primaryPointerId, but this value is kept only when the event reports no pointers.
        // Otherwise the id of the first pointer replaces it a few lines below.
        applyAction(motion);

        if (pointerCount > 0) {

            pointers = new TouchSample[pointerCount];

            for (int i = 0; i < pointerCount; i++) {
                // Index i here is the pointer index within this MotionEvent. The pointer id stored
                // in the sample comes from getPointerId(i), which can differ from i.
                pointers[i] = createPointer(motion, i);
            }

            // main pointer is first one
            primaryPointerId = pointers[0].getPointerId();
        }
    }

    /**
     * Creates a single pointer touch sample.
     */
    protected TouchSample createPointer(final MotionEvent motion, final int pointer) {

        return new TouchSample(uniqueId, motion.getPointerId(pointer), motion.getX(
                pointer), motion.getY(pointer), motion.getPressure(
                pointer), motion.getSize(pointer), (byte) 0);
    }

    @Override
    public byte getMode() {
        return 7;
    }

    /**
     * Binds the event values and stores its view matches and pointer samples.
     */
    @Override
    public boolean bindStatement(final SQLiteStatement sqLiteStatement) {

        // Parameters 1 to 7 must stay in this order to match the compiled insert statement.
        boolean result = true;

        try {

            sqLiteStatement.bindString(1, sessionId);
            sqLiteStatement.bindString(2, uniqueId);
            sqLiteStatement.bindLong(3, kind);
            sqLiteStatement.bindLong(4, timestamp);
            sqLiteStatement.bindLong(5, pointerCount);
            sqLiteStatement.bindLong(6, primaryPointerId);
            sqLiteStatement.bindString(7, page.getName());

            // here we insert view matches
            if (matches != null && matches.length > 0) {
                // View matches and pointer samples are written through their own calls. An
                // exception from either one makes this method return false after the event values
                // are already bound.
                ViewRecord.insertRecords(getMatches());
            }

            if (pointerCount > 0 && pointers != null && pointers.length > 0) {
                TouchSample.saveAll(pointers);
            }

        } catch (final Exception sqex) {
            result = false;
            NormeZoLogger.innerErrorLog(sqex);
        }
        return result;
    }

    /**
     * Maps the native MotionEvent action to the model values.
     * <p/>
     * Assign properties {@link #kind} and {@link #primaryPointerId}
     *
     * @param motion 'touch' object.
     */
    protected void applyAction(final MotionEvent motion) {

        // getAction() is matched without masking, so pointer actions carry the pointer index in
        // their high bits. Only the three listed index values are recognised; any other index
        // falls to the default kind -1, and isEnabled() then drops the event. The stored kinds 0,
        // 1, 2, 3, 5 and 6 equal the masked MotionEvent action values, and close() relies on that.
        switch (motion.getAction()) {

            case MotionEvent.ACTION_DOWN:
                setKind((byte) 0);
                break;
            case MotionEvent.ACTION_UP:
                setKind((byte) 1);
                break;
            case MotionEvent.ACTION_MOVE:
                setKind((byte) 2);
                break;
            case MotionEvent.ACTION_CANCEL:
                setKind((byte) 3);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                setKind((byte) 5);
                primaryPointerId = motion.getPointerId(0);
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:
                setKind((byte) 5);
                primaryPointerId = motion.getPointerId(1);
                break;

            case MotionEvent.ACTION_POINTER_3_DOWN:
                setKind((byte) 5);
                primaryPointerId = motion.getPointerId(2);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                setKind((byte) 6);
                primaryPointerId = motion.getPointerId(0);
                break;
            case MotionEvent.ACTION_POINTER_2_UP:
                setKind((byte) 6);
                primaryPointerId = motion.getPointerId(1);
                break;
            case MotionEvent.ACTION_POINTER_3_UP:
                setKind((byte) 6);
                primaryPointerId = motion.getPointerId(2);
                break;
            default:
                setKind((byte) -1);
                break;
        }
    }

    /**
     * Assigns the id to the event and its pointers, finds the views under the first pointer and,
     * on a down event, submits a view event for every rule text matching a found view.
     */
    @Override
    public void close() {

        try {
            // Must run first, because the pointer samples and the hit test below both use the new
            // id.
            generateUniqueId();

            // assign uuid to each one
            if (pointers != null && pointers.length > 0) {

                for (final TouchSample pointer : pointers) {
                    pointer.setTouchId(uniqueId);
                }
            }

            // only when start and end
            if (kind == MotionEvent.ACTION_DOWN
                    || kind == MotionEvent.ACTION_UP) {

                // Hit-tests only the first pointer. The result is null when the view has been
                // collected, when there are no pointers, or when an error occurs.
                final List<ViewRecord> list = findViewsUnderPointer();

                if (list != null && !list.isEmpty()) {

                    final ViewRecord[] result = new ViewRecord[list.size()];
                    list.toArray(result);

                    // results
                    matches = result;

                    // Key is the rule id and value is a regular expression that is tested against
                    // each matched view's class name.
                    final SparseArray<String> allRuleTexts = SdkContextHolder
                            .getInstance()
                            .getRuleTexts();

                    // Up events only record their matches; view events are submitted only on down.
                    if (kind == MotionEvent.ACTION_DOWN && allRuleTexts != null && allRuleTexts
                            .size() > 0) {

                        // for every view check all rule values
                        for (final ViewRecord record : list) {

                            for (int i = 0; i < allRuleTexts.size(); i++) {

                                final String regexValue = allRuleTexts.valueAt(i);

                                final List<String> findRegexMatches = ShareUtils
                                        .findRegexMatches(
                                                record.getClassName(), regexValue);

                                if (findRegexMatches != null && !findRegexMatches
                                        .isEmpty()) {

                                    // Every rule that matches a view produces its own event with
                                    // flag 2, which ViewEvent maps to mode 11.
                                    final ViewEvent hit = new ViewEvent(page,
                                            allRuleTexts.keyAt(i),
                                            record.getClassName(),
                                            (byte) 2);

                                    SdkContextHolder.getInstance()
                                            .submitEvent(hit);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable error) {
            // Any failure is logged under the event id, so close() never throws.
            NormeZoLogger.innerErrorLog(uniqueId, error);
        }
    }

    /**
     * Finds the views under the first pointer.
     * <p/>
     * Dereferences the view wrapped pointer for the calculation.
     *
     * @return A list of ViewRecords, or null.
     */
    private List<ViewRecord> findViewsUnderPointer() {

        List<ViewRecord> result = null;

        //weak ref
        if (viewRef.get() != null) {

            try {

                if (pointers != null && pointers.length > 0) {

                    result = ShareUtils.hitTestViews(pointers[0].getX(),
                            pointers[0].getY(), viewRef.get(), uniqueId);
                }

            } catch (Throwable error) {
                NormeZoLogger.innerErrorLog(page.getName() + "-" + uniqueId, error);
            }
        }
        return result;
    }

    @Override
    public boolean isEnabled() {
        // only known actions are kept
        return kind != -1;
    }

    ViewRecord[] getMatches() {
        return matches;
    }

    void setMatches(final ViewRecord[] matches) {
        this.matches = matches;
    }

    int getPointerCount() {
        return pointerCount;
    }

    void setPointerCount(final int pointerCount) {
        this.pointerCount = pointerCount;
    }

    int getPrimaryPointerId() {
        return primaryPointerId;
    }

    void setPrimaryPointerId(final int primaryPointerId) {
        this.primaryPointerId = primaryPointerId;
    }

    TouchSample[] getPointers() {
        return pointers;
    }

    void setPointers(final TouchSample[] pointers) {
        this.pointers = pointers;
    }


    /**
     * Removes a group of touch event elements. Their view records and pointer samples are
     * removed too.
     *
     * @param targets Keys to be removed.
     * @return True if execution was errorless.
     */
    static boolean deleteAll(final TouchEvent[] targets) {

        // Null or empty input returns true without doing any work and without logging the time.
        boolean result = true;

        final long started = ShareUtils.nowMillis();

        SQLiteStatement statement = null;

        try {

            if (targets != null && targets.length > 0) {

                // Begins the transaction
                NormeZoDatabase.getInstance().getDatabase().beginTransaction();

                try {

                    // start the sqlite statement
                    statement = NormeZoDatabase
                            .getInstance()
                            .getDatabase()
                            .compileStatement(SqlStatements.deleteTr13);

                    // Child rows are deleted before the event row, all in one transaction.
                    // Children are deleted only when the in-memory arrays are non-empty, so the
                    // items should come from loadEvents().
                    for (final TouchEvent item : targets) {

                        // remove the view records
                        if (item.getMatches() != null && item.getMatches().length > 0) {
                            // right now in transaction
                            ViewRecord.deleteByGroup(item.uniqueId);
                        }

                        // delete the touch samples
                        if (item.getPointers() != null && item.getPointers().length > 0) {
                            TouchSample.deleteRecordsForTouch(item.uniqueId);
                        }

                        // at the end remove the event
                        statement.bindString(1, item.uniqueId);

                        statement.execute();

                        statement.clearBindings();
                    }

                    // Reached only if every item was deleted. Any exception rolls back the whole
                    // batch, and the method returns false.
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

        if (targets != null && targets.length > 0 && NormeZoLogger.enabled()) {
            NormeZoLogger.logTime("[d]-" + TouchEvent.class.getName(), started);
        }

        return result;
    }

    /**
     * Loads complex touch event instances along with view record group and pointer samples.
     *
     * @param sessionId The session.
     * @return A array of touch events.
     */
    static TouchEvent[] loadEvents(final String sessionId, final int offset, final int count) {

        // fetch all basic data
        final TouchEvent[] items = queryEvents(sessionId, offset, count);

        // run but for each
        if (items != null && items.length != 0) {

            // Runs two extra queries per event, one for its view records and one for its pointer
            // samples.
            for (final TouchEvent item : items) {

                // load from same query tables
                item.setMatches(ViewRecord.loadByGroup(item.uniqueId));

                item.setPointers(TouchSample.loadRecordsForTouch(item.uniqueId));
            }
        }
        return items;
    }

    /**
     * The query step of running a select.
     */
    private static TouchEvent[] queryEvents(final String sessionId, final Integer offset, final Integer count) {

        // Returns null on error and an empty array when there are no rows, so callers can tell the
        // two cases apart.
        TouchEvent[] result = null;

        Cursor cursor = null;
        try {

            final String where = SqlStatements.selectTr13Page;

            cursor = NormeZoDatabase
                    .getInstance()
                    .getDatabase()
                    .rawQuery(where, new String[]{sessionId, offset.toString(), count.toString()});

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                // fill here
                result = new TouchEvent[cursor.getCount()];

                int index = 0;

                while (!cursor.isAfterLast()) {

                    // Column order: 0 unique id, 1 session, 2 type name, 3 kind, 4 pointer count, 5
                    // primary pointer id, 6 timestamp.
                    final TouchEvent resp = new TouchEvent(NormeZoDatabase.getString(cursor, 1),
                            new TypeKey(NormeZoDatabase.getString(cursor, 2)),
                            NormeZoDatabase.getLong(cursor, 6),
                            NormeZoDatabase.getByte(cursor, 3),
                            NormeZoDatabase.getString(cursor, 0));

                    resp.setPrimaryPointerId(NormeZoDatabase.getInt(cursor, 5));
                    resp.setPointerCount(NormeZoDatabase.getInt(cursor, 4));

                    result[index] = resp;

                    cursor.moveToNext();
                    index++;
                }
            } else {
                result = new TouchEvent[0];
            }

        } catch (final Throwable sqex) {
            NormeZoLogger.innerErrorLog(sessionId, sqex);
            result = null;
        } finally {
            NormeZoDatabase.closeCursor(cursor);
        }

        return result;
    }
}
