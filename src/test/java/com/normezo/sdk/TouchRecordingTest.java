package com.normezo.sdk;

import static com.normezo.sdk.SdkTestSupport.count;
import static com.normezo.sdk.SdkTestSupport.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.lang.ref.WeakReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 4: touches through the window hook write taps, raw touches with their samples and view
 * hits, and the rule texts found on screen or under a finger.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class TouchRecordingTest {

    private Activity activity;

    private float x;

    private float y;

    private String sid;

    @Before
    public void setUp() throws Exception {
        System.setProperty("normezo.server", "http://127.0.0.1:9/");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkContextHolder.getInstance().getRuleTexts().put(7, "Buy|Button");
        NormeZo.register(activity);
        Button button = new Button(activity);
        button.setText("Buy");
        activity.setContentView(button);
        shadowOf(Looper.getMainLooper()).idle();
        int[] loc = new int[2];
        button.getLocationInWindow(loc);
        x = loc[0] + button.getWidth() / 2f;
        y = loc[1] + button.getHeight() / 2f;
        SdkTestSupport.drainExecutors();
        sid = SdkContextHolder.getInstance().getSessionId();
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.reset();
        System.clearProperty("normezo.server");
    }

    private void touch(int action, int pointers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + i;
            coords[i].y = y;
            coords[i].pressure = 1;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.getWindow().getCallback().dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void tapWritesTapRawTouchesAndViewHits() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 1);
        touch(MotionEvent.ACTION_UP, 1);

        waitForRows(1, "SELECT count(*) FROM TR2 WHERE aa=? AND dd=1", sid);
        waitForRows(2, "SELECT count(*) FROM TR13 WHERE aa=? AND a=1", sid);
        assertEquals(1, count("SELECT count(*) FROM TR13 WHERE dd=0"));
        assertEquals(2, count("SELECT count(*) FROM TR14, TR13 WHERE TR14.bb=TR13.bb AND TR14.f=2"));
        assertEquals(1, count("SELECT count(*) FROM TR4, TR2 WHERE TR4.bb=TR2.bb AND TR4.a=?",
                Button.class.getName()));
        assertEquals(2, count("SELECT count(*) FROM TR4, TR13 WHERE TR4.bb=TR13.bb AND TR4.a=?",
                Button.class.getName()));
        // the rule text shown on screen, then the class name under the finger
        waitForRows(1, "SELECT count(*) FROM TR19 WHERE aa=? AND b=7 AND c='Buy' AND dd=1", sid);
        waitForRows(1, "SELECT count(*) FROM TR19 WHERE b=7 AND c=? AND dd=2", Button.class.getName());
    }

    @Test
    public void twoFingerTouchWorks() throws Exception {
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, 1);
        touch(MotionEvent.ACTION_POINTER_DOWN | second, 2);
        touch(MotionEvent.ACTION_POINTER_UP | second, 2);
        touch(MotionEvent.ACTION_UP, 1);

        waitForRows(4, "SELECT count(*) FROM TR13 WHERE aa=?", sid);
        assertEquals(1, count("SELECT count(*) FROM TR13 WHERE a=2 AND dd=5"));
        assertEquals(1, count("SELECT count(*) FROM TR13 WHERE a=2 AND dd=6"));
        assertEquals(6, count("SELECT count(*) FROM TR14"));
        // the multi-touch tap is not hit-tested
        waitForRows(1, "SELECT count(*) FROM TR2 WHERE aa=? AND dd=1", sid);

        // the base record, used below API 8, reads the second finger at index 1
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_2_DOWN, 2, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        TouchEvent raw = new TouchEvent(new TypeKey("page"), event, new WeakReference<View>(null));
        assertEquals(5, raw.kind);
        assertEquals(2, raw.getPointers().length);
    }
}
