package com.normezo.sdk;

import android.database.sqlite.SQLiteStatement;

/**
 * One item of the event queue: EventFlusher tags it with the session, drops it when not enabled,
 * closes it, then binds it to the statement of its mode and inserts it, or runs it as an update.
 */
interface ReportStore {

	byte getMode();

	/**
	 * Binds the values only; the queue runs the statement when this returns true.
	 */
	boolean bindStatement(SQLiteStatement statement);

	/**
	 * Stores the session id the item is recorded under.
	 */
	void assignSessionId(String sessionId);

	void close();

	boolean isEnabled();

	/**
	 * True when the statement is an update rather than an insert.
	 */
	boolean isUpdate();
}
