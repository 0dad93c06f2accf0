package com.normezo.sdk;

import java.util.Map;

/**
 * Step 20: the time in milliseconds since a page of the rule's own event type was last saved for
 * display (the created time of its event record) compared with the time param. It fails while no
 * such page was ever saved.
 */
final class EventCreatedTimeRule extends RuleStep {

	private RuleParam<Long> timeWindow;
	private NormeZoAdvancedListener.NormeZoEventTypes eventType;

	EventCreatedTimeRule(long serverId, short code, int order, Map<RuleParamType, RuleParam<?>> params, final NormeZoAdvancedListener.NormeZoEventTypes eventType) {
		super(serverId, code, order);
		try {
			this.eventType = eventType;
			this.timeWindow = this.parseTimeParam(serverId, params);
			if((this.timeWindow == null) || (this.timeWindow.getValue() < 0)) {
				super.setValid(false);
			}
		}
		catch(Throwable e) {
			super.setValid(false, e);
		}
	}

	@Override
	boolean evaluate(final Trigger<?> trigger) {
		EventRecord eventRecord = EventRecord.findByType(eventType);
		return (eventRecord != null) && (eventRecord.getCreatedTime() != 0)
				&& this.timeWindow.matches(ShareUtils.nowMillis() - eventRecord.getCreatedTime());
	}
}
