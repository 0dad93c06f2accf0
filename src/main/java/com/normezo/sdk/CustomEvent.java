/*
 * Stores and reads back labelled custom events that carry a result code, as queued records in the
 * table used by the SqlStatements entries selectTr10Page, deleteTr10 and countTr10Range. New
 * events come from the two short constructors without a session id, and bindStatement binds their
 * six columns into a statement supplied by the caller. queryEvents rebuilds stored rows page by
 * page through the six-argument constructor, and deleteEvents removes a batch by uniqueId in one
 * transaction. checkCondition counts matching rows for a session and tests that count against a
 * rule's threshold.
 */
package com.normezo.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

final class CustomEvent extends QueuedRecord
{
    private NormeZoCustomEvent.NormeZoCustomEventResult result;
    private String name;

    /**
     * Uses the default result from NormeZoCustomEventResult when the caller gives none.
     */
    CustomEvent (TypeKey page, long timestamp, String customEventLabel)
    {
        this(page, timestamp, customEventLabel, NormeZoCustomEvent.NormeZoCustomEventResult.defaultCustomEventResult());
    }

    CustomEvent (TypeKey page, long timestamp, String customEventLabel, NormeZoCustomEvent.NormeZoCustomEventResult result)
    {
        // No session id yet, and kind is fixed at -1.
        super(null, page, timestamp, (byte) -1);
        this.name = customEventLabel;
        this.result = result;
    }

    /**
     * Used when rebuilding a stored row, so the session id and uniqueId come from the database
     * row.
     */
    CustomEvent (String sessionId, TypeKey page, long timestamp, String uid, String customEventLabel, NormeZoCustomEvent.NormeZoCustomEventResult result)
    {
        super(sessionId, page, timestamp, (byte) -1, uid);
        this.name = customEventLabel;
        this.result = result;
    }

    String getName()
    {
        return this.name;
    }

    NormeZoCustomEvent.NormeZoCustomEventResult getResult()
    {
        return this.result;
    }

    /**
     * Column mapping: 0 result id, 1 timestamp, 2 label, 3 page key, 4 uniqueId, 5 session id.
     * Returns null on error and an empty array on no rows.
     */
    static CustomEvent[] queryEvents (String sessionId, Integer offset, Integer count)
    {
        Cursor cursor = null;
        try
        {
            // The arguments fill the query's placeholders in order: session id, then offset and
            // count as decimal strings. A null offset or count throws here, ends in the catch, and
            // the method returns null.
            cursor = NormeZoDatabase.getInstance().getDatabase().rawQuery(SqlStatements.selectTr10Page,
                                                                            new String[]{sessionId, offset.toString(), count.toString()});

            if (cursor == null || cursor.getCount() <= 0)
            {
                return new CustomEvent[0];
            }
            else
            {
                cursor.moveToFirst();

                int n = 0;
                // The array is sized from the row count, and the loop fills one slot per row in
                // cursor order, so n ends equal to that count.
                CustomEvent[] fullCustomEvents = new CustomEvent[cursor.getCount()];

                while (!cursor.isAfterLast())
                {
                    // The numeric result id in column 0 is mapped back to a result with getById,
                    // the reverse of what bindStatement writes at position 2.
                    CustomEvent event = new CustomEvent(NormeZoDatabase.getString(cursor, 5),
                                                        new TypeKey(NormeZoDatabase.getString(cursor, 3)),
                                                        NormeZoDatabase.getLong(cursor, 1),
                                                        NormeZoDatabase.getString(cursor, 4),
                                                        NormeZoDatabase.getString(cursor, 2),
                                                        NormeZoCustomEvent.NormeZoCustomEventResult.getById(NormeZoDatabase.getInt(cursor, 0)));
                    fullCustomEvents[n] = event;
                    cursor.moveToNext();
                    n++;
                }
                return fullCustomEvents;
            }
        }
        catch (Throwable throwable)
        {
            NormeZoLogger.innerErrorLog(sessionId, throwable);
            return null;
        }
        finally
        {
            // Runs on the empty-result path, the filled-result path and the error path, so the
            // cursor is released in each case.
            NormeZoDatabase.closeCursor(cursor);
        }
    }

