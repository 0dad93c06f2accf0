/*
 * Shows a prompt asking the user to share through one chosen messaging or social app, and launches
 * that app when the user accepts. parseBundle reads the target package, an app type id, and
 * optional text and image path from the params Bundle, and reports whether the required parts are
 * present. configurePage then builds a NormeZoStyledPageConfiguration in two layers: colors and
 * icons picked by app type, then layout overrides picked by style template. onClick routes taps by
 * style to share, feedback or remind-later handlers, and onActivityResult reports the share
 * outcome. The colour and icon helpers switch on appType, so parseBundle must have set it first;
 * switching on a null enum throws NullPointerException.
 */
package com.normezo.view.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.normezo.R;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoAdvancedListener;
import com.normezo.sdk.NormeZoConfiguration;
import com.normezo.sdk.NormeZoGeneralCons;
import com.normezo.sdk.NormeZoLogger;
import com.normezo.view.base.NormeZoActivity;
import com.normezo.view.util.NormeZoUtils;

/**
 * Page for the share-app event type; it extends NormeZoRulePageBase and implements its parse,
 * configure, click and result hooks.
 */
final class NormeZoShareAppPage extends NormeZoRulePageBase {

    /**
     * Passed to startActivityForResult when the share app is launched; onActivityResult acts only
     * on this code.
     */
    private static final int SHARE_APP_REQUEST_CODE = 1;

    /**
     * Set only in parseBundle from an integer id; it drives every colour and icon lookup below,
     * and stays null if the id is missing or unknown.
     */
    private NormeZoGeneralCons.NormeZoAppType appType;
    /**
     * Required package name of the app to share through; onShareAppClick resolves it to a launch
     * Intent.
     */
    private String appPackageToUse;

    /**
     * Optional; left null when the key is absent and then put into EXTRA_TEXT as null.
     */
    private String textToShare;
    /**
     * Optional image path, handed unchanged to NormeZoUtils.addShareImageIntentParams.
     */
    private String imgPath;

    /**
     * Passes UI_TEMPLATE_TWO_BUTTONS_STYLE_1 to the base constructor together with the params and
     * event type.
     */
    public NormeZoShareAppPage(Bundle params, NormeZoAdvancedListener.NormeZoEventTypes eventType) {
        super(params, eventType, NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_1);
    }

    @Override
    public boolean parseBundle() {

        boolean validData = true;
        Bundle params = getParams();
        // A null or empty bundle fails at once with a single log line, and all fields keep their
        // prior values.
        if (params != null && !params.isEmpty()) {
            if (params.containsKey("TR_INTENT_APP_PACKAGE_NAME_PARAM")) {

                appPackageToUse = params.getString("TR_INTENT_APP_PACKAGE_NAME_PARAM");
            }

            // Catches both an absent key and an empty string, since TextUtils.isEmpty treats null
            // and "" alike.
            if (TextUtils.isEmpty(appPackageToUse)) {
                validData = false;
                Log.e("NormeZo", "ShareAppEvent - no app package was provided");
            }

            if (params.containsKey("TR_INTENT_APP_TYPE_PARAM")) {
                // Bundle.getInt yields 0 when the stored value is not an int, so such a value goes
                // through getById like any other id.
                int appTypeId = params.getInt("TR_INTENT_APP_TYPE_PARAM");
                appType = NormeZoGeneralCons.NormeZoAppType.getById(appTypeId);

                // getById returns null for an id with no matching app type; the page is then
                // invalid and the lookups below cannot run.
                if (appType == null) {
                    Log.e("NormeZo",
                            "ShareAppEvent - Unknown app type with id - " + appTypeId);
                    validData = false;
                }
            } else {
                // A missing app type key marks the data invalid without writing a log entry.
                validData = false;
            }

            // Text and image are read only when their keys exist, otherwise they stay null.
            if (params.containsKey("TR_INTENT_TEXT_TO_SHARE_PARAM")) {
                textToShare = params.getString("TR_INTENT_TEXT_TO_SHARE_PARAM");
            }

            if (params.containsKey("TR_INTENT_IMG_TO_SHARE_PARAM")) {
                imgPath = params.getString("TR_INTENT_IMG_TO_SHARE_PARAM");
            }
        } else {
            validData = false;
            Log.e("NormeZo",
                    "ShareAppEvent - Please make sure that params bundle exists in the intent");
        }

        return validData;
    }

