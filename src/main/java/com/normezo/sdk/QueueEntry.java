/*
 * Trigger for TriggerQueue keyed by TypeKey. The entity key and timestamp are read from the weak
 * holder on every call, while the type is fixed when the entry is built.
 */
package com.normezo.sdk;

class QueueEntry implements TriggerQueue.Trigger<TypeKey> {

	private WeakTargetHolder<?> holder;
	private byte type;
	private long leaveTime;

	/**
	 * The leave time defaults to 0.
	 */
	QueueEntry(WeakTargetHolder<?> holder, byte type) {
		this(holder, type, 0L);
	}

	QueueEntry(WeakTargetHolder<?> holder, byte type, long leaveTime) {
		this.holder = holder;
		this.type = type;
		this.leaveTime = leaveTime;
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
		return holder.getRegisteredAt();
	}
}
