package com.normezo.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the page of a matched rule once its delay has passed. The session and the screen are
 * checked again first; when either no longer fits, the rule is dropped and the rule engine is
 * freed for the next one.
 */
final class EventDispatchRunnable implements Runnable {

    private final Rule rule;

    EventDispatchRunnable(Rule rule) {
        this.rule = rule;
    }

    @Override
    public void run() {
        try {
            SdkContextHolder holder = SdkContextHolder.getInstance();
            WeakTargetHolder<Activity> page = holder.getActiveActivity();
            final Activity activity = (page == null) ? null : page.get();
            if (!holder.isSessionActive() || (activity == null) || !rule.matchesScreen(page, holder.getActiveFragment())) {
                if (NormeZoLogger.enabled()) {
                    NormeZoLogger.d("[RM DISPATCH CANCELED] " + rule.getId());
                }
                RuleManager.getInstance().releaseBusy();
                return;
            }

            // The rule id is the event id, so the result reported from the page updates this row.
            EventRecord.saveEvent(rule.getType(), holder.getSessionState(), rule.getId(), page.getInfo(),
                    0L, false, null, 0L, null, null);

            final Bundle bundle = new Bundle();
            if (rule instanceof ShareRule) {
                NormeZoGeneralCons.NormeZoAppType appType = ((ShareRule) rule).getAppType();
                bundle.putString("TR_INTENT_APP_PACKAGE_NAME_PARAM", appType.getDefaultPackage());
                bundle.putInt("TR_INTENT_APP_TYPE_PARAM", appType.getId());
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (activity instanceof NormeZoAdvancedListener) {
                            ((NormeZoAdvancedListener) activity).onNormeZoEvent(rule.getType(), bundle);
                        } else {
                            activity.startActivity(SdkContextHolder.getInstance().createEventIntent(rule.getType(), bundle));
                        }
                    } catch (Throwable t) {
                        NormeZoLogger.innerErrorLog(t);
                    }
                }
            });
        } catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
            RuleManager.getInstance().releaseBusy();
        }
    }
}
