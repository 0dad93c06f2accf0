package com.normezo.sdk;

import android.database.Cursor;

import java.util.Map;

/**
 * Step 14: the time in milliseconds this session spent from first entering to last leaving the
 * pages that match the filter (SqlStatements.selectRangeSpan, an open visit counting until now)
 * compared with the time param.
 */
final class PageTimeSpanRule extends RuleStep {

	private RuleParam<Long> timeWindow;
	private RuleParam<TypeKey> objectFilter;

	PageTimeSpanRule(long serverId, short code, int order, Map<RuleParamType, RuleParam<?>> params) {
		super(serverId, code, order);
		try {
			this.timeWindow = this.parseTimeParam(serverId, params);
			this.objectFilter = this.parseObjectFilter(params);
			if((this.timeWindow == null) || (this.timeWindow.getValue() < 0) || (this.objectFilter == null)) {
				super.setValid(false);
			}
		}
		catch(Throwable e) {
			super.setValid(false, e);
		}
	}

	@Override
	boolean evaluate(final Trigger<?> trigger) {
		Cursor c = null;
		try {
			String sessionId = SdkContextHolder.getInstance().getSessionId();
			String page = NormeZoDatabase.toLikeArgument(this.objectFilter);
			c = NormeZoDatabase.getInstance().getDatabase().rawQuery(SqlStatements.selectRangeSpan,
					new String[] { sessionId, page, String.valueOf(ShareUtils.nowMillis()), sessionId, page });
			return (c != null) && c.moveToFirst() && this.timeWindow.matches(NormeZoDatabase.getLong(c, 0));
		}
		finally {
			NormeZoDatabase.closeCursor(c);
		}
	}
}
