/*
 * Base of the in-app rule pages hosted by NormeZoActivity. createPageByEventType picks the
 * subclass for an event type. onCreate inflates the layout chosen by the style id, lets the
 * subclass fill it through configurePage, wires the option views to the activity's click listener
 * and reports the impression. A click goes through onClick and getClickedOption to the subclass's
 * onOptionClick, whose actions call onOptionResult to report to NormeZo, the result listener and
 * the third-party analytics; the activity then finishes. Visual values are resolved into a
 * NormeZoStyledPageConfiguration, and the private helpers apply them only to the views the current
 * layout has.
 */
package com.normezo.view.pages;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.normezo.R;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoAdvancedListener;
import com.normezo.sdk.NormeZoConfiguration;
import com.normezo.sdk.NormeZoGeneralCons;
import com.normezo.sdk.NormeZoLogger;
import com.normezo.sdk.NormeZoNetworkImageView;
import com.normezo.sdk.NormeZoOnEventResultListener;
import com.normezo.view.base.NormeZoActivity;
import com.normezo.view.util.NormeZoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A page shown by NormeZoActivity for one event type. The layout follows the style type id: 1 and
 * 3 are the three-button styles, 2 and 4 the two-button ones.
 */
public abstract class NormeZoRulePageBase {

    /**
     * Launch parameters, which may be null; for share channels createPageByEventType fills in the
     * app package and type before the page gets them.
     */
    private final Bundle params;
    private final NormeZoAdvancedListener.NormeZoEventTypes eventType;
    /**
     * Layout used when the page conf's UI template is UI_TEMPLATE_NOT_SPECIFIED; see
     * getStyleTypeId.
     */
    private final byte defaultStyleTypeId;

    /**
     * The colours of the rate, feedback and custom pages in styles 1 to 4: the main and secondary
     * title texts, then the background and text of options 1, 2 and 3.
     */
    private static final int[][] STYLE_COLORS = {
            {R.color.tap_reason_white, R.color.tap_reason_white, R.color.tap_reason_white, R.color.tap_reason_black,
                    R.color.tap_reason_white, R.color.tap_reason_black, R.color.tap_reason_white, R.color.tap_reason_black},
            {R.color.tap_reason_white, R.color.tap_reason_black, R.color.tap_reason_belize_hole_blue, R.color.tap_reason_white,
                    android.R.color.transparent, R.color.tap_reason_black, android.R.color.transparent, R.color.tap_reason_black},
            {R.color.tap_reason_pomegranate_red, R.color.tap_reason_concrete_grey,
                    R.color.tap_reason_nephritis_green, R.color.tap_reason_3_btn_style2_btn_text_color,
                    R.color.tap_reason_orange_orange, R.color.tap_reason_3_btn_style2_btn_text_color,
                    R.color.tap_reason_midnight_blue_grey, R.color.tap_reason_3_btn_style2_btn_text_color},
            {R.color.tap_reason_black, R.color.tap_reason_black, R.color.tap_reason_cloud_grey, R.color.tap_reason_midnight_blue_grey,
                    R.color.tap_reason_cloud_grey, R.color.tap_reason_midnight_blue_grey, android.R.color.transparent,
                    R.color.tap_reason_midnight_blue_grey}};

    /**
     * Subclasses pass their own default style. All three fields are final, so a page's event type
     * and params never change after construction.
     */
    protected NormeZoRulePageBase(Bundle params, NormeZoAdvancedListener.NormeZoEventTypes eventType, byte defaultStyleTypeId) {
        this.params = params;
        this.eventType = eventType;
        this.defaultStyleTypeId = defaultStyleTypeId;
    }

