/*
 * Activity that shows the smart-share dialog, built from the control state passed in its intent
 * and the global smart-share configuration. onCreate styles the dialog, then either shows the
 * no-channels stub or fills a grid with one cell per configured item. A tap goes to
 * onChannelClick, which asks the state for the share text, builds the matching intent and
 * finishes. The close button, back press and errors record a state change on the same state
 * object.
 */
package com.normezo.view.smartshare.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.normezo.R;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoAdvancedListener;
import com.normezo.sdk.NormeZoConfiguration;
import com.normezo.sdk.NormeZoGeneralCons;
import com.normezo.sdk.NormeZoLogger;
import com.normezo.sdk.NormeZoNetworkImageView;
import com.normezo.sdk.NormeZoSmartShareControlState;
import com.normezo.view.util.NormeZoUtils;

/**
 * The smart-share dialog: lists the channels of the smart-share configuration and shares the
 * text the control state gives to the chosen one. Every step is recorded on the state.
 */
public final class NormeZoSmartShareDialogActivity extends Activity {

    /**
     * Set once in onCreate. Later handlers assume it is non-null, because onCreate finishes and
     * returns before any listener is set when it is missing.
     */
    private NormeZoSmartShareControlState state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        state = getIntent().getParcelableExtra(NormeZoGeneralCons.TAP_REASON_SMART_SHARE_DIALOG_STATE_INTENT_PARAM);
        if (state == null) {
            NormeZoLogger.e("NormeZoSmartShareDialogActivity - Please make sure that the state exists in the intent");
            finish();
            return;
        }

        setContentView(R.layout.tap_reason_smart_share_dialog);
        NormeZoUtils.applyLayoutDirection(this);
        // DISPLAYED is recorded only once a state exists and the layout is set.
        state.changeState(NormeZoGeneralCons.NormeZoSmartShareState.DISPLAYED);

        final NormeZoConfiguration.NormeZoSmartShareConfiguration conf = NormeZo.getConf().getSmartShareConfiguration();
        // conf may be null, and every read below checks it up to the empty-items return. After
        // that return conf is non-null, because the items came from it.
        final NormeZoConfiguration.NormeZoSmartShareItemConfiguration[] items = conf == null ? null : conf.getItems();

        GradientDrawable background = new GradientDrawable();
        // A non-zero conf value wins for both background and border, otherwise the default
        // resources are used; the border is 2 pixels wide.
        background.setColor(conf != null && conf.getBgColor() != 0 ? conf.getBgColor()
                : getResources().getColor(R.color.tap_reason_smart_share_dialog_default_bg_color));
        background.setStroke(2, conf != null && conf.getBorderColor() != 0 ? conf.getBorderColor()
                : getResources().getColor(R.color.tap_reason_smart_share_dialog_default_border_color));
        findViewById(R.id.normeZoSmartShareDialogContainer).setBackground(background);

        TextView title = findViewById(R.id.normeZoSmartShareDialogMainHeaderTxt);
        // A zero title colour, or no conf, keeps the layout's colour.
        if (conf != null && conf.getMaintTitleColor() != 0) {
            title.setTextColor(conf.getMaintTitleColor());
        }

