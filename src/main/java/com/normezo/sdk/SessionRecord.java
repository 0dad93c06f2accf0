/*
 * Keeps session bookkeeping in table TR9 and maps its first row, ordered by column d, into a
 * SessionRecord with a LatencyMeasurement profile. Every static operation starts with loadOldest.
 * nextSequence and insert derive the next sequence number from the loaded row, and insert either
 * updates that row or creates the first one. markSent and saveProfile write nothing when no row is
 * loaded. Failures are logged and swallowed, so callers get a default value or nothing.
 */
package com.normezo.sdk;

import android.content.ContentValues;
import android.database.Cursor;

final class SessionRecord
{
    private long lastSessionStart = 0;
    private String sessionId = null;
    private long sequence = 0;
    private long firstSessionStart = 0;
    /**
     * True only after loadOldest has filled this record from a row; sequenceAfter treats an
     * unloaded record the same as a missing one.
     */
    private boolean loaded = false;

    private long sentAt = 0;
    /**
     * Filled from columns 5 to 14 by loadOldest; stays null on records built any other way.
     */
    private LatencyMeasurement profile = null;

    public SessionRecord()
    {
    }

    long getSentAt()
    {
        return this.sentAt;
    }
    long getLastSessionStart()
    {
        return this.lastSessionStart;
    }
    void setLastSessionStart(long lastSessionStart)
    {
        this.lastSessionStart = lastSessionStart;
    }
    void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }
    long getSequence()
    {
        return this.sequence;
    }
    void setSequence (long sequence)
    {
        this.sequence = sequence;
    }
    long getFirstSessionStart()
    {
        return this.firstSessionStart;
    }
    void setFirstSessionStart(long firstSessionStart)
    {
        this.firstSessionStart = firstSessionStart;
    }
    boolean isLoaded()
    {
        return this.loaded;
    }
    void setLoaded(boolean loaded)
    {
        this.loaded = loaded;
    }

    /**
     * Returns 1 when no row is loaded and the stored sequence plus one otherwise, so a stored 4
     * gives 5. loadOldest already turns read errors into null, so a failed read also yields 1.
     */
    static long nextSequence()
    {
        long toReturn = 0;
        try
        {
            SessionRecord current = SessionRecord.loadOldest();
            toReturn = sequenceAfter(current);
        }
        catch (Exception e)
        {
            NormeZoLogger.innerErrorLog(e);
        }
        return toReturn;
    }

    private static long sequenceAfter(SessionRecord previous)
    {
        return (previous == null || !previous.isLoaded()) ? 1 : 1 + previous.getSequence();
    }

    /**
     * With a loaded row, only the sequence and session id are rewritten and column d keeps its
     * stored value. Without one, a new row is inserted with column a set to 0 and column d set to
     * the session start time.
     */
    static void insert(SessionState session)
    {
        try
        {
            SessionRecord current = SessionRecord.loadOldest();
            long sequence = sequenceAfter(current);

            ContentValues cv = new ContentValues();

            if ((current != null) && current.isLoaded())
            {
                cv.put("c", sequence);
                cv.put("b", session.getSessionId());

                // The update passes no where clause or arguments.
                NormeZoDatabase.getInstance().updateChecked("TR9", cv, null, null, 1);
            }
            else
            {
                cv.put("a", 0);
                cv.put("c", sequence);
                cv.put("d", session.getStartTime());
                cv.put("b", session.getSessionId());

                NormeZoDatabase.getInstance().insertValues("TR9", cv);
            }
        }
        catch (Exception e)
        {
            NormeZoLogger.innerErrorLog(e);
        }
    }

    /**
     * Writes the session start time into column a of TR9. If no row is loaded, it logs a stack
     * trace and writes nothing.
     */
    static void markSent (SessionState session)
    {
        try
        {
            SessionRecord rec = SessionRecord.loadOldest();
            if ((rec == null) || !rec.isLoaded())
            {
                NormeZoLogger.innerErrorLog(new Throwable());
                return;
            }

            ContentValues cv = new ContentValues();
            cv.put("a", session.getStartTime ());

            NormeZoDatabase.getInstance().updateChecked("TR9", cv, null, null, 1);
        }
        catch (Exception e)
        {
            NormeZoLogger.innerErrorLog(e);
        }
    }

    static SessionRecord loadOldest()
    {
        SessionRecord record = null;
        Cursor cursor = null;
        try
        {
            // Reads all columns of TR9 sorted by column d ascending. Only the first row is mapped,
            // and the index-based reads below depend on the table's column order.
            cursor = NormeZoDatabase.getInstance().getDatabase().query(
                    "TR9", null, null, null, null, null,
                    "d ASC ", null);

            if (cursor != null && cursor.getCount() >= 1)
            {
                record = new SessionRecord ();
                cursor.moveToFirst();

                // Columns 0 to 4 fill the record fields. In the profile, columns 5, 6 and 14 are
                // turned into booleans by isOneLong.
                record.setLastSessionStart(NormeZoDatabase.getLong(cursor, 0));
                record.setSequence(NormeZoDatabase.getLong(cursor, 1));
                record.setFirstSessionStart(NormeZoDatabase.getLong(cursor, 2));
                record.setSessionId(NormeZoDatabase.getString(cursor, 3));
                record.setSentAt(NormeZoDatabase.getLong(cursor, 4));

                record.profile = new LatencyMeasurement();
                record.profile.setDnsReachable(ShareUtils.isOneLong(NormeZoDatabase.getLong(cursor, 5)));
                record.profile.setHttpReachable(ShareUtils.isOneLong(NormeZoDatabase.getLong(cursor, 6)));
                record.profile.setDnsLatency(NormeZoDatabase.getLong(cursor, 7));
                record.profile.setHttpLatency(NormeZoDatabase.getLong(cursor, 8));
                record.profile.setHost(NormeZoDatabase.getString(cursor, 9));
                record.profile.setMinLatency(NormeZoDatabase.getLong(cursor, 10));
                record.profile.setLatencyEstimate(NormeZoDatabase.getFloat(cursor, 11));
                record.profile.setFastestLatency(NormeZoDatabase.getLong(cursor, 12));
                record.profile.setTotalTime(NormeZoDatabase.getLong(cursor, 13));
                record.profile.setSaved(ShareUtils.isOneLong(NormeZoDatabase.getLong(cursor, 14)));

                // Set last, so a read that throws partway leaves the record unflagged, and the
                // catch then discards it.
                record.setLoaded(true);

                // More than one row is logged as an error with the row count, but the first row is
                // still returned.
                if (cursor.getCount() > 1)
                {
                    NormeZoLogger.innerErrorLog(String.valueOf(cursor.getCount()), new Throwable());
                }
            }
        }
        catch (Exception e)
        {
            record = null;
            NormeZoLogger.innerErrorLog(e);
        }
        finally
        {
            NormeZoDatabase.closeCursor(cursor);
        }
        return record;
    }

    private void setSentAt(long sentAt)
    {
        this.sentAt = sentAt;
    }


    LatencyMeasurement getProfile ()
    {
        return this.profile;
    }

    /**
     * Writes the profile's values into columns j to t of TR9, with booleans stored as ints through
     * booleanToInt. As in markSent, nothing is written when no row is loaded.
     */
    static void saveProfile(LatencyMeasurement profile)
    {
        try
        {
            SessionRecord rec = SessionRecord.loadOldest();
            if ((rec == null) || !rec.isLoaded())
            {
                NormeZoLogger.innerErrorLog(new Throwable());
                return;
            }

            ContentValues cv = new ContentValues();
            cv.put("m", profile.getHttpLatency ());
            cv.put("j", ShareUtils.booleanToInt(profile.isDnsReachable ()));
            cv.put("k", ShareUtils.booleanToInt(profile.isHttpReachable ()));
            cv.put("n", profile.getHost ());
            cv.put("l", profile.getDnsLatency ());
            cv.put("o", profile.getMinLatency ());
            cv.put("p", profile.getLatencyEstimate ());
            cv.put("r", profile.getFastestLatency ());
            cv.put("s", profile.getTotalTime ());
            cv.put("t", ShareUtils.booleanToInt(profile.isSaved ()));

            NormeZoDatabase.getInstance().updateChecked("TR9", cv, null, null, 1);
        }
        catch (Exception e)
        {
            NormeZoLogger.innerErrorLog(e);
        }
    }
}
