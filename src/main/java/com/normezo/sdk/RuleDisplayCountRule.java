package com.normezo.sdk;

import java.util.Map;

/**
 * Step 21: how many times this rule's own page was displayed (EventRecord.countForEvent with the
 * rule id, which EventDispatchRunnable saves as the event id) compared with the count param.
 */
final class RuleDisplayCountRule extends RuleStep {

	private RuleParam<Long> countThreshold;
	private long ruleId;

	RuleDisplayCountRule(long serverId, short code, int order, Map<RuleParamType, RuleParam<?>> params, long ruleId) {
		super(serverId, code, order);
		try {
			this.ruleId = ruleId;
			this.countThreshold = this.parseCountParam(params);
			if(this.countThreshold == null) {
				super.setValid(false);
			}
		}
		catch(Throwable e) {
			super.setValid(false, e);
		}
	}

	@Override
	boolean evaluate(final Trigger<?> trigger) {
		return this.countThreshold.matches(EventRecord.countForEvent(ruleId));
	}
}
