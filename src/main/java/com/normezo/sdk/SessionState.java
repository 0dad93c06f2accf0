/*
 * Keeps one analytics session in memory and mirrors it into the TR1 table: its id, start, end,
 * resume time, active duration, rules flag, SDK version and sequence number. beginSession() either
 * starts a new session or resumes the current one, depending on how long ago pause() stamped the
 * end time. save() then inserts or updates the row to match, and finish() writes the final end
 * time and duration. Static helpers load every stored session, test whether a session has matching
 * rows in the per-category tables, and delete a session's rows from all tables in one transaction.
 * beginSession, save, pause, finish and setRulesLoaded are synchronized on the object.
 */
package com.normezo.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class SessionState {

	/**
	 * Written to column c; reset to false whenever a new session starts.
	 */
	private boolean rulesLoaded = false;

	/**
	 * Version stored with the session row; loadAll falls back to this value when the stored one is
	 * null or empty.
	 */
	private String sdkVersion = "1.0.28";

	private String sessionId = null;

	private long startTime = 0;

	private long sequence = 0;

	private long activeDuration = 0;

	/**
	 * Starts at -1 for a session that has never run. beginSession sets it to 0 while the session
	 * is active, and pause() sets it to the pause time, so isTimedOut treats both 0 and -1 as
	 * timed out.
	 */
	private long endTime = -1;

	/**
	 * 0 means the session has not been resumed since it started; otherwise it is the time the
	 * current active span began.
	 */
	private long resumeTime = 0;

	/**
	 * Chooses between insert and update in save(); it is true only right after beginSession
	 * created a new id.
	 */
	private boolean newSession = false;

	/**
	 * Shared by all instances and created on first use in newSessionId.
	 */
	private static Random random;

	/**
	 * Returns true when a new session was created and false when the current one was resumed;
	 * save() relies on the newSession flag set here.
	 */
	synchronized boolean beginSession() {
		final long now = ShareUtils.nowMillis();
		// Within the timeout the session is resumed. newSession stays false so save() updates the
		// existing row instead of inserting one, and resumeTime marks where the next active span
		// starts.
		if (isTimedOut(now)) {
			this.sessionId = newSessionId();
			this.startTime = now;
			this.newSession = true;
			this.rulesLoaded = false;
			this.activeDuration = 0;
			this.resumeTime = 0;
			// Because endTime is 0 after either branch, a second beginSession without a pause in
			// between finds it timed out and creates another session.
			this.endTime = 0;
		} else {
			this.newSession = false;
			this.resumeTime = now;
			this.endTime = 0;
		}
		// Only the resume branch can leave sessionId null, since the new branch always assigns
		// one; the state is then logged with a stack trace.
		if (sessionId==null) {
			NormeZoLogger.innerErrorLog(sessionId+" && "+(newSession?"1":"0"), new Throwable());
		}
		return newSession;
	}

	/**
	 * Builds an id of the form #<random long>#<current millis>#, so two sessions started in the
	 * same millisecond still get different ids unless the random parts collide.
	 */
	private String newSessionId() {
		final StringBuilder sb = new StringBuilder();
		if (random == null) random = new Random();
		return sb.append('#').append(random.nextLong()).append('#').append(ShareUtils.nowMillis()).append('#').toString();
	}

	/**
	 * Example: a pause at 100000 and a call at 500000 is a gap of 400000, below 600000, so the
	 * session resumes; a call at 700000 gives a gap of 600000 and starts a new session.
	 */
	private boolean isTimedOut(long now) {
		// a session paused for less than ten minutes is resumed instead of replaced
		return (this.endTime == 0 || this.endTime == -1) || (now - this.endTime >= 600000L);
	}

	/**
	 * A new session takes the next sequence number from SessionRecord before its row is inserted,
	 * while a resumed one only updates its row. Exceptions are logged, not thrown.
	 */
	synchronized void save() {
		try {
			if (newSession) {
				sequence = SessionRecord.nextSequence();
				saveRecord();
			} else {
				updateRecord();
			}
		} catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		}
	}

	synchronized void pause() {
		// The end time set here is what isTimedOut later measures the gap from.
		this.endTime = ShareUtils.nowMillis();
		// When resumeTime is 0 there was no resume, so the duration counts from the start.
		// Otherwise the span since the last resume is added. Example: start 1000, pause 5000 gives
		// 4000; resume 10000, pause 12000 gives 6000.
		if (this.resumeTime == 0) {
			this.activeDuration = this.endTime - this.startTime;
		} else {
			this.activeDuration = this.activeDuration + (this.endTime - this.resumeTime);
		}
	}

	/**
	 * Stores the end time and active duration in this session's row, then passes the session to
	 * SessionRecord.markSent; any failure is logged.
	 */
	synchronized void finish() {
		try {
			final ContentValues values = new ContentValues();
			values.put("b", getEndTime());
			values.put("g", this.activeDuration);
			NormeZoDatabase.getInstance().updateChecked("TR1", values, SqlStatements.aaEqualsParam, new String[] { getSessionId() }, 1);
			SessionRecord.markSent(this);
		} catch (Exception e) {
			NormeZoLogger.innerErrorLog(e);
		}
	}

	/**
	 * Writes every field as a full row for this session id.
	 */
	private void saveRecord() {
		Cursor cursor = null;
		try {
			final ContentValues values = new ContentValues();
			values.put("aa", this.sessionId);
			values.put("a", this.startTime);
			values.put("b", this.endTime);
			values.put("c", ShareUtils.booleanToInt(this.rulesLoaded));
			values.put("d", this.sdkVersion);
			values.put("e", this.sequence);
			values.put("f", this.resumeTime);
			values.put("g", this.activeDuration);
			
			cursor = NormeZoDatabase.getInstance().getDatabase().query("TR1", new String[]{"aa"}, SqlStatements.aaEqualsParam, new String[]{this.sessionId}, null, null, null, null);
			// If a row with this id already exists, the state is logged and that row is updated
			// instead, so repeated saves do not duplicate the session.
			if (cursor == null || cursor.getCount() == 0 ) {
				NormeZoDatabase.getInstance().insertValues("TR1", values);
			} else {
				NormeZoLogger.innerErrorLog(toString(), new Throwable());
				NormeZoDatabase.getInstance().updateChecked("TR1", values, SqlStatements.aaEqualsParam, new String[]{this.sessionId}, 1);
			}
		} catch (Exception e) {
			NormeZoLogger.innerErrorLog(e);
		} finally {
			NormeZoDatabase.closeCursor(cursor);
		}
	}

	/**
	 * Refreshes the row of a resumed session: the end time goes back to 0 to mark it running, and
	 * the resume time, duration and rules flag are rewritten.
	 */
	private void updateRecord() {
		Cursor cursor = null;
		try {
			cursor = NormeZoDatabase.getInstance().getDatabase().query("TR1", new String[]{"aa"}, SqlStatements.aaEqualsParam, new String[]{this.sessionId}, null, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				final ContentValues values = new ContentValues();
				values.put("b", 0);
				values.put("f", this.resumeTime);
				values.put("g", this.activeDuration);
				values.put("c", ShareUtils.booleanToInt(rulesLoaded));
				NormeZoDatabase.getInstance().updateChecked("TR1", values, SqlStatements.aaEqualsParam, new String[]{getSessionId()}, 1);
				// More than one row for one id is logged with the count after the update has
				// already run.
				if(cursor.getCount() > 1 ) {
					NormeZoLogger.innerErrorLog(toString()+"-"+cursor.getCount(), new Throwable());
				}
			} else {
				// With no stored row, the resumed session is written in full as if it were new.
				saveRecord();
			}
		} catch (Exception e) {
			NormeZoLogger.innerErrorLog(e);
		} finally {
			NormeZoDatabase.closeCursor(cursor);
		}
	}

	/**
	 * Returns without touching the database when the flag is unchanged. The field is set before
	 * the write, so the in-memory value stands even if the update fails and is only logged.
	 */
	synchronized void setRulesLoaded(boolean loaded) {
		if (isRulesLoaded() == loaded) return;
		this.rulesLoaded = loaded;
		SQLiteStatement stm = null;
		try {
			try {
				// The statement takes the flag as parameter 1 and the session id as parameter 2.
				stm = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.updateTr1C);
				stm.bindLong(1, ShareUtils.booleanToInt(loaded));
				stm.bindString(2, this.sessionId);
				NormeZoDatabase.getInstance().runStatementFlag(stm, 1);
			} finally {
				NormeZoDatabase.getInstance().closeStatement(stm);
			}
		} catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		}
	}

    /**
     * Load all sessions from the database by creating SessionState instances for each one.
     *
     * @return array of sessions, or null if there are none or loading failed
     */
	static SessionState[] loadAll() {
		Cursor c = null;
		try {
			c = NormeZoDatabase.getInstance().getDatabase().query("TR1", null, null, null, null, null, null, null);
			SessionState[] result = null;
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				result = new SessionState[c.getCount()];
				int i = 0;
				while (!c.isAfterLast()) {
					final SessionState record = new SessionState();
					// Columns are read by position, so their order must match the table layout:
					// id, start, end, rules loaded, version, sequence, resume, duration.
					record.sessionId = NormeZoDatabase.getString(c, 0);
					record.startTime = NormeZoDatabase.getLong(c, 1);
					record.endTime = NormeZoDatabase.getLong(c, 2);
					record.rulesLoaded = NormeZoDatabase.getBoolean(c, 3);
					// A null or empty version column falls back to the built-in version string.
					if (c.isNull(4)) {
						record.sdkVersion = "1.0.28";
					} else {
						String tmp = NormeZoDatabase.getString(c, 4);
						if (TextUtils.isEmpty(tmp)) tmp = "1.0.28";
						record.sdkVersion = tmp;
					}
					record.sequence = NormeZoDatabase.getLong(c, 5);
					record.resumeTime=NormeZoDatabase.getLong(c,6);
					record.activeDuration=NormeZoDatabase.getLong(c,7);
					result[i++] = record;
					c.moveToNext();
				}
			}
			return result;
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
			return null;
		} finally {
			NormeZoDatabase.closeCursor(c);
		}
	}

	/**
	 * True only when this session's id equals the id returned by SdkContextHolder.
	 */
	synchronized boolean isCurrentSession() {
		return SdkContextHolder.getInstance().getSessionId().equals(sessionId);
	}

    /**
     * Tables cleared by deleteSession, in this order; TR1, the session table, comes last.
     */
    private static String []tableNames = {"TR8", "TR7", "TR6", "TR5", "TR2", "TR10", "TR13", "TR15", "TR17", "TR18", "TR19", "TR1"};
   	/**
   	 * Category of each data table, used by hasDataFor; it covers every entry of tableNames except
   	 * TR1.
   	 */
   	private static final HashMap<String,TrackedPackages.DataCategory> tableTypes = new HashMap<String,TrackedPackages.DataCategory>() {
	// Needed because the double-brace initializer makes an anonymous subclass of HashMap, which is
	// serializable.
	private static final long serialVersionUID = 4214462278846180725L;

	{
		put("TR8",TrackedPackages.DataCategory.EXCEPTION_TYPE);
		put("TR7",TrackedPackages.DataCategory.KEY_EVENT_TYPE);
		put("TR6",TrackedPackages.DataCategory.KEYBOARD_EVENT_TYPE);
		put("TR5",TrackedPackages.DataCategory.PAGE_TYPE);
		put("TR2",TrackedPackages.DataCategory.TAP_EVENT_TYPE);
		put("TR10",TrackedPackages.DataCategory.CUSTOM_EVENTS);
		put("TR13",TrackedPackages.DataCategory.TAP_RAW_EVENT_TYPE);
		put("TR15",TrackedPackages.DataCategory.IN_APP_BILLING_DATA);
		put("TR17",TrackedPackages.DataCategory.RULE_USER_POTENTIAL);
		put("TR18",TrackedPackages.DataCategory.SMART_SHARE_DATA);
		put("TR19",TrackedPackages.DataCategory.REGEX_OBJECTS_REPORT);
   	}};

	// true if any table of one of the given categories holds rows for the session
	static boolean hasDataFor(String sid, Set<TrackedPackages.DataCategory> dataCategory) {
		boolean hasData = false;
		try {
			// A null or empty set gives false without running any query.
			if (dataCategory==null || dataCategory.isEmpty()) return false;
			final String[] SESSION_ID_COLUMNS = new String[]{"aa"};
			final String[] args = {sid};
			// Every mapped table is queried, and the category is checked only after a row count
			// above zero; the loop stops at the first match. Example: with only PAGE_TYPE
			// requested, rows in TR5 give true, while rows only in TR2 give false.
			for (Map.Entry<String,TrackedPackages.DataCategory> desc : tableTypes.entrySet()) {
				Cursor cursor = null;
				try {
					cursor = NormeZoDatabase.getInstance().getDatabase().query(desc.getKey(), SESSION_ID_COLUMNS, SqlStatements.aaAndFlagFalse, args,
								null,
								null,
								null);
					if ( cursor != null && cursor.getCount() > 0 && dataCategory.contains(desc.getValue())) {
						hasData = true;
						break;
					}
				} finally {
					NormeZoDatabase.closeCursor(cursor);
				}
			}
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
		}
		return hasData;
	}

	/**
	 * Removes everything stored for this session inside one transaction, and logs the time taken
	 * when logging is enabled.
	 */
	void deleteSession() {
		final long time = ShareUtils.nowMillis();
		SQLiteStatement statement = null;
		try {
			NormeZoDatabase.getInstance().getDatabase().beginTransaction();
			try {
				try {
					try {
						// A failure of this first delete is logged and swallowed, so the remaining
						// deletes still run in the same transaction.
						statement = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.deleteTr4ByTr2Tr13);
						statement.bindString(1,this.sessionId);
						statement.bindString(2,this.sessionId);
						statement.execute();
					} catch (Throwable e) {
						NormeZoLogger.innerErrorLog(e);
					}
				} finally {
					NormeZoDatabase.getInstance().closeStatement(statement);
				}
				TouchSample.deleteBySession(sessionId);
				// An exception here skips setTransactionSuccessful, so endTransaction rolls back
				// every delete made so far, including the first one; the outer catch then logs it.
				for(String table : tableNames) {
					statement = NormeZoDatabase.getInstance().getDatabase().compileStatement("DELETE FROM "+table+" WHERE "+SqlStatements.aaEqualsParam);
					try {
						statement.bindString(1, this.sessionId);
						statement.execute();
					} finally {
						NormeZoDatabase.getInstance().closeStatement(statement);
					}
				}
				NormeZoDatabase.getInstance().getDatabase().setTransactionSuccessful();
			} finally {
				NormeZoDatabase.getInstance().getDatabase().endTransaction();
			}
		} catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		}
		if (NormeZoLogger.enabled()) NormeZoLogger.logTime("[ds]", time);
	}

	boolean isRulesLoaded() {
		return rulesLoaded;
	}

	String getSdkVersion() {
		return sdkVersion;
	}

	long getSequence() {
		return sequence;
	}

	String getSessionId() {
		return sessionId;
	}

	long getStartTime() {
		return startTime;
	}

	long getEndTime() {
		return this.endTime;
	}

	long getActiveDuration() {
		return activeDuration;
	}

	/**
	 * With no recorded duration, the span counts from the start. With a duration but no resume
	 * time, only the stored duration is returned. Otherwise the span since resumeTime is added.
	 * Example: duration 4000 and resume at 10000 give 5000 when called at 11000.
	 */
	long getElapsed() {
		final long now = ShareUtils.nowMillis();
		if (this.activeDuration == 0) {
			return now - this.startTime;
		} else {
			if(this.resumeTime == 0) {
				return this.activeDuration;
			}
			return this.activeDuration + (now - this.resumeTime);
		}
	}

	/**
	 * Fields are labeled 1 to 9 in this order: id, start, end, rules flag, new flag, version,
	 * sequence, duration, resume time.
	 */
	@Override
	public String toString() {
		return "[1=" + sessionId + ", 2=" + startTime + ", 3=" + endTime + ", 4=" + rulesLoaded + ", 5=" + newSession + ", 6=" + sdkVersion + ", 7="
				+ sequence + ", 8=" + activeDuration + ", 9=" + resumeTime +  "]";
	}

}
