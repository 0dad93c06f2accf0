/*
 * Builds one report per stored session from its unsent rows and posts it, clearing the rows only
 * afterwards. run checks that the Context is still held and a network is connected, turns the
 * configured mask into a set of DataCategory values and walks the sessions from
 * SessionState.loadAll. send reads each selected category into a JSONArray, posts the map through
 * HttpTransport and then deletes or marks exactly the arrays it sent. Because cleanup follows the
 * post, a failed reply leaves rows for a later run, and a thrown error leaves send, reaches run's
 * catch and ends the remaining sessions of this run.
 */
package com.normezo.sdk;

import android.content.Context;

import com.normezo.sdk.TrackedPackages.DataCategory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends what was recorded, one request per stored session with unsent data in the categories of
 * the server's mask, a batch per category (the category's priority gives the batch size). Reasons:
 * 1 session ended, 2 new session, 3 event result or latency probe. Only a 200 reply marks the
 * batch sent: rows are flagged where a marker exists and deleted otherwise. A session other than
 * the current one is deleted once it holds nothing unsent.
 */
final class ReportSenderTask implements Runnable {

    /**
     * Only shows up in the debug log line; it does not change what is gathered or sent.
     */
    private final byte reason;

    /**
     * Held weakly so the task does not keep the Context alive; once it has been cleared, run
     * returns without sending.
     */
    private final WeakReference<Context> contextRef;

    ReportSenderTask(byte reason, WeakReference<Context> contextRef) {
        this.reason = reason;
        this.contextRef = contextRef;
    }

    @Override
    public void run() {
        try {
            Context context = contextRef == null ? null : contextRef.get();
            if (context == null || !NetworkUtils.isNetworkConnected(context)) {
                return;
            }
            int mask = SdkContextHolder.getInstance().getConfiguration().getAnalyticsReportToSendMask();
            // Each category whose bit is set in the mask is gathered; for example, a mask with
            // only the PAGE_TYPE bit sends only Pages, and events and the profile are skipped.
            EnumSet<DataCategory> categories = EnumSet.noneOf(DataCategory.class);
            for (DataCategory category : DataCategory.values()) {
                if ((mask & category.getBitFlag()) != 0) {
                    categories.add(category);
                }
            }
            SessionState[] sessions = SessionState.loadAll();
            // Null means loading failed; an empty array just skips the loop.
            if (sessions == null) {
                return;
            }
            if (NormeZoLogger.enabled()) {
                NormeZoLogger.d("[REPORT] " + reason + " " + mask);
            }
            for (SessionState session : sessions) {
                // Checked between sessions so a cancelled task stops before the next request,
                // while sessions already posted stay cleaned.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                boolean current = session.isCurrentSession();
                send(session, categories, current);
                // The check covers every category, not only the masked ones, so a past session
                // with unsent rows outside the mask is kept for a later run. It also runs when
                // send returned early with nothing to post.
                if (!current && !SessionState.hasDataFor(session.getSessionId(), EnumSet.allOf(DataCategory.class))) {
                    session.deleteSession();
                }
            }
        } catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
    }

