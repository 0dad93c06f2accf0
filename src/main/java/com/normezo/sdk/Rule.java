package com.normezo.sdk;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base type of the rules built by {@link RuleFactory} from JSON.
 */
abstract class Rule {

    /**
     * equals() and hashCode() use only this id and the concrete class.
     */
    private long id;

    private boolean active;

    private List<RuleStep> actions;

    private List<RuleStep.ConditionStep> conditions;

    private NormeZoAdvancedListener.NormeZoEventTypes type;

    // delay before activation, in seconds
    private long timeToActivate;

    /**
     * Screen name tokens to include and to exclude.
     */
    private Set<String> includeTokens;

    private Set<String> excludeTokens;


    /**
     * Reads id, activation delay and the "D" (include) and "E" (exclude) token arrays.
     */
    protected void loadFromJson(final NormeZoAdvancedListener.NormeZoEventTypes eventType, final JSONObject ruleJson) {

        // required valid rule instance setup
        this.id = ruleJson.optLong("id");
        // optLong gives 0 when the key is missing, so a rule without this entry activates with no
        // delay.
        this.timeToActivate = ruleJson.optLong("timeToActivateInSeconds");
        this.type = eventType;

        //include and exclude rules
        if (!ruleJson.isNull("D")) {

            // isNull is true for a missing key or a JSON null. A value that is not an array gives
            // null here, and the set stays null.
            final JSONArray d = ruleJson.optJSONArray("D");

            if (d != null && d.length() > 0) {

                includeTokens = new HashSet<String>(d.length());

                for (int i = 0; i < d.length(); i++) {

                    // Empty strings are skipped, so a set built from only empty entries is
                    // non-null but empty.
                    if (!TextUtils.isEmpty(d.optString(i))) {
                        includeTokens.add(d.optString(i));
                    }
                }
            }
        }

        if (!ruleJson.isNull("E")) {

            final JSONArray e = ruleJson.optJSONArray("E");

            if (e != null && e.length() > 0) {

                excludeTokens = new HashSet<String>(e.length());

                for (int i = 0; i < e.length(); i++) {

                    if (!TextUtils.isEmpty(e.optString(i))) {
                        excludeTokens.add(e.optString(i));
                    }
                }
            }
        }
    }

    long getId() {
        return id;
    }

    NormeZoAdvancedListener.NormeZoEventTypes getType() {
        return type;
    }

    long getTimeToActivate() {
        return timeToActivate;
    }

    /**
     * Action array to be used when the rule is applied.
     *
     * @return List.
     */
    List<RuleStep> getActions() {
        return actions;
    }

    void setActions(final List<RuleStep> actions) {
        this.actions = actions;
    }


    boolean hasActions() {
        return actions != null && actions.size() != 0;

    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int. For example, id 5 gives 31 * 1 + 5 = 36.
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Rule other = (Rule) obj;
        if (id != other.id) {
            return false;
        }
        return true;
    }

    boolean isActive() {
        return active;
    }

    void setActive(final boolean active) {
        this.active = active;
    }

    /**
     * Checks the screen name against the include and exclude tokens.
     *
     * @param screen Screen type key.
     * @return True if the rule must be run upon this screen. False otherwise.
     */
    private boolean matchesContext(final TypeKey screen) {

        // With both sets absent, every screen passes. A non-empty include set requires the name to
        // contain one of its tokens, and a non-empty exclude set requires it to contain none. Any
        // error yields false.
        boolean result = true;

        try {

            // if no tokens
            if (includeTokens == null && excludeTokens == null) {
                result = true;
            } else if ((includeTokens == null || includeTokens.isEmpty()) && (excludeTokens == null || excludeTokens.isEmpty())) {
                // both token sets absent or empty
                result = true;
            } else if (includeTokens != null && !includeTokens.isEmpty() && containsAny(includeTokens, screen.getName()) && (excludeTokens == null || excludeTokens.isEmpty())) {
                // contain only matching X
                result = true;
            } else if ((includeTokens == null || includeTokens.isEmpty()) && excludeTokens != null && !excludeTokens.isEmpty() && !containsAny(excludeTokens, screen.getName())) {
                // not contain excludeTokens
                result = true;
            } else if (includeTokens != null && !includeTokens.isEmpty() && containsAny(includeTokens, screen.getName()) && excludeTokens != null && !excludeTokens.isEmpty() && !containsAny(excludeTokens, screen.getName())) {
                // contain X ^ not contain -X1
                result = true;
            } else {
                result = false; // default
            }

        } catch (Throwable error) {
            NormeZoLogger.innerErrorLog(error);
            result = false;
        }

        if (NormeZoLogger.enabled()) {
            NormeZoLogger.d(screen.getName() + "-[a]-" + result);
        }

        return result;
    }


    /**
     * Substring test, case-sensitive. For example, the token "Main" matches both "MainActivity"
     * and "DomainScreen".
     */
    private boolean containsAny(Set<String> itemSet, final String text) {

        for (String item : itemSet) {
            if (text.contains(item)) {
                return true;
            }
        }
        return false;
    }

    void setConditions(final List<RuleStep.ConditionStep> conditions) {
        this.conditions = conditions;
    }

