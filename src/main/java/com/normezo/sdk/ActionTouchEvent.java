/*
 * Converts a MotionEvent's action into the one-byte kind code passed to setKind, and for a
 * secondary pointer going down or up it also records in primaryPointerId which pointer changed.
 */
package com.normezo.sdk;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.FROYO)
class ActionTouchEvent extends TouchEvent {
  ActionTouchEvent(TypeKey type, MotionEvent motionEvent, WeakReference<View> viewHolder) {
    super(type, motionEvent, viewHolder);
  }

  @Override
  protected void applyAction(MotionEvent motionEvent) {
    // getActionMasked drops the pointer-index bits, so a second finger landing still matches
    // ACTION_POINTER_DOWN; any action not listed, such as a hover, falls to kind -1.
    switch (motionEvent.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        setKind((byte) 0);
        break;
      case MotionEvent.ACTION_UP:
        setKind((byte) 1);
        break;
      case MotionEvent.ACTION_MOVE:
        setKind((byte) 2);
        break;
      case MotionEvent.ACTION_CANCEL:
        setKind((byte) 3);
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        setKind((byte) 5);
        primaryPointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
        break;
      case MotionEvent.ACTION_POINTER_UP:
        setKind((byte) 6);
        primaryPointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
        break;
      default:
        setKind((byte) -1);
    }
  }
}
