/*
 * Validates its three parameters in a fixed order at construction, marking the step invalid at the
 * first one that is missing, empty or out of range, and exposes them through getters for TapEvent.
 */
package com.normezo.sdk;

import android.text.TextUtils;

import java.util.Map;

/**
 * Needs an object filter, a non-empty object name and a positive count. Evaluation is handed to
 * TapEvent together with this step.
 */
final class ObjectCountRule extends RuleStep {

    private RuleParam<TypeKey> objectFilter;
    private RuleParam<RuleObjectName> objectName;
    private RuleParam<Long> countThreshold;
	
	ObjectCountRule(long serverId, short code, int order, Map<RuleParamType, RuleParam<?>> params) {
		super(serverId, code, order);
		try {
			if((params != null) && !params.isEmpty()) {
				this.objectFilter = this.parseObjectFilter(params);
				if(this.objectFilter == null) {
					super.setValid(false);
				}
				else {
					// The raw string is wrapped in a RuleObjectName, so later matching uses the
					// parsed value.
					this.objectName = (RuleParam<RuleObjectName>) params.get(RuleParamType.RULE_STEP_PARAM_OBJECT_NAME);
					if((this.objectName == null) || TextUtils.isEmpty(this.objectName.getRawValue())) {
						super.setValid(false);
					}
					else {
						this.objectName.setValue(new RuleObjectName(this.objectName.getRawValue()));
						if(params.containsKey(RuleParamType.RULE_STEP_PARAM_COUNT)) {
							this.countThreshold = (RuleParam<Long>) params.get(RuleParamType.RULE_STEP_PARAM_COUNT);
							// Long.valueOf throws on non-numeric text such as "three", which the
							// outer catch turns into an invalid step. A value of "3" passes, while
							// "0" or "-2" is rejected below.
							this.countThreshold.setValue(Long.valueOf(this.countThreshold.getRawValue()));
							if((this.countThreshold.getValue() == null) || (this.countThreshold.getValue() <= 0)) {
								super.setValid(false);
							}
						}
						else {
							super.setValid(false);
						}
					}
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
	
	RuleParam<TypeKey> getObjectFilter() {
		return this.objectFilter;
	}
	
	RuleParam<RuleObjectName> getObjectName() {
		return this.objectName;
	}
	
	RuleParam<Long> getCountThreshold() {
		return this.countThreshold;
	}

	@Override
	boolean evaluate(final Trigger<?> trigger) {
		boolean result = false;
		
		try {
			// The trigger is ignored; the count is checked for the current session id, and any
			// exception yields false.
			result = TapEvent.checkCondition(SdkContextHolder.getInstance().getSessionId(), this);
		}
		catch(Throwable e) {
			result = false;
			NormeZoLogger.innerErrorLog(e);
		}
		
		return result;
	}
}
