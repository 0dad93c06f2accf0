package com.normezo.sdk;

import android.app.Activity;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own periodic task through run() and as the Comparator that Collections.sort uses
 * to order rule steps by level.
 */
final class RuleManager implements Runnable, Comparator, TriggerQueue {
    private static RuleManager instance = null;

    /**
     * Creates the instance lazily on the first call; every later call returns that same object.
     */
    static RuleManager getInstance() {
        if (instance == null) {
            instance = new RuleManager();
        }

        return instance;
    }

    /**
     * Created anew in each populateRules and set to null on teardown; enqueue offers a trigger
     * only while it is non-null and ready is set.
     */
    private LinkedBlockingQueue<Trigger<?>> pendingEvents;
    /**
     * Single thread that runs every setup, teardown, intake and periodic task, so these never
     * overlap with each other.
     */
    private ScheduledExecutorService executor;
    /**
     * Separate scheduler, created per populateRules, that delays dispatch of a matched rule;
     * shutdownNow on teardown drops any dispatch still waiting.
     */
    private ScheduledExecutorService ruleScheduler;
    /**
     * Verified rules per event type in parse order; each rule's action list shrinks as its head
     * step matches.
     */
    private ConcurrentMap<NormeZoAdvancedListener.NormeZoEventTypes, List<Rule>> rulesByType;
    /**
     * While true, enqueue discards triggers and run skips; cleared by populateRules, by a finished
     * result in onEventResult and by releaseBusy.
     */
    private volatile boolean busy;

    /**
     * Set only at the end of a populateRules that did not throw; teardown and any setup failure
     * reset it to false.
     */
    private volatile boolean ready;
    private String sessionId;
    /**
     * Handle of the periodic run() task, kept so teardown can cancel it and populateRules does not
     * schedule a second one.
     */
    private Future<Runnable> pendingFuture;
    /**
     * For each event type, a SparseArray from filter type (-1 or 1 to 7) to the event types that
     * the filter targets.
     */
    private Map<NormeZoAdvancedListener.NormeZoEventTypes, SparseArray<Set<NormeZoAdvancedListener.NormeZoEventTypes>>> filters;
    private WeakTargetHolder<Activity> currentPage;
    /**
     * pageLock and fragmentLock guard writes to the current page and fragment; checkRule holds
     * both while matching.
     */
    private Object pageLock;
    private Object fragmentLock;
    private WeakTargetHolder<NormeZoFragment> currentFragment;

    RuleManager() {
        try {
            this.ready = false;
            this.pageLock = new Object();
            this.fragmentLock = new Object();

            // If creating the executor throws, the error is only logged and executor stays null.
            executor = Executors.newSingleThreadScheduledExecutor();
        } catch (Throwable e) {
            NormeZoLogger.innerErrorLog(e);
        }
    }
    
