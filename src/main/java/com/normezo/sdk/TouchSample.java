/*
 * Holds one stored touch row and provides static helpers over its table through NormeZoDatabase.
 * saveAll writes an array with one compiled insert statement reused for each row. The two delete
 * helpers remove rows by touch id or by session id, and loadRecordsForTouch rebuilds samples from
 * a query. Failures are logged rather than thrown: deletes return false, loads return null and
 * saveAll just stops. A query with no rows loads as a zero-length array.
 */
package com.normezo.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * Plain holder for one stored touch row, keyed by touchId. Fields are mutable so loadRecordsForTouch
 * can fill a sample column by column.
 */
final class TouchSample {
  private int pointerId;
  private float x;
  private float y;
  private float pressure;
  private float size;
  private String touchId;

  /**
   * Starts a sample with pointerId -1 and every numeric field and the action at 0 until setters
   * fill it.
   */
  TouchSample(String touchId) {
    this(touchId, -1, 0, 0, 0, 0, (byte) 0);
  }

  TouchSample(String touchId, int pointerId, float x, float y, float pressure, float size, byte action) {
    this.pointerId = pointerId;
    this.x = x;
    this.y = y;
    this.pressure = pressure;
    this.size = size;
    this.touchId = touchId;
    this.action = action;
  }

  String getTouchId() {
    return touchId;
  }

  void setTouchId(String touchId) {
    this.touchId = touchId;
  }

  int getPointerId() {
    return pointerId;
  }

  void setPointerId(int pointerId) {
    this.pointerId = pointerId;
  }

  float getX() {
    return x;
  }

  void setX(float x) {
    this.x = x;
  }

  float getY() {
    return y;
  }

  void setY(float y) {
    this.y = y;
  }

  float getPressure() {
    return pressure;
  }

  void setPressure(float pressure) {
    this.pressure = pressure;
  }

  float getSize() {
    return size;
  }

  void setSize(float size) {
    this.size = size;
  }

  private byte action;

  /**
   * A null or empty array compiles nothing, and the statement is closed in finally either way.
   * Bindings are cleared after each row. A null element or any bind error stops the loop, and rows
   * already inserted before it are left in place.
   */
  static void saveAll(TouchSample[] touchSamples) {
    SQLiteStatement insertStatement = null;
    try {
      if (touchSamples != null && touchSamples.length != 0) {
        insertStatement = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.insertTr14);
        for (TouchSample sample : touchSamples) {
          insertStatement.bindLong(1, sample.getPointerId());
          insertStatement.bindDouble(2, sample.getX());
          insertStatement.bindDouble(3, sample.getY());
          insertStatement.bindDouble(4, sample.getPressure());
          insertStatement.bindDouble(5, sample.getSize());
          // The byte action is widened to a long for the integer column, so -1 binds as -1.
          insertStatement.bindLong(6, sample.getAction());
          insertStatement.bindString(7, sample.getTouchId());

          NormeZoDatabase.getInstance().insertStatement(insertStatement);
          insertStatement.clearBindings();
        }
      }
    } catch (Throwable e) {
      NormeZoLogger.innerErrorLog(e);
    } finally {

      NormeZoDatabase.getInstance().closeStatement(insertStatement);
    }
  }

  static boolean deleteRecordsForTouch(String touchId) {
    SQLiteStatement deleteStatement = null;
    try {
      deleteStatement = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.deleteTr14);
      deleteStatement.bindString(1, touchId);

      // Returning true means execute finished without throwing, not that any row matched, so zero
      // deleted rows still returns true.
      deleteStatement.execute();
      return true;
    } catch (Throwable e) {
      NormeZoLogger.innerErrorLog(e);
      return false;
    } finally {

      NormeZoDatabase.getInstance().closeStatement(deleteStatement);
    }
  }

  /**
   * Same contract as deleteRecordsForTouch, but uses the deleteTr14ByTr13 statement.
   */
  static boolean deleteBySession(String sessionId) {
    SQLiteStatement deleteStatement = null;
    try {
      deleteStatement = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.deleteTr14ByTr13);
      deleteStatement.bindString(1, sessionId);

      deleteStatement.execute();
      return true;
    } catch (Throwable e) {
      NormeZoLogger.innerErrorLog(e);
      return false;
    } finally {

      NormeZoDatabase.getInstance().closeStatement(deleteStatement);
    }
  }

  static TouchSample[] loadRecordsForTouch(String touchId) {
    Cursor cursor = null;
    try {
      cursor = NormeZoDatabase.getInstance().getDatabase().rawQuery(SqlStatements.selectTr14ByC, new String[]{touchId});

      // The array length is fixed from getCount before iterating, so 3 rows give indices 0 to 2,
      // filled in cursor order.
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        int index = 0;
        TouchSample[] samples = new TouchSample[cursor.getCount()];

        while (!cursor.isAfterLast()) {
          TouchSample sample = new TouchSample(touchId);

          // Every sample takes the requested touchId, not a value read from the cursor.
          sample.setTouchId(touchId);
          // Cursor indices are 0-based and column 0 is not read. The positions here (size at 4,
          // action at 5, pressure at 6) differ from the insert bind order and must match the
          // column order of selectTr14ByC.
          sample.setPointerId(NormeZoDatabase.getInt(cursor, 1));
          sample.setX(NormeZoDatabase.getFloat(cursor, 2));
          sample.setY(NormeZoDatabase.getFloat(cursor, 3));
          sample.setSize(NormeZoDatabase.getFloat(cursor, 4));
          sample.setAction(NormeZoDatabase.getByte(cursor, 5));
          sample.setPressure(NormeZoDatabase.getFloat(cursor, 6));
          samples[index++] = sample;
          cursor.moveToNext();
        }
        return samples;
      }
      return new TouchSample[0];
    } catch (Throwable e) {
      NormeZoLogger.innerErrorLog(touchId, e);
      return null;
    } finally {
      NormeZoDatabase.closeCursor(cursor);
    }
  }

  byte getAction() {
    return action;
  }

  void setAction(byte action) {
    this.action = action;
  }
}
