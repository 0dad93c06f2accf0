package com.normezo.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * A rule report row of TR17: the rule or event id (b), its source (c: 1 event result, 2 rule still
 * pending at the step in value, 3 first failed step, 4 removed by a filter, 5 excluded by another
 * rule), the value (d) and the session (aa).
 */
final class PendingReport {

	private long rowId;
	private final String sessionId;
	private final long id;
	private final byte source;
	private final long value;

	PendingReport(String sessionId, long id, byte source) {
		this(sessionId, id, source, 0);
	}

	PendingReport(String sessionId, long id, byte source, long value) {
		this.sessionId = sessionId;
		this.id = id;
		this.source = source;
		this.value = value;
	}

	long getId() {
		return id;
	}

	byte getSource() {
		return source;
	}

	long getValue() {
		return value;
	}

	void save() {
		SQLiteStatement statement = null;
		try {
			statement = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.insertTr17);
			statement.bindLong(1, id);
			statement.bindLong(2, source);
			statement.bindLong(3, value);
			statement.bindString(4, sessionId);
			NormeZoDatabase.getInstance().insertStatement(statement);
		} catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		} finally {
			NormeZoDatabase.getInstance().closeStatement(statement);
		}
	}

	/**
	 * Sets source and value on the session's rows of this id. When none is left, for example
	 * because the earlier row was already sent and deleted, the report is saved anew.
	 */
	void update() {
		SQLiteStatement statement = null;
		try {
			statement = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.updateTr17CdByB);
			statement.bindLong(1, source);
			statement.bindLong(2, value);
			statement.bindLong(3, id);
			statement.bindString(4, sessionId);
			if (statement.executeUpdateDelete() == 0) {
				save();
			}
		} catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		} finally {
			NormeZoDatabase.getInstance().closeStatement(statement);
		}
	}

	/**
	 * Drops the session's pending-rule rows (source 2) before the rules are loaded again.
	 */
	static void deleteByTag(String sessionId) {
		SQLiteStatement statement = null;
		try {
			statement = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.deleteTr17ByBAndC);
			statement.bindString(1, sessionId);
			statement.bindLong(2, 2);
			NormeZoDatabase.getInstance().runStatementChecked(statement, 0, false);
		} catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		} finally {
			NormeZoDatabase.getInstance().closeStatement(statement);
		}
	}

	/**
	 * Loads up to count unsent rows of the session from offset. Returns an empty array when none
	 * match and null on error.
	 */
	static PendingReport[] loadPage(String sessionId, int offset, int count) {
		Cursor cursor = null;
		try {
			cursor = NormeZoDatabase.getInstance().getDatabase().rawQuery(SqlStatements.selectTr17Page,
					new String[] { sessionId, String.valueOf(offset), String.valueOf(count) });
			PendingReport[] reports = new PendingReport[cursor == null ? 0 : cursor.getCount()];
			int index = 0;
			while (cursor != null && cursor.moveToNext()) {
				// columns: a, b, c, d, aa, ff
				PendingReport report = new PendingReport(NormeZoDatabase.getString(cursor, 4), NormeZoDatabase.getLong(cursor, 1),
						NormeZoDatabase.getByte(cursor, 2), NormeZoDatabase.getLong(cursor, 3));
				report.rowId = NormeZoDatabase.getLong(cursor, 0);
				reports[index++] = report;
			}
			return reports;
		} catch (Throwable e) {
			NormeZoLogger.innerErrorLog(sessionId, e);
			return null;
		} finally {
			NormeZoDatabase.closeCursor(cursor);
		}
	}

	/**
	 * Deletes the loaded rows in one transaction; any failure rolls back all of them.
	 */
	static void deleteAll(PendingReport[] reports) {
		SQLiteStatement statement = null;
		try {
			if (reports != null && reports.length > 0) {
				NormeZoDatabase.getInstance().getDatabase().beginTransaction();
				try {
					statement = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.deleteTr17ByA);
					for (PendingReport r : reports) {
						statement.bindLong(1, r.rowId);
						NormeZoDatabase.getInstance().runStatementFlag(statement, 1);
						statement.clearBindings();
					}
					NormeZoDatabase.getInstance().getDatabase().setTransactionSuccessful();
				} finally {
					NormeZoDatabase.getInstance().getDatabase().endTransaction();
				}
			}
		} catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		} finally {
			NormeZoDatabase.getInstance().closeStatement(statement);
		}
	}
}
