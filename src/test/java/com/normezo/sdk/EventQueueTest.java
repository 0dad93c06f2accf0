/*
 * Drives the SDK's event queue through NormeZo.reportCustomEvent and SdkContextHolder.submitEvent
 * under Robolectric, then checks TR10 rows and the flags of test items. The first test submits an
 * event before any activity is registered, and the second registers one first so a session id
 * exists before items go in. SdkTestSupport.reset runs after every test, and the server property
 * is set before and cleared after each one.
 */
package com.normezo.sdk;

import static com.normezo.sdk.SdkTestSupport.count;
import static com.normezo.sdk.SdkTestSupport.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteStatement;

import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventType;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The queue's branches: items wait for a session, disabled items and unknown modes are dropped.
 * Update versus insert is shown by the page leave in SessionRecordingTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class EventQueueTest {

    /**
     * A ReportStore whose fields record what the queue did with it: session holds the id it was
     * given, and closed and bound tell whether close and bindStatement ran. They are volatile so
     * the test thread sees writes made while the queue handles the item, which the test only
     * observes by polling.
     */
    static final class Item implements ReportStore {
        final boolean enabled;
        final byte mode;
        volatile String session;
        volatile boolean closed;
        volatile boolean bound;

        /**
         * The mode is narrowed to a byte; the tests pass 5 for a mode the queue writes and 0 for
         * one it drops.
         */
        Item(boolean enabled, int mode) {
            this.enabled = enabled;
            this.mode = (byte) mode;
        }

        public byte getMode() {
            return mode;
        }

        /**
         * Always reports a failed bind, so even an accepted item leaves no TR10 row; setting bound
         * first still lets the test see that the queue reached it.
         */
        public boolean bindStatement(SQLiteStatement statement) {
            bound = true;
            return false;
        }

        public void assignSessionId(String sessionId) {
            session = sessionId;
        }

        public void close() {
            closed = true;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isUpdate() {
            return false;
        }
    }

    @Before
    public void setUp() {
        // Every test points the SDK at this server URL, and tearDown clears it so later test
        // classes do not inherit it.
        System.setProperty("normezo.server", "http://127.0.0.1:9/");
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.reset();
        System.clearProperty("normezo.server");
    }

    @Test
    public void itemsWaitForASession() throws Exception {
        NormeZo.reportCustomEvent(NormeZoCustomEventType.SIGN_UP);
        // The fixed wait gives the queue time to act; with no activity registered there is no
        // session, so no row may appear yet.
        Thread.sleep(300);
        assertEquals(0, count("SELECT count(*) FROM TR10"));

        // Registering starts a session, and the waiting SIGN_UP item is then written with that
        // session id in column aa.
        NormeZo.register(Robolectric.buildActivity(Activity.class).setup().get());
        waitForRows(1, "SELECT count(*) FROM TR10 WHERE aa=? AND b='SIGN_UP'",
                SdkContextHolder.getInstance().getSessionId());
    }

    @Test
    public void disabledItemsAndUnknownModesAreDropped() throws Exception {
        NormeZo.register(Robolectric.buildActivity(Activity.class).setup().get());
        Item disabled = new Item(false, 5);
        Item unknown = new Item(true, 0);
        final Item last = new Item(true, 5);
        SdkContextHolder.getInstance().submitEvent(disabled);
        SdkContextHolder.getInstance().submitEvent(unknown);
        SdkContextHolder.getInstance().submitEvent(last);
        // The test relies on submission order: once the last item is bound, the two submitted
        // before it have been handled.
        SdkTestSupport.waitFor("last item", new Callable<Boolean>() {
            public Boolean call() {
                return last.bound;
            }
        });

        // The disabled item still received the session id but was neither bound nor closed, while
        // the item with mode 0 was closed without being bound.
        assertEquals(SdkContextHolder.getInstance().getSessionId(), disabled.session);
        assertFalse(disabled.closed || disabled.bound);
        assertTrue(unknown.closed);
        assertFalse(unknown.bound);
        // a failed bind writes nothing
        assertEquals(0, count("SELECT count(*) FROM TR10"));
    }
}
