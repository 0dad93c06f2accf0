package com.normezo.sdk;

/**
 * The timestamp reported to the queue is the holder's expiry time, not a creation time.
 */
class QueueEntry implements TriggerQueue.Trigger<TypeKey> {

	private WeakTargetHolder<?> holder;
	private byte type;
	private long sequence;

	/**
	 * Sequence defaults to 0.
	 */
	QueueEntry(WeakTargetHolder<?> holder, byte type) {
		this(holder, type, 0L);
	}

	QueueEntry(WeakTargetHolder<?> holderA, byte typeA, long sequenceA) {
		this.holder = holderA;
		this.type = typeA;
		this.sequence = sequenceA;
	}

	@Override
	public byte getType() {
		return type;
	}

	public TypeKey getEntity() {
		return holder.getInfo();
	}

	@Override
	public long getTimestamp() {
		return holder.getExpiryMillis();
	}
}