    private void send(SessionState session, EnumSet<DataCategory> categories, boolean current) throws Throwable {
        final String sid = session.getSessionId();
        // TR3 rows and the profile are not kept per session, so they go with the current one.
        EventRecord[] events = current && categories.contains(DataCategory.GENERAL_DATA) ? EventRecord.findUnsent() : null;
        // Events are checked on their own because hasDataFor looks only at session rows; with
        // neither, no request is made.
        if (events == null && !SessionState.hasDataFor(sid, categories)) {
            return;
        }
        Map<String, Object> data = new HashMap<String, Object>();

        // Every query reads from offset 0 with the category's priority as count; for example, a
        // priority of 50 with 120 stored pages sends the first 50 and leaves 70 for later runs. A
        // null result from a failed query just leaves the array empty.
        ObservedEntity[] pages = categories.contains(DataCategory.PAGE_TYPE) ? ObservedEntity.loadEntities(sid, 0, DataCategory.PAGE_TYPE.getPriority()) : null;
        JSONArray array = new JSONArray();
        // A page of the current session that is still open has no leave time yet: it goes, and
        // is marked, once it has been left.
        List<ObservedEntity> leftPages = new ArrayList<ObservedEntity>();
        for (int i = 0; pages != null && i < pages.length; i++) {
            ObservedEntity p = pages[i];
            if (current && p.getLeaveTime() == 0) {
                // A skipped page is not added to leftPages, so the purge after the post leaves it
                // stored.
                continue;
            }
            leftPages.add(p);
            array.put(json("Page", p.getEntityKey().getName(), "Enter", p.getTimestamp(), "Leave", p.getLeaveTime(), "Orientation", p.getOrientation(),
                "Type", p.getType(), "Host", p.getHostKey() == null ? null : p.getHostKey().getName(), "Flagged", p.isFlagged()));
        }
        put(data, "Pages", array);

        TapEvent[] taps = categories.contains(DataCategory.TAP_EVENT_TYPE) ? TapEvent.loadEvents(sid, 0, DataCategory.TAP_EVENT_TYPE.getPriority()) : null;
        array = new JSONArray();
        for (int i = 0; taps != null && i < taps.length; i++) {
            array.put(json("Id", taps[i].uniqueId, "Page", taps[i].page.getName(), "Kind", taps[i].kind, "Time", taps[i].timestamp,
                "Views", views(taps[i].getHitViews())));
        }
        put(data, "Taps", array);

        TouchEvent[] touches = categories.contains(DataCategory.TAP_RAW_EVENT_TYPE) ? TouchEvent.loadEvents(sid, 0, DataCategory.TAP_RAW_EVENT_TYPE.getPriority()) : null;
        array = new JSONArray();
        for (int i = 0; touches != null && i < touches.length; i++) {
            TouchEvent t = touches[i];
            JSONArray samples = new JSONArray();
            // A null pointer array gives an empty Samples list instead of failing.
            for (int j = 0; t.getPointers() != null && j < t.getPointers().length; j++) {
                TouchSample s = t.getPointers()[j];
                samples.put(json("Pointer", s.getPointerId(), "X", s.getX(), "Y", s.getY(), "Pressure", s.getPressure(), "Size", s.getSize(),
                    "Action", s.getAction()));
            }
            array.put(json("Id", t.uniqueId, "Page", t.page.getName(), "Kind", t.kind, "Time", t.timestamp, "PointerCount", t.getPointerCount(),
                "Primary", t.getPrimaryPointerId(), "Views", views(t.getMatches()), "Samples", samples));
        }
        put(data, "Touches", array);

        ExceptionRecord[] exceptions = categories.contains(DataCategory.EXCEPTION_TYPE) ? ExceptionRecord.queryExceptions(sid, 0, DataCategory.EXCEPTION_TYPE.getPriority()) : null;
        array = new JSONArray();
        for (int i = 0; exceptions != null && i < exceptions.length; i++) {
            array.put(json("Message", exceptions[i].getMessage(), "Info", exceptions[i].getExtraInfo(), "Time", exceptions[i].getTimestamp()));
        }
        put(data, "Exceptions", array);

        CustomEvent[] customEvents = categories.contains(DataCategory.CUSTOM_EVENTS) ? CustomEvent.queryEvents(sid, 0, DataCategory.CUSTOM_EVENTS.getPriority()) : null;
        array = new JSONArray();
        for (int i = 0; customEvents != null && i < customEvents.length; i++) {
            CustomEvent c = customEvents[i];
            array.put(json("Name", c.getName(), "Result", c.getResult() == null ? null : c.getResult().getId(), "Page", c.page.getName(),
                "Time", c.timestamp));
        }
        put(data, "CustomEvents", array);

        PurchaseRecord[] purchases = categories.contains(DataCategory.IN_APP_BILLING_DATA) ? PurchaseRecord.queryEvents(sid, 0, DataCategory.IN_APP_BILLING_DATA.getPriority()) : null;
        array = new JSONArray();
        for (int i = 0; purchases != null && i < purchases.length; i++) {
            PurchaseRecord p = purchases[i];
            array.put(json("Sku", p.getSku(), "Price", p.getProductPrice(), "PurchaseType", p.getPurchaseType(), "PurchaseTime", p.getPurchaseTime(),
                "State", p.kind, "Time", p.timestamp));
        }
        put(data, "Purchases", array);

        ViewEvent[] viewTexts = categories.contains(DataCategory.REGEX_OBJECTS_REPORT) ? ViewEvent.loadRecords(sid, 0, DataCategory.REGEX_OBJECTS_REPORT.getPriority()) : null;
        array = new JSONArray();
        for (int i = 0; viewTexts != null && i < viewTexts.length; i++) {
            ViewEvent v = viewTexts[i];
            array.put(json("RuleText", v.getKey(), "Value", v.getValue(), "Page", v.page.getName(), "Flag", v.kind, "Time", v.timestamp));
        }
        put(data, "ViewTexts", array);

        NormeZoSmartShareControlState[] shares = categories.contains(DataCategory.SMART_SHARE_DATA)
            ? NormeZoSmartShareControlState.loadForSession(sid, 0, DataCategory.SMART_SHARE_DATA.getPriority()) : null;
        array = new JSONArray();
        for (int i = 0; shares != null && i < shares.length; i++) {
            NormeZoSmartShareControlState s = shares[i];
            array.put(json("Id", s.getInternalId(), "UserId", s.getUserGeneratedId(), "Type", s.getType(), "Triggered", s.getTriggerTimestamp(),
                "State", s.getState().getId(), "StateTime", s.getStateTimestamp(), "Page", s.getTriggeredPage() == null ? null : s.getTriggeredPage().getName(),
                "Package", s.getTriggeredPackageName(), "Channel", s.getSelectedChannel() == null ? null : s.getSelectedChannel().getId(),
                "Url", s.getUrl(), "MsgId", s.getMsgId(), "Hashtags", ShareUtils.joinLongs(s.getHashtagIds()),
                "FromBar", s.getOpenedDialogFromSmartShareBarInternalId()));
        }
        put(data, "SmartShare", array);

        PendingReport[] reports = categories.contains(DataCategory.RULE_USER_POTENTIAL) ? PendingReport.loadPage(sid, 0, DataCategory.RULE_USER_POTENTIAL.getPriority()) : null;
        array = new JSONArray();
        for (int i = 0; reports != null && i < reports.length; i++) {
            array.put(json("Id", reports[i].getId(), "Source", reports[i].getSource(), "Value", reports[i].getValue()));
        }
        // The rules still pending in this session are reported from memory and are not stored.
        List<PendingReport> pending = current && categories.contains(DataCategory.RULE_USER_POTENTIAL) ? SdkContextHolder.getInstance().getStoredEvents() : null;
        // These entries go out in the same array but are not in reports, so deleteAll after the
        // post does not touch them.
        for (int i = 0; pending != null && i < pending.size(); i++) {
            array.put(json("Id", pending.get(i).getId(), "Source", pending.get(i).getSource(), "Value", pending.get(i).getValue()));
        }
        put(data, "RuleReports", array);

        array = new JSONArray();
        for (int i = 0; events != null && i < events.length; i++) {
            EventRecord e = events[i];
            array.put(json("Type", e.getType().getId(), "EventId", e.getEventId(), "Session", e.getSessionId(), "Result", e.getResult().getId(),
                "SubResult", e.getSubResult().getId(), "Created", e.getCreatedTime(), "ResultTime", e.getResultTime(), "WindowEnd", e.getWindowEnd(),
                "Page", e.getAttribution() == null ? null : e.getAttribution().getName(), "Screen", e.getScreenName(), "Active", e.isActive(),
                "Message", e.getMessage(), "Amount", e.getAmount(), "Related", ShareUtils.joinLongs(e.getRelatedIds()), "Extra", e.getExtraData(),
                "Params", e.getParams()));
        }
        put(data, "Events", array);

        // The profile row is read only for the current session and only when DNS_CACHING_REPORT is
        // in the mask.
        SessionRecord profileRow = current && categories.contains(DataCategory.DNS_CACHING_REPORT) ? SessionRecord.loadOldest() : null;
        // The profile goes once a probe has measured it.
        if (profileRow != null && profileRow.isLoaded() && profileRow.getProfile().isSaved()) {
            LatencyMeasurement m = profileRow.getProfile();
            // Put into data directly rather than through put, since it is a single object and not
            // a possibly empty array.
            data.put("Profile", json("DnsOk", m.isDnsReachable(), "HttpOk", m.isHttpReachable(), "DnsMs", m.getDnsLatency(), "HttpMs", m.getHttpLatency(),
                "Host", m.getHost(), "MinMs", m.getMinLatency(), "Estimate", m.getLatencyEstimate(), "FastestMs", m.getFastestLatency(),
                "TotalMs", m.getTotalTime()));
        }

        // Last interrupt check; past this point the post and the whole cleanup run to the end.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        HttpTransport client = new HttpTransport();
        try {
            ApiResponse response = client.execute(new AppUserReportRequest(SdkContextHolder.getInstance().getUserId(), session, data),
                HttpTransport.BUFFER_POOL);
            if (response == null || !response.isSuccess()) {
                return;
            }
        } finally {
            // In finally so the transport is released whether execute throws, returns null or
            // replies with a failure.
            client.release();
        }
        // Each cleanup call gets the same array that went into the request; pages go through
        // leftPages rather than pages, so open pages of the current session stay stored.
        ObservedEntity.purgeEntities(leftPages.toArray(new ObservedEntity[0]));
        TapEvent.deleteEvents(taps);
        TouchEvent.deleteAll(touches);
        ExceptionRecord.markSent(exceptions);
        CustomEvent.deleteEvents(customEvents);
        PurchaseRecord.deleteRecords(purchases);
        ViewEvent.markSent(viewTexts);
        NormeZoSmartShareControlState.markAsSent(shares);
        PendingReport.deleteAll(reports);
        // Events are not deleted here; each one gets updateState once the post has succeeded.
        for (int i = 0; events != null && i < events.length; i++) {
            events[i].updateState();
        }
    }

    private static JSONArray views(ViewRecord[] records) throws Exception {
        // Null records give an empty array, so a tap or touch without matches still carries an
        // empty Views list.
        JSONArray array = new JSONArray();
        for (int i = 0; records != null && i < records.length; i++) {
            ViewRecord r = records[i];
            array.put(json("Class", r.getClassName(), "ViewId", r.getViewId(), "Left", r.getLeft(), "Top", r.getTop(), "Width", r.getWidth(),
                "Height", r.getHeight(), "Kind", r.getKind()));
        }
        return array;
    }

    /**
     * Builds an object from key and value pairs; a null value leaves its key out.
     */
    private static JSONObject json(Object... pairs) throws Exception {
        JSONObject json = new JSONObject();
        // Pairs must alternate a String key and a value: an odd count throws
        // ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException, either of
        // which ends the run through run's catch.
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    private static void put(Map<String, Object> data, String key, JSONArray array) {
        // An empty array adds no key, so the report names only categories that carry rows; for
        // example, zero taps means no Taps key.
        if (array.length() > 0) {
            data.put(key, array);
        }
    }
}