    @SuppressLint({"ResourceAsColor", "CutPasteId"})
    @Override
    protected void configurePage(NormeZoActivity activity) {

        NormeZoConfiguration.NormeZoPageConf pageConf = NormeZo.getConf().getUiConfByEventType(getEventType());
        NormeZoStyledPageConfiguration conf = new NormeZoStyledPageConfiguration();

        // Icon depends on appType; for example TELEGRAM gives tap_reason_telegram_6, and any type
        // not listed in getDefaultTopIconByAppType gives tap_reason_10.
        conf.setTopIconDrawable(pageConf, getDefaultTopIconByAppType(), activity);
        conf.setSelectionBGColor(pageConf, R.color.tap_reason_default_selected_color, activity);

        // Called with true here; the three-button style 1 and two-button style 2 branches call it
        // again with false.
        conf.setMainTitle(pageConf, getDefaultMainTitle(), activity, true);
        conf.setSecondaryTitle(pageConf, activity, getDefaultSecondaryTitle());

        // First option is always share btn.
        conf.setOption1BtnText(pageConf, activity, R.string.tap_reason_share_app_option_btn);
        conf.setOption1BtnTextIsBold(pageConf.isOption1BtnTextIsBold());
        // Option 1 shows the same app icon as the top icon, unless a style branch replaces it.
        conf.setOption1BtnDrawable(pageConf, getDefaultTopIconByAppType(), activity);
        conf.setOption1BtnTextShowIcon(pageConf.isOption1BtnTextShowIcon());

        // Setting defaults for colors
        conf.setHeaderBGColor(pageConf, getDefaultHeaderColor(), activity);
        conf.setBodyBGColor(pageConf, getDefaultBackgroundColor(), activity);

        // The style id picks which overrides apply; an unknown id keeps only the shared defaults
        // set above.
        switch (getStyleTypeId()) {
            // White buttons with black text, white title text, option 2 as leave-feedback and
            // option 3 as remind-later, with visibility taken from pageConf.
            case NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1:
                conf.setMainTitle(pageConf, getDefaultMainTitle(), activity, false);
                conf.setShowTopIcon(pageConf.isShowTopIcon());

                conf.setMainTitleTextColor(pageConf, R.color.tap_reason_white, activity);
                conf.setSecondaryTitleTextColor(pageConf, R.color.tap_reason_white, activity);

                // Setting conf 1
                conf.setOption1BtnBGColor(pageConf, R.color.tap_reason_white, activity);
                conf.setOption1BtnTextColor(pageConf, R.color.tap_reason_black, activity);

                // Setting conf 2
                conf.setOption2BtnBGColor(pageConf, R.color.tap_reason_white, activity);
                conf.setOption2BtnTextColor(pageConf, R.color.tap_reason_black, activity);
                conf.setOption2BtnText(pageConf, activity, R.string.tap_reason_share_app_leave_feedback);
                conf.setOption2BtnTextIsBold(pageConf.isOption2BtnTextIsBold());
                conf.setShowOption2Btn(pageConf.isShowOption2Btn());

                // Setting conf 3
                conf.setOption3BtnBGColor(pageConf, R.color.tap_reason_white, activity);
                conf.setOption3BtnTextColor(pageConf, R.color.tap_reason_black, activity);
                conf.setOption3BtnText(pageConf, activity, R.string.tap_reason_share_app_remind_later_option_btn);
                conf.setOption3BtnTextIsBold(pageConf.isOption3BtnTextIsBold());
                conf.setShowOption3Btn(pageConf.isShowOption3Btn());
                break;
            // Option 1 takes the app's header colour as its background with white text. Option 2
            // is a transparent remind-later button, and a separator text goes between the two
            // options.
            case NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_1:
                conf.setShowTopIcon(pageConf.isShowTopIcon());

                // Setting conf 1
                conf.setMainTitleTextColor(pageConf, R.color.tap_reason_white, activity);
                conf.setSecondaryTitleTextColor(pageConf, R.color.tap_reason_black, activity);

                conf.setOption1BtnBGColor(pageConf, getDefaultHeaderColor(), activity);
                // Re-sets the option 1 text to the same resource used in the shared block, and
                // replaces the app icon with tap_reason_23.
                conf.setOption1BtnTextColor(pageConf, R.color.tap_reason_white, activity);
                conf.setOption1BtnText(pageConf, activity, getDefaultOption1Text());
                conf.setOption1BtnDrawable(pageConf, R.drawable.tap_reason_23, activity);

                // Setting conf 2
                conf.setOption2BtnBGColor(pageConf, android.R.color.transparent, activity);
                conf.setOption2BtnTextColor(pageConf, R.color.tap_reason_black, activity);
                conf.setOption2BtnText(pageConf, activity, getDefaultOption2Text());
                conf.setOption2BtnTextIsBold(pageConf.isOption2BtnTextIsBold());
                conf.setOption2BtnDrawable(pageConf, R.drawable.tap_reason_29, activity);
                conf.setOptionsSeparatorText(pageConf, activity, R.string.tap_reason_options_separator_text);
                break;
            // Header becomes transparent and the top icon is forced visible, ignoring the pageConf
            // flag used by the other branches.
            case NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_2:

                conf.setHeaderBGColor(pageConf, android.R.color.transparent, activity);

                conf.setShowTopIcon(true);
                conf.setMainTitleTextColor(pageConf, R.color.tap_reason_pomegranate_red, activity);
                conf.setSecondaryTitleTextColor(pageConf, R.color.tap_reason_concrete_grey, activity);

                // Setting conf 1
                conf.setOption1BtnBGColor(pageConf, R.color.tap_reason_nephritis_green, activity);
                conf.setOption1BtnTextColor(pageConf, R.color.tap_reason_3_btn_style2_btn_text_color, activity);

                // Setting conf 2
                conf.setOption2BtnBGColor(pageConf, R.color.tap_reason_orange_orange, activity);
                conf.setOption2BtnTextColor(pageConf, R.color.tap_reason_3_btn_style2_btn_text_color, activity);
                conf.setOption2BtnText(pageConf, activity, R.string.tap_reason_share_app_leave_feedback);
                conf.setOption2BtnTextIsBold(pageConf.isOption2BtnTextIsBold());
                conf.setShowOption2Btn(pageConf.isShowOption2Btn());

                // Setting conf 3
                conf.setOption3BtnTextIsBold(pageConf.isOption3BtnTextIsBold());
                conf.setOption3BtnTextColor(pageConf, R.color.tap_reason_3_btn_style2_btn_text_color, activity);
                conf.setOption3BtnText(pageConf, activity, R.string.tap_reason_share_app_remind_later_option_btn);
                conf.setOption3BtnBGColor(pageConf, R.color.tap_reason_midnight_blue_grey, activity);
                conf.setShowOption3Btn(pageConf.isShowOption3Btn());
                break;
            // Replaces the app-specific look: pink heart icon, transparent header and white body
            // override the app type colours set above. This branch never calls setShowTopIcon.
            case NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_2:

                conf.setTopIconDrawable(pageConf, R.drawable.tap_reason_pink_heart, activity);
                conf.setMainTitle(pageConf, getDefaultMainTitle(), activity, false);

                conf.setMainTitleTextColor(pageConf, R.color.tap_reason_black, activity);
                conf.setSecondaryTitleTextColor(pageConf, R.color.tap_reason_black, activity);

                conf.setHeaderBGColor(pageConf, android.R.color.transparent, activity);
                conf.setBodyBGColor(pageConf, R.color.tap_reason_white, activity);

                // Setting conf 1
                conf.setOption1BtnTextColor(pageConf, R.color.tap_reason_midnight_blue_grey, activity);

                // Setting conf 2
                conf.setOption2BtnTextColor(pageConf, R.color.tap_reason_midnight_blue_grey, activity);
                conf.setOption2BtnDrawable(pageConf, R.drawable.tap_reason_29, activity);
                // Uses the rate dialog's remind-later string, not the share page's remind-later
                // string used by the other styles.
                conf.setOption2BtnText(pageConf, activity, R.string.tap_reason_rate_dialog_remind_later_option);
                break;
            default:
                break;
        }

        // Hands the finished configuration to the base-class overload, which applies it to the
        // activity.
        configurePage(activity, conf);
    }

