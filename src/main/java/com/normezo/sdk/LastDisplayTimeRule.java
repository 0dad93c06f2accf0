/*
 * Rule step that passes when the milliseconds since the first session start stored in the oldest
 * session record fall inside a configured time window. A missing or negative window marks the step
 * invalid, and a missing record, a zero start time or any exception yields false.
 */
package com.normezo.sdk;

import java.util.Map;

final class LastDisplayTimeRule extends RuleStep {
	
	private RuleParam<Long> timeWindow;
	
	LastDisplayTimeRule(long serverId, short code, int order, Map<RuleParamType, RuleParam<?>> params) {
		super(serverId, code, order);
		try {
			this.timeWindow = this.parseTimeParam(serverId, params);
			if((this.timeWindow == null) || (this.timeWindow.getValue() == -1L) || (this.timeWindow.getValue() < 0)) {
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
			if((sessionRecord != null) && sessionRecord.isLoaded()) {
				if(sessionRecord.getFirstSessionStart() != 0) {
					if(this.timeWindow.matches(ShareUtils.nowMillis() - sessionRecord.getFirstSessionStart())) {
						result = true;
					}
				}
			}
		}
		catch(Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		}
		
		return result;
	}
}
