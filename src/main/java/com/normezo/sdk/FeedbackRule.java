package com.normezo.sdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rule created for the feedback channel.
 * <p/>
 * It is deactivated when the event type has no app type.
 */
final class FeedbackRule extends Rule {

    private NormeZoGeneralCons.NormeZoAppType appType;

    // values of the "B" array
    private List<String> keywords;

    @Override
    protected void loadFromJson(final NormeZoAdvancedListener.NormeZoEventTypes eventType, final JSONObject ruleJson) {

        super.loadFromJson(eventType, ruleJson);

        // Base fields are loaded even when the rule is deactivated below.
        appType = eventType.getAppType();

        if (appType == null) {

            // Deactivates the rule after the factory set it active; no keywords are read in this
            // case.
            setActive(false);
            return;
        }

        //now keywords
        if (!ruleJson.isNull("B")) {

            final JSONArray B = ruleJson.optJSONArray("B");

            if (B != null && B.length() > 0) {
                keywords = new ArrayList<String>(B.length());
                for (int i = 0; i < B.length(); i++) {
                    // Unlike the include and exclude tokens, empty entries are kept here.
                    keywords.add(i, B.optString(i));
                }
            }
        }
    }


    NormeZoGeneralCons.NormeZoAppType getAppType() {
        return appType;
    }

    List<String> getKeywords() {
        return keywords;
    }


    boolean hasKeywords() {
        return keywords == null || keywords.isEmpty() ? false : true;
    }
}
