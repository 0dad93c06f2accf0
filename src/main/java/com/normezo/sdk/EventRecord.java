/*
 * Keeps one stored event record per event type in a local SQLite table and maps its rows to and
 * from this class. saveEvent looks up the row for a type: it inserts a new one with a fresh random
 * screen name, or overwrites the existing one, and then saves a pending report for the event.
 * updateResult writes a new result only when the result, sub-result or session has changed, bumps
 * a per-event display counter when the result is DISPLAYED, and updates the pending report. Reads
 * go through readRows, which maps columns by fixed position. Write paths log failures instead of
 * throwing them, while read paths let exceptions reach the caller.
 */
package com.normezo.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventSubResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;

import java.net.URLEncoder;
import java.util.Map;

/**
 * In-memory copy of one row. All setters are private, so state is filled only by the constructor,
 * initFrom and readRows.
 */
final class EventRecord {

    private boolean active;
    private long eventId;
    private String sessionId;
    private long resultTime;
    private String screenName;
    private String message;
    private NormeZoEventSubResult subResult;
    /**
     * Stored in the database by its name only, and bound as NULL when it or its name is null.
     */
    private TypeKey attribution;
    private NormeZoEventTypes type;
    private long createdTime;
    private NormeZoEventResult result;
    private long windowEnd;
    private long amount;
    /**
     * Stored as one comma-separated string and parsed back by readRows.
     */
    private long[] relatedIds;
    private String extraData;
    private long sessionStart;
    /**
     * Holds URL-encoded pairs in the form key:value; and not a map; see initFrom.
     */
    private String params;

    /**
     * Only the type is fixed here and it has no setter. Every other field starts at zero, NONE or
     * null until initFrom or readRows fills it.
     */
    EventRecord(NormeZoEventTypes types) {
		super();
		this.type = types;
		setCreatedTime(0);
		setResult(NormeZoEventResult.NONE);
		setAttribution(null);
		setResultTime(0);
		setWindowEnd(0);
		setScreenName(null);
		setActive(false);
		setMessage(null);
		setSubResult(NormeZoEventSubResult.NONE);
		setAmount(0);
		setRelatedIds(null);
		setExtraData(null);
		setSessionStart(0);
		params = null;
	}

	/**
	 * Same as the full overload with extraData passed as null.
	 */
	static void saveEvent(NormeZoEventTypes types, SessionState session, long eventId, TypeKey typeKey, long expireAt, boolean active, String lastDisplayedMessage, long amount, long[] relatedEventIds, Map<String, String> params) {
		saveEvent(types, session, eventId, typeKey, expireAt, active, lastDisplayedMessage, amount, relatedEventIds, params, null);
	}

	/**
	 * A new record gets a UUID as its screen name only on insert. On the update path the record
	 * comes from findByType, so the stored screen name is kept and initFrom does not touch it.
	 */
	static void saveEvent(NormeZoEventTypes types, SessionState session, long eventId, TypeKey typeKey, long expireAt, boolean active, String lastDisplayedMessage, long amount, long[] relatedEventIds, Map<String, String> params, String extraData) {
		try {
			EventRecord eventRecord = findByType(types);
			if (null == eventRecord) {
				eventRecord = new EventRecord(types);
				eventRecord.initFrom(session, eventId, typeKey, expireAt, active, lastDisplayedMessage, amount, relatedEventIds, extraData, params);
				eventRecord.setScreenName(ShareUtils.newUuid());
				eventRecord.insert();
			} else {
				eventRecord.initFrom(session, eventId, typeKey, expireAt, active, lastDisplayedMessage, amount, relatedEventIds, extraData, params);
				eventRecord.update();
			}

			// Runs on both the insert and the update path, so a pending report with result NONE is
			// saved for this session and event either way.
			new PendingReport(session.getSessionId(), eventId, (byte) 1,  NormeZoEventResult.NONE.getId()).save();
		} catch (Throwable e) {
			NormeZoLogger.innerErrorLog(types.name(), e);
		}
	}