    /**
     * Deletes each event's row by uniqueId inside one transaction and returns false if anything
     * throws. In that case the transaction ends without being marked successful, so SQLite rolls
     * back the whole batch.
     */
    static boolean deleteEvents (CustomEvent[] customEvents)
    {
        boolean success = true;
        long procTimeOverallStart = ShareUtils.nowMillis();

        SQLiteStatement stmt = null;
        try
        {
            // A null or empty batch counts as success; returning here also skips the timing log at
            // the end.
            if ((customEvents == null) || (customEvents.length == 0))
            {
                return success;
            }

            NormeZoDatabase.getInstance().getDatabase().beginTransaction();
            try
            {
                stmt = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.deleteTr10);

                for (CustomEvent event : customEvents)
                {
                    stmt.bindString(1, event.uniqueId);


                    NormeZoDatabase.getInstance().runStatementFlag(stmt, 1);

                    // Clearing the bound uniqueId keeps the reused statement from carrying one
                    // event's value into the next.
                    stmt.clearBindings();
                }
                // Reached only if every delete ran without throwing; endTransaction in the finally
                // block then commits.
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
            NormeZoLogger.logTime("[d]-" + CustomEvent.class.getName(), procTimeOverallStart);
        }

        return success;
    }

    static boolean checkCondition(String sessionId, CustomEventCountRule criteria)
    {
        Cursor c = null;

        try
        {
            // The template receives SQL operator symbols for the object filter and the object
            // name, so the comparison operators vary while the values stay bound as arguments.
            final String query = String.format(SqlStatements.countTr10Range,
                                               NormeZoDatabase.operatorSymbol(criteria.getObjectFilter().getOperator()),
                                               NormeZoDatabase.operatorSymbol(criteria.getObjectName().getOperator()));

            // Arguments in order: session id, the filter turned into a LIKE argument, and the
            // object name's plain value as a string.
            c = NormeZoDatabase.getInstance().getDatabase().rawQuery(query,
                    new String[]{sessionId, NormeZoDatabase.toLikeArgument(criteria.getObjectFilter()),
                                 String.valueOf(criteria.getObjectName().getValue())});
            if ((c != null) && (c.getCount() > 0))
            {
                c.moveToFirst();
                // Column 0 of the first result row holds the count. For example, if the threshold
                // matches counts of 3 or more, three matching events give true.
                if (criteria.getCountThreshold().matches(NormeZoDatabase.getLong(c, 0)))
                {
                    return true;
                }
            }
            // An empty cursor and a count that fails the threshold both give false, as does any
            // exception.
            return false;
        }
        catch (Throwable throwable)
        {
            NormeZoLogger.innerErrorLog(throwable);
            return false;
        }
        finally
        {
            NormeZoDatabase.closeCursor(c);
        }
    }


    @Override
    public byte getMode()
    {
        // Mode value for this record type. TapEvent returns 1.
        return 5;
    }

    @Override
    public boolean bindStatement(SQLiteStatement stmt)
    {
        boolean toRet = true;
        try
        {
            // Position 1 takes the inherited sessionId field and position 3 the event's name.
            stmt.bindString(1, this.sessionId);

            // Position 2 takes the numeric result id, which queryEvents later maps back with
            // getById.
            stmt.bindLong(2, this.getResult().getId());
            // Android's bindString rejects null, so a missing label is bound as SQL NULL. The
            // other strings are bound directly; a null there throws, and the method logs and
            // returns false.
            if (this.getName() == null)
            {
                stmt.bindNull(3);
            }
            else
            {
                stmt.bindString(3, this.getName());
            }
            stmt.bindLong(4, this.timestamp);
            stmt.bindString(5, this.page.getName());
            stmt.bindString(6, this.uniqueId);
        }
        catch (Throwable e)
        {
            toRet = false;
            NormeZoLogger.innerErrorLog(e);
        }

        return toRet;
    }
}
