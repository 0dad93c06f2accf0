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
import com.normezo.sdk.NormeZoLogger;
import com.normezo.sdk.NormeZoNetworkImageView;
import com.normezo.sdk.NormeZoOnEventResultListener;
import com.normezo.view.base.NormeZoActivity;

/**
 * A page shown by NormeZoActivity for one event type. The layout follows the style type id: 1 and
 * 3 are the three-button styles, 2 and 4 the two-button ones.
 */
public abstract class NormeZoRulePageBase {

    private final Bundle params;
    private final NormeZoAdvancedListener.NormeZoEventTypes eventType;
    private final byte defaultStyleTypeId;

    protected NormeZoRulePageBase(Bundle params, NormeZoAdvancedListener.NormeZoEventTypes eventType, byte defaultStyleTypeId) {
        this.params = params;
        this.eventType = eventType;
        this.defaultStyleTypeId = defaultStyleTypeId;
    }

    /**
     * Only the share channels have a page; other types give null.
     */
    public static NormeZoRulePageBase createPageByEventType(NormeZoAdvancedListener.NormeZoEventTypes eventType, Bundle params) {
        switch (eventType) {
            case APP_RATE_CHANNEL:
            case FEEDBACK_CHANNEL:
            case CUSTOM_CHANNEL:
                return null;
            default:
                // generateIntentForPage(type) gives only the event type: the channel's own app is
                // the one shared to.
                if (params != null && !params.containsKey("TR_INTENT_APP_TYPE_PARAM")) {
                    params.putString("TR_INTENT_APP_PACKAGE_NAME_PARAM", eventType.getAppType().getDefaultPackage());
                    params.putInt("TR_INTENT_APP_TYPE_PARAM", eventType.getAppType().getId());
                }
                return new NormeZoShareAppPage(params, eventType);
        }
    }

    public abstract boolean parseBundle();

    public abstract void onClick(NormeZoActivity activity, View v);

    protected abstract void configurePage(NormeZoActivity activity);

    public void onCreate(NormeZoActivity activity, View.OnClickListener clickListener) {
        switch (getStyleTypeId()) {
            case 1:
                activity.setContentView(R.layout.tap_reason_three_btn_style1_dialog);
                break;
            case 3:
                activity.setContentView(R.layout.tap_reason_three_btn_style2_dialog);
                break;
            case 4:
                activity.setContentView(R.layout.tap_reason_two_btn_style2_dialog);
                break;
            default:
                activity.setContentView(R.layout.tap_reason_two_btn_style1_dialog);
                break;
        }
        configurePage(activity);

        for (int id : new int[]{R.id.normeZoOption1Btn, R.id.normeZoOption2Btn, R.id.normeZoOption3Btn,
                R.id.normeZoOption1BtnLayout, R.id.normeZoOption2BtnLayout}) {
            View v = activity.findViewById(id);
            if (v != null) {
                v.setOnClickListener(clickListener);
                v.setOnTouchListener(activity);
            }
        }
        activity.findViewById(R.id.normeZoPoweredByWatermarkImg).setOnClickListener(clickListener);

        NormeZo.reportEventResult(eventType, NormeZoAdvancedListener.NormeZoEventResult.DISPLAYED);
    }

    public void onResume(NormeZoActivity activity) {
    }

