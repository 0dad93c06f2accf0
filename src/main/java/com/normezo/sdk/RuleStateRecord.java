/*
 * Keeps a stored row per type holding a key, a token and its write time in the SDK's SQLite
 * database. loadByType reads such a row, saveRecord replaces it, and isTokenValid decides whether
 * a loaded row still applies to a token.
 */
package com.normezo.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

final class RuleStateRecord {
	
	private long timestamp;
	private String key;
	private byte type;
	private String token;
	
	long getTimestamp() {
		return this.timestamp;
	}
	
	void setTimestamp(final long timestamp) {
		this.timestamp = timestamp;
	}
	
	String getKey() {
		return this.key;
	}
	
	void setKey(final String key) {
		this.key = key;
	}
	
	void setType(final byte type) {
		this.type = type;
	}
	
	String getToken() {
		return this.token;
	}
	
	void setToken(final String token) {
		this.token = token;
	}
	
	static RuleStateRecord loadByType(final byte type) {
		RuleStateRecord result = null;
		Cursor cursor = null;
		try {
			// Only the first row is read, and the type field is set from the argument rather than
			// from the cursor. A query error logs and returns null, and the cursor is closed
			// either way.
			cursor = NormeZoDatabase.getInstance().getDatabase().rawQuery(SqlStatements.selectTr12ByC, new String[] {String.valueOf(type)});
			if((cursor != null) && (cursor.getCount() > 0)) {
				cursor.moveToFirst();
				
				result = new RuleStateRecord();
				result.setKey(NormeZoDatabase.getString(cursor, 0));
				result.setTimestamp(NormeZoDatabase.getLong(cursor, 1));
				result.setType(type);
				result.setToken(NormeZoDatabase.getString(cursor, 3));
			}
		}
		catch(Exception e) {
			NormeZoLogger.innerErrorLog(e);
			result = null;
		}
		finally {
			NormeZoDatabase.closeCursor(cursor);
		}

		return result;
	}
	
	// valid for 7 days and only for the same token
	boolean isTokenValid(final String token) {
		// A row written 8 days ago fails whatever the token is. One written an hour ago passes
		// only when the given token is non-empty and equal to the stored one.
		return (((ShareUtils.nowMillis() - this.getTimestamp())) < 604800000L) 
				&& (!TextUtils.isEmpty(token) && token.equals(this.getToken()));
	}
	
	static void saveRecord(final String key, final byte type, final String token) {
		try {
			// The delete runs first so the new row replaces the old one of that type. If the
			// delete throws, the insert is skipped and the error is only logged.
			RuleStateRecord.deleteByType(type);
			RuleStateRecord.insertRecord(key, type, token);
		}
		catch(Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		}
	}

	/**
	 * Exceptions reach the caller; the statement is closed either way.
	 */
	static void deleteByType(final byte type) {
		SQLiteStatement statement = null;
		try {
			statement = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.deleteTr12ByC);
			statement.bindLong(1, type);
			statement.execute();
		}
		finally {
			NormeZoDatabase.getInstance().closeStatement(statement);
		}
	}
	
	private static void insertRecord(final String key, final byte type, final String token) {
		SQLiteStatement statement = null;
		try {
			statement = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.insertTr12);
			// This write time is what isTokenValid later measures age against.
			statement.bindLong(1, ShareUtils.nowMillis());
			statement.bindString(2, key);
			statement.bindLong(3, type);
			statement.bindString(4, token);
			NormeZoDatabase.getInstance().insertStatement(statement);
		}
		finally {
			NormeZoDatabase.getInstance().closeStatement(statement);
		}
	}
}
