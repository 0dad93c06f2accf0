/*
 * Store-rating page on the shared rule-page base, using the three-button style 1 layout unless the
 * page conf picks another template. configurePage feeds the stars icon, the store icon for option
 * 1 and the rate strings to the base's resource-based configurePage. onOptionClick sends option 1
 * to the store, option 2 to the general feedback e-mail and anything else to remind later.
 */
package com.normezo.view.pages;

import android.content.Intent;
import android.os.Bundle;

import com.normezo.R;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoAdvancedListener;
import com.normezo.sdk.NormeZoConfiguration;
import com.normezo.view.base.NormeZoActivity;

/**
 * Page that asks the user to rate the app in the store. Its options are rate, needs improvement
 * (the leave-feedback action) and remind later.
 */
final class NormeZoRatePage extends NormeZoRulePageBase {

    public NormeZoRatePage(Bundle params, NormeZoAdvancedListener.NormeZoEventTypes eventType) {
        super(params, eventType, NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1);
    }

    @Override
    protected void configurePage(NormeZoActivity activity) {
        configurePage(activity, R.drawable.tap_reason_rate_stars, R.drawable.tap_reason_google_play,
                R.string.tap_reason_rate_dialog_main_title_text, R.string.tap_reason_rate_dialog_secondary_title_text,
                R.string.tap_reason_rate_dialog_rate_app, R.string.tap_reason_rate_dialog_needs_improvement,
                R.string.tap_reason_rate_dialog_remind_later_option);
    }

    @Override
    protected void onOptionClick(NormeZoActivity activity, int option) {
        if (option == 1) {
            onRateClick(activity);
        } else if (option == 2) {
            onLeaveFeedbackClick(activity);
        } else {
            onRemindMeLaterClick(activity);
        }
    }

    /**
     * Opens the app's page in the store, or reports the error when nothing can open it.
     */
    private void onRateClick(NormeZoActivity activity) {
        Intent market = NormeZo.generateGooglePlayIntent();
        // A null intent means nothing can open the store, so the result becomes ERROR with
        // ERROR_OPENING_APPSTORE and no activity is started.
        if (market == null) {
            onOptionResult(NormeZoAdvancedListener.NormeZoEventResult.ERROR,
                    NormeZoAdvancedListener.NormeZoEventSubResult.ERROR_OPENING_APPSTORE);
        } else {
            // POSITIVE is reported before the override check, so NormeZo, the listener and the
            // analytics hear of it even when the listener takes over the store launch.
            onOptionResult(NormeZoAdvancedListener.NormeZoEventResult.POSITIVE, NormeZoAdvancedListener.NormeZoEventSubResult.NONE);
            if (!isActionOverridden(NormeZoAdvancedListener.NormeZoEventResult.POSITIVE)) {
                activity.startActivity(market);
            }
        }
    }
}