        findViewById(R.id.normeZoSmartShareDialogExitBtnImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state.changeState(NormeZoGeneralCons.NormeZoSmartShareState.X_PRESSED);
                finish();
            }
        });

        GridView grid = findViewById(R.id.normeZoSmartShareDialogChannelsGrid);
        // With no items, the title changes, the grid is hidden, the no-channels stub is inflated
        // and ERROR_NO_SOCIAL_CHANNELS is recorded. The dialog stays open until it is closed or
        // backed out of.
        if (items == null || items.length == 0) {
            title.setText(R.string.tap_reason_smart_share_dialog_main_title_no_channels_text);
            grid.setVisibility(View.GONE);
            ((ViewStub) findViewById(R.id.normeZoSmartShareDialogNoChannelsStub)).inflate();
            state.changeState(NormeZoGeneralCons.NormeZoSmartShareState.ERROR_NO_SOCIAL_CHANNELS);
            return;
        }

        // A null conf title uses the default string; unlike the colours, any non-null title is
        // shown as is.
        title.setText(conf.getMainTitle() != null ? conf.getMainTitle() : getString(R.string.tap_reason_smart_share_dialog_main_title_text));
        // Resolved once and captured by the adapter, so every cell's label uses the same colour.
        final int itemTextColor = conf.getFontColor() != 0 ? conf.getFontColor()
                : getResources().getColor(R.color.tap_reason_smart_share_dialog_default_item_text_color);

        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.length;
            }

            @Override
            public Object getItem(int position) {
                return items[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Cells are recycled. Every image and label value is set again below, so nothing
                // carries over from an earlier position.
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.tap_reason_smart_share_dialog_grid_item, parent, false);
                }
                NormeZoConfiguration.NormeZoSmartShareItemConfiguration item = items[position];
                NormeZoGeneralCons.NormeZoAppType appType = item.getChannelType().getAppType();
                // The icon is looked up by name among this app's drawables. It is 0 when the
                // channel has no app type or the name is not found, which leaves the image without
                // a default.
                int icon = appType == null ? 0
                        : getResources().getIdentifier(new String(appType.getSmartShareDefaultIconName()), "drawable", getPackageName());
                NormeZoNetworkImageView img = view.findViewById(R.id.smartShareDialogItemImage);
                img.setDefaultImageResId(icon);
                img.setImageResource(icon);
                // Only null is checked here, so any non-null URL is loaded over the default icon.
                if (item.getImgUrl() != null) {
                    img.loadUrl(item.getImgUrl(), icon);
                }
                TextView label = view.findViewById(R.id.smartShareDialogItemLabel);
                label.setText(item.getLabel());
                label.setTextColor(itemTextColor);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onChannelClick(items[position]);
            }
        });
    }

    /**
     * The rate item opens the market and the feedback item an e-mail to the support address; the
     * others send the text to their package.
     */
    private void onChannelClick(NormeZoConfiguration.NormeZoSmartShareItemConfiguration item) {
        // The state is asked for the text before the channel type is checked, so it is also called
        // for rate and feedback items, which then ignore the text.
        final String text = state.onChannelSelected(item);
        try {
            Intent intent;
            if (NormeZoAdvancedListener.NormeZoEventTypes.APP_RATE_CHANNEL.equals(item.getChannelType())) {
                // This may be null when nothing can open the store, and then nothing is started.
                intent = NormeZo.generateGooglePlayIntent();
            } else if (NormeZoAdvancedListener.NormeZoEventTypes.FEEDBACK_CHANNEL.equals(item.getChannelType())) {
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + NormeZo.getConf().getSupportEmail()));
            } else if (text == null) {
                // A share channel with no text records ERROR_BUNDLE_PARAMS_INCOMPLETE and starts
                // nothing.
                intent = null;
                state.changeState(NormeZoGeneralCons.NormeZoSmartShareState.ERROR_BUNDLE_PARAMS_INCOMPLETE);
            } else {
                // The share goes straight to the item's package without a chooser, with an image
                // from the item's local file path added by NormeZoUtils.
                intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(item.getPackageToActivate());
                intent.putExtra(Intent.EXTRA_TEXT, text);
                NormeZoUtils.addShareImageIntentParams(intent, item.getImgToShareLocalFilePath(), this);
            }
            if (intent != null) {
                startActivity(intent);
            }
        } catch (Throwable t) {
            // Any failure while building or starting the intent, such as no activity for the
            // package, is recorded as ERROR_PACKAGE_DOESNT_EXIST.
            state.changeState(NormeZoGeneralCons.NormeZoSmartShareState.ERROR_PACKAGE_DOESNT_EXIST);
            NormeZoLogger.innerErrorLog(t);
        }
        // The dialog closes after every channel tap, whether the intent started, was null or
        // failed.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Recorded before the default handling, which closes the activity.
        state.changeState(NormeZoGeneralCons.NormeZoSmartShareState.BACK_BUTTON);
        super.onBackPressed();
    }
}
