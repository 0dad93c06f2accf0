/*
 * Feedback page built on the shared rule-page base, using the three-button style 1 layout unless
 * the page conf picks another template. configurePage passes the feedback icon, no option-1 icon
 * and the feedback strings to the base's resource-based configurePage. onOptionClick maps the
 * clicked option number to a positive-feedback e-mail, a negative-feedback e-mail, or postponing.
 */
package com.normezo.view.pages;

import android.os.Bundle;

import com.normezo.R;
import com.normezo.sdk.NormeZoAdvancedListener;
import com.normezo.sdk.NormeZoConfiguration;
import com.normezo.view.base.NormeZoActivity;

/**
 * Page that asks the user for feedback. Its options are positive feedback, negative feedback and
 * remind later; each feedback option opens the feedback e-mail with its own subject.
 */
final class NormeZoFeedbackPage extends NormeZoRulePageBase {

    public NormeZoFeedbackPage(Bundle params, NormeZoAdvancedListener.NormeZoEventTypes eventType) {
        super(params, eventType, NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1);
    }

    @Override
    protected void configurePage(NormeZoActivity activity) {
        // The option-1 icon is 0, so the base never shows an option-1 icon here, because showing
        // it needs a non-zero resource.
        configurePage(activity, R.drawable.tap_reason_feedback_4, 0,
                R.string.tap_reason_feedback_dialog_main_title_text, R.string.tap_reason_feedback_dialog_secondary_title_text,
                R.string.tap_reason_feedback_dialog_leave_feedback, R.string.tap_reason_feedback_dialog_leave_negative_feedback,
                R.string.tap_reason_feedback_dialog_remind_later_option);
    }

    @Override
    protected void onOptionClick(NormeZoActivity activity, int option) {
        // Option 3 and any other number fall through to remind later; in the two-button styles the
        // second button reports 3, so it lands here too.
        if (option == 1) {
            onLeaveFeedbackClick(activity, NormeZoAdvancedListener.NormeZoEventSubResult.POSITIVE,
                    R.string.tap_reason_feedback_send_email_positive_feedback);
        } else if (option == 2) {
            onLeaveFeedbackClick(activity, NormeZoAdvancedListener.NormeZoEventSubResult.NEGATIVE,
                    R.string.tap_reason_feedback_send_email_negative_feedback);
        } else {
            onRemindMeLaterClick(activity);
        }
    }
}
