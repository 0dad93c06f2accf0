/*
 * Captures a view's class name, resource name, caller-supplied position, size, kind and group, and
 * stores or reads such records in table TR4 keyed by group. insertRecords writes a batch,
 * deleteByGroup removes a group, and loadByGroup reads one back, taking the group from its
 * argument rather than from a column. Failures are logged; loads then return null and deletes
 * return false.
 */
package com.normezo.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.view.View;

final class ViewRecord {

	private int kind;
	private String className;
	private String viewId;
	private int left;
	private int top;
	private int width;
	private int height;
	private String group;
	private long rowId;

	ViewRecord() {
	}

	/**
	 * loc must hold at least two entries, read as left then top. viewId comes from
	 * ShareUtils.getResourceName for the view's id.
	 */
	ViewRecord(View view, int[] loc, String group, int kind) {
		this.left = loc[0];
		this.top = loc[1];
		this.width = view.getWidth();
		this.height = view.getHeight();
		this.className = view.getClass().getName();
		this.group = group;
		this.kind = kind;
		this.viewId = ShareUtils.getResourceName(view.getId(), view.getContext());
	}

	int getKind() {
		return kind;
	}

	void setKind(int kind) {
		this.kind = kind;
	}

	String getClassName() {
		return className;
	}

	void setClassName(String className) {
		this.className = className;
	}

	String getViewId() {
		return viewId;
	}

	void setViewId(String viewId) {
		this.viewId = viewId;
	}

	int getLeft() {
		return left;
	}

	void setLeft(int left) {
		this.left = left;
	}

	int getTop() {
		return top;
	}

	void setTop(int top) {
		this.top = top;
	}

	int getWidth() {
		return width;
	}

	void setWidth(int width) {
		this.width = width;
	}

	int getHeight() {
		return height;
	}

	void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Each record is inserted with its own insertStatement call and no enclosing transaction. If
	 * one bind or insert throws, earlier rows stay stored and the rest are skipped. A null viewId
	 * becomes SQL NULL, but class name and group go through bindString, which throws on null and
	 * ends the batch.
	 */
	static void insertRecords(ViewRecord[] records) {
		SQLiteStatement s = null;
		try {
			if (records == null || records.length == 0) {
				return;
			}

			s = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.insertTr4);

			for (ViewRecord rec : records) {
				s.bindString(1, rec.getClassName());

				if (rec.getViewId() == null) {
					s.bindNull(2);
				} else {
					s.bindString(2, rec.getViewId());
				}

				s.bindLong(3, rec.getLeft());
				s.bindLong(4, rec.getTop());
				s.bindLong(5, rec.getWidth());
				s.bindLong(6, rec.getHeight());
				s.bindLong(7, rec.getKind());
				s.bindString(8, rec.getGroup());

				NormeZoDatabase.getInstance().insertStatement(s);
				s.clearBindings();
			}
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);

		} finally {
			NormeZoDatabase.getInstance().closeStatement(s);
		}
	}

	/**
	 * Returns true whenever the delete runs, even when no row has that group, and false only when
	 * compiling or executing throws.
	 */
	static boolean deleteByGroup(String group) {
		boolean result = true;
		SQLiteStatement s = null;
		try {
			s = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.deleteTr4);

			s.bindString(1, group);
			s.execute();
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
			result = false;
		} finally {
			NormeZoDatabase.getInstance().closeStatement(s);
		}
		return result;
	}

	static ViewRecord[] loadByGroup(String group) {
		ViewRecord[] result = null;
		Cursor cur = null;
		try {
			// Selects every TR4 column where bb equals the group. An empty array means no rows;
			// null means the query or a read failed.
			cur = NormeZoDatabase.getInstance().getDatabase().query("TR4", null, "bb=?", new String[] { group }, null, null, null, null);

			if (cur == null || cur.getCount() <= 0) {
				return new ViewRecord[0];
			}

			cur.moveToFirst();
			int index = 0;
			result = new ViewRecord[cur.getCount()];
			while (!cur.isAfterLast()) {
				// columns are read by position
				ViewRecord record = new ViewRecord();
				record.setGroup(group);
				record.setRowId(NormeZoDatabase.getLong(cur, 0));
				record.setClassName(NormeZoDatabase.getString(cur, 2));
				record.setViewId(NormeZoDatabase.getString(cur, 3));
				record.setLeft(NormeZoDatabase.getInt(cur, 4));
				record.setTop(NormeZoDatabase.getInt(cur, 5));
				record.setHeight(NormeZoDatabase.getInt(cur, 6));
				record.setWidth(NormeZoDatabase.getInt(cur, 7));
				record.setKind(NormeZoDatabase.getInt(cur, 8));
				result[index] = record;
				cur.moveToNext();
				index++;
			}
		} catch (Throwable t) {
			result = null;
			NormeZoLogger.innerErrorLog(group, t);
		} finally {
			NormeZoDatabase.closeCursor(cur);
		}
		return result;
	}

	void setGroup(String group) {
		this.group = group;
	}

	String getGroup() {
		return this.group;
	}

	long getRowId() {
		return rowId;
	}

	void setRowId(long rowId) {
		this.rowId = rowId;
	}
}
