/*
 * Records taps on a view as queued records, along with the views under the touch point, which are
 * kept as ViewRecord groups looked up by each tap's uniqueId. A live tap is built from a
 * MotionEvent, close() hit-tests it against the view tree to fill hitViews, and bindStatement
 * binds its five columns and stores those views. loadEvents reads a page of taps back and
 * reattaches their views, and deleteEvents removes taps and their view groups in one transaction.
 * checkCondition counts a session's stored taps against a rule threshold.
 */
package com.normezo.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;

final class TapEvent extends QueuedRecord
{
    /**
     * Taken from MotionEvent.getX and getY, which give the first pointer's position in the
     * coordinates of the view that received the event.
     */
    private float touchX;
    private float touchY;

    /**
     * Held weakly so a queued event does not keep the view tree alive. Once the view is collected,
     * findHitViews yields nothing.
     */
    private WeakReference<View> view;
    private ViewRecord[] hitViews;

    private int pointerCount;

    /**
     * Rebuilds a stored tap from its columns; the touch position, view reference and pointer count
     * stay unset.
     */
    TapEvent(String sessionId, TypeKey page, long timestamp, byte kind, String uniqueId)
    {
        super(sessionId, page, timestamp, kind, uniqueId);
    }

    /**
     * Takes the timestamp when the tap is built and copies the coordinates and pointer count from
     * the MotionEvent; the event itself is not kept.
     */
    TapEvent(TypeKey page, byte kind, MotionEvent e, WeakReference<View> view)
    {
        super(null, page, ShareUtils.nowMillis(), kind);
        this.touchX = e.getX();
        this.touchY = e.getY();
        this.view = view;
        this.pointerCount = e.getPointerCount();
    }

    ViewRecord[] getHitViews()
    {
        return this.hitViews;
    }

    void setHitViews(ViewRecord[] hitViews)
    {
        this.hitViews = hitViews;
    }

    @Override
    public byte getMode()
    {
        return 1;
    }

    @Override
    public boolean bindStatement(SQLiteStatement stmt)
    {
        boolean toRet = true;
        try
        {
            // Positions 1 to 5 take session id, uniqueId, kind, timestamp and page name. A null
            // string makes bindString throw, and the method then logs and returns false.
            stmt.bindString(1, this.sessionId);
            stmt.bindString(2, this.uniqueId);
            stmt.bindLong(3, this.kind);
            stmt.bindLong(4, this.timestamp);
            stmt.bindString(5, this.page.getName());

            // The hit views are written as a side effect of binding, before the caller runs the
            // statement.
            if ((this.hitViews != null) && (this.hitViews.length > 0))
            {
                ViewRecord.insertRecords(this.getHitViews());
            }

        }
        catch (Exception e)
        {
            toRet = false;
            NormeZoLogger.innerErrorLog (e);
        }
        return toRet;
    }

    /**
     * A null or empty query result is returned unchanged. Otherwise each tap's view records are
     * loaded by its uniqueId, so a page of 3 taps makes 3 further loadByGroup calls.
     */
    static TapEvent[] loadEvents (String sessionId, int offset, int count)
    {
        TapEvent[] queuedEvents = queryEvents(sessionId, offset, count);
        if ((queuedEvents == null) || (queuedEvents.length == 0))
        {
            return queuedEvents;
        }
        for (TapEvent queuedEvent : queuedEvents)
        {
            queuedEvent.setHitViews(ViewRecord.loadByGroup(queuedEvent.uniqueId));
        }
        return queuedEvents;
    }

    /**
     * Removes each tap's row, plus its view group when hit views are loaded, reusing one compiled
     * delete inside a single transaction. Returns false and logs if any step throws.
     */
    static boolean deleteEvents (TapEvent[] events)
    {
        boolean success = true;
        long procTimeOverallStart = ShareUtils.nowMillis();

        SQLiteStatement stmt = null;
        try
        {
            // A null or empty batch counts as success, with no transaction and no timing log.
            if ((events == null) || (events.length == 0))
            {
                return success;
            }

            NormeZoDatabase.getInstance().getDatabase().beginTransaction();

            try
            {
                stmt = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.deleteTr2);

                for (TapEvent event : events)
                {
                    // ViewRecords are removed only for events whose hit views were loaded. Events
                    // with null hit views leave their group rows in place.
                    if ((event.getHitViews() != null) && (event.getHitViews().length > 0))
                    {
                        ViewRecord.deleteByGroup(event.uniqueId);
                    }

                    stmt.bindString(1, event.uniqueId);

                    NormeZoDatabase.getInstance().runStatementFlag(stmt, 1);

                    // Clearing the bound uniqueId stops the reused statement from carrying it into
                    // the next tap.
                    stmt.clearBindings();
                }
                // Reached only if every step ran without throwing; endTransaction then commits,
                // and otherwise the batch is rolled back.
                NormeZoDatabase.getInstance().getDatabase().setTransactionSuccessful();
            }
            finally
            {
                NormeZoDatabase.getInstance().getDatabase().endTransaction();
            }
        }
        catch (Throwable e)
        {
            success = false;
            NormeZoLogger.innerErrorLog(e);
        }
        finally
        {
            NormeZoDatabase.getInstance().closeStatement(stmt);
        }
        if (NormeZoLogger.enabled())
        {
            NormeZoLogger.logTime("[d]-" + TapEvent.class.getName(), procTimeOverallStart);
        }

