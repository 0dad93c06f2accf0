package com.normezo.sdk;

import org.json.JSONObject;

/**
 * Rule created for a share channel: its page shares through the app of the event type.
 * <p/>
 * It is deactivated when the event type has no app type.
 */
final class ShareRule extends Rule {

    private NormeZoGeneralCons.NormeZoAppType appType;

    @Override
    protected void loadFromJson(final NormeZoAdvancedListener.NormeZoEventTypes eventType, final JSONObject ruleJson) {

        super.loadFromJson(eventType, ruleJson);

        appType = eventType.getAppType();

        if (appType == null) {
            setActive(false);
        }
    }

    NormeZoGeneralCons.NormeZoAppType getAppType() {
        return appType;
    }
}