    /**
     * Maps appType to its background colour resource, falling back to white for types with no
     * case. Requires a non-null appType.
     */
    private int getDefaultBackgroundColor() {
        int color = R.color.tap_reason_white;

        // Setting defaults for colors
        switch (appType) {
            case TWITTER:
                color = R.color.tap_reason_twitter_bg;
                break;
            case FACEBOOK:
                color = R.color.tap_reason_facebook_bg;
                break;
            case WHATSAPP:
                color = R.color.tap_reason_whatsapp_bg;
                break;
            case WECHAT:
                color = R.color.tap_reason_wechat_bg;
                break;
            case KAKAO:
                color = R.color.tap_reason_kakao_bg;
                break;
            case VK:
                color = R.color.tap_reason_vk_bg;
                break;
            case KIK:
                color = R.color.tap_reason_kik_bg;
                break;
            case LINE:
                color = R.color.tap_reason_line_bg;
                break;
            case VIBER:
                color = R.color.tap_reason_viber_bg;
                break;
            case SMS:
                color = R.color.tap_reason_sms_bg;
                break;
            case HANGOUTS:
                color = R.color.tap_reason_google_hangouts_bg;
                break;
            case SKYPE:
                color = R.color.tap_reason_skype_bg;
                break;
            case SLACK:
                color = R.color.tap_reason_slack_bg;
                break;
            case ODNOKLASSNIKI:
                color = R.color.tap_reason_odnoklassniki_bg;
                break;
            case SNAPCHAT:
                color = R.color.tap_reason_snapchat_bg;
                break;
            case INSTAGRAM:
                color = R.color.tap_reason_instagram_bg;
                break;
            case PINTEREST:
                color = R.color.tap_reason_pinterest_bg;
                break;
            case LINKEDIN:
                color = R.color.tap_reason_linkedin_bg;
                break;
            case TANGO:
                color = R.color.tap_reason_tango_bg;
                break;
            case TUMBLER:
                color = R.color.tap_reason_tumbler_bg;
                break;
            case GROUPME:
                color = R.color.tap_reason_groupme_bg;
                break;
            case IMO:
                color = R.color.tap_reason_imo_bg;
                break;
            case TELEGRAM:
                color = R.color.tap_reason_telegram_bg;
                break;
            case GOOGLE_MESSENGER:
                color = R.color.tap_reason_google_messenger_bg;
                break;
            default:
                break;
        }
        return color;
    }

