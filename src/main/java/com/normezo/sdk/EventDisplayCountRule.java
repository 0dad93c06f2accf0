package com.normezo.sdk;

import java.util.Map;

/**
 * Step 4: how many times pages of the rule's own event type were displayed (EventRecord.countByType,
 * the sum of the display counters) compared with the count param.
 */
final class EventDisplayCountRule extends RuleStep {

	private RuleParam<Long> countThreshold;
	private NormeZoAdvancedListener.NormeZoEventTypes eventType;

	EventDisplayCountRule(long serverId, short code, int order, Map<RuleParamType, RuleParam<?>> params, final NormeZoAdvancedListener.NormeZoEventTypes eventType) {
		super(serverId, code, order);
		try {
			this.eventType = eventType;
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
		return this.countThreshold.matches(EventRecord.countByType(eventType));
	}
}
