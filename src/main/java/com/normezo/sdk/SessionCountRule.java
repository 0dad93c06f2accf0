/*
 * Condition step that compares the sequence number from the oldest session record with a
 * configured count. Construction needs the session-count parameter whose raw text parses to a
 * number above zero; anything else, including a parse failure, marks the step invalid.
 */
package com.normezo.sdk;

import java.util.Map;

import com.normezo.sdk.RuleStep.ConditionStep;

final class SessionCountRule extends ConditionStep {

	private RuleParam<Long> sessionCount;
	
	SessionCountRule(long id, short code, int order, Map<RuleParamType, RuleParam<?>> params) {
		super(id, code, order);
		try {
			if((params != null) && (!params.isEmpty())) {
				if (params.containsKey(RuleParamType.RULE_STEP_PARAM_TYPE_SESSION_COUNT)) {
					this.sessionCount = (RuleParam<Long>)params.get(RuleParamType.RULE_STEP_PARAM_TYPE_SESSION_COUNT);
					this.sessionCount.setValue(Long.valueOf(this.sessionCount.getRawValue()));
					if(this.sessionCount.getValue() == null || this.sessionCount.getValue() <= 0) {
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

	@Override
	boolean evaluate(final Trigger<?> trigger) {
		boolean result = false;
		
		try {
			SessionRecord sessionRecord = SessionRecord.loadOldest();
			// A missing or unloaded record, or a sequence of zero, gives false without consulting
			// the count.
			if((sessionRecord != null) && sessionRecord.isLoaded() && sessionRecord.getSequence() != 0) {
				if(this.sessionCount.matches(sessionRecord.getSequence())) {
					result = true;
				}
			}
		}
		catch(Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		}
		
		return result;
	}
	
	/**
	 * Equivalence depends only on both steps being SessionCountRule with equal count parameters.
	 */
	@Override
	boolean isEquivalentTo(final RuleStep step) {
		boolean result = false;
		if((step != null) && (step instanceof SessionCountRule)) {
			SessionCountRule other = (SessionCountRule)step;
			if(this.sessionCount.equals(other.sessionCount)) {
				result = true;
			}
		}
		return result;
	}
}