    /**
     * Maps appType to its title colour resource, white by default. Used for the header, and also
     * as the option 1 background in two-button style 1.
     */
    private int getDefaultHeaderColor() {
        int color = R.color.tap_reason_white;

        // Setting defaults for colors
        switch (appType) {
            case TWITTER:
                color = R.color.tap_reason_twitter_title;
                break;
            case FACEBOOK:
                color = R.color.tap_reason_facebook_title;
                break;
            case WHATSAPP:
                color = R.color.tap_reason_whatsapp_title;
                break;
            case WECHAT:
                color = R.color.tap_reason_wechat_title;
                break;
            case KAKAO:
                color = R.color.tap_reason_kakao_title;
                break;
            case VK:
                color = R.color.tap_reason_vk_title;
                break;
            case KIK:
                color = R.color.tap_reason_kik_title;
                break;
            case LINE:
                color = R.color.tap_reason_line_title;
                break;
            case VIBER:
                color = R.color.tap_reason_viber_title;
                break;
            case SMS:
                color = R.color.tap_reason_sms_title;
                break;
            case HANGOUTS:
                color = R.color.tap_reason_google_hangouts_title;
                break;
            case SKYPE:
                color = R.color.tap_reason_skype_title;
                break;
            case SLACK:
                color = R.color.tap_reason_slack_title;
                break;
            case ODNOKLASSNIKI:
                color = R.color.tap_reason_odnoklassniki_title;
                break;
            case SNAPCHAT:
                color = R.color.tap_reason_snapchat_title;
                break;
            case INSTAGRAM:
                color = R.color.tap_reason_instagram_title;
                break;
            case PINTEREST:
                color = R.color.tap_reason_pinterest_title;
                break;
            case LINKEDIN:
                color = R.color.tap_reason_linkedin_title;
                break;
            case TANGO:
                color = R.color.tap_reason_tango_title;
                break;
            case TUMBLER:
                color = R.color.tap_reason_tumbler_title;
                break;
            case GROUPME:
                color = R.color.tap_reason_groupme_title;
                break;
            case IMO:
                color = R.color.tap_reason_imo_title;
                break;
            case TELEGRAM:
                color = R.color.tap_reason_telegram_title;
                break;
            case GOOGLE_MESSENGER:
                color = R.color.tap_reason_google_messenger_title;
                break;
            default:
                break;
        }
        return color;
    }

