/*
 * Holds one observed entity (key, optional host key, timestamps, orientation, type, flag and
 * token) and the static queries that read, delete, flag and test such entities through
 * NormeZoDatabase. Loaders build instances column by column from a cursor and close it in every
 * case. The batch writers run one compiled statement per row id inside a single transaction.
 * Equality and hashing use only the entity key, so instances with the same key but different times
 * are equal in sets and maps. Errors are logged and turned into null, false or a no-op rather than
 * thrown.
 */
package com.normezo.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

final class ObservedEntity {

	/**
	 * Callback that releaseCallbacks runs once before clearing its slot.
	 */
	static interface Releasable {
		public void release();
	}

	private TypeKey entityKey;
	private TypeKey hostKey;	
	private long timestamp;
	private long leaveTime;
	private int orientation;
	private long rowId;
	private byte type;
	private boolean flagged;
	/**
	 * EntityStatementBinder binds this value in both its insert and update modes, so both must see
	 * the same token.
	 */
	private String token;
	private Releasable firstReleaser;
	private Releasable secondReleaser;

	ObservedEntity(TypeKey entityKey, byte type, String token) {
		this.entityKey = entityKey;
		this.timestamp = 0;
		this.leaveTime = 0;
		this.orientation = 0;
		this.type = type;
		this.flagged = false;
		this.token = token;
		releaseCallbacks();
	}

	TypeKey getHostKey() {
		return hostKey;
	}

	void setHostKey(TypeKey hostKey) {
		this.hostKey = hostKey;
	}

	byte getType() {
		return type;
	}

	Releasable getFirstReleaser() {
		return firstReleaser;
	}

	void setFirstReleaser(Releasable releaser) {
		this.firstReleaser = releaser;
	}