    /**
     * The rate, feedback and custom types have their own pages; every other type is a share
     * channel.
     */
    public static NormeZoRulePageBase createPageByEventType(NormeZoAdvancedListener.NormeZoEventTypes eventType, Bundle params) {
        switch (eventType) {
            case APP_RATE_CHANNEL:
                return new NormeZoRatePage(params, eventType);
            case FEEDBACK_CHANNEL:
                return new NormeZoFeedbackPage(params, eventType);
            case CUSTOM_CHANNEL:
                return new NormeZoCustomPage(params, eventType);
            default:
                // generateIntentForPage(type) gives only the event type: the channel's own app is
                // the one shared to.
                if (params != null && !params.containsKey("TR_INTENT_APP_TYPE_PARAM")) {
                    // Package and id come from the event type's app type. A bundle that already
                    // holds an app type keeps its own package and type untouched, and a null
                    // bundle is passed on as is.
                    params.putString("TR_INTENT_APP_PACKAGE_NAME_PARAM", eventType.getAppType().getDefaultPackage());
                    params.putInt("TR_INTENT_APP_TYPE_PARAM", eventType.getAppType().getId());
                }
                return new NormeZoShareAppPage(params, eventType);
        }
    }

    /**
     * Checks the bundle; a page that needs nothing from it is always valid.
     */
    public boolean parseBundle() {
        return true;
    }

    /**
     * Hands a click on one of the options to onOptionClick, then closes the page.
     */
    public void onClick(NormeZoActivity activity, View v) {
        try {
            // 0 marks a view that getClickedOption does not map, such as the watermark image; that
            // click runs no action and leaves the page open.
            int option = getClickedOption(v);
            if (option != 0) {
                onOptionClick(activity, option);
                // Finishing only after the action means any activity the action starts is launched
                // from a still-running activity. If the action throws, finish is skipped and the
                // error is only logged.
                activity.finish();
            }
        } catch (Throwable e) {
            NormeZoLogger.innerErrorLog(e);
        }
    }

    /**
     * The action of option 1, 2 or 3 (see getClickedOption).
     */
    protected void onOptionClick(NormeZoActivity activity, int option) {
    }

    /**
     * Called by onCreate right after setContentView, so findViewById inside it sees the chosen
     * layout; subclasses usually forward to the resource-based overload.
     */
    protected abstract void configurePage(NormeZoActivity activity);

    public void onCreate(NormeZoActivity activity, View.OnClickListener clickListener) {
        // Any id not matched by the three cases below, two-button style 1 included, gets the
        // two-button style 1 layout.
        switch (getStyleTypeId()) {
            case NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1:
                activity.setContentView(R.layout.tap_reason_three_btn_style1_dialog);
                break;
            case NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_2:
                activity.setContentView(R.layout.tap_reason_three_btn_style2_dialog);
                break;
            case NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_2:
                activity.setContentView(R.layout.tap_reason_two_btn_style2_dialog);
                break;
            default:
                activity.setContentView(R.layout.tap_reason_two_btn_style1_dialog);
                break;
        }
        NormeZoUtils.applyLayoutDirection(activity);
        configurePage(activity);

        // Layouts differ in which of these five views they contain, so missing ones are skipped.
        // The activity itself is also set as each view's touch listener.
        for (int id : new int[]{R.id.normeZoOption1Btn, R.id.normeZoOption2Btn, R.id.normeZoOption3Btn,
                R.id.normeZoOption1BtnLayout, R.id.normeZoOption2BtnLayout}) {
            View v = activity.findViewById(id);
            if (v != null) {
                v.setOnClickListener(clickListener);
                v.setOnTouchListener(activity);
            }
        }
        // Unlike the option views, the watermark image is looked up without a null check, so every
        // layout must contain it.
        activity.findViewById(R.id.normeZoPoweredByWatermarkImg).setOnClickListener(clickListener);

        // The DISPLAYED result and the impression event are sent on each onCreate, after the views
        // are wired.
        NormeZo.reportEventResult(eventType, NormeZoAdvancedListener.NormeZoEventResult.DISPLAYED);
        reportToAnalytics(NormeZoGeneralCons.NORMEZO_INAPP_MESSAGE_IMPRESSION_EVENT_NAME, null);
    }

    public void onResume(NormeZoActivity activity) {
    }

