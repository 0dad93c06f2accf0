package com.normezo.view.pages;

import android.os.Bundle;

import com.normezo.R;
import com.normezo.sdk.NormeZoAdvancedListener;
import com.normezo.sdk.NormeZoConfiguration;
import com.normezo.view.base.NormeZoActivity;

/**
 * Page whose options the app's result listener acts on: options 1 to 3 report POSITIVE, FEEDBACK
 * and POSTPONED. The SDK has no action of its own for them, so a result whose action the listener
 * does not override carries CUSTOM_ACTION_OVERRIDE_NOT_IMPLEMENTED.
 */
final class NormeZoCustomPage extends NormeZoRulePageBase {

    private static final NormeZoAdvancedListener.NormeZoEventResult[] OPTION_RESULTS = {
            NormeZoAdvancedListener.NormeZoEventResult.POSITIVE,
            NormeZoAdvancedListener.NormeZoEventResult.FEEDBACK,
            NormeZoAdvancedListener.NormeZoEventResult.POSTPONED};

    public NormeZoCustomPage(Bundle params, NormeZoAdvancedListener.NormeZoEventTypes eventType) {
        super(params, eventType, NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1);
    }

    @Override
    protected void configurePage(NormeZoActivity activity) {
        configurePage(activity, R.drawable.tap_reason_9, 0,
                R.string.tap_reason_custom_dialog_main_title_text, R.string.tap_reason_custom_dialog_secondary_title_text,
                R.string.tap_reason_custom_dialog_option_1_btn, R.string.tap_reason_custom_dialog_option_2_btn,
                R.string.tap_reason_custom_dialog_option_3_btn);
    }

    @Override
    protected void onOptionClick(NormeZoActivity activity, int option) {
        NormeZoAdvancedListener.NormeZoEventResult result = OPTION_RESULTS[option - 1];
        onOptionResult(result, isActionOverridden(result) ? NormeZoAdvancedListener.NormeZoEventSubResult.NONE
                : NormeZoAdvancedListener.NormeZoEventSubResult.CUSTOM_ACTION_OVERRIDE_NOT_IMPLEMENTED);
    }
}