	void setSecondReleaser(Releasable secondReleaser) {
		this.secondReleaser = secondReleaser;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((entityKey == null) ? 0 : entityKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ObservedEntity other = (ObservedEntity) obj;
		if (entityKey == null) {
			if (other.entityKey != null)
				return false;
		} else if (!entityKey.equals(other.entityKey))
			return false;
		return true;
	}

	/**
	 * Each releaser field is nulled right after its call, so a second releaseCallbacks does
	 * nothing until a new releaser is set.
	 */
	void releaseCallbacks() {
		if (firstReleaser != null) {
			firstReleaser.release();
			firstReleaser = null;
		}
		if (secondReleaser != null) {
			secondReleaser.release();
			secondReleaser = null;
		}
	}

	void applyTimestamp(long timestamp, int orientation, boolean triggerEvents) {
		this.timestamp = timestamp;
		this.orientation = orientation;
		// Flagged means rule events are not triggered for it.
		this.flagged = !triggerEvents;
		// Appends the decimal timestamp to the current token, e.g. "t" with 5000 gives "t5000";
		// calling this twice appends twice.
		this.token += timestamp;
	}

	void applyLeaveTime(long leaveTime, int orientation) {
		this.leaveTime = leaveTime;
		this.orientation = orientation;
	}

	TypeKey getEntityKey() {
		return entityKey;
	}

	TypeKey getEntityKeyCopy() {
		return entityKey;
	}

	long getTimestamp() {
		return timestamp;
	}

	void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	long getLeaveTime() {
		return leaveTime;
	}

	void setLeaveTime(long leaveTime) {
		this.leaveTime = leaveTime;
	}

	int getOrientation() {
		return orientation;
	}

	void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	long getRowId() {
		return rowId;
	}

	void setRowId(long rowId) {
		this.rowId = rowId;
	}

	String getToken() {
		return token;
	}

	/**
	 * Returns one page of rows for sharedClass, with offset and window bound as string arguments.
	 * It returns an empty array when nothing matches and null on any failure, including a null
	 * offset or window.
	 */
	static ObservedEntity[] loadEntities(String sharedClass, Integer offset, Integer window) {
		Cursor cur = null;
		try {
			cur = NormeZoDatabase.getInstance().getDatabase().rawQuery(SqlStatements.selectTr5Page, new String[] { sharedClass, offset.toString(), window.toString() });

			if (cur == null || cur.getCount() <= 0) {
				return new ObservedEntity[0];
			}

			cur.moveToFirst();
			int index = 0;
			ObservedEntity[] entities = new ObservedEntity[cur.getCount()];
			while (!cur.isAfterLast()) {
				// columns are read by position
				ObservedEntity o = new ObservedEntity(new TypeKey(NormeZoDatabase.getString(cur, 1)), NormeZoDatabase.getByte(cur, 6), NormeZoDatabase
						.getString(cur, 10));
				// Column 0 is the row id that deleteEntities and purgeEntities bind; 1 is the key
				// name, 6 the type, 10 the token, 3 the timestamp, 4 the leave time, 5 the
				// orientation, 7 the host key and 9 the flag.
				o.setRowId(NormeZoDatabase.getLong(cur, 0));
				o.setTimestamp(NormeZoDatabase.getLong(cur, 3));
				o.setLeaveTime(NormeZoDatabase.getLong(cur, 4));
				o.setOrientation(NormeZoDatabase.getInt(cur, 5));
				// A NULL host column stays a null host key rather than becoming a TypeKey with a
				// null name.
				o.setHostKey(NormeZoDatabase.getString(cur, 7) == null ? null : new TypeKey(NormeZoDatabase.getString(cur, 7)));
				o.setFlagged(NormeZoDatabase.getBoolean(cur, 9));
				entities[index] = o;
				cur.moveToNext();
				index++;
			}
			return entities;
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(sharedClass, t);
			return null;
		} finally {
			NormeZoDatabase.closeCursor(cur);
		}
	}

	/**
	 * If any delete throws, endTransaction runs without setTransactionSuccessful, so none of the
	 * batch persists and false is returned. Null or empty input returns true at once and skips the
	 * timing log.
	 */
	static boolean deleteEntities(ObservedEntity[] entitiesToDelete) {
		long start = ShareUtils.nowMillis();
		SQLiteStatement statement = null;
		boolean result = true;
		try {
			if (entitiesToDelete == null || entitiesToDelete.length == 0) {
				return true;
			}
			NormeZoDatabase.getInstance().getDatabase().beginTransaction();
			try {
				statement = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.deleteTr5ByB);

				for (ObservedEntity e : entitiesToDelete) {
					statement.bindLong(1, e.getRowId());
					NormeZoDatabase.getInstance().runStatementFlag(statement, 1);
					statement.clearBindings();
				}
				NormeZoDatabase.getInstance().getDatabase().setTransactionSuccessful();
			} finally {
				NormeZoDatabase.getInstance().getDatabase().endTransaction();
			}
		} catch (Throwable t) {
			result = false;
			NormeZoLogger.innerErrorLog(t);
		} finally {
			NormeZoDatabase.getInstance().closeStatement(statement);
		}
		NormeZoLogger.logTime("deleteObservedEntities", start);
		return result;
	}

	/**
	 * True when at least one row for sharedClass matches the rule's object filter. The operator
	 * symbol is formatted into the SQL text, while the toLikeArgument value is bound. No match or
	 * any failure gives false.
	 */
	static boolean existsForCondition(String sharedClass, ObjectMatchRule rule) {
		boolean result = true;
		Cursor cur = null;
		try {
			cur = NormeZoDatabase.getInstance().getDatabase()
					.rawQuery(String.format(SqlStatements.selectAByOp, NormeZoDatabase.operatorSymbol(rule.getObjectFilter().getOperator())), new String[] { sharedClass, NormeZoDatabase.toLikeArgument(rule.getObjectFilter()) });
			if (cur == null || cur.getCount() <= 0) {
				return false;
			}
			return result;
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(sharedClass, t);
			return false;
		} finally {
			NormeZoDatabase.closeCursor(cur);
		}
	}