    /**
     * Fixed resource ids used as defaults in configurePage; they do not depend on appType.
     */
    private int getDefaultMainTitle() {
        return R.string.tap_reason_share_app_main_title_text;
    }

    private int getDefaultSecondaryTitle() {
        return R.string.tap_reason_share_app_secondary_title_text;
    }

    private int getDefaultOption1Text() {
        return R.string.tap_reason_share_app_option_btn;
    }

    /**
     * Returns the remind-later string, which two-button style 1 shows on option 2.
     */
    private int getDefaultOption2Text() {
        return R.string.tap_reason_share_app_remind_later_option_btn;
    }

    /**
     * Maps appType to a drawable for the top icon and option 1 button, with tap_reason_10 for
     * unlisted types.
     */
    private int getDefaultTopIconByAppType() {
        int defaultTopIconResourceId = R.drawable.tap_reason_10;
        switch (appType) {
            case TWITTER:
                defaultTopIconResourceId = R.drawable.tap_reason_19;
                break;
            case FACEBOOK:
                defaultTopIconResourceId = R.drawable.tap_reason_facebook_6;
                break;
            case WHATSAPP:
                defaultTopIconResourceId = R.drawable.tap_reason_whatsapp_3;
                break;
            case WECHAT:
                defaultTopIconResourceId = R.drawable.tap_reason_wechat_2;
                break;
            case KAKAO:
                defaultTopIconResourceId = R.drawable.tap_reason_kakao_2;
                break;
            case VK:
                defaultTopIconResourceId = R.drawable.tap_reason_vk_3;
                break;
            case KIK:
                defaultTopIconResourceId = R.drawable.tap_reason_kik_1;
                break;
            case LINE:
                defaultTopIconResourceId = R.drawable.tap_reason_line_2;
                break;
            case VIBER:
                defaultTopIconResourceId = R.drawable.tap_reason_viber_1;
                break;
            case SMS:
                defaultTopIconResourceId = R.drawable.tap_reason_sms_1;
                break;
            case HANGOUTS:
                defaultTopIconResourceId = R.drawable.tap_reason_google_hangouts_1;
                break;
            case SKYPE:
                defaultTopIconResourceId = R.drawable.tap_reason_skype_1;
                break;
            case SLACK:
                defaultTopIconResourceId = R.drawable.tap_reason_slack_3;
                break;
            case ODNOKLASSNIKI:
                defaultTopIconResourceId = R.drawable.tap_reason_ok_2;
                break;
            case SNAPCHAT:
                defaultTopIconResourceId = R.drawable.tap_reason_snapchat_1;
                break;
            case INSTAGRAM:
                defaultTopIconResourceId = R.drawable.tap_reason_instagram_6;
                break;
            case PINTEREST:
                defaultTopIconResourceId = R.drawable.tap_reason_pinterest_1;
                break;
            case LINKEDIN:
                defaultTopIconResourceId = R.drawable.tap_reason_linkedin_1;
                break;
            case TANGO:
                defaultTopIconResourceId = R.drawable.tap_reason_tango_1;
                break;
            case TUMBLER:
                defaultTopIconResourceId = R.drawable.tap_reason_tumbler_1;
                break;
            case GROUPME:
                defaultTopIconResourceId = R.drawable.tap_reason_group_me_1;
                break;
            case IMO:
                defaultTopIconResourceId = R.drawable.tap_reason_imo_1;
                break;
            case TELEGRAM:
                defaultTopIconResourceId = R.drawable.tap_reason_telegram_6;
                break;
            case GOOGLE_MESSENGER:
                defaultTopIconResourceId = R.drawable.tap_reason_google_messanger_1;
                break;
            default:
                break;
        }

        return defaultTopIconResourceId;
    }

