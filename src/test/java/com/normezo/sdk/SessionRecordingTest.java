/*
 * Drives the SDK through its public calls on a Robolectric activity, then counts rows in its
 * tables with SQL, so each test checks what a call leaves behind rather than a return value. Each
 * test starts with register(), which drains the SDK executors and hands back the session id that
 * the rows carry in column aa. Rows that come through the event queue are polled with waitForRows,
 * while rows written during registration are counted at once. A short sleep before a final exact
 * count gives refused or duplicate calls time to show up as extra rows.
 */
package com.normezo.sdk;

import static com.normezo.sdk.SdkTestSupport.count;
import static com.normezo.sdk.SdkTestSupport.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Window;

import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventResult;
import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Jobs 2, 3, 5, 7 and 18: sessions, pages, fragments, custom events, purchases and SDK errors
 * reach their tables through the event queue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SessionRecordingTest {

    /**
     * Empty fragment types whose class alone matters: TypeKey turns it into the page name that TR5
     * rows and dynamic tags are looked up by.
     */
    public static class Page implements NormeZoFragment {
    }

    /**
     * A second fragment type, so one fragment can be the newer active one while the other is
     * unregistered.
     */
    public static class Other implements NormeZoFragment {
    }

    private Activity activity;

    private String page;

    @Before
    public void setUp() {
        // rules polling fails at once instead of looking up the maker's host
        System.setProperty("normezo.server", "http://127.0.0.1:9/");
        // A bare activity, not yet registered, so each test opens its session itself.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The name the SDK records for this activity's page; TR5 column a and TR10 column ee are
        // compared against it.
        page = new TypeKey(Activity.class).getName();
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.reset();
        System.clearProperty("normezo.server");
    }

    private String register() throws Exception {
        NormeZo.register(activity);
        // Draining runs the registration work queued on the SDK executors, so the session id read
        // next is the one the registration's rows already carry.
        SdkTestSupport.drainExecutors();
        return SdkContextHolder.getInstance().getSessionId();
    }

    @Test
    public void registerAndUnregisterRecordSessionPageAndWindowHooks() throws Exception {
        // Kept to prove that unregistering puts back this exact callback object after the SDK
        // wraps it.
        Window.Callback own = activity.getWindow().getCallback();
        String sid = register();

        assertTrue(activity.getWindow().getCallback() instanceof WindowCallbackWrapper);
        assertEquals(1, count("SELECT count(*) FROM TR1 WHERE aa=? AND b=0", sid));
        assertEquals(1, count("SELECT count(*) FROM TR9 WHERE b=?", sid));
        // This page row comes through the event queue, so it is polled; f is 1 here, where the
        // fragment page below expects f=2.
        waitForRows(1, "SELECT count(*) FROM TR5 WHERE aa=? AND a=? AND f=1 AND d=0", sid, page);

        NormeZo.unRegister(activity);
        SdkTestSupport.drainExecutors();
        assertSame(own, activity.getWindow().getCallback());
        // The same session's TR1 row now has b above zero.
        assertEquals(1, count("SELECT count(*) FROM TR1 WHERE aa=? AND b>0", sid));
        // the leave time updates the enter row, no second row
        waitForRows(1, "SELECT count(*) FROM TR5 WHERE aa=? AND d>0", sid);
        assertEquals(1, count("SELECT count(*) FROM TR5"));

        // registering again within ten minutes resumes the same session
        assertEquals(sid, register());
        // After re-registering there is again exactly one TR1 row with b=0, and the session id
        // returned equals the earlier one.
        assertEquals(1, count("SELECT count(*) FROM TR1 WHERE b=0"));
        // A fresh wrapper is installed again, so the callback is no longer the activity's own.
        assertNotSame(own, activity.getWindow().getCallback());
    }

    @Test
    public void fragmentPagesAreRecorded() throws Exception {
        String sid = register();
        Page fragment = new Page();
        NormeZo.registerFragment(fragment, activity);
        // Set while Page is the only fragment, so the value is stored under Page's name.
        NormeZo.addLocalMessageTagValue("[level]", "1");
        String name = new TypeKey(Page.class).getName();
        // A fragment page row has f=2 and its g holds the host activity's page name.
        waitForRows(1, "SELECT count(*) FROM TR5 WHERE aa=? AND a=? AND f=2 AND g=? AND d=0", sid, name, page);

        // a later fragment is active when the first goes: only the first one's tags go with it
        NormeZo.registerFragment(new Other(), activity);
        NormeZo.addLocalMessageTagValue("[level]", "2");
        // Page goes while Other is newer: afterwards Page's [level] reads null, while Other keeps
        // the value 2 that was set after it registered.
        NormeZo.unRegisterFragment(fragment, activity);
        waitForRows(1, "SELECT count(*) FROM TR5 WHERE a=? AND d>0", name);
        assertNull(SdkContextHolder.getInstance().getDynamicTag(name, "[level]"));
        assertEquals("2", SdkContextHolder.getInstance().getDynamicTag(new TypeKey(Other.class).getName(), "[level]"));
    }

    @Test
    public void customEventsInFourForms() throws Exception {
        String sid = register();
        // The two type forms store the enum name in b with c=0; the string forms store c=1 for
        // POSITIVE and c=2 for NEGATIVE, as the asserts below expect.
        NormeZo.reportCustomEvent(NormeZoCustomEventType.SIGN_UP);
        NormeZo.reportCustomEvent(NormeZoCustomEventType.LEVEL_COMPLETED, activity);
        NormeZo.reportCustomEvent("opened", NormeZoCustomEventResult.POSITIVE);
        NormeZo.reportCustomEvent("closed", NormeZoCustomEventResult.NEGATIVE, activity);
        // refused: no name
        NormeZo.reportCustomEvent("", NormeZoCustomEventResult.POSITIVE);

        // Four rows, not five: the empty-named event must not produce one.
        waitForRows(4, "SELECT count(*) FROM TR10 WHERE aa=?", sid);
        assertEquals(1, count("SELECT count(*) FROM TR10 WHERE b='SIGN_UP' AND c=0 AND ee=?", page));
        // Without an activity ee holds the registered page name; with one, it holds the given
        // activity's class name.
        assertEquals(1, count("SELECT count(*) FROM TR10 WHERE b='LEVEL_COMPLETED' AND ee=?",
                Activity.class.getName()));
        assertEquals(1, count("SELECT count(*) FROM TR10 WHERE b='opened' AND c=1 AND ee=?", page));
        assertEquals(1, count("SELECT count(*) FROM TR10 WHERE b='closed' AND c=2"));
        // The pause lets a late write of the refused event land, so the exact count of four would
        // catch it.
        Thread.sleep(300);
        assertEquals(4, count("SELECT count(*) FROM TR10"));
    }

    @Test
    public void purchasesAreRecordedAndBadOnesRefused() throws Exception {
        String sid = register();
        // Of these five reports three are expected to be refused, the blank product id, the
        // purchase time of 0 and the state 3, while state 1 and the JSON form with state 2 are
        // kept.
        NormeZo.reportInAppBilling(" ", "inapp", 1000L, 0, "1.99");
        NormeZo.reportInAppBilling("sku.a", "inapp", 0L, 0, "1.99");
        NormeZo.reportInAppBilling("sku.a", "inapp", 1000L, 3, "1.99");
        NormeZo.reportInAppBilling("sku.a", "inapp", 1000L, 1, "1.99");
        // The JSON form takes productId, purchaseTime and purchaseState from the object; with an
        // empty last argument its row is expected to have b NULL.
        NormeZo.reportInAppBilling(new JSONObject()
                .put("productId", "sku.b").put("purchaseTime", 2000L).put("purchaseState", 2), "subs", "");

        waitForRows(2, "SELECT count(*) FROM TR15 WHERE aa=?", sid);
        assertEquals(1, count("SELECT count(*) FROM TR15 WHERE a='sku.a' AND d=1000 AND dd=1"));
        assertEquals(1, count("SELECT count(*) FROM TR15 WHERE a='sku.b' AND d=2000 AND dd=2 AND b IS NULL"));
        // Waiting before the exact count lets a wrongly accepted purchase show up as a third row.
        Thread.sleep(300);
        assertEquals(2, count("SELECT count(*) FROM TR15"));
    }

    @Test
    public void anSdkErrorIsRecordedOncePerSession() throws Exception {
        String sid = register();
        // The same tag with the same exception twice leaves one row, and a different tag with no
        // throwable still leaves its own, so two rows in all.
        NormeZoLogger.innerErrorLog("parse", new IllegalStateException("bad reply"));
        NormeZoLogger.innerErrorLog("parse", new IllegalStateException("bad reply"));
        NormeZoLogger.innerErrorLog("other", null);

        waitForRows(2, "SELECT count(*) FROM TR8 WHERE aa=?", sid);
        // Column c holds the throwable's class name.
        assertEquals(1, count("SELECT count(*) FROM TR8 WHERE a='parse' AND c=?",
                IllegalStateException.class.getName()));
        Thread.sleep(300);
        assertEquals(2, count("SELECT count(*) FROM TR8 WHERE a IN ('parse', 'other')"));
    }
}
