/*
 * Builds one touch sample for each pointer index of a MotionEvent. Each sample holds the pointer's
 * id, position, pressure and size, the inherited uniqueId, and a byte code for the tool that made
 * the touch.
 */
package com.normezo.sdk;

import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * MotionEvent.getToolType exists only from API level 14.
 */
@TargetApi(14)
final class ToolTypeAwareTouchTracker extends ActionTouchEvent {

    ToolTypeAwareTouchTracker(TypeKey type, MotionEvent event, WeakReference<View> viewHolder) {
        super(type, event, viewHolder);
    }

    @Override
    protected TouchSample createPointer(MotionEvent e, int p) {
        final byte toolType;
        // Mouse maps to 1, finger to 2 and stylus to 3; any other tool type, eraser or unknown
        // included, becomes 0.
        switch (e.getToolType(p)) {
            case MotionEvent.TOOL_TYPE_FINGER:
                toolType = 2;
                break;
            case MotionEvent.TOOL_TYPE_STYLUS:
                toolType = 3;
                break;
            case MotionEvent.TOOL_TYPE_MOUSE:
                toolType = 1;
                break;
            default:
                toolType = 0;
        }

        return new TouchSample(uniqueId, e.getPointerId(p), e.getX(p), e.getY(p),
                e.getPressure(p), e.getSize(p), toolType);
    }
}