    @Override
    public void onClick(final NormeZoActivity activity, View v) {
        try {
            int viewId = v.getId();
            switch (getStyleTypeId()) {
                case NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1:
                case NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_2:
                    // Option 1 is checked on its own and does not finish here; onShareAppClick
                    // decides whether the activity closes.
                    if (viewId == R.id.normeZoOption1Btn) {
                        onShareAppClick(activity);
                    }

                    // Feedback and remind-later both close the page right after their handler
                    // runs.
                    if (viewId == R.id.normeZoOption2Btn) {
                        onLeaveFeedbackClick(activity);
                        activity.finish();
                    } else if (viewId == R.id.normeZoOption3Btn) {
                        onRemindMeLaterClick(activity);
                        activity.finish();
                    }
                    break;
                default:
                    // Covers both two-button styles and any unknown style. Here option 2 means
                    // remind-later, matching the labels set in configurePage.
                    if (viewId == R.id.normeZoOption1BtnLayout) {
                        onShareAppClick(activity);
                    } else if (viewId == R.id.normeZoOption2BtnLayout) {
                        onRemindMeLaterClick(activity);
                        activity.finish();
                    }
                    break;
            }

        } catch (Throwable e) {
            NormeZoLogger.innerErrorLog(e);
        }
    }

    private void onShareAppClick(NormeZoActivity activity) {
        // The click is reported to analytics before the package lookup, so it is counted even when
        // the app turns out to be missing.
        reportToAnalytics(NormeZoGeneralCons.NORMEZO_INAPP_MESSAGE_CLICK_EVENT_NAME, null);

        Intent intent = NormeZoUtils.findIntentForPackage(
                activity.getPackageManager(), appPackageToUse);

        // No launchable Intent for the package: reports ERROR with ERROR_APP_PACKAGE_DOESNT_EXIST
        // and closes the page without opening anything.
        if (intent == null) {
            NormeZo.reportEventResult(getEventType(),
                    NormeZoAdvancedListener.NormeZoEventResult.ERROR,
                    NormeZoAdvancedListener.NormeZoEventSubResult.ERROR_APP_PACKAGE_DOESNT_EXIST);
            activity.finish();
        } else {
            // POSITIVE is reported and sent to the listener as soon as the target app is found,
            // before any sharing happens.
            final NormeZoAdvancedListener.NormeZoEventResult eventResult = NormeZoAdvancedListener.NormeZoEventResult.POSITIVE;

            NormeZo.reportEventResult(getEventType(), eventResult);
            notifyEventResult(getEventType(), eventResult);

            // Opening share app

            if (isActionOverridden(eventResult)) {
                // When the positive action is overridden, the page closes and the share app is not
                // launched.
                activity.finish();
            } else {
                // Adds the text and image to the launch Intent. The activity stays open so the
                // result comes back through onActivityResult with SHARE_APP_REQUEST_CODE.
                intent.putExtra(Intent.EXTRA_TEXT, textToShare);
                NormeZoUtils.addShareImageIntentParams(intent, imgPath, activity);
                activity.startActivityForResult(intent, SHARE_APP_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onActivityResult(final NormeZoActivity activity, final int requestCode, final int resultCode, Intent data) {
        switch (requestCode) {
            case SHARE_APP_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    NormeZo.reportEventResult(getEventType(),
                            NormeZoAdvancedListener.NormeZoEventResult.POSITIVE,
                            NormeZoAdvancedListener.NormeZoEventSubResult.TRIGGERED_ACTION_RESULT_OK);
                }
                break;
            default:
                break;
        }
    }

}
