package com.normezo.sdk;

/**
 * Holds the one trigger contract. RuleManager queues triggers and RuleStep evaluates them, so both
 * implement this interface and see Trigger as a member type.
 */
interface TriggerQueue {

	/**
	 * Type 1 is a page or fragment entered, 2 one left. The timestamp is the registration time.
	 */
	interface Trigger<T> {
		long getTimestamp();
		byte getType();
	}
}