    /**
     * Analyze all conditions for a same rule.
     * And marks each one as passed or not passed.
     *
     * @param passedItems    Conditions already passed.
     * @param nonPassedItems Conditions already failed.
     * @return True if all applies.
     */
    boolean evaluateConditions(List<RuleStep.ConditionStep> passedItems, List<RuleStep.ConditionStep> nonPassedItems) {

        // Both lists are shared caches, so a step already decided for another rule is not
        // evaluated again. An empty condition list passes with no report.
        boolean result = true;

        if (conditions == null || conditions.isEmpty()) {
            return result;
        }

        for (final RuleStep.ConditionStep s : conditions) {

            boolean found = false;

            // Both lists must be non-null whenever a step is found in neither, because the step is
            // then added to one of them.
            if (passedItems != null) {
                for (final RuleStep.ConditionStep localItem : passedItems) {
                    // if step is the same as a passed one, ok
                    if (localItem.matchesStep(s)) {
                        found = true;
                        break;
                    }
                }
            }

            if (found) {
                result = result & true;
            } else {

                if (nonPassedItems != null) {
                    for (final RuleStep.ConditionStep localItem : nonPassedItems) {
                        // if step is the same as a failed one, it fails
                        if (localItem.matchesStep(s)) {
                            found = true;
                            break;
                        }
                    }
                }

                if (found) {
                    result = result & false;
                } else {

                    // result is always true on entry, because the loop returns at the first
                    // failure.
                    result = result & s.evaluate(null);

                    if (result) {
                        passedItems.add(s);
                    } else {
                        nonPassedItems.add(s);
                    }
                }
            }

            if (NormeZoLogger.enabled()) {
                if (result) {
                    NormeZoLogger.d(type + " [r] " + id +
                            " [s] " + s.getStepId() + " [t] " + s.getStepType() + " [PASS]");
                } else {
                    NormeZoLogger.d(type + " [r] " + id +
                            " [s] " + s.getStepId() + " [t] " + s.getStepType() + " [NOT PASS]");
                }
            }

            // the first failed condition is reported
            if (result != true) {

                // Only the first failing step is reported, and the steps after it are not
                // evaluated.
                new PendingReport(SdkContextHolder.getInstance().getSessionId(), id,
                        (byte) 3, s.getStepId()).save();

                return result;
            }
        }

        return result;
    }


    /**
     * Validates that the rule matches the screen criteria.
     *
     * @param activity Candidate first object meta info.
     * @param fragment Candidate second object meta info.
     * @return True if the activity matches and the fragment is absent or matches.
     */
    boolean matchesScreen(final WeakTargetHolder<Activity> activity,
                          final WeakTargetHolder<NormeZoFragment> fragment) {

        // Requires a non-null activity with events enabled that matches; a missing fragment
        // counts as a match.
        boolean result = false;

        boolean activityMatches = false;

        boolean fragmentMatches = false;


        try {

            if (activity != null && activity.isEventsEnabled()) {

                activityMatches = matchesContext(activity.getInfo());
            }

            if (fragment != null) {

                fragmentMatches = matchesContext(fragment.getInfo());

            } else {

                fragmentMatches = true;

            }

            result = activityMatches && fragmentMatches;

        } catch (Throwable error) {
            NormeZoLogger.innerErrorLog(error);
        }

        return result;
    }


    /**
     * Creates rule object.
     */
    static class RuleFactory {

        static Rule create(final JSONObject ruleJSON) {

            Rule rule = null;

            try {

                // get reference to action type
                final int ruleActionCode = ruleJSON.optInt("ruleActionType");

                // Unknown action codes, and valid types without a case below, both produce null.
                if (!NormeZoAdvancedListener.NormeZoEventTypes.isValidType(ruleActionCode)) {
                    return rule;
                }

                final NormeZoAdvancedListener.NormeZoEventTypes type =
                        NormeZoAdvancedListener.NormeZoEventTypes.getById(ruleActionCode);

                switch (type) {

                    case APP_RATE_CHANNEL:
                        rule = new AppRateRule();
                        break;

                    case FACEBOOK_CHANNEL:
                    case TWITTER_CHANNEL:
                    case WHATSAPP_CHANNEL:
                    case KAKAO_CHANNEL:
                    case VK_CHANNEL:
                    case WECHAT_CHANNEL:
                    case KIK_CHANNEL:
                    case LINE_CHANNEL:
                    case VIBER_CHANNEL:
                    case SMS_CHANNEL:
                    case GOOGLE_HANGOUTS_CHANNEL:
                    case SKYPE_CHANNEL:
                    case SLACK_CHANNEL:
                    case ODNOKLASSNIKI_CHANNEL:
                    case SNAPCHAT_CHANNEL:
                    case INSTAGRAM_CHANNEL:
                    case PINTEREST_CHANNEL:
                    case LINKEDIN_CHANNEL:
                    case TANGO_CHANNEL:
                    case TUMBLER_CHANNEL:
                    case GROUPME_CHANNEL:
                    case IMO_CHANNEL:
                    case TELEGRAM_CHANNEL:
                    case GOOGLE_MESSENGER_CHANNEL:
                        rule = new ShareRule();
                        break;

                    case FEEDBACK_CHANNEL:
                        rule = new FeedbackRule();
                        break;

                    case CUSTOM_CHANNEL:
                        rule = new CustomRule();
                        break;
                }

                // enable rule
                if (rule != null) {
                    // Activated before loading so that a subclass's loadFromJson() can turn the
                    // rule off again.
                    rule.setActive(true);
                    rule.loadFromJson(type, ruleJSON);
                }

            } catch (final Throwable t) {
                NormeZoLogger.innerErrorLog(ruleJSON.toString(), t);
                rule = null;
            }

            return rule;
        }
    }
}
