package com.normezo.sdk;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * One step of a rule, built from the step JSON ("id", "stepType", "stepLevel", "params"). A step
 * starts valid; a subclass constructor marks it invalid when its params do not fit.
 */
abstract class RuleStep implements TriggerQueue {

	private long stepId;
	private short stepType;
	private int stepLevel;
	private boolean valid;

	RuleStep(long stepId, short stepType, int stepLevel) {
		this.stepId = stepId;
		this.stepType = stepType;
		this.stepLevel = stepLevel;
		this.valid = true;
	}

	/**
	 * Called with a null trigger for conditions, which are checked once when the rules load.
	 */
	abstract boolean evaluate(final Trigger<?> trigger);

	/**
	 * Entry point of RuleManager: an invalid step or an error never matches.
	 */
	boolean matches(final Trigger<?> trigger) {
		try {
			return isValid() && evaluate(trigger);
		}
		catch(Throwable e) {
			NormeZoLogger.innerErrorLog(e);
			return false;
		}
	}

	boolean isValid() {
		return valid;
	}

	void setValid(boolean valid) {
		this.valid = valid;
	}

	void setValid(boolean valid, Throwable e) {
		this.valid = valid;
		NormeZoLogger.innerErrorLog(e);
	}

	long getStepId() {
		return stepId;
	}

	short getStepType() {
		return stepType;
	}

	int getStepLevel() {
		return stepLevel;
	}

	/**
	 * The time window in milliseconds, -1 when its value is not a number, null when absent.
	 */
	RuleParam<Long> parseTimeParam(long serverId, Map<RuleParamType, RuleParam<?>> params) {
		RuleParam<Long> time = (params == null) ? null : (RuleParam<Long>) params.get(RuleParamType.RULE_STEP_PARAM_TYPE_TIME);
		if(time != null) {
			try {
				time.setValue(Long.valueOf(time.getRawValue()));
			}
			catch(NumberFormatException e) {
				NormeZoLogger.innerErrorLog(serverId + "-" + time.getRawValue(), e);
				time.setValue(-1L);
			}
		}
		return time;
	}

	/**
	 * The count param with its value read, null when absent; a value that is not a number throws.
	 */
	RuleParam<Long> parseCountParam(Map<RuleParamType, RuleParam<?>> params) {
		RuleParam<Long> count = (params == null) ? null : (RuleParam<Long>) params.get(RuleParamType.RULE_STEP_PARAM_COUNT);
		if(count != null) {
			count.setValue(Long.valueOf(count.getRawValue()));
		}
		return count;
	}

	/**
	 * The page name filter, or null when it is absent or empty.
	 */
	RuleParam<TypeKey> parseObjectFilter(Map<RuleParamType, RuleParam<?>> params) {
		RuleParam<TypeKey> filter = (params == null) ? null : (RuleParam<TypeKey>) params.get(RuleParamType.RULE_STEP_PARAM_TYPE_PAGE_NAME);
		if((filter == null) || TextUtils.isEmpty(filter.getRawValue())) {
			return null;
		}
		filter.setValue(new TypeKey(filter.getRawValue()));
		return filter;
	}

	/**
	 * Param types and their ids in the JSON "paramType" field.
	 */
	enum RuleParamType {
		RULE_STEP_PARAM_TYPE_SESSION_COUNT(1),
		RULE_STEP_PARAM_TYPE_TIME(2),
		RULE_STEP_PARAM_TYPE_PAGE_NAME(3),
		RULE_STEP_PARAM_OBJECT_NAME(4),
		RULE_STEP_PARAM_COUNT(5),
		RULE_STEP_PARAM_FLOAT(6),
		RULE_STEP_PARAM_STRING_TO_FLOAT_MAPPING(7);

		private int id;

		RuleParamType(int id) {
			this.id = id;
		}

		static RuleParamType getById(int id) {
			for(RuleParamType t : values()) {
				if(t.id == id) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * A view or page name as the rules give it, kept as written (no package prefix is removed).
	 */
	static final class RuleObjectName {

		private final String name;

		RuleObjectName(String name) {
			this.name = name;
		}

		String getName() {
			return name;
		}

		// The name, as it is appended into SQL as a filter value.
		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * One step parameter: {"id": long, "paramType": int, "operator": 0..8, "value": "string",
	 * "enabled": bool}. The operator codes are those of NormeZoDatabase.operatorSymbol; 0 means
	 * equality. The value is typed by the step that reads the raw value.
	 */
	static final class RuleParam<T> {

		private long id;
		private RuleParamType type;
		private short operator;
		private String rawValue;
		private T value;
		private boolean enabled;

		RuleParam() {
		}

		RuleParam(JSONObject json) {
			this.id = json.optLong("id");
			this.type = RuleParamType.getById(json.optInt("paramType"));
			this.operator = (short) json.optInt("operator");
			this.rawValue = json.isNull("value") ? null : json.optString("value");
			this.enabled = json.optBoolean("enabled", true);
		}

		boolean isValid() {
			return (type != null) && (operator >= 0) && (operator <= 8) && (rawValue != null);
		}

		RuleParamType getKey() {
			return type;
		}

		long getId() {
			return id;
		}

		void setId(long id) {
			this.id = id;
		}

		void setType(RuleParamType type) {
			this.type = type;
		}

		short getOperator() {
			return operator;
		}

		void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		String getRawValue() {
			return rawValue;
		}

		void setRawValue(String rawValue) {
			this.rawValue = rawValue;
		}

		T getValue() {
			return value;
		}

		void setValue(T value) {
			this.value = value;
		}

		/**
		 * Reads as "input operator value", as the SQL "column operator ?" does. Numbers compare by
		 * value, anything else by its name; LIKE means the input name contains the value name.
		 */
		boolean matches(T input) {
			if((input == null) || (value == null)) {
				return false;
			}
			if((operator == 3) || (operator == 4)) {
				return String.valueOf(input).contains(String.valueOf(value)) == (operator == 3);
			}
			int c = ((input instanceof Number) && (value instanceof Number))
					? Double.compare(((Number) input).doubleValue(), ((Number) value).doubleValue())
					: String.valueOf(input).compareTo(String.valueOf(value));
			switch(operator) {
				case 2:
					return c != 0;
				case 5:
					return c < 0;
				case 6:
					return c <= 0;
				case 7:
					return c > 0;
				case 8:
					return c >= 0;
				default:
					return c == 0;
			}
		}

		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof RuleParam)) {
				return false;
			}
			RuleParam<?> other = (RuleParam<?>) obj;
			return (type == other.type) && (operator == other.operator) && TextUtils.equals(rawValue, other.rawValue);
		}

		@Override
		public int hashCode() {
			return 31 * (31 * ((type == null) ? 0 : type.hashCode()) + operator) + ((rawValue == null) ? 0 : rawValue.hashCode());
		}
	}

	/**
	 * A pre-condition: evaluated once when the rules load, and a rule failing one is dropped.
	 * Equivalent conditions of other rules share the first result.
	 */
	abstract static class ConditionStep extends RuleStep {

		ConditionStep(long stepId, short stepType, int stepLevel) {
			super(stepId, stepType, stepLevel);
		}

		abstract boolean isEquivalentTo(final RuleStep step);

		boolean matchesStep(final ConditionStep step) {
			return isEquivalentTo(step);
		}
	}
}