    public boolean onKeyDown(NormeZoActivity activity, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NormeZo.reportEventResult(eventType, NormeZoAdvancedListener.NormeZoEventResult.DISMISSED_BY_BACK_BUTTON);
            notifyEventResult(eventType, NormeZoAdvancedListener.NormeZoEventResult.DISMISSED_BY_BACK_BUTTON);
        }
        return false;
    }

    public void onActivityResult(NormeZoActivity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * The page conf's UI template, or the page's default when none is specified.
     */
    public byte getStyleTypeId() {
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
        activity.setSelectionColor(conf.selectionBGColor == null ? 0 : conf.selectionBGColor);

        setImage(activity.findViewById(R.id.normeZoTopImg), conf.topIconUrl, conf.topIconRes);
        View topIcon = activity.findViewById(R.id.normeZoTopImgWrapper);
        show(topIcon != null ? topIcon : activity.findViewById(R.id.normeZoTopImg), conf.showTopIcon);

        setText(activity, R.id.normeZoMainHeaderTxt, conf.mainTitle, conf.mainTitleTextColor, conf.mainTitleIsBold);
        setText(activity, R.id.normeZoSecondaryHeaderTxt, conf.secondaryTitle, conf.secondaryTitleTextColor, false);
        setText(activity, R.id.normeZoOption1BtnTxt, conf.option1BtnText, conf.option1BtnTextColor, conf.option1BtnTextIsBold);
        setText(activity, R.id.normeZoOption2BtnTxt, conf.option2BtnText, conf.option2BtnTextColor, conf.option2BtnTextIsBold);
        setText(activity, R.id.normeZoOption3BtnTxt, conf.option3BtnText, conf.option3BtnTextColor, conf.option3BtnTextIsBold);
        setText(activity, R.id.normeZoOptionsSeparatorTxt, conf.optionsSeparatorText, null, false);

        View header = activity.findViewById(R.id.normeZoMainHeaderLayout);
        setBackground(header != null ? header : activity.findViewById(R.id.normeZoMainMsgLayout), conf.headerBGColor);
        setBackground(activity.findViewById(R.id.normeZoBodyLayout), conf.bodyBGColor);
        setBackground(activity.findViewById(R.id.normeZoOption1Btn), conf.option1BtnBGColor);
        setBackground(activity.findViewById(R.id.normeZoOption1BtnLayout), conf.option1BtnBGColor);
        setBackground(activity.findViewById(R.id.normeZoOption2Btn), conf.option2BtnBGColor);
        setBackground(activity.findViewById(R.id.normeZoOption2BtnLayout), conf.option2BtnBGColor);
        setBackground(activity.findViewById(R.id.normeZoOption3Btn), conf.option3BtnBGColor);

        setImage(activity.findViewById(R.id.normeZoOption1BtnIcn), conf.option1BtnDrawableUrl, conf.option1BtnDrawableRes);
        show(activity.findViewById(R.id.normeZoOption1BtnIcn), conf.option1BtnTextShowIcon);
        setImage(activity.findViewById(R.id.normeZoOption2BtnIcn), conf.option2BtnDrawableUrl, conf.option2BtnDrawableRes);
        show(activity.findViewById(R.id.normeZoOption2Btn), conf.showOption2Btn);
        show(activity.findViewById(R.id.normeZoOption3Btn), conf.showOption3Btn);

        show(activity.findViewById(R.id.tap_reason_powered_by_layout), NormeZo.getConf().isUseLogoWatermark());
    }

    private static void setText(NormeZoActivity activity, int id, String text, Integer color, boolean isBold) {
        TextView v = (TextView) activity.findViewById(id);
        if (v != null && text != null) {
            v.setText(text);
            v.setTypeface(null, isBold ? Typeface.BOLD : Typeface.NORMAL);
            if (color != null) {
                v.setTextColor(color);
            }
        }
    }

    private static void setBackground(View v, Integer color) {
        if (v != null && color != null) {
            v.setBackgroundColor(color);
        }
    }

    /**
     * The resource stays the default (and error) image while a URL loads.
     */
    private static void setImage(View v, String url, int drawableRes) {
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
            v.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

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
        NormeZo.reportEventResult(eventType, NormeZoAdvancedListener.NormeZoEventResult.POSTPONED);
        notifyEventResult(eventType, NormeZoAdvancedListener.NormeZoEventResult.POSTPONED);
    }

    /**
     * Opens an e-mail to the support address unless the listener overrides the feedback action.
     */
    protected void onLeaveFeedbackClick(NormeZoActivity activity) {
        final NormeZoAdvancedListener.NormeZoEventResult result = NormeZoAdvancedListener.NormeZoEventResult.FEEDBACK;
        NormeZo.reportEventResult(eventType, result);
        notifyEventResult(eventType, result);

        NormeZoOnEventResultListener listener = NormeZo.getConf().getOnEventResultListener();
        if (listener == null || !listener.shouldOverrideEventResultAction(eventType, result)) {
            try {
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + NormeZo.getConf().getSupportEmail()));
                mail.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.tap_reason_feedback_send_email_general_feedback, NormeZo.getConf().getAppName()));
                activity.startActivity(Intent.createChooser(mail, activity.getString(R.string.tap_reason_feedback_send_mail_using_app)));
            } catch (Throwable t) {
                NormeZoLogger.innerErrorLog(t);
            }
        }
    }
}
