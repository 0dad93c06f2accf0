/*
 * Condition step that passes when the time since the last session start, taken from the oldest
 * session record, falls inside a configured window. A missing, negative or unparsable window makes
 * the step invalid.
 */
package com.normezo.sdk;

import java.util.Map;

import com.normezo.sdk.RuleStep.ConditionStep;

final class InstallTimeRule extends ConditionStep {
	
	private RuleParam<Long> timeWindow;
	
	InstallTimeRule(long serverId, short code, int order, Map<RuleParamType, RuleParam<?>> params) {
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
				// A zero start time is treated as unrecorded and gives false rather than a huge
				// elapsed value.
				if(sessionRecord.getLastSessionStart() != 0) {
					if(this.timeWindow.matches(ShareUtils.nowMillis() - sessionRecord.getLastSessionStart())) {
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
	
	/**
	 * Two steps are equivalent when both are InstallTimeRule and their time-window parameters are
	 * equal.
	 */
	@Override
	boolean isEquivalentTo(final RuleStep step) {
		boolean result = false;
		if((step != null) && (step instanceof InstallTimeRule)) {
			InstallTimeRule other = (InstallTimeRule)step;
			if(this.timeWindow.equals(other.timeWindow)) {
				result = true;
			}
		}
		return result;
	}
}
