package com.normezo.sdk;

import android.database.sqlite.SQLiteStatement;

/**
 * Binds an ObservedEntity to a statement according to mode.
 */
final class EntityStatementBinder implements ReportStore{

	private ObservedEntity entity;
	private byte mode;
	private String sessionId;
	

	public EntityStatementBinder(ObservedEntity entity, byte mode) {
		this.entity = entity;
		this.mode = mode;
	}
	
	/**
	 * The stored tag is bound into both modes, so it must be set before bindStatement. Binding
	 * a null string throws, which is caught, and false is returned.
	 */
	@Override
	public void assignSessionId(String sessionId) {
		this.sessionId = sessionId;		
	}

	@Override
	public void close() {
		
	}

	@Override
	public byte getMode() {
		return mode;
	}

	@Override
	public boolean bindStatement(SQLiteStatement s) {
		boolean ok = true;
		try {
			// mode 8 binds an insert, mode 9 an update
			if(mode == 8) {
				s.bindString(1, entity.getEntityKey().getName());
				s.bindString(2, sessionId);
				s.bindLong(3, entity.getTimestamp());
				s.bindLong(4, 0);
				s.bindLong(5, entity.getOrientation());
				s.bindLong(6, entity.getType());
				if(entity.getHostKey() == null) {
					s.bindNull(7);
				} else {
					s.bindString(7, entity.getHostKey().getName());
				}
				s.bindLong(8, ShareUtils.booleanToInt(entity.isFlagged()));
				s.bindString(9, entity.getToken());
			} else if(mode == 9) {
				s.bindLong(1, entity.getLeaveTime());
				s.bindString(2, entity.getToken());
				s.bindString(3, sessionId);
			}
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
			ok = false;
		}
		return ok;
	}
	
	@Override
	public boolean isUpdate() {
		return mode == 9;
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}

}