        return success;
    }

    /**
     * Column mapping: 0 uniqueId, 1 session id, 2 page key, 3 kind, 4 timestamp. Returns null
     * on any error and an empty array on no rows.
     */
    private static TapEvent[] queryEvents(String sessionId, Integer offset, Integer count)
    {
        Cursor cursor = null;
        try
        {
            // loadEvents passes primitive ints, so the boxed offset and count are never null on
            // that path.
            cursor = NormeZoDatabase.getInstance().getDatabase().rawQuery(SqlStatements.selectTr2Page,
                                                                            new String[]{sessionId, offset.toString(), count.toString()});
            if (cursor == null || cursor.getCount() <= 0)
            {
                return new TapEvent[0];
            }
            else
            {
                cursor.moveToFirst();

                int n = 0;
                // The array is sized from the row count, and each loop pass fills the next slot in
                // cursor order.
                TapEvent[] fullTouchEvents = new TapEvent[cursor.getCount()];

                while (!cursor.isAfterLast())
                {
                    // The byte in column 3 becomes the tap's kind.
                    TapEvent touchEvent = new TapEvent(NormeZoDatabase.getString(cursor, 1),
                                                             new TypeKey(NormeZoDatabase.getString(cursor, 2)),
                                                             NormeZoDatabase.getLong(cursor, 4),
                                                             NormeZoDatabase.getByte(cursor, 3),
                                                             NormeZoDatabase.getString(cursor, 0));

                    fullTouchEvents[n] = touchEvent;

                    cursor.moveToNext();
                    n++;
                }

                return fullTouchEvents;
            }
        }
        catch (Throwable e)
        {
            NormeZoLogger.innerErrorLog(sessionId, e);
            return null;
        }
        finally
        {
            NormeZoDatabase.closeCursor(cursor);
        }
    }

    /**
     * Hit-tests the touch against the view tree. Hit views stay unchanged when no view was hit, and
     * errors are only logged.
     */
    @Override
    public void close()
    {
        try
        {
            List<ViewRecord> recs = this.findHitViews();

            if (recs != null && !recs.isEmpty())
            {
                ViewRecord[] hitViews = new ViewRecord[recs.size()];
                recs.toArray(hitViews);
                this.setHitViews(hitViews);
            }
        }
        catch (Throwable e)
        {
            NormeZoLogger.innerErrorLog(this.uniqueId, e);
        }
    }

    private List<ViewRecord> findHitViews()
    {
        if (this.view.get() == null)
        {
            return null;
        }

        // Multi-touch events are not hit-tested and get no hit views.
        if (this.pointerCount == 1)
        {
            try
            {
                // Receives the touch point, the root view and this tap's uniqueId. An exception
                // here is logged with the uniqueId and page name, and null is returned.
                return ShareUtils.hitTestViews(this.touchX, this.touchY, this.view.get(), this.uniqueId);
            }
            catch (Throwable e)
            {
                NormeZoLogger.innerErrorLog(this.uniqueId + "-" + this.page.getName(), e);
            }
        }

        return null;
    }


    /**
     * Builds the count query from a template whose two comparison operators come from the rule's
     * filter and object name, then tests the count in column 0 against the rule's threshold.
     */
    static boolean checkCondition(String sessionId, ObjectCountRule rule)
    {
        Cursor c = null;
        try
        {
            final String sql = String.format(SqlStatements.countJoinTr2Tr4,
                    NormeZoDatabase.operatorSymbol(rule.getObjectFilter().getOperator()),
                    NormeZoDatabase.operatorSymbol(rule.getObjectName().getOperator()));

            // Arguments in order: session id, the filter as a LIKE argument, the literal "1" (the
            // value getMode returns for taps), and the object name as a LIKE argument. Unlike the
            // custom-event check, the name is bound through toLikeArgument rather than as its
            // plain value.
            c = NormeZoDatabase.getInstance().getDatabase().rawQuery(sql,
                    new String[]{sessionId, NormeZoDatabase.toLikeArgument(rule.getObjectFilter()),
                                 String.valueOf(1),
                                 NormeZoDatabase.toLikeArgument(rule.getObjectName())});

            if ((c != null) && (c.getCount() > 0))
            {
                c.moveToFirst();
                if (rule.getCountThreshold().matches(NormeZoDatabase.getLong(c, 0)))
                {
                    return true;
                }
            }
            // No row, a count that fails the threshold, or any exception all give false.
            return false;
        }
        catch (Throwable throwable)
        {
            NormeZoLogger.innerErrorLog(sessionId, throwable);
            return false;
        }
        finally
        {
            NormeZoDatabase.closeCursor(c);
        }
    }
}
