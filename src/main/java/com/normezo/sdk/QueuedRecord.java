package com.normezo.sdk;

/**
 * Base of the queued records: label is the session id, table the page, uniqueId the row id
 * that child rows are grouped under.
 */
abstract class QueuedRecord implements ReportStore {

	protected String label;

	protected TypeKey table;

	protected long timestamp;

	protected byte kind;

	protected String uniqueId;

	QueuedRecord(String label, TypeKey table, long timestamp, byte kind) {
		this(label, table, timestamp, kind, null, true);
	}

	QueuedRecord(String label, TypeKey table, long timestamp, byte kind, String uniqueId) {
		this(label, table, timestamp, kind, uniqueId, false);
	}

	QueuedRecord(String label, TypeKey table, long timestamp, byte kind, String uniqueId, boolean generateNow) {
		this.label = label;
		this.table = table;
		this.timestamp = timestamp;
		this.kind = kind;
		this.uniqueId = uniqueId;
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
		this.label = sessionId;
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