	/**
	 * Returns false when no row exists for the type or when nothing differs; the result is not
	 * re-read from the database.
	 */
	static boolean updateResult(NormeZoEventTypes types, NormeZoEventResult result, NormeZoEventSubResult subResult) {
		boolean didUpdate = false;
        SQLiteStatement statement = null;
		try {
			EventRecord eventRecord = findByType(types);
			if (null != eventRecord) {

				// The write also happens when the result is unchanged but the current session id
				// differs from the stored one. A null subResult never equals the stored value, so
				// it always leads to a write.
				if (!eventRecord.getResult().equals(result) || !eventRecord.getSubResult().equals(subResult) || !eventRecord.getSessionId().equals(SdkContextHolder.getInstance().getSessionId())) {
					didUpdate = true;

					statement = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.updateTr3Partial);
					didUpdate = true;
					statement.bindLong(1, result.getId());
					statement.bindLong(2, ShareUtils.nowMillis());
					// A null sub-result is stored as NONE's id.
					if (null == subResult) {
						statement.bindLong(3, NormeZoEventSubResult.NONE.getId());
					} else {
						statement.bindLong(3, subResult.getId());
					}
					// The row is addressed by type id, so the one row for this type is changed.
					statement.bindLong(4, types.getId());
					NormeZoDatabase.getInstance().runStatementFlag(statement, 1);
					// Only a DISPLAYED result increments the display counter. Repeating DISPLAYED
					// in a new session counts again because of the session check above.
					if (NormeZoEventResult.DISPLAYED.equals(result)) {
						eventRecord.markDisplayed();
					}
					// Uses the session and event id already stored in the record rather than the
					// current session's.
					new PendingReport(eventRecord.getSessionId(), eventRecord.getEventId(), (byte) 1,
							result.getId()).update();
					didUpdate = true;
				}
			} else {
				// No row exists for this type. A new Throwable is logged so the log carries the
				// call stack.
				NormeZoLogger.innerErrorLog(types.name() + "-" + result + "-" + subResult, new Throwable());
			}
		} catch (Throwable e) {
			NormeZoLogger.innerErrorLog(types.name(), e);
		} finally {
			// Runs even when compileStatement was never reached, in which case statement is still
			// null.
			NormeZoDatabase.getInstance().closeStatement(statement);
		}
		return didUpdate;
	}

	/**
	 * Returns null rather than an empty array when the table has no rows. Query errors propagate,
	 * but the cursor is always closed.
	 */
	static EventRecord[] findAll() {
		Cursor cursor = null;
		try {
			cursor = NormeZoDatabase.getInstance().getDatabase().rawQuery(SqlStatements.selectAllTr3, null);
			return readRows(cursor);
		} finally {
			NormeZoDatabase.closeCursor(cursor);
		}
	}

	/**
	 * Same null-on-empty behaviour as findAll, using the flag-filtered query.
	 */
	static EventRecord[] findUnsent() {
		Cursor cursor = null;
		try {
			cursor = NormeZoDatabase.getInstance().getDatabase().rawQuery(SqlStatements.selectTr3ByFlag, null);
			return readRows(cursor);
		} finally {
			NormeZoDatabase.closeCursor(cursor);
		}
	}

	/**
	 * Returns the first matching row or null. Callers treat null as no record for this type.
	 */
	static EventRecord findByType(NormeZoEventTypes types) {
		EventRecord record = null;
		Cursor cursor = null;
		try {
			cursor = NormeZoDatabase.getInstance().getDatabase().rawQuery(SqlStatements.selectTr3ByA, new String[] { String.valueOf(types.getId()) });
			EventRecord[] rows = readRows(cursor);
			if (rows != null && rows.length > 0) {
				record = rows[0];
			}
		} finally {
			NormeZoDatabase.closeCursor(cursor);
		}
		return record;
	}

	/**
	 * Reads column 0 of the first result row and returns 0 when no row comes back.
	 */
	static long countByType(NormeZoEventTypes types) {
		long total = 0;
		Cursor cursor = null;
		try {
			cursor = NormeZoDatabase.getInstance().getDatabase().rawQuery(SqlStatements.sumDTr16, new String[] { String.valueOf(types.getId()) });
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				total = NormeZoDatabase.getLong(cursor, 0);
			}
		} finally {
			NormeZoDatabase.closeCursor(cursor);
		}
		return total;
	}

	/**
	 * Returns 0 both when no row exists for the event and when the stored value is 0.
	 */
	static long countForEvent(long eventId) {
		long total = 0;
		Cursor cursor = null;
		try {
			cursor = NormeZoDatabase.getInstance().getDatabase().rawQuery(SqlStatements.selectDTr16ByC, new String[] { String.valueOf(eventId) });

			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				total = NormeZoDatabase.getLong(cursor, 0);
			}
		} finally {
			NormeZoDatabase.closeCursor(cursor);
		}
		return total;
	}

	/**
	 * Returns null for a null or empty cursor. Column 1 is not read, columns 0 and 2 to 16 are
	 * read by position, and params is read by column name.
	 */
	private static EventRecord[] readRows(Cursor cursor) {
		EventRecord[] rows = null;
		if (null != cursor && cursor.getCount() > 0) {
			String relatedEvents;
			cursor.moveToFirst();
			rows = new EventRecord[cursor.getCount()];
			int index = 0;
			while (!cursor.isAfterLast()) {
				EventRecord record = new EventRecord(NormeZoEventTypes.getById(NormeZoDatabase.getInt(cursor, 0)));
				record.setCreatedTime(NormeZoDatabase.getLong(cursor, 2));
				record.setEventId(NormeZoDatabase.getLong(cursor, 3));
				record.setSessionId(NormeZoDatabase.getString(cursor, 4));
				record.setResult(NormeZoEventResult.getById(NormeZoDatabase.getInt(cursor, 5)));
				// A NULL attribution column leaves attribution null instead of creating a TypeKey
				// with a null name.
				if (null == NormeZoDatabase.getString(cursor, 6)) {
					record.setAttribution(null);
				} else {
					record.setAttribution(new TypeKey(NormeZoDatabase.getString(cursor, 6)));
				}
				record.setResultTime(NormeZoDatabase.getLong(cursor, 7));
				record.setWindowEnd(NormeZoDatabase.getLong(cursor, 8));
				record.setScreenName(NormeZoDatabase.getString(cursor, 9));
				record.setActive(NormeZoDatabase.getBoolean(cursor, 10));
				record.setMessage(NormeZoDatabase.getString(cursor, 11));
				record.setSubResult(NormeZoEventSubResult.getById(NormeZoDatabase.getInt(cursor, 12)));
				record.setAmount(NormeZoDatabase.getLong(cursor, 13));
				// A related-ids value that fails to parse is logged and set to null, so one bad
				// row does not abort the whole read.
				try {
					relatedEvents = NormeZoDatabase.getString(cursor, 14);
					record.setRelatedIds(ShareUtils.parseLongList(relatedEvents));
				} catch (Throwable e) {
					NormeZoLogger.innerErrorLog(e);
					record.setRelatedIds(null);
				}
				record.setExtraData(NormeZoDatabase.getString(cursor, 15));
				record.setSessionStart(NormeZoDatabase.getLong(cursor, 16));
				record.params = NormeZoDatabase.getStringByColumn(cursor, "p");
				rows[index] = record;
				index++;
				cursor.moveToNext();
			}
		}
		return rows;
	}

    /**
     * Overwrites every column of the row whose type id is bound last, at index 17. The created
     * time, session and result from initFrom replace the stored ones.
     */
    private void update() {

        SQLiteStatement statement = null;

		try {
			statement = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.updateTr3Full);
			statement.bindLong(1, createdTime);
			statement.bindLong(2, eventId);
			// bindString rejects null, so sessionId and screenName must be set. screenName is
			// carried over from the stored row.
			statement.bindString(3, sessionId);
			statement.bindLong(4, result.getId());

			// Without value prepare to attach null value
			if (null != attribution && null != attribution.getName()) {
				statement.bindString(5, attribution.getName());
			} else {
				statement.bindNull(5);
			}

			statement.bindLong(6, resultTime);
			statement.bindLong(7, windowEnd);
			statement.bindString(8, screenName);
			statement.bindLong(9, ShareUtils.booleanToInt(active));
			if (null == message) {
				statement.bindNull(10);
			} else {
				statement.bindString(10, message);
			}
			statement.bindLong(11, subResult.getId());
			statement.bindLong(12, amount);

			// A null or empty array and an empty joined string are all stored as NULL.
			if (null == relatedIds || relatedIds.length == 0) {
				statement.bindNull(13);
			} else {
				String relatedIdsString = ShareUtils.joinLongs(relatedIds);
				if (TextUtils.isEmpty(relatedIdsString)) {
					statement.bindNull(13);
				} else {
					statement.bindString(13, relatedIdsString);
				}
			}
			// Empty extraData and empty params are stored as NULL, so an empty string reads back
			// as null.
			if (TextUtils.isEmpty(extraData)) {
				statement.bindNull(14);
			} else {
				statement.bindString(14, extraData);
			}
			statement.bindLong(15, sessionStart);
			if (TextUtils.isEmpty(params)) {
				statement.bindNull(16);
			} else {
				statement.bindString(16, params);
			}

			statement.bindLong(17, type.getId());
			NormeZoDatabase.getInstance().runStatementFlag(statement, 1);
		} catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		} finally {
			NormeZoDatabase.getInstance().closeStatement(statement);
		}
	}

	/**
	 * Binds the same values as update, but the type id comes first, at index 1, and the statement
	 * runs as an insert.
	 */
	private void insert() {

        SQLiteStatement statement = null;

		try {
			statement = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.insertTr3);
			statement.bindLong(1, type.getId());
			statement.bindLong(2, createdTime);
			statement.bindLong(3, eventId);
			statement.bindString(4, sessionId);
			statement.bindLong(5, result.getId());

			// Without value prepare to attach null value
			if (null != attribution && null != attribution.getName()) {
				statement.bindString(6, attribution.getName());
			} else {
				statement.bindNull(6);
			}

			statement.bindLong(7, resultTime);
			statement.bindLong(8, windowEnd);
			statement.bindString(9, screenName);
			statement.bindLong(10, ShareUtils.booleanToInt(active));
			if (null == message) {
				statement.bindNull(11);
			} else {
				statement.bindString(11, message);
			}
			statement.bindLong(12, subResult.getId());
			statement.bindLong(13, amount);
			if (null == relatedIds || relatedIds.length == 0) {
				statement.bindNull(14);
			} else {
				// For example, {5, 7} becomes "5,7,", and then the trailing comma is removed,
				// giving "5,7". The array is non-empty here, so at least one comma is always there
				// to remove.
				StringBuilder builder = new StringBuilder();
				for (long relatedId : relatedIds) {
					builder.append(relatedId).append(",");
				}
				builder.deleteCharAt(builder.length() - 1);
				statement.bindString(14, builder.toString());
			}
			if (TextUtils.isEmpty(extraData)) {
				statement.bindNull(15);
			} else {
				statement.bindString(15, extraData);
			}
			statement.bindLong(16, sessionStart);
			if (TextUtils.isEmpty(params)) {
				statement.bindNull(17);
			} else {
				statement.bindString(17, params);
			}

			NormeZoDatabase.getInstance().insertStatement(statement);
		} catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		} finally {
			NormeZoDatabase.getInstance().closeStatement(statement);
		}
	}

    /**
     * Inserts the counter row for this type and event id that markDisplayed
     * then increments.
     */
    private void insertDisplayCounter() {
        SQLiteStatement statement = null;
		try {
			statement = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.insertTr16);
			statement.bindLong(1, type.getId());
			statement.bindLong(2, eventId);
			NormeZoDatabase.getInstance().insertStatement(statement);
		} catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		} finally {
			NormeZoDatabase.getInstance().closeStatement(statement);
		}
	}

	/**
	 * A count of 0 is taken as a missing row, so the counter row is inserted before the increment
	 * runs.
	 */
	void markDisplayed() {
        SQLiteStatement statement = null;
		try {
			long displayCount = countForEvent(eventId);
			if (0 == displayCount) {
				insertDisplayCounter();
			}
			statement = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.incrementTr16D);
			statement.bindLong(1, eventId);
			NormeZoDatabase.getInstance().runStatementFlag(statement, 1);
		} catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		} finally {
			NormeZoDatabase.getInstance().closeStatement(statement);
		}
	}

	/**
	 * Writes this object's type, result and sub-result as they are in memory, so they must already
	 * reflect the values intended for the row.
	 */
	void updateState() {
        SQLiteStatement statement = null;
		try {

			statement = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.updateTr3Flag);
			statement.bindLong(1, type.getId());
			statement.bindLong(2, result.getId());
			statement.bindLong(3, subResult.getId());
			NormeZoDatabase.getInstance().runStatementChecked(statement, 1, false);
		} catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		} finally {
			NormeZoDatabase.getInstance().closeStatement(statement);
		}
	}

	boolean isActive() {
		return active;
	}

	private void setActive(boolean active) {
		this.active = active;
	}

	long getEventId() {
		return eventId;
	}

	private void setEventId(long eventId) {
		this.eventId = eventId;
	}

	String getSessionId() {
		return sessionId;
	}

	private void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	long getResultTime() {
		return resultTime;
	}

	private void setResultTime(long resultTime) {
		this.resultTime = resultTime;
	}

	String getScreenName() {
		return screenName;
	}

	private void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	String getMessage() {
		return message;
	}

	private void setMessage(String message) {
		this.message = message;
	}

	NormeZoEventSubResult getSubResult() {
		return subResult;
	}

	private void setSubResult(NormeZoEventSubResult subResult) {
		this.subResult = subResult;
	}

	TypeKey getAttribution() {
		return attribution;
	}

	private void setAttribution(TypeKey attribution) {
		this.attribution = attribution;
	}

	/**
	 * There is no setter, so a record's type never changes after construction.
	 */
	NormeZoEventTypes getType() {
		return type;
	}

	long getCreatedTime() {
		return createdTime;
	}

	private void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	NormeZoEventResult getResult() {
		return result;
	}

	private void setResult(NormeZoEventResult result) {
		this.result = result;
	}

	long getWindowEnd() {
		return windowEnd;
	}

	private void setWindowEnd(long windowEnd) {
		this.windowEnd = windowEnd;
	}

	long getAmount() {
		return amount;
	}

	private void setAmount(long amount) {
		this.amount = amount;
	}

	long[] getRelatedIds() {
		return relatedIds;
	}

	private void setRelatedIds(long[] relatedIds) {
		this.relatedIds = relatedIds;
	}

	String getExtraData() {
		return extraData;
	}

	private void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	long getSessionStart() {
		return sessionStart;
	}

	private void setSessionStart(long sessionStart) {
		this.sessionStart = sessionStart;
	}

	/**
	 * Returns the encoded key:value; string built by initFrom or read from the database, not a
	 * map.
	 */
	String getParams() {
		return params;
	}

	/**
	 * Resets result, sub-result and result time to their initial values and stamps the created time
	 * with now. This applies even when an existing row is being reused.
	 */
	private void initFrom(SessionState session, long eventId, TypeKey typeKey, long expireAt, boolean active, String lastDisplayedMessage, long amount, long[] relatedEventIds, String extraData, Map<String, String> params) {
		setEventId(eventId);
		setResult(NormeZoEventResult.NONE);
		setAttribution(typeKey);
		setResultTime(0);
		setWindowEnd(expireAt);
		setActive(active);
		setMessage(lastDisplayedMessage);
		setSubResult(NormeZoEventSubResult.NONE);
		setCreatedTime(ShareUtils.nowMillis());
		setSessionId(session.getSessionId());
		setAmount(amount);
		setRelatedIds(relatedEventIds);
		setExtraData(extraData);
		// Column o holds the session's start time.
		setSessionStart(session.getStartTime());
		// Each key is passed through stripBrackets and then URL-encoded, and each value is
		// URL-encoded. For example, a key that comes back as "a b" with the value "x=1" gives
		// "a+b:x%3D1;". Every pair ends in ';', the last one included. An empty map gives "",
		// which is stored as NULL.
		try {
			if (null != params) {
				StringBuilder paramsBuilder = new StringBuilder();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					paramsBuilder.append(URLEncoder.encode(ShareUtils.stripBrackets(entry.getKey()), "UTF-8"))
							.append(':')
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"))
							.append(';');
				}
				this.params = paramsBuilder.toString();
			} else {
				// A null map clears any params carried over from the stored row.
				this.params = null;
			}
		} catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		}
	}
}
