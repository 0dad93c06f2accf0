/*
 * Holds the state every queued record shares and fills part of ReportStore: records are always
 * enabled, never updates, and close does nothing. The four-argument constructor draws a fresh id
 * from ShareUtils.newUuid, while the five-argument one keeps the given id as is, even null.
 */
package com.normezo.sdk;

/**
 * Base of the queued records: the session id, the page, and uniqueId, the row id that child rows
 * are grouped under.
 */
abstract class QueuedRecord implements ReportStore {

	protected String sessionId;

	protected TypeKey page;

	protected long timestamp;

	/**
	 * PurchaseRecord narrows its category into this byte, and the sender reports it as Kind or
	 * State.
	 */
	protected byte kind;

	protected String uniqueId;

	QueuedRecord(String sessionId, TypeKey page, long timestamp, byte kind) {
		this(sessionId, page, timestamp, kind, null, true);
	}

	QueuedRecord(String sessionId, TypeKey page, long timestamp, byte kind, String uniqueId) {
		this(sessionId, page, timestamp, kind, uniqueId, false);
	}

	QueuedRecord(String sessionId, TypeKey page, long timestamp, byte kind, String uniqueId, boolean generateNow) {
		this.sessionId = sessionId;
		this.page = page;
		this.timestamp = timestamp;
		this.kind = kind;
		this.uniqueId = uniqueId;
		// When true, any id passed in is replaced by a new one.
		if (generateNow) {
			generateUniqueId();
		}
	}

	void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	void generateUniqueId() {
		this.uniqueId = ShareUtils.newUuid();
	}

	void setKind(byte kind) {
		this.kind = kind;
	}

	@Override
	public void assignSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public void close() {
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isUpdate() {
		return false;
	}
}
