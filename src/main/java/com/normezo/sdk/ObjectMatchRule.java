/*
 * Rule step holding one object filter. It passes at once when a queue trigger's entity matches the
 * filter, and otherwise asks the observed-entity store whether the current session has a match for
 * this step.
 */
package com.normezo.sdk;

import java.util.Map;

final class ObjectMatchRule extends RuleStep {
	
	private RuleParam<TypeKey> objectFilter;
	
	ObjectMatchRule(long serverId, short code, int order, Map<RuleParamType, RuleParam<?>> params) {
		super(serverId, code, order);
		try {
			this.objectFilter = this.parseObjectFilter(params);
			if(this.objectFilter == null) {
				super.setValid(false);
			}
		}
		catch(Throwable e) {
			super.setValid(false, e);
		}
	}
		
	@Override
	boolean evaluate(final Trigger<?> trigger) {
		// Starts true, so a matching trigger entity needs no store lookup; only an exception
		// forces false.
		boolean result = true;
		
		try {
			if((trigger != null) && ((trigger.getType() == 1) || (trigger.getType() == 2))) {
				QueueEntry queueEntry = (QueueEntry)trigger;
				if(!this.getObjectFilter().matches(queueEntry.getEntity())) {
					result = ObservedEntity.existsForCondition(SdkContextHolder.getInstance().getSessionId(), this);
				}
			}
			else {
				result = ObservedEntity.existsForCondition(SdkContextHolder.getInstance().getSessionId(), this);
			}
		} 
		catch(Throwable e) {
			result = false;
			NormeZoLogger.innerErrorLog(e);
		}
		
		return result;
	}
	
	RuleParam<TypeKey> getObjectFilter() {
		return this.objectFilter;
	}
}