	/**
	 * The time operator fills two SQL placeholders, and the window value is bound twice around the
	 * current time in milliseconds. The argument order must therefore follow the placeholder order
	 * in selectAByDuration. No row or any failure gives false.
	 */
	static boolean existsInRange(String sharedClass, EventTimeWindowRule rule) {
		boolean returnValue = true;
		Cursor cur = null;
		try {
			try {
				String timeOperator = NormeZoDatabase.operatorSymbol(rule.getTimeWindow().getOperator());
				cur = NormeZoDatabase
						.getInstance()
						.getDatabase()
						.rawQuery(
								String.format(SqlStatements.selectAByDuration, timeOperator, timeOperator, NormeZoDatabase.operatorSymbol(rule.getObjectFilter().getOperator())),
								new String[] { sharedClass, rule.getTimeWindow().getValue().toString(), String.valueOf(ShareUtils.nowMillis()),
										rule.getTimeWindow().getValue().toString(), NormeZoDatabase.toLikeArgument(rule.getObjectFilter()) });
				if (cur == null || cur.getCount() <= 0) {
					returnValue = false;
				}
			} catch (Throwable t) {
				returnValue = false;
				NormeZoLogger.innerErrorLog(t);
			}
		} finally {
			NormeZoDatabase.closeCursor(cur);
		}
		return returnValue;
	}

	/**
	 * Runs updateTr5Flag for each row id in one transaction. It reports nothing, so a rolled-back
	 * batch shows only in the error log.
	 */
	static void purgeEntities(ObservedEntity[] oldOnes) {
		SQLiteStatement statement = null;
		try {
			if (oldOnes == null || oldOnes.length == 0) {
				return;
			}
			NormeZoDatabase.getInstance().getDatabase().beginTransaction();
			try {
				statement = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.updateTr5Flag);

				for (ObservedEntity e : oldOnes) {
					statement.bindLong(1, e.getRowId());
					NormeZoDatabase.getInstance().runStatementFlag(statement, 1);
					statement.clearBindings();
				}
				NormeZoDatabase.getInstance().getDatabase().setTransactionSuccessful();
			} finally {
				NormeZoDatabase.getInstance().getDatabase().endTransaction();
			}
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
		} finally {
			NormeZoDatabase.getInstance().closeStatement(statement);
		}
	}

	boolean isFlagged() {
		return flagged;
	}

	void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	/**
	 * Returns null for an empty class, a count of zero or less, or any failure, and an empty array
	 * when nothing matches. Only key, timestamp, leave time, type and token are read, so row id
	 * stays 0 and host key stays null.
	 */
	static ObservedEntity[] loadRecent(String sharedClass, long count) {
		Cursor cur = null;
		ObservedEntity[] result = null;
		try {
			try {
				if (TextUtils.isEmpty(sharedClass)) {
					return null;
				} else if (count <= 0) {
					return null;
				}
				cur = NormeZoDatabase.getInstance().getDatabase().rawQuery(SqlStatements.selectAcdfiFromC, new String[] { sharedClass, String.valueOf(count) });
				
				if (cur != null && cur.getCount() > 0) {
					cur.moveToFirst();
					int index = 0;
					result = new ObservedEntity[cur.getCount()];
					while (!cur.isAfterLast()) {
						ObservedEntity o = new ObservedEntity(new TypeKey(NormeZoDatabase.getString(cur, 0)), NormeZoDatabase.getByte(cur, 3), NormeZoDatabase
								.getString(cur, 4));
						o.setTimestamp(NormeZoDatabase.getLong(cur, 1));
						o.setLeaveTime(NormeZoDatabase.getLong(cur, 2));
						result[index] = o;
						index++;
						cur.moveToNext();
					}
				} else {
					result = new ObservedEntity[0];
				}
			} catch (Throwable t) {
				result = null;
				NormeZoLogger.innerErrorLog(sharedClass, t);
			}
		} finally {
			NormeZoDatabase.closeCursor(cur);
		}
		return result;
	}
}
