package com.normezo.sdk;

import android.text.TextUtils;

import java.util.Map;

/**
 * Step 19, the twin of ObjectCountRule over custom events: counts this session's custom events
 * whose name matches the object filter and whose result id matches the object name, and compares
 * the count with the count param. Evaluation is handed to CustomEvent together with this step.
 */
final class CustomEventCountRule extends RuleStep {

	private RuleParam<TypeKey> objectFilter;
	private RuleParam<RuleObjectName> objectName;
	private RuleParam<Long> countThreshold;

	CustomEventCountRule(long serverId, short code, int order, Map<RuleParamType, RuleParam<?>> params) {
		super(serverId, code, order);
		try {
			this.objectFilter = this.parseObjectFilter(params);
			this.objectName = (params == null) ? null : (RuleParam<RuleObjectName>) params.get(RuleParamType.RULE_STEP_PARAM_OBJECT_NAME);
			this.countThreshold = this.parseCountParam(params);
			if((this.objectFilter == null) || (this.objectName == null) || TextUtils.isEmpty(this.objectName.getRawValue()) || (this.countThreshold == null)) {
				super.setValid(false);
			}
			else {
				this.objectName.setValue(new RuleObjectName(this.objectName.getRawValue()));
				if(this.countThreshold.getValue() <= 0) {
					super.setValid(false);
				}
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
		return CustomEvent.checkCondition(SdkContextHolder.getInstance().getSessionId(), this);
	}
}