    /**
     * The destroy task is queued before the setup task on the same single thread, so the old state
     * is fully torn down before the new session is set. Because destroy cleared the current page,
     * registerPage always records a non-null page and queues its entry. That enqueue is submitted
     * from inside this task, so it runs after populateRules and finds ready set and the queue
     * created.
     */
    void start(final JSONArray rules, final WeakTargetHolder<Activity> activityRef, final WeakTargetHolder<NormeZoFragment> fragmentRef, final JSONArray filterArray, final String sessionId) {
        if (NormeZoLogger.enabled()) {
            NormeZoLogger.d("[RM START] " + sessionId);
        }

        destroy();

        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (NormeZoLogger.enabled()) {
                        NormeZoLogger.d("[RM INNER START] " + sessionId);
                    }

                    setSessionId(sessionId);
                    registerPage(activityRef);
                    if (fragmentRef != null) {
                        registerFragment(fragmentRef);
                    }
                    populateRules(rules, filterArray);
                } catch (Throwable e) {
                    // A failure anywhere in setup leaves ready false, so enqueue and run ignore
                    // triggers until the next start or reload.
                    ready = false;
                    NormeZoLogger.innerErrorLog(e);
                }
            }
        });
    }

    /**
     * Returns at once; the cleanup runs later on the executor, after any tasks already queued.
     */
    void destroy() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                destroyInternal();
            }
        });
    }

    /**
     * The session check is made here to avoid submitting a task at all, then repeated on the
     * executor because the state may change in between. A trigger that arrives before ready, while
     * busy or with no rules is discarded, not kept for later.
     */
    void enqueue(final Trigger<?> trigger) {
        if (SdkContextHolder.getInstance().isSessionActive()) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (ready && (pendingEvents != null) && SdkContextHolder.getInstance().isSessionActive() && !busy && hasRules()) {
                            pendingEvents.offer(trigger);
                        }
                    } catch (Throwable tr) {
                        NormeZoLogger.innerErrorLog(tr);
                    }
                }
            });
        }
    }


    /**
     * Delegates to updatePage, which only queues an entry when the page changes.
     */
    void registerPage(final WeakTargetHolder<Activity> page) {
        updatePage(page);
    }

    void registerFragment(final WeakTargetHolder<NormeZoFragment> fragment) {
        if (NormeZoLogger.enabled()) {
            NormeZoLogger.d("[RM REGISTER FRAGMENT]-" + fragment);
        }

        // A change of fragment, judged by the holder's equals, records it and queues an entry with
        // code 1; registering the same fragment again queues nothing, and null clears the fragment
        // without queueing.
        if ((getCurrentFragment() == null) || !getCurrentFragment().equals(fragment)) {
            setCurrentFragment(fragment);
            if (fragment != null) {
                enqueue(new QueueEntry(fragment, (byte) 1));
            }
        }
    }


    /**
     * Nothing happens when no page is current. Otherwise the current page is cleared only if it
     * equals the given one, but the code-2 entry with the timestamp is queued either way; for
     * example, with page A current, unregistering B keeps A and still queues an entry for B.
     */
    void unregisterPage(final WeakTargetHolder<Activity> page, long timestamp) {
        if (NormeZoLogger.enabled()) {
            NormeZoLogger.d("[RM UNREGISTER PAGE]-" + page);
        }

        if (getCurrentPage() != null) {
            if (getCurrentPage().equals(page)) {
                setCurrentPage(null);
            }
            if (page != null) {
                enqueue(new QueueEntry(page, (byte) 2, timestamp));
            }
        }
    }

    /**
     * Follows the same rules as unregisterPage, applied to the current fragment.
     */
    void unregisterFragment(final WeakTargetHolder<NormeZoFragment> fragment, long timestamp) {
        if (NormeZoLogger.enabled()) {
            NormeZoLogger.d("[RM UNREGISTER FRAGMENT]-" + fragment);
        }

        if (getCurrentFragment() != null) {
            if (getCurrentFragment().equals(fragment)) {
                setCurrentFragment(null);
            }
            if (fragment != null) {
                enqueue(new QueueEntry(fragment, (byte) 2, timestamp));
            }
        }
    }

    /**
     * Runs on the executor, so it is ordered after earlier tasks; busy is cleared only while ready
     * and only for a finished result.
     */
    void onEventResult(final NormeZoAdvancedListener.NormeZoEventTypes type, final NormeZoAdvancedListener.NormeZoEventResult result) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ready && result.isEventFinishedEventResult()) {
                        busy = false;
                    }
                } catch (Throwable tr) {
                    NormeZoLogger.innerErrorLog(tr);
                }
            }
        });
    }

    /**
     * Rebuilds the rules from stored state records rather than from passed JSON: record type 1
     * holds the rules text and type 3 the filters text, and both must be valid for the key. When
     * either is missing or invalid, nothing is populated and ready stays false from the teardown.
     * No page or fragment is registered here, so both stay null until registered again.
     */
    void reload(final String key, final String sessionId) {
        destroy();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    setSessionId(sessionId);
                    RuleStateRecord state = RuleStateRecord.loadByType((byte) 1);
                    RuleStateRecord filterState = RuleStateRecord.loadByType((byte) 3);

                    if (state != null && state.isTokenValid(key) && filterState != null && filterState.isTokenValid(key)) {
                        // The stored text is parsed as JSON arrays; a parse error lands in the
                        // catch below and leaves ready false.
                        populateRules(new JSONArray(state.getKey()), new JSONArray(filterState.getKey()));
                    }

                } catch (Throwable e) {
                    ready = false;
                    NormeZoLogger.innerErrorLog(e);
                }
            }
        });
    }

    /**
     * The order matters: a fresh queue and a cleared busy flag come first, stored reports tagged
     * with this session are deleted, rules and then filters are parsed, and updateFilters runs
     * last because it reads both and removes rules. If no rule survives, no tick is scheduled;
     * ready is still set, but enqueue then discards every trigger because hasRules is false.
     */
    private void populateRules(final JSONArray rules, JSONArray filterArray) {
        try {
            if (NormeZoLogger.enabled()) {
                NormeZoLogger.d("[RM POPULATE RULES] -" + getCurrentPageName());
            }

            pendingEvents = new LinkedBlockingQueue<Trigger<?>>();
            busy = false;

            // Runs before any removal below, so the source-4 reports that updateFilters saves for
            // this session are kept.
            PendingReport.deleteByTag(sessionId);
            parseRules(rules);

            parseFilters(filterArray);
            updateFilters();

            ruleScheduler = Executors.newSingleThreadScheduledExecutor();
            if (hasRules()) {
                if (getPendingFuture() == null) {
                    // Initial delay 0 and period 10,000 ms, on the same executor, so the first
                    // tick runs only after this setup task returns.
                    setPendingFuture((Future<Runnable>) executor.scheduleAtFixedRate(this, 0L, 10*1000, TimeUnit.MILLISECONDS));
                }
            }
            ready = true;
        } catch (Throwable e) {
            ready = false;
            NormeZoLogger.innerErrorLog(e);
        }
    }

    private void updatePage(final WeakTargetHolder<Activity> page) {
        if (NormeZoLogger.enabled()) {
            NormeZoLogger.d("[RM REGISTER PAGE]-" + page);
        }

        // Same change test as registerFragment: only a different page is recorded and queued with
        // code 1.
        if ((getCurrentPage() == null) || !getCurrentPage().equals(page)) {
            setCurrentPage(page);
            if (page != null) {
                enqueue(new QueueEntry(page, (byte) 1));
            }
        }
    }

    /**
     * Each filter entry carries "C" (parent event type id), "A" (filter type) and "B" (array of
     * targeted event type ids); a bad entry is logged and skipped without affecting the others.
     * Afterwards, every event type with no accepted entry gets a default filter type 3 that
     * targets all event types.
     */
    private void parseFilters(JSONArray array) {
        try {
            // With a null array the old map is replaced by a new empty one instead of being
            // cleared.
            if ((array != null) && (filters != null)) {
                filters.clear();
            } else {
                filters = new HashMap<NormeZoAdvancedListener.NormeZoEventTypes, SparseArray<Set<NormeZoAdvancedListener.NormeZoEventTypes>>>();
            }

            if ((array != null) && (array.length() > 0)) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject obj = array.getJSONObject(i);
                        // optInt yields 0 when "C" is missing, so a missing type is rejected by
                        // isValidType like any other unknown id.
                        int eventType = obj.optInt("C");
                        if (!NormeZoAdvancedListener.NormeZoEventTypes.isValidType(eventType)) {
                            NormeZoLogger.innerErrorLog(obj.toString(), new Throwable());
                            continue;
                        }

                        NormeZoAdvancedListener.NormeZoEventTypes parent = NormeZoAdvancedListener.NormeZoEventTypes.getById(eventType);

                        int filterType = obj.optInt("A");
                        boolean valid = true;
                        // The accepted filter types are -1 and 1 through 7; a missing "A" reads as
                        // 0 and is rejected.
                        switch (filterType) {
                            case -1:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                break;
                            default:
                                valid = false;
                                break;
                        }
                        if (!valid) {
                            NormeZoLogger.innerErrorLog(obj.toString(), new Throwable());
                            continue;
                        }

                        JSONArray types = obj.optJSONArray("B");
                        if ((types == null) || (types.length() == 0)) {
                            NormeZoLogger.innerErrorLog(String.valueOf(filterType) + "-[0]", new Throwable());
                            continue;
                        }
                        Set<NormeZoAdvancedListener.NormeZoEventTypes> typeSet = new HashSet<NormeZoAdvancedListener.NormeZoEventTypes>(types.length());
                        for (int j = 0; j < types.length(); j++) {
                            int t = types.optInt(j);
                            // An invalid id inside "B" is skipped on its own; the entry is dropped
                            // only when none of its ids are valid.
                            if (!NormeZoAdvancedListener.NormeZoEventTypes.isValidType(t)) {
                                NormeZoLogger.innerErrorLog(obj.toString(), new Throwable());
                                continue;
                            }
                            typeSet.add(NormeZoAdvancedListener.NormeZoEventTypes.getById(t));
                        }
                        if (!typeSet.isEmpty()) {
                            if (!filters.containsKey(parent)) {
                                filters.put(parent, new SparseArray<Set<NormeZoAdvancedListener.NormeZoEventTypes>>());
                            }
                            // A later entry with the same parent and filter type replaces the
                            // earlier set.
                            filters.get(parent).put(filterType, typeSet);
                        }
                    } catch (Throwable e) {
                        NormeZoLogger.innerErrorLog(e);
                    }
                }
            }

            // The default gives every type a filter, so later containsKey checks on a known type
            // succeed once parsing has finished.
            for (NormeZoAdvancedListener.NormeZoEventTypes type : NormeZoAdvancedListener.NormeZoEventTypes.values()) {
                if (!filters.containsKey(type)) {
                    SparseArray<Set<NormeZoAdvancedListener.NormeZoEventTypes>> filtTypes = new SparseArray<Set<NormeZoAdvancedListener.NormeZoEventTypes>>();
                    Set<NormeZoAdvancedListener.NormeZoEventTypes> allTypes = new HashSet<NormeZoAdvancedListener.NormeZoEventTypes>();
                    for (NormeZoAdvancedListener.NormeZoEventTypes t : NormeZoAdvancedListener.NormeZoEventTypes.values()) {
                        allTypes.add(t);
                    }
                    filtTypes.put(3, allTypes);
                    filters.put(type, filtTypes);
                }
            }

        } catch (Throwable e) {
            NormeZoLogger.innerErrorLog(e);
        }
    }

    /**
     * A null or empty array leaves rulesByType as it was. Any invalid param, unknown step type or
     * invalid step rejects the whole rule, not just that step. A JSONException from a missing
     * required field escapes to the outer catch and stops the loop, keeping the rules added so
     * far.
     */
    private void parseRules(JSONArray array) {
        if ((array != null) && (array.length() != 0)) {
            try {
                if (rulesByType == null) {
                    rulesByType = new ConcurrentHashMap<NormeZoAdvancedListener.NormeZoEventTypes, List<Rule>>(0, 0.75f, 2);
                } else {
                    rulesByType.clear();
                }

                // The same two lists are passed to every rule's evaluateConditions during this
                // parse, so whatever it records in them carries over from one rule to the next.
                List<RuleStep.ConditionStep> passedConditions = new ArrayList<RuleStep.ConditionStep>();
                List<RuleStep.ConditionStep> failedConditions = new ArrayList<RuleStep.ConditionStep>();

                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Rule r = Rule.RuleFactory.create(obj);
                    // A null result from the factory counts as inactive, so the steps of a rule
                    // are read only when r is non-null.
                    boolean active = ((r != null) && r.isActive());
                    boolean verified = active;
                    if (verified && !obj.isNull("steps")) {
                        JSONArray steps = obj.getJSONArray("steps");
                        if ((steps != null) && (steps.length() > 0)) {
                            int stepSize = steps.length();
                            List<RuleStep> actions = new ArrayList<RuleStep>(stepSize);
                            List<RuleStep.ConditionStep> conditions = new ArrayList<RuleStep.ConditionStep>();

                            for (int j = 0; j < stepSize; j++) {
                                JSONObject step = steps.getJSONObject(j);
                                boolean paramsValid = true;
                                Map<RuleStep.RuleParamType, RuleStep.RuleParam<?>> params = null;
                                if (!step.isNull("params")) {
                                    JSONArray stepParams = step.getJSONArray("params");
                                    if ((step != null) && (stepParams.length() > 0)) {
                                        int paramCount = stepParams.length();
                                        params = new HashMap<RuleStep.RuleParamType, RuleStep.RuleParam<?>>(paramCount);
                                        for (int k = 0; k < paramCount; k++) {
                                            JSONObject param = stepParams.getJSONObject(k);
                                            RuleStep.RuleParam p = new RuleStep.RuleParam(param);
                                            if (p.isValid()) {
                                                params.put(p.getKey(), p);
                                            } else {
                                                paramsValid = false;
                                                NormeZoLogger.innerErrorLog(r.getId() + "-" + param.toString() + "-" + step.toString(), new Throwable());
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (!paramsValid) {
                                    // the rule is rejected; the next parsed step reports it and stops the loop
                                    verified = false;
                                    continue;
                                }
                                // getInt and getLong throw when stepType, stepLevel or id is
                                // missing; the exception reaches the outer catch.
                                short type = (short) step.getInt("stepType");
                                int level = step.getInt("stepLevel");
                                long id = step.getLong("id");
                                RuleStep st = null;

                                // Types 15 and 16 share one class; unlisted types such as 7, 8, 10
                                // to 12 and 17 fall to default and reject the rule.
                                switch (type) {
                                    case 1:
                                        st = new SessionCountRule(id, type, level, params);
                                        break;
                                    case 2:
                                        st = new LastDisplayTimeRule(id, type, level, params);
                                        break;
                                    case 3:
                                        st = new EventResultRule(id, type, level, params, r.getType());
                                        break;
                                    case 4:
                                        st = new EventDisplayCountRule(id, type, level, params, r.getType());
                                        break;
                                    case 5:
                                        st = new LastOpenTimeRule(id, type, level, params);
                                        break;
                                    case 6:
                                        st = new EventTimeWindowRule(id, type, level, params);
                                        break;
                                    case 9:
                                        st = new ObjectMatchRule(id, type, level, params);
                                        break;
                                    case 13:
                                        st = new InstallTimeRule(id, type, level, params);
                                        break;
                                    case 14:
                                        st = new PageTimeSpanRule(id, type, level, params);
                                        break;
                                    case 15:
                                    case 16:
                                        st = new PageVisitCountRule(id, type, level, params);
                                        break;
                                    case 18:
                                        st = new ObjectCountRule(id, type, level, params);
                                        break;
                                    case 19:
                                        st = new CustomEventCountRule(id, type, level, params);
                                        break;
                                    case 20:
                                        st = new EventCreatedTimeRule(id, type, level, params, r.getType());
                                        break;
                                    case 21: st = new RuleDisplayCountRule(id, type, level, params, r.getId()); break;
                                    case 22:
                                        st = new WeightedPageRule(id, type, level, params);
                                        break;
                                    default:
                                        verified = false;
                                        break;
                                }

                                if ((st == null) || !st.isValid()) {
                                    verified = false;
                                }

                                // Leaving the step loop with verified false keeps the rule out of
                                // rulesByType.
                                if (!verified) {
                                    NormeZoLogger.innerErrorLog(r.getId() + "-" + step.toString());
                                    break;
                                }

                                // Condition steps become conditions; all others are actions that
                                // processEvent consumes in order.
                                if (st instanceof RuleStep.ConditionStep) {
                                    conditions.add((RuleStep.ConditionStep) st);
                                } else {
                                    actions.add(st);
                                }
                            }

                            if (verified) {
                                // Collections.sort is stable, so steps with equal stepLevel keep
                                // their JSON order; actions are later consumed head first.
                                Collections.sort(actions, this);
                                r.setActions(actions);
                                Collections.sort(conditions, this);
                                r.setConditions(conditions);
                                // The rule is kept only if its conditions pass at parse time.
                                verified &= r.evaluateConditions(passedConditions, failedConditions);
                            }
                        } else {
                            verified = false;
                        }
                    } else {
                        verified = false;
                    }
                    // Verified rules are appended under their own type in array order, which is
                    // the order processEvent tries them within that type.
                    if (verified) {
                        List<Rule> l = rulesByType.get(r.getType());
                        if (l == null) {
                            l = new ArrayList<Rule>();
                            rulesByType.put(r.getType(), l);
                        }
                        l.add(r);
                    } else if (!active) {
                        NormeZoLogger.innerErrorLog((obj == null) ? "" : obj.toString(), new Throwable());
                    }
                }
            } catch (Throwable e) {
                NormeZoLogger.innerErrorLog(e);
            }
        }
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // Throws ClassCastException if either argument is not a RuleStep.
        return compareSteps((RuleStep) lhs, (RuleStep) rhs);
    }

    /**
     * Compares two instances of {@code RuleStep} by their step level.
     * A null step sorts before a non-null one.
     * @param lhs Left hand side step to compare
     * @param rhs Right hand side step to compare
     * @return -1 if left hand side is lower than right hand side,
     * 0 if lhs == rhs, else 1
     */
    public int compareSteps(RuleStep lhs, RuleStep rhs) {
        int ret = -1;
        if ((lhs == null) && (rhs != null)) {
            ret = -1;
        } else if ((lhs != null) && (rhs == null)) {
            ret = 1;
        } else if ((lhs == null) && (rhs == null)) {
            ret = 0;
        } else {
            // For example, levels 2 and 5 give -1, so the level-2 step sorts first.
            ret = (lhs.getStepLevel() < rhs.getStepLevel()) ? -1
                    : (lhs.getStepLevel() == rhs.getStepLevel()) ? 0 : 1;
        }
        return ret;
    }

    private boolean hasRules() {
        // A type whose list has become empty still counts, because removeRule leaves the key in
        // place.
        return (rulesByType != null) && !rulesByType.isEmpty();
    }

    /**
     * Before clearing, one report of source 2 is saved per remaining rule, so the clear must come
     * after collectPendingReports.
     */
    private void removeAllRules() {
        if (rulesByType != null) {
            if (NormeZoLogger.enabled()) {
                NormeZoLogger.d("[RM REMOVE ALL RULES]");
            }

            List<PendingReport> reports = collectPendingReports();
            if (reports != null && !reports.isEmpty()) {
                for (PendingReport r : reports) {
                    r.save();
                }
            }

            // The map stays non-null but empty, so hasRules turns false and both run and enqueue
            // stop acting.
            rulesByType.clear();
        }
    }

    /**
     * Holds the same monitor as the pending-future accessors. Returns null when there are no rules
     * or an error escapes outside the loop, and otherwise one source-2 report per rule; a failure
     * on one rule skips just that rule. A rule still waiting on actions [s3, s4] gets a report
     * carrying s3's step id.
     */
    synchronized List<PendingReport> collectPendingReports() {
        List<PendingReport> ret = null;

        try {
            List<PendingReport> reports = new ArrayList<PendingReport>();

            if (hasRules()) {
                for (NormeZoAdvancedListener.NormeZoEventTypes type : rulesByType.keySet()) {
                    List<Rule> rules = rulesByType.get(type);
                    for (Rule r : rules) {
                        try {
                            if (r.hasActions()) {
                                reports.add(new PendingReport(sessionId, r.getId(), (byte) 2, r.getActions().get(0).getStepId()));
                            } else {
                                reports.add(new PendingReport(sessionId, r.getId(), (byte) 2));
                            }
                        } catch (Throwable t) {
                            NormeZoLogger.innerErrorLog(t);
                        }
                    }
                }
                ret = reports;
            }
        } catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }

        return ret;
    }

    /**
     * One report per rule of the type is saved with the given source byte, then the whole type key
     * is removed even if saving failed.
     */
    private void removeRules(NormeZoAdvancedListener.NormeZoEventTypes type, byte excludeSource) {
        if (this.rulesByType != null) {
            if (NormeZoLogger.enabled()) {
                NormeZoLogger.d("[RM REMOVE RULE]-" + type);
            }

            try {
                List<Rule> rules = rulesByType.get(type);
                if ((rules != null) && (rules.size() > 0)) {
                    for (Rule r : rules) {
                        new PendingReport(sessionId, r.getId(), excludeSource).save();
                    }
                }
            } catch (Throwable t) {
                NormeZoLogger.innerErrorLog(t);
            }
            rulesByType.remove(type);
        }
    }


    /**
     * Removes only the rule from its list, with no report saved; the type key stays even when its
     * list becomes empty.
     */
    private void removeRule(Rule r) {
        if (this.rulesByType != null) {
            if (NormeZoLogger.enabled()) {
                NormeZoLogger.d("[RM REMOVE RULE ON RULE MATCH]-" + r.getId());
            }

            try {
                List<Rule> rules = rulesByType.get(r.getType());
                if (!ShareUtils.isNullOrEmpty(rules)) {
                    rules.remove(r);
                }
            } catch (Throwable t) {
                NormeZoLogger.innerErrorLog(t);
            }
        }
    }

    /**
     * Read without a lock; only the setters take pageLock.
     */
    private WeakTargetHolder<Activity> getCurrentPage() {
        return currentPage;
    }

    private void setCurrentPage(WeakTargetHolder<Activity> page) {
        synchronized (pageLock) {
            this.currentPage = page;
        }
    }

    private WeakTargetHolder<NormeZoFragment> getCurrentFragment() {
        return currentFragment;
    }

    private void setCurrentFragment(WeakTargetHolder<NormeZoFragment> fragment) {
        synchronized (fragmentLock) {
            this.currentFragment = fragment;
        }
    }

    /**
     * Any exception while looking up the name yields an empty string, so log lines that include it
     * still succeed.
     */
    private String getCurrentPageName() {
        try {
            if (getCurrentPage() != null) {
                return getCurrentPage().getInfo().getName();
            }
        } catch (Throwable t) {
        }
        return "";
    }

    @Override
    public void run() {
        try {
            if (NormeZoLogger.enabled()) {
                NormeZoLogger.d("[RM RUN] " + sessionId);
            }
            // Each tick handles at most one trigger. poll returns null when the queue is empty,
            // and processEvent is still called with that null trigger.
            if (!Thread.interrupted() && SdkContextHolder.getInstance().isSessionActive() && ready && !busy && hasRules()) {
                processEvent(pendingEvents.poll());
            }
        } catch (Throwable t) {
            // An interrupt is logged at debug level; any other failure is logged as an error, and
            // the periodic task keeps running because the exception does not escape run().
            if (t instanceof InterruptedException) {
                NormeZoLogger.d(getClass().getName() + '-' + String.valueOf(InterruptedException.class));
            } else {
                NormeZoLogger.innerErrorLog(t);
            }
        }
    }

    /**
     * Event types are tried in a fresh random order on each call, so when rules of several types
     * could match, the winner varies; within a type, rules are tried in list order. The first rule
     * to run out of actions ends the search, so at most one rule is scheduled per call.
     */
    private void processEvent(Trigger<?> trigger) {
        if (NormeZoLogger.enabled()) {
            NormeZoLogger.d("[RM INC RULE STEP] " + sessionId + " [e] " + trigger);
        }

        if (!Thread.interrupted() && SdkContextHolder.getInstance().isSessionActive()) {
            boolean match = true;
            Rule ruleForSchedule = null;
            // The keys are copied into a list so they can be shuffled without touching the map.
            List<NormeZoAdvancedListener.NormeZoEventTypes> ruleKeys = new ArrayList<>(rulesByType.keySet());
            try {
                if (ruleKeys.size() > 1) {
                    Collections.shuffle(ruleKeys);
                }
            } catch (Throwable tr) {
                NormeZoLogger.innerErrorLog(tr);
            }
            ruleSearch:
            for (NormeZoAdvancedListener.NormeZoEventTypes type : ruleKeys) {
                List<Rule> rulesForType = rulesByType.get(type);
                for (Rule rule : rulesForType) {
                    boolean processed = false;
                    // consume steps of this rule as long as they match the trigger
                    while (!processed) {
                        if (rule.hasActions()) {
                            RuleStep step = rule.getActions().get(0);
                            NormeZoLogger.d("[RM CURRENT STEP] - [type] " + type + " [rid] " + rule.getId() + " [sid] " + step.getStepId() + " [stype] " + step.getStepType() + " [page] " + getCurrentPageName().toString());
                            match = step.matches(trigger);
                        } else {
                            NormeZoLogger.d("[RM CURRENT RULE NO STEPS] - [type] " + type + " [rid] " + rule.getId() + " [page] " + getCurrentPageName().toString());
                            // A rule whose steps were all conditions has no actions, so it is
                            // selected as soon as checkRule passes.
                            match = true;
                        }

                        // Thread.interrupted clears the flag as it reads it, so after this check
                        // an interrupt is not seen again by later checks.
                        if (Thread.interrupted()) {
                            return;
                        }

                        // A step that matches the trigger on the wrong screen does not advance,
                        // and the loop moves on to the next rule.
                        if (match && SdkContextHolder.getInstance().isSessionActive() && checkRule(rule)) {
                            if (rule.hasActions()) {
                                RuleStep step = rule.getActions().remove(0);
                                if (step != null) {
                                    NormeZoLogger.d("[RM REMOVE STEP] - [type] " + type + " [rid] " + rule.getId() + " [sid] " + step.getStepId() + " [st] " + step.getStepType() + " [page] " + getCurrentPageName().toString());
                                }
                            }
                            if (!rule.hasActions()) {
                                NormeZoLogger.d("[RM RULE MATCH] - [type] " + type + " [rid] " + rule.getId() + " [page] " + getCurrentPageName().toString());
                                ruleForSchedule = rule;
                                break ruleSearch;
                            }
                        } else {
                            processed = true;
                        }
                    }
                }
            }

            // The screen is checked again because the page or fragment may have changed since the
            // match.
            if (!Thread.interrupted() && (ruleForSchedule != null) && SdkContextHolder.getInstance().isSessionActive() &&
                    checkRule(ruleForSchedule)) {
                try {
                    if (!Thread.interrupted()) {
                        // The matched rule is taken out first, so the removals below cannot save a
                        // report for it.
                        removeRule(ruleForSchedule);

                        if (applyExclusions(ruleForSchedule)) {
                            // applyExclusions returns true only when the rule's type has no filter
                            // set, and in that case every remaining rule is cleared with source-2
                            // reports.
                            removeAllRules();
                        }

                        // Set before scheduling, so triggers are discarded from now until
                        // onEventResult or releaseBusy clears the flag.
                        busy = true;
                        if (NormeZoLogger.enabled()) {
                            NormeZoLogger.d("[RM RULE MATCH SCHEDULE] -" + ruleForSchedule.getType() + " [time] - " +
                                    ruleForSchedule.getTimeToActivate() + "[page] " + getCurrentPageName());
                        }
                        // The delay is in seconds and runs on ruleScheduler, so the dispatch does
                        // not block the executor's ticks.
                        ruleScheduler.schedule(new EventDispatchRunnable(ruleForSchedule),
                                ruleForSchedule.getTimeToActivate(), TimeUnit.SECONDS);
                    }
                } catch (Throwable t) {
                    NormeZoLogger.innerErrorLog(t);
                }
            }
        }
    }

    private boolean checkRule(Rule rule) {
        // Both locks are taken in the order page then fragment; any other code that holds both
        // must use the same order.
        synchronized (pageLock) {
            synchronized (fragmentLock) {
                return rule.matchesScreen(getCurrentPage(), getCurrentFragment());
            }
        }
    }

    /**
     * Looks at each stored event, sent or not, that has a send time and a user-visible, finished
     * result. The filters of its type remove rules of the listed event types, with source 4.
     * Filter type -1 is skipped here and used only by applyExclusions.
     */
    private void updateFilters() {
        if (hasRules()) {
            EventRecord[] events = EventRecord.findAll();
            if ((events != null) && (events.length != 0)) {
                Set<NormeZoAdvancedListener.NormeZoEventTypes> deleteSet = new HashSet<NormeZoAdvancedListener.NormeZoEventTypes>();
                for (EventRecord e : events) {
                    // Only events with a result time above zero and a user-visible, finished
                    // result count.
                    if ((e.getResultTime() > 0) && e.getResult().isUserVisibleAndFinishedEventResult()
                            && (filters != null) && filters.containsKey(e.getType())) {
                        if (NormeZoLogger.enabled()) {
                            NormeZoLogger.d("[RM FILTER]-" + e.getType());
                        }

                        SparseArray<Set<NormeZoAdvancedListener.NormeZoEventTypes>> fs = filters.get(e.getType());
                        for (int i = 0; i < fs.size(); i++) {
                            int filterType = fs.keyAt(i);
                            if (filterType == -1) {
                                continue;
                            }
                            if (filterType == 1) {
                               // Filter type 1 applies only to events recorded in the current
                               // session; a null id on either side never matches.
                               if ((e.getSessionId() != null) && (sessionId != null) && e.getSessionId().equals(sessionId)) {
                                   deleteSet.addAll(fs.valueAt(i));
                               }
                            } else {
                                // filter types 2..7 are time windows of 1, 2, 3, 7, 14 and 30 days
                                long limit = -1;
                                if (filterType == 2) {
                                    limit = 86400000L;
                                } else if (filterType == 3) {
                                    limit = 172800000L;
                                } else if (filterType == 4) {
                                    limit = 259200000L;
                                } else if (filterType == 5) {
                                    limit = 604800000L;
                                } else if (filterType == 6) {
                                    limit = 1209600000L;
                                } else if (filterType == 7) {
                                    limit = 2592000000L;
                                }

                                if (limit == -1) {
                                    NormeZoLogger.innerErrorLog(new Throwable());
                                } else {
                                    // An event counts while its result time plus the window is at
                                    // or after now; for filter 2, a result 20 hours ago counts and
                                    // one 25 hours ago does not.
                                    long absLimit = limit + e.getResultTime();
                                    if (absLimit >= ShareUtils.nowMillis()) {
                                        deleteSet.addAll(fs.valueAt(i));
                                    }
                                }
                            }
                        }
                    }
                }
                // Types are collected first, so each one is removed only once with source 4,
                // however many events targeted it.
                if (!deleteSet.isEmpty()) {
                    for (NormeZoAdvancedListener.NormeZoEventTypes type : deleteSet) {
                        removeRules(type, (byte) 4);
                    }
                }
            }
        }
    }

    /**
     * Filter type -1 works inversely: it excludes every type except the rule's own and those it
     * lists, while every other filter type excludes its listed set directly, with no time or
     * session check. For example, with types X, Y and Z, a rule of type X and a -1 set {Y}, only Z
     * is excluded. The union of all excluded types is removed with source 5.
     */
    private boolean applyExclusions(Rule r) {
        boolean ret = true;
        if ((filters != null) && (filters.size() != 0)&& filters.containsKey(r.getType())) {
            SparseArray<Set<NormeZoAdvancedListener.NormeZoEventTypes>> fs = filters.get(r.getType());
            // After parseFilters each type's SparseArray has at least one entry, so this is false
            // whenever the rule's type is present.
            ret = ((fs == null) || (fs.size() == 0));
            Set<NormeZoAdvancedListener.NormeZoEventTypes> excluded = new HashSet<NormeZoAdvancedListener.NormeZoEventTypes>();
            for (int i = 0; i < fs.size(); i++) {
                int filterType = fs.keyAt(i);
                Set<NormeZoAdvancedListener.NormeZoEventTypes> set = fs.valueAt(i);
                if (filterType == -1) {
                    for (NormeZoAdvancedListener.NormeZoEventTypes t : NormeZoAdvancedListener.NormeZoEventTypes.values()) {
                        if (!t.equals(r.getType()) && !set.contains(t)) {
                            excluded.add(t);
                        }
                    }
                } else {
                    excluded.addAll(set);
                }
            }
            if (!excluded.isEmpty()) {
                for (NormeZoAdvancedListener.NormeZoEventTypes t : excluded) {
                    removeRules(t, (byte) 5);
                }
            }
        }
        return ret;
    }

    /**
     * Synchronized on this, the same monitor that collectPendingReports uses.
     */
    private synchronized Future<Runnable> getPendingFuture() {
        return pendingFuture;
    }

    private synchronized void setPendingFuture(Future<Runnable> pendingFuture) {
        this.pendingFuture = pendingFuture;
    }

    /**
     * ready is cleared first so that enqueue tasks already queued behind this one discard their
     * triggers. removeAllRules saves reports tagged with the current sessionId, so it must run
     * before the id is set to null. busy is not reset here; populateRules does that.
     */
    private void destroyInternal() {
        try {
            if (NormeZoLogger.enabled()) {
                NormeZoLogger.d("[RM INNER DESTROY] " + sessionId);
            }

            ready = false;

            if (getPendingFuture() != null) {
                getPendingFuture().cancel(true);
                setPendingFuture(null);
            }
            if (pendingEvents != null) {
                pendingEvents.clear();
                pendingEvents = null;
            }
            if (ruleScheduler != null) {
                // shutdownNow drops any rule dispatch that is still waiting for its delay.
                ruleScheduler.shutdownNow();
                ruleScheduler = null;
            }
            setCurrentPage(null);
            setCurrentFragment(null);

            removeAllRules();
            if (filters != null) {
                filters.clear();
            }

            setSessionId(null);
        }  catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
    }

    /**
     * Called by EventDispatchRunnable when it drops a matched rule, so later triggers are
     * processed again.
     */
    void releaseBusy() {
        // A plain volatile write that takes effect at once from any thread, unlike onEventResult,
        // which goes through the executor and also requires ready.
        busy = false;
    }

    void setSessionId(final String sessionId) {
        // The id tags every PendingReport saved and selects which stored reports populateRules
        // deletes.
        this.sessionId = sessionId;
    }

    boolean isReady() {
        // Reads false from the teardown at the start of each start or reload until populateRules
        // completes.
        return ready;
    }
}
