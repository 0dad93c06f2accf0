package com.normezo.sdk;

import java.lang.ref.WeakReference;

/**
 * Holds a registered activity or fragment weakly, with its type key, its identity key and the time
 * it was registered. Two holders are equal when key and time are, whatever the flag or referent.
 */
final class WeakTargetHolder<T> {

	private final WeakReference<T> target;

	private final TypeKey info;

	private final boolean eventsEnabled;

	private final long timestamp;

	private final String key;

	private final String parentKey;

	WeakTargetHolder(T target, boolean eventsEnabled, long timestamp, String key) {
		this(target, eventsEnabled, timestamp, key, null);
	}

	WeakTargetHolder(T target, boolean eventsEnabled, long timestamp, String key, String parentKey) {
		this.target = new WeakReference<T>(target);
		this.info = new TypeKey(target.getClass());
		this.eventsEnabled = eventsEnabled;
		this.timestamp = timestamp;
		this.key = key;
		this.parentKey = parentKey;
	}

	TypeKey getInfo() {
		return info;
	}

	String getKey() {
		return key;
	}

	/**
	 * False for an activity that opted out of rule events.
	 */
	boolean isEventsEnabled() {
		return eventsEnabled;
	}

	/**
	 * The registration time.
	 */
	long getRegisteredAt() {
		return timestamp;
	}

	T get() {
		return target.get();
	}

	@Override
	public int hashCode() {
		int result = 31 + ((key == null) ? 0 : key.hashCode());
		return 31 * result + (int) (timestamp ^ (timestamp >>> 32));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof WeakTargetHolder)) {
			return false;
		}
		WeakTargetHolder<?> other = (WeakTargetHolder<?>) obj;
		return timestamp == other.timestamp && (key == null ? other.key == null : key.equals(other.key));
	}

	@Override
	public String toString() {
		return info.getName() + "@" + key + "(" + timestamp + (parentKey != null ? " in " + parentKey : "") + ")";
	}
}
