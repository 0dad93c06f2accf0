/*
 * Rule step that matches the current session state's elapsed value against a configured time
 * window, ignoring the trigger. It yields false when there is no session state or evaluation
 * throws, and a missing or negative window marks it invalid.
 */
package com.normezo.sdk;

import java.util.Map;

final class LastOpenTimeRule extends RuleStep {
	
	private RuleParam<Long> timeWindow;
	
	LastOpenTimeRule(long serverId, short code, int order, Map<RuleParamType, RuleParam<?>> params) {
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
			SessionState sessionState = SdkContextHolder.getInstance().getSessionState();
			if((sessionState != null) && this.timeWindow.matches(sessionState.getElapsed())) {
				result = true;
			}
		} 
		catch(Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		}
		
		return result;
	}
}
