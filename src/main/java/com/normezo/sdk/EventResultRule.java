/*
 * Rule step that passes when the stored record for its event type shows no outcome yet, or shows
 * one of several results recorded within a time window. A missing or negative window marks the
 * step invalid.
 */
package com.normezo.sdk;

import java.util.Map;

final class EventResultRule extends RuleStep {
	
	private RuleParam<Long> timeWindow;
	private NormeZoAdvancedListener.NormeZoEventTypes eventType;
	
	EventResultRule(long serverId, short code, int order, Map<RuleParamType, RuleParam<?>> params, final NormeZoAdvancedListener.NormeZoEventTypes eventType) {
		super(serverId, code, order);
		try {
			this.timeWindow = this.parseTimeParam(serverId, params);
			if((this.timeWindow == null) || (this.timeWindow.getValue() == -1L) || (this.timeWindow.getValue() < 0)) {
				super.setValid(false);
			}
			this.eventType = eventType;
		}
		catch(Throwable e) {
			super.setValid(false, e);
		}
	}

	@Override
	boolean evaluate(final Trigger<?> trigger) {
		boolean result = false;
		
		try {
			EventRecord eventRecord = EventRecord.findByType(eventType);
			// No record, a result of NONE, CANCELED_BY_DEVELOPER or INTERNAL_MANUAL_HANDLING, or a
			// zero creation time each pass without a time check. Null is tested first, so the
			// getters never run on a missing record.
			if(((eventRecord == null) || (NormeZoAdvancedListener.NormeZoEventResult.NONE.equals(eventRecord.getResult()) || NormeZoAdvancedListener.NormeZoEventResult.CANCELED_BY_DEVELOPER.equals(eventRecord.getResult()) || NormeZoAdvancedListener.NormeZoEventResult.INTERNAL_MANUAL_HANDLING.equals(eventRecord.getResult()))) || (eventRecord.getCreatedTime() == 0)) {
				result = true;
			}
			else {
				// For the listed results with a recorded time, the window is matched against the
				// milliseconds since that result. Any other result, or a zero result time, gives
				// false, as does any exception.
				if((eventRecord.getResultTime() > 0) && (NormeZoAdvancedListener.NormeZoEventResult.DISMISSED_BY_BACK_BUTTON.equals(eventRecord.getResult()) || NormeZoAdvancedListener.NormeZoEventResult.DISPLAYED.equals(eventRecord.getResult()) || NormeZoAdvancedListener.NormeZoEventResult.FEEDBACK.equals(eventRecord.getResult()) || NormeZoAdvancedListener.NormeZoEventResult.POSITIVE.equals(eventRecord.getResult()) || NormeZoAdvancedListener.NormeZoEventResult.POSTPONED.equals(eventRecord.getResult()))) {
					result = this.timeWindow.matches(ShareUtils.nowMillis() - eventRecord.getResultTime());
				}
			}
		}
		catch(Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		}
		
		return result;
	}
}
