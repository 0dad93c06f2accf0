package com.normezo.sdk;

import android.database.Cursor;

import java.util.Map;

/**
 * Steps 15 and 16: how many times this session entered the pages that match the filter (TR5 rows
 * selected by SqlStatements.aaAndALike) compared with the count param.
 */
final class PageVisitCountRule extends RuleStep {

	private RuleParam<TypeKey> objectFilter;
	private RuleParam<Long> countThreshold;

	PageVisitCountRule(long serverId, short code, int order, Map<RuleParamType, RuleParam<?>> params) {
		super(serverId, code, order);
		try {
			this.objectFilter = this.parseObjectFilter(params);
			this.countThreshold = this.parseCountParam(params);
			if((this.objectFilter == null) || (this.countThreshold == null)) {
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
			c = NormeZoDatabase.getInstance().getDatabase().rawQuery("SELECT count(b) FROM TR5 WHERE " + SqlStatements.aaAndALike,
					new String[] { SdkContextHolder.getInstance().getSessionId(), NormeZoDatabase.toLikeArgument(this.objectFilter) });
			return (c != null) && c.moveToFirst() && this.countThreshold.matches(NormeZoDatabase.getLong(c, 0));
		}
		finally {
			NormeZoDatabase.closeCursor(c);
		}
	}
}
