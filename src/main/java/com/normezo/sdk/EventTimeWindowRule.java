/*
 * Rule step needing a non-negative time window and an object filter. It passes when the current
 * trigger's entity matches the filter within the window, and otherwise when the observed-entity
 * store reports a match for this step in the current session.
 */
package com.normezo.sdk;

import java.util.Map;

final class EventTimeWindowRule extends RuleStep {
	
	private RuleParam<Long> timeWindow;
	private RuleParam<TypeKey> objectFilter;
	
	EventTimeWindowRule(long serverId, short code, int order, Map<RuleParamType, RuleParam<?>> params) {
		super(serverId, code, order);
		try {
			if((params != null) && !params.isEmpty()) {
				this.timeWindow = this.parseTimeParam(serverId, params);
				if((this.timeWindow != null) && (this.timeWindow.getValue() != -1L) && (this.timeWindow.getValue() >= 0)) {
					this.objectFilter = this.parseObjectFilter(params);
					if(this.objectFilter == null) {
						super.setValid(false);
					}
				}
				else {
					super.setValid(false);
				}
			}
			else {
				super.setValid(false);
			}
		}
		catch(Throwable e) {
			super.setValid(false, e);
		}
	}
	
	RuleParam<Long> getTimeWindow() {
		return this.timeWindow;
	}
	
	RuleParam<TypeKey> getObjectFilter() {
		return this.objectFilter;
	}
	
	@Override
	boolean evaluate(final Trigger<?> trigger) {
		boolean result = false;
		
		try {
			// Only trigger types 1 and 2 are cast to QueueEntry; for them the window is applied to
			// the milliseconds since the trigger's timestamp.
			if((trigger != null) && ((trigger.getType() == 1) || (trigger.getType() == 2))) {
				QueueEntry queueEntry = (QueueEntry)trigger;
				if(this.getObjectFilter().matches(queueEntry.getEntity())) {
					result = this.getTimeWindow().matches(ShareUtils.nowMillis() - trigger.getTimestamp());
				}
			}
			
			// A failed direct match falls back to stored observations, which
			// ObservedEntity.existsInRange reads through this step's getters.
			if(!result) {
				result = ObservedEntity.existsInRange(SdkContextHolder.getInstance().getSessionId(), this);
			}
		}
		catch(Throwable e) {
			NormeZoLogger.innerErrorLog(e);
			result = false;
		}
		
		return result;
	}
}