    public boolean onKeyDown(NormeZoActivity activity, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back press goes to NormeZo and the result listener but not to the third-party
            // analytics, unlike option clicks.
            NormeZo.reportEventResult(eventType, NormeZoAdvancedListener.NormeZoEventResult.DISMISSED_BY_BACK_BUTTON);
            notifyEventResult(eventType, NormeZoAdvancedListener.NormeZoEventResult.DISMISSED_BY_BACK_BUTTON);
        }
        // Returns false for every key, back included, so the key is never reported as consumed
        // here.
        return false;
    }

    public void onActivityResult(NormeZoActivity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * The page conf's UI template, or the page's default when none is specified.
     */
    public byte getStyleTypeId() {
        // The global conf is read on every call. For example, a conf template of
        // UI_TEMPLATE_NOT_SPECIFIED on a feedback page yields UI_TEMPLATE_THREE_BUTTONS_STYLE_1.
        byte id = NormeZo.getConf().getUiConfByEventType(eventType).getUITemplateId();
        return id == NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_NOT_SPECIFIED ? defaultStyleTypeId : id;
    }

    protected Bundle getParams() {
        return params;
    }

    protected NormeZoAdvancedListener.NormeZoEventTypes getEventType() {
        return eventType;
    }

    /**
     * Applies the resolved look to the views the current layout has.
     */
    protected void configurePage(NormeZoActivity activity, NormeZoStyledPageConfiguration conf) {
        // A selection colour that was never resolved is passed on as 0 rather than null.
        activity.setSelectionColor(conf.selectionBGColor == null ? 0 : conf.selectionBGColor);

        // Visibility goes on the wrapper when the layout has one, otherwise on the image itself.
        setImage(activity.findViewById(R.id.normeZoTopImg), conf.topIconUrl, conf.topIconRes);
        View topIcon = activity.findViewById(R.id.normeZoTopImgWrapper);
        show(topIcon != null ? topIcon : activity.findViewById(R.id.normeZoTopImg), conf.showTopIcon);

        // Only the main title and the option texts can be bold; the secondary title and separator
        // are always normal. A null text leaves the view's text, typeface and colour untouched.
        setText(activity, R.id.normeZoMainHeaderTxt, conf.mainTitle, conf.mainTitleTextColor, conf.mainTitleIsBold);
        setText(activity, R.id.normeZoSecondaryHeaderTxt, conf.secondaryTitle, conf.secondaryTitleTextColor, false);
        setText(activity, R.id.normeZoOption1BtnTxt, conf.option1BtnText, conf.option1BtnTextColor, conf.option1BtnTextIsBold);
        setText(activity, R.id.normeZoOption2BtnTxt, conf.option2BtnText, conf.option2BtnTextColor, conf.option2BtnTextIsBold);
        setText(activity, R.id.normeZoOption3BtnTxt, conf.option3BtnText, conf.option3BtnTextColor, conf.option3BtnTextIsBold);
        // The separator text is only resolved in the two-button styles and always keeps the
        // layout's text colour.
        setText(activity, R.id.normeZoOptionsSeparatorTxt, conf.optionsSeparatorText, null, false);

        View header = activity.findViewById(R.id.normeZoMainHeaderLayout);
        // Layouts without a header layout get the header colour on the main message layout
        // instead.
        setBackground(header != null ? header : activity.findViewById(R.id.normeZoMainMsgLayout), conf.headerBGColor);
        setBackground(activity.findViewById(R.id.normeZoBodyLayout), conf.bodyBGColor);
        // Both the button and its layout variant get the option colour, because getClickedOption
        // treats either as the option; option 3 has no layout variant.
        setBackground(activity.findViewById(R.id.normeZoOption1Btn), conf.option1BtnBGColor);
        setBackground(activity.findViewById(R.id.normeZoOption1BtnLayout), conf.option1BtnBGColor);
        setBackground(activity.findViewById(R.id.normeZoOption2Btn), conf.option2BtnBGColor);
        setBackground(activity.findViewById(R.id.normeZoOption2BtnLayout), conf.option2BtnBGColor);
        setBackground(activity.findViewById(R.id.normeZoOption3Btn), conf.option3BtnBGColor);

        setImage(activity.findViewById(R.id.normeZoOption1BtnIcn), conf.option1BtnDrawableUrl, conf.option1BtnDrawableRes);
        // Option 1's icon visibility follows option1BtnTextShowIcon, which is false whenever no
        // icon resource was given; option 2's icon has no visibility switch here.
        show(activity.findViewById(R.id.normeZoOption1BtnIcn), conf.option1BtnTextShowIcon);
        setImage(activity.findViewById(R.id.normeZoOption2BtnIcn), conf.option2BtnDrawableUrl, conf.option2BtnDrawableRes);
        // In the two-button styles these flags are never set, so they keep their default true.
        show(activity.findViewById(R.id.normeZoOption2Btn), conf.showOption2Btn);
        show(activity.findViewById(R.id.normeZoOption3Btn), conf.showOption3Btn);

        // The powered-by row follows the global conf, not the page conf.
        show(activity.findViewById(R.id.tap_reason_powered_by_layout), NormeZo.getConf().isUseLogoWatermark());
    }

    private static void setText(NormeZoActivity activity, int id, String text, Integer color, boolean isBold) {
        TextView v = activity.findViewById(id);
        if (v != null && text != null) {
            v.setText(text);
            v.setTypeface(null, isBold ? Typeface.BOLD : Typeface.NORMAL);
            if (color != null) {
                v.setTextColor(color);
            }
        }
    }

    /**
     * A null colour keeps the layout's own background; any non-null value, even 0, replaces it.
     */
    private static void setBackground(View v, Integer color) {
        if (v != null && color != null) {
            v.setBackgroundColor(color);
        }
    }

    /**
     * The resource stays the default (and error) image while a URL loads.
     */
    private static void setImage(View v, String url, int drawableRes) {
        // Only network image views get an image, and only when a resource is given: with
        // drawableRes 0 the URL is ignored as well.
        if (v instanceof NormeZoNetworkImageView && drawableRes != 0) {
            NormeZoNetworkImageView img = (NormeZoNetworkImageView) v;
            img.setDefaultImageResId(drawableRes);
            img.setImageResource(drawableRes);
            if (!TextUtils.isEmpty(url)) {
                img.loadUrl(url, drawableRes);
            }
        }
    }

    private static void show(View v, boolean show) {
        if (v != null) {
            // GONE rather than INVISIBLE, so a hidden view takes no space in the layout.
            v.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Listener exceptions are logged and swallowed, so a failing listener cannot break the
     * back-press or option handling that calls this.
     */
    protected void notifyEventResult(NormeZoAdvancedListener.NormeZoEventTypes type, NormeZoAdvancedListener.NormeZoEventResult result) {
        try {
            NormeZoOnEventResultListener listener = NormeZo.getConf().getOnEventResultListener();
            if (listener != null) {
                listener.onNormeZoEventResult(type, result);
            }
        } catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
    }

    protected void onRemindMeLaterClick(NormeZoActivity activity) {
        // Only the POSTPONED result is reported; the page closes afterwards through onClick.
        onOptionResult(NormeZoAdvancedListener.NormeZoEventResult.POSTPONED, NormeZoAdvancedListener.NormeZoEventSubResult.NONE);
    }

    /**
     * Opens an e-mail to the support address unless the listener overrides the feedback action.
     */
    protected void onLeaveFeedbackClick(NormeZoActivity activity) {
        // Passing NONE means the analytics get the feedback type NONE on this path, since
        // onOptionResult forwards the sub-result for FEEDBACK.
        onLeaveFeedbackClick(activity, NormeZoAdvancedListener.NormeZoEventSubResult.NONE, R.string.tap_reason_feedback_send_email_general_feedback);
    }

    /**
     * Reports FEEDBACK with the sub-result, then opens an e-mail with the subject to the support
     * address unless the listener overrides the feedback action.
     */
    protected void onLeaveFeedbackClick(NormeZoActivity activity, NormeZoAdvancedListener.NormeZoEventSubResult subResult, int subjectRes) {
        final NormeZoAdvancedListener.NormeZoEventResult result = NormeZoAdvancedListener.NormeZoEventResult.FEEDBACK;
        // The result is reported before the override check, so it is recorded whether or not the
        // e-mail opens.
        onOptionResult(result, subResult);

        if (!isActionOverridden(result)) {
            try {
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + NormeZo.getConf().getSupportEmail()));
                // The subject resource is formatted with the configured app name as its argument,
                // so a subject string with one placeholder gets the app name filled in.
                mail.putExtra(Intent.EXTRA_SUBJECT, activity.getString(subjectRes, NormeZo.getConf().getAppName()));
                // Any failure to build or start the chooser is logged; the page still closes
                // through onClick.
                activity.startActivity(Intent.createChooser(mail, activity.getString(R.string.tap_reason_feedback_send_mail_using_app)));
            } catch (Throwable t) {
                NormeZoLogger.innerErrorLog(t);
            }
        }
    }

    /**
     * Reports the result of the user's choice, tells the listener, and hands the click to the
     * third-party analytics (a feedback choice with its sub-result as the feedback type).
     */
    protected void onOptionResult(NormeZoAdvancedListener.NormeZoEventResult result, NormeZoAdvancedListener.NormeZoEventSubResult subResult) {
        // NormeZo is told first, then the listener, then the analytics. The sub-result reaches the
        // analytics only for FEEDBACK: POSITIVE with NONE sends no feedback-type param, while
        // FEEDBACK with NEGATIVE sends NEGATIVE.
        NormeZo.reportEventResult(eventType, result, subResult);
        notifyEventResult(eventType, result);
        reportToAnalytics(NormeZoGeneralCons.NORMEZO_INAPP_MESSAGE_CLICK_EVENT_NAME,
                result == NormeZoAdvancedListener.NormeZoEventResult.FEEDBACK ? subResult : null);
    }

    /**
     * False when there is no listener. Otherwise the listener decides per event type and result;
     * when it returns true, the page still reports the result but does not start the store or the
     * e-mail.
     */
    protected boolean isActionOverridden(NormeZoAdvancedListener.NormeZoEventResult result) {
        NormeZoOnEventResultListener listener = NormeZo.getConf().getOnEventResultListener();
        return listener != null && listener.shouldOverrideEventResultAction(eventType, result);
    }

    /**
     * Hands the page's impression or a click to the third-party analytics libraries that are set,
     * with the page's channel type and, for a feedback option, its feedback type.
     */
    protected void reportToAnalytics(String eventName, NormeZoAdvancedListener.NormeZoEventSubResult feedbackType) {
        Map<String, String> params = new HashMap<String, String>();
        // The channel type is the enum constant's name, for example FEEDBACK_CHANNEL.
        params.put(NormeZoGeneralCons.NORMEZO_INAPP_MESSAGE_CHANNEL_TYPE_PARAM_NAME, eventType.name());
        if (feedbackType != null) {
            params.put(NormeZoGeneralCons.NORMEZO_INAPP_MESSAGE_FEEDBACK_TYPE_PARAM_NAME, feedbackType.name());
        }
        NormeZo.get3rdPartyAnalyticsReporter().reportEvent(eventName, params);
    }

    /**
     * The option a clicked view stands for: 1 to 3 in the three-button styles, while the second
     * button of the two-button styles is the remind-later option, 3. 0 for any other view.
     */
    protected static int getClickedOption(View v) {
        int id = v.getId();
        if (id == R.id.normeZoOption1Btn || id == R.id.normeZoOption1BtnLayout) {
            return 1;
        } else if (id == R.id.normeZoOption2Btn) {
            return 2;
        } else if (id == R.id.normeZoOption3Btn || id == R.id.normeZoOption2BtnLayout) {
            return 3;
        }
        return 0;
    }

    /**
     * The look of the rate, feedback and custom pages: the page's icons and texts on the colours
     * of its style. The two-button styles show options 1 and 3, the latter as their second button.
     */
    protected void configurePage(NormeZoActivity activity, int topIconRes, int option1IconRes, int mainTitleRes,
            int secondaryTitleRes, int option1TextRes, int option2TextRes, int option3TextRes) {
        // The page conf is read once. Each setter below prefers the conf value and falls back to
        // the resource or colour given here.
        NormeZoConfiguration.NormeZoPageConf pageConf = NormeZo.getConf().getUiConfByEventType(eventType);
        NormeZoStyledPageConfiguration conf = new NormeZoStyledPageConfiguration();
        byte style = getStyleTypeId();

        conf.setTopIconDrawable(pageConf, topIconRes, activity);
        conf.setShowTopIcon(pageConf.isShowTopIcon());
        conf.setSelectionBGColor(pageConf, R.color.tap_reason_default_selected_color, activity);
        conf.setMainTitle(pageConf, mainTitleRes, activity, true);
        conf.setSecondaryTitle(pageConf, activity, secondaryTitleRes);
        conf.setOption1BtnText(pageConf, activity, option1TextRes);
        conf.setOption1BtnTextIsBold(pageConf.isOption1BtnTextIsBold());
        conf.setOption1BtnDrawable(pageConf, option1IconRes, activity);
        // The icon shows only when the conf allows it and the page passes an icon. The feedback
        // page passes 0, so it never shows one.
        conf.setOption1BtnTextShowIcon(pageConf.isOption1BtnTextShowIcon() && option1IconRes != 0);
        conf.setOption2BtnTextIsBold(pageConf.isOption2BtnTextIsBold());
        // The header defaults to transparent in the two style 2 layouts and to blue elsewhere; a
        // non-zero conf header colour wins either way.
        conf.setHeaderBGColor(pageConf, style == NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_2 || style == NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_2 ? android.R.color.transparent : R.color.tap_reason_belize_hole_blue, activity);
        conf.setBodyBGColor(pageConf, R.color.tap_reason_white, activity);

        // The three-button styles take options 2 and 3 from their own texts and flags. The
        // two-button branch instead puts option 3's text and the tap_reason_29 drawable on the
        // second button and sets the separator, leaving the option-3 fields unset.
        if (style == NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1 || style == NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_2) {
            conf.setOption2BtnText(pageConf, activity, option2TextRes);
            conf.setShowOption2Btn(pageConf.isShowOption2Btn());
            conf.setOption3BtnText(pageConf, activity, option3TextRes);
            conf.setOption3BtnTextIsBold(pageConf.isOption3BtnTextIsBold());
            conf.setShowOption3Btn(pageConf.isShowOption3Btn());
        } else {
            conf.setOption2BtnText(pageConf, activity, option3TextRes);
            conf.setOption2BtnDrawable(pageConf, R.drawable.tap_reason_29, activity);
            conf.setOptionsSeparatorText(pageConf, activity, R.string.tap_reason_options_separator_text);
        }

        // Styles other than 1 to 4 take the colours of style 2, as their layout does.
        int[] colors = STYLE_COLORS[style >= 1 && style <= 4 ? style - 1 : 1];
        // For style 4, colors is row 3, so option 1's background resource is cloud grey and option
        // 3's is transparent; a non-zero conf colour replaces each of them, and text colours try
        // the conf's default text colour first.
        conf.setMainTitleTextColor(pageConf, colors[0], activity);
        conf.setSecondaryTitleTextColor(pageConf, colors[1], activity);
        conf.setOption1BtnBGColor(pageConf, colors[2], activity);
        conf.setOption1BtnTextColor(pageConf, colors[3], activity);
        conf.setOption2BtnBGColor(pageConf, colors[4], activity);
        conf.setOption2BtnTextColor(pageConf, colors[5], activity);
        conf.setOption3BtnBGColor(pageConf, colors[6], activity);
        conf.setOption3BtnTextColor(pageConf, colors[7], activity);
        // The look is applied only after every field is resolved, through the conf-based overload.
        configurePage(activity, conf);
    }
}
