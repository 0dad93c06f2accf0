/*
 * Holds the SDK's runtime settings: support email, app name, layout direction, the event result
 * listener, one page UI configuration per event type, and the smart share dialog configuration.
 * Smart share data arrives as server JSON and is parsed into a dialog-level object that holds an
 * ordered array of per-channel items. Items are kept only when one of their packages can be
 * reached on the device, and are then sorted by position. Item getters fall back to dialog-level
 * values read back through SdkContextHolder's configuration. Page configurations merge server
 * properties by numeric id but skip every property the developer already set through a setter.
 */
package com.normezo.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NormeZoConfiguration {

    /**
     * Null means no address has been chosen yet, so getSupportEmail builds the default one and
     * isDefaultSupportMail reports true; text is stored as bytes in the platform default charset.
     */
    private byte[] supportEmail = null;
    private byte[] appName = null;

    private boolean isRtl = false;

    /**
     * At most one of these two references is non-null after setOnEventResultListener;
     * getOnEventResultListener reads the weak one first.
     */
    private NormeZoOnEventResultListener onEventResultListenerHardReference = null;
    private WeakReference<NormeZoOnEventResultListener> onEventResultListenerWeakReference = null;

    /**
     * Created lazily under uiConfLock by getUiConfByEventType and never replaced afterwards, so
     * every caller for a given event type shares the same NormeZoPageConf instance.
     */
    private Map<NormeZoEventTypes, NormeZoPageConf> uiConf;
    private Object uiConfLock = new Object();

    /**
     * Volatile so that a write through setMonitorUserFeedback is seen by readers on other threads
     * without taking a lock.
     */
    private volatile boolean monitorUserFeedback = false;

    /**
     * Set to true only by setSupportEmail; while true, setRemoteSupportEmail can no longer apply a
     * server value.
     */
    private boolean supportEmailChangedByDeveloper = false;

    /**
     * Stored and returned unchanged; this class gives its bits no meaning.
     */
    private int analyticsReportToSendMask = 0;

    private boolean enablePublicLogging = false;

    /**
     * Null while unset; getShareAppUrl turns that into an empty string.
     */
    private byte[] shareAppUrl = null;

    private boolean useLogoWatermark = true;

    /**
     * Guarded by smartShareConfLock in both the getter and the JSON setter, and built lazily with
     * defaults when first read.
     */
    private NormeZoSmartShareConfiguration smartShareConfiguration = null;
    private Object smartShareConfLock = new Object();

    NormeZoConfiguration() {

    }

    /**
     * The first call builds the default configuration. createDefaultSmartShareDialogConfiguration
     * returns null on failure, so this getter can still return null, and in that case the next
     * call tries again.
     */
    public NormeZoSmartShareConfiguration getSmartShareConfiguration() {
        synchronized (smartShareConfLock) {
            if (smartShareConfiguration == null) {
                smartShareConfiguration = NormeZoSmartShareConfiguration.createDefaultSmartShareDialogConfiguration();
            }
            return smartShareConfiguration;
        }
    }

    /**
     * Applies a smart share configuration received as JSON. With null input it installs the
     * defaults and drops the stored record. Otherwise it parses the JSON, which yields null on bad
     * input, so the field can become null and the getter later rebuilds the defaults. Only JSON
     * that parsed successfully is saved, tagged with the current locale; every other outcome
     * deletes the stored record of the same type.
     */
    void setSmartShareConfiguration(JSONObject confObject) {
        try {
            boolean success;
            synchronized (smartShareConfLock) {
                if (confObject == null) {
                    smartShareConfiguration = NormeZoSmartShareConfiguration.createDefaultSmartShareDialogConfiguration();
                    RuleStateRecord.deleteByType((byte) 5);
                } else {
                    smartShareConfiguration = NormeZoSmartShareConfiguration.parseFromJson(confObject);
                }

                // Read while still holding the lock, so the flag reflects the assignment made by
                // this call rather than one made by a concurrent caller.
                success = smartShareConfiguration != null;
            }

            if (success && confObject != null) {
                // If any step of this chain throws, the catch below logs it and the record is
                // neither saved nor deleted, while the new configuration stays in memory.
                final String locale = SdkContextHolder.getInstance().getContextRef().get().getResources().getConfiguration().locale.toString();
                // The raw JSON text is stored with the same record type 5 that the delete calls
                // use.
                RuleStateRecord.saveRecord(confObject.toString(), (byte) 5, locale);
            } else {
                RuleStateRecord.deleteByType((byte) 5);
            }
        } catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
    }

    public boolean isMonitorUserFeedback() {
        return monitorUserFeedback;
    }

    void setMonitorUserFeedback(boolean monitorUserFeedback) {
        this.monitorUserFeedback = monitorUserFeedback;
    }

    /**
     * Returns an empty string rather than null while no name has been set.
     */
    public String getAppName() {
        return appName == null ? "" : new String(appName);
    }

    /**
     * Null or empty input is ignored, so once a name is set it cannot be cleared through this
     * method.
     */
    void setAppName(String appName) {
        if (!TextUtils.isEmpty(appName)) this.appName = appName.getBytes();
    }

    /**
     * Stays true until either the developer or the remote configuration supplies an address.
     */
    public boolean isDefaultSupportMail() {
        return supportEmail == null;
    }

    /**
     * Falls back to the generated address rather than returning null.
     */
    public String getSupportEmail() {
        return supportEmail == null ? getDefaultSupportEmail() : new String(supportEmail);
    }

    /**
     * Rebuilt from the current API key and hashed user id on every call, so it follows changes to
     * either value; nothing is cached.
     */
    public String getDefaultSupportEmail() {
        return String.format("inapp_feedback-%s-%s@mail.example",
                SdkContextHolder.getInstance().getApiKey(),
                SdkContextHolder.getInstance().getHashedUserId());
    }

    public boolean isRtl() {
        return isRtl;
    }

    public void setRtl(boolean rtl) {
        this.isRtl = rtl;
    }

    /**
     * Empty or null input only logs an error and keeps the previous address. Valid input also sets
     * supportEmailChangedByDeveloper, so later remote values are ignored.
     */
    public void setSupportEmail(String supportEmail) {
        if (TextUtils.isEmpty(supportEmail)) {
            NormeZoLogger.e("Please use valid email address for support email");
        } else {
            supportEmailChangedByDeveloper = true;
            this.supportEmail = supportEmail.getBytes();
        }
    }

    /**
     * A remote address is applied only when no address exists yet and the developer has not set
     * one. The first remote value therefore wins: remote "a" followed by remote "b" leaves "a".
     */
    void setRemoteSupportEmail(String supportEmail) {
        if (!TextUtils.isEmpty(supportEmail) && this.supportEmail == null && !supportEmailChangedByDeveloper) {
            this.supportEmail = supportEmail.getBytes();
        }
    }

    /**
     * Prefers the weak referent while it is still alive. When a Context listener has been
     * collected, the hard reference is also null because the setter cleared it, so the result is
     * null.
     */
    public NormeZoOnEventResultListener getOnEventResultListener() {
        return onEventResultListenerWeakReference != null && onEventResultListenerWeakReference.get() != null ?
                onEventResultListenerWeakReference.get() : onEventResultListenerHardReference;
    }

    /**
     * Null clears both references. Context listeners are kept only weakly and other listeners
     * strongly, and in each branch the other reference is nulled so the getter cannot return a
     * stale listener.
     */
    public void setOnEventResultListener(NormeZoOnEventResultListener onEventResultListener) {
        if (onEventResultListener == null) {
            onEventResultListenerHardReference = null;
            onEventResultListenerWeakReference = null;
        } else if (onEventResultListener instanceof Context || onEventResultListener instanceof Application) {
            // Contexts are held weakly so they are not leaked
            onEventResultListenerWeakReference = new WeakReference<NormeZoOnEventResultListener>(onEventResultListener);
            onEventResultListenerHardReference = null;
        } else {
            onEventResultListenerHardReference = onEventResultListener;
            onEventResultListenerWeakReference = null;
        }
    }

    /**
     * Returns an empty string, not null, while no URL has been set.
     */
    String getShareAppUrl() {
        return shareAppUrl == null ? "" : new String(shareAppUrl);
    }

    /**
     * Null or empty input is ignored, so the URL cannot be cleared once it is set.
     */
    void setShareAppUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            shareAppUrl = url.getBytes();
        }
    }

    /**
     * Never returns null. A missing entry, including one for a null key, which HashMap accepts, is
     * filled with a fresh NormeZoPageConf. Callers get the stored instance itself, so their
     * setters change the shared configuration.
     */
    public NormeZoPageConf getUiConfByEventType(NormeZoEventTypes type) {
        synchronized (uiConfLock) {
            if (uiConf == null) uiConf = new HashMap<NormeZoEventTypes, NormeZoPageConf>();

            if (!uiConf.containsKey(type)) {
                uiConf.put(type, new NormeZoPageConf());
            }

            return uiConf.get(type);
        }
    }

    public boolean isUseLogoWatermark() {
        return useLogoWatermark;
    }

    void setUseLogoWatermark(boolean useLogoWatermark) {
        this.useLogoWatermark = useLogoWatermark;
    }

    /**
     * Package-private; the mask is returned exactly as it was last set.
     */
    int getAnalyticsReportToSendMask() {
        return analyticsReportToSendMask;
    }

    void setAnalyticsReportToSendMask(int analyticsReportToSendMask) {
        this.analyticsReportToSendMask = analyticsReportToSendMask;
    }

    /**
     * False until enableLogging(true) is called.
     */
    public boolean isLoggingEnabled() {
         return enablePublicLogging;
     }

     /**This method turn on or off console log.
      * <p>The default value is <b>false</b>.</p>
      *
      * @param isEnabled false for logging disabled, true otherwise
      *
      */
    public void enableLogging(boolean isEnabled) {
        this.enablePublicLogging = isEnabled;
    }

    /**
     * Dialog-level smart share settings plus the ordered array of items shown in the dialog. The
     * string constants are JSON keys: two for the top-level object and the rest for its UI and
     * metadata object.
     */
    public static final class NormeZoSmartShareConfiguration {

        /**
         * Top-level keys: the content array holds the items, and the other key holds the optional
         * UI and metadata object.
         */
        static final String SMART_SHARE_DIALOG_CONF_UI_AND_METADATA = "B";
        static final String SMART_SHARE_DIALOG_CONF_CONTENT = "A";

        /**
         * Keys read from the UI and metadata object; a missing key yields optString's empty string
         * and therefore the default value.
         */
        static final String SMART_SHARE_DIALOG_CONF_UI_BG_COLOR_CODE = "A";
        static final String SMART_SHARE_DIALOG_CONF_UI_BG_IMG_CODE = "B";
        static final String SMART_SHARE_DIALOG_CONF_UI_FONT_COLOR_CODE = "C";
        static final String SMART_SHARE_DIALOG_CONF_UI_BORDER_COLOR_CODE = "D";
        static final String SMART_SHARE_DIALOG_CONF_UI_MAIN_TITLE_CODE = "E";
        static final String SMART_SHARE_DIALOG_CONF_UI_MAIN_TITLE_COLOR_CODE = "F";
        static final String SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE = "G";
        static final String SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE_ID = "H";
        static final String SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE_HASHTAG_IDS = "I";
        static final String SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE_IMG_URL = "K";

        static final String SMART_SHARE_DIALOG_CONF_UI_MAX_NUM_OF_ITEMS_IN_BAR_ROW = "J";

        static final String SMART_SHARE_DIALOG_CONF_UI_SHARE_ALL_IMG_URL = "L";

        /**
         * Dialog-level hashtag ids that items use when they have none of their own; null when the
         * JSON supplied no entries.
         */
        private long[] hashtagsIds;

        /**
         * Holds only the items that passed filterInstalledSmartShareItems, in ascending position
         * order; it can be an empty array when built from defaults.
         */
        private NormeZoSmartShareItemConfiguration[] items;

        private int bgColor = 0;
        private byte[] bgImgUrl = null;

        private int fontColor = 0;
        private int borderColor = 0;
        private byte[] mainTitle = null;
        private int maintTitleColor = 0;

        private byte[] shareAllItemImgUrl = null;

        /**
         * Dialog-level message that NormeZoSmartShareItemConfiguration.getMsg uses when an item
         * has no message of its own.
         */
        private byte[] msg;

        /**
         * Zero means unset. Items fall back to it, and a local image path is derived only when it
         * is non-zero.
         */
        private long msgId;

        private byte[] msgImgToShareUrl;
        /**
         * Set only when an image URL is present, msgId is non-zero and
         * ShareUtils.getShareImagePath returns a non-empty path.
         */
        private byte[] msgImgToShareLocalFilePath;

        /**
         * Zero by default; the public setter turns every non-positive value into zero.
         */
        private byte maxNumOfItemsInShareBar = 0;

        /**
         * Returns null for null input, a missing or empty content array, no reachable items after
         * filtering, or any exception. Entries that are not objects or whose channel id is invalid
         * are skipped. An entry whose detailed parse fails is replaced by the default item for its
         * channel, so the channel still takes part in filtering.
         */
        static NormeZoSmartShareConfiguration parseFromJson(JSONObject confObject) {
            if (confObject == null) {
                return null;
            }

            try {
                final JSONArray contentArr = confObject.optJSONArray(SMART_SHARE_DIALOG_CONF_CONTENT);
                // An empty content array counts as failure here; it does not mean "use the default
                // items".
                if (contentArr == null || contentArr.length() == 0) {
                    return null;
                }

                List<NormeZoSmartShareItemConfiguration> list = new ArrayList<>();
                NormeZoSmartShareItemConfiguration item;
                JSONObject itemObj;
                int channelTypeId;
                for (int i = 0; i < contentArr.length(); i++) {
                    itemObj = contentArr.optJSONObject(i);
                    // Non-object entries are logged together with their index and the full JSON,
                    // then skipped.
                    if (itemObj == null) {
                        NormeZoLogger.innerErrorLog("[" + i + "]:" + confObject.toString(), new Throwable());
                        continue;
                    }

                    // optInt yields 0 when the key is missing or not numeric; isValidType then
                    // decides whether that value is accepted.
                    channelTypeId = itemObj.optInt(NormeZoSmartShareItemConfiguration.SMART_SHARE_DIALOG_CONF_CONTENT_CHANNEL_TYPE);

                    if (!NormeZoEventTypes.isValidType(channelTypeId)) {
                        NormeZoLogger.innerErrorLog("[" + i + "]:[" + channelTypeId + "]:" + confObject.toString(), new Throwable());
                        continue;
                    }

                    // The item parse returns null, for example, for a negative position or a
                    // missing package list on a channel other than the app rate one.
                    item = NormeZoSmartShareItemConfiguration.parseFromJson(itemObj);
                    if (item == null) {
                        NormeZoLogger.innerErrorLog("[" + i + "]:[" + channelTypeId + "]:" + confObject.toString(), new Throwable());

                        item = NormeZoSmartShareItemConfiguration.createWithDefaultConfiguration(NormeZoEventTypes.getById(channelTypeId));
                    }

                    list.add(item);
                }


                // The list is empty only when every entry was skipped. For example, a content
                // array of one string and one object with an invalid channel id falls back to the
                // full default set.
                if (list.isEmpty())
                    list.addAll(generateDefaultShareItemsConf());

                // Still empty only if no event type has an app type, since
                // generateDefaultShareItemsConf adds one item per such type.
                if (list.isEmpty()) {
                    NormeZoLogger.innerErrorLog(new Throwable());
                    return null;
                }

                // Filtering also sets packageToActivate on each item it keeps and drops items
                // whose packages are all unreachable; if none remain, the whole configuration is
                // rejected.
                final List<NormeZoSmartShareItemConfiguration> filteredList = filterInstalledSmartShareItems(list);
                if (filteredList == null || filteredList.isEmpty()) {
                    NormeZoLogger.innerErrorLog(new Throwable());
                    return null;
                }

                NormeZoSmartShareConfiguration ret = new NormeZoSmartShareConfiguration();

                // Copied into the array in the sorted order that the filter produced.
                ret.items = new NormeZoSmartShareItemConfiguration[filteredList.size()];
                for (int i = 0; i < filteredList.size(); i++) {
                    ret.items[i] = filteredList.get(i);
                }


                final JSONObject uiConfigObject = confObject.optJSONObject(SMART_SHARE_DIALOG_CONF_UI_AND_METADATA);
                // Without a UI object the result keeps zero colors, null texts and null URLs, and
                // items have no dialog-level message, id or hashtags to fall back to.
                if (uiConfigObject == null || uiConfigObject.length() <= 0) {
                    return ret;
                }

                // A missing key gives an empty string, which parseColorOrZero maps to 0 if its
                // name holds.
                ret.bgColor = ShareUtils.parseColorOrZero(uiConfigObject.optString(SMART_SHARE_DIALOG_CONF_UI_BG_COLOR_CODE));

                String tmpStr = uiConfigObject.optString(SMART_SHARE_DIALOG_CONF_UI_BG_IMG_CODE);
                if (TextUtils.isEmpty(tmpStr)) {
                    ret.bgImgUrl = null;
                } else {
                    // Background and share-all image URLs go through ShareUtils.getUrlBytes, while
                    // titles and message texts are stored as they are received.
                    ret.bgImgUrl = ShareUtils.getUrlBytes(tmpStr);
                }

                tmpStr = uiConfigObject.optString(SMART_SHARE_DIALOG_CONF_UI_MAIN_TITLE_CODE);
                if (TextUtils.isEmpty(tmpStr)) {
                    ret.mainTitle = null;
                } else {
                    ret.mainTitle = tmpStr.getBytes();
                }

                ret.borderColor = ShareUtils.parseColorOrZero(uiConfigObject.optString(SMART_SHARE_DIALOG_CONF_UI_BORDER_COLOR_CODE));

                ret.fontColor = ShareUtils.parseColorOrZero(uiConfigObject.optString(SMART_SHARE_DIALOG_CONF_UI_FONT_COLOR_CODE));

                ret.maintTitleColor = ShareUtils.parseColorOrZero(uiConfigObject.optString(SMART_SHARE_DIALOG_CONF_UI_MAIN_TITLE_COLOR_CODE));

                tmpStr = uiConfigObject.optString(SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE);
                if (!TextUtils.isEmpty(tmpStr)) {
                    ret.msg = tmpStr.getBytes();
                }

                // Defaults to 0 when the key is missing, which later disables the local image path
                // lookup.
                ret.msgId = uiConfigObject.optLong(SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE_ID, 0);

                tmpStr = uiConfigObject.optString(SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE_IMG_URL);
                if (TextUtils.isEmpty(tmpStr)) {
                    ret.msgImgToShareUrl = null;
                } else {
                    ret.msgImgToShareUrl = tmpStr.getBytes();
                    // The local path is derived from the image URL and the message id, and only
                    // when the id is non-zero; a URL with id 0 keeps just the remote URL.
                    if (ret.msgId != 0) {
                        tmpStr = ShareUtils.getShareImagePath(tmpStr, ret.msgId);
                        if (!TextUtils.isEmpty(tmpStr)) {
                            ret.msgImgToShareLocalFilePath = tmpStr.getBytes();
                        }
                    }
                }

                final JSONArray hArray = uiConfigObject.optJSONArray(SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE_HASHTAG_IDS);
                if (hArray != null && hArray.length() > 0) {
                    ret.hashtagsIds = new long[hArray.length()];
                    for (int i = 0; i < hArray.length(); i++) {
                        // Entries that cannot be read as a long become 0, while the array length
                        // still matches the JSON array.
                        ret.hashtagsIds[i] = hArray.optLong(i, 0);
                    }
                }

                // The cast keeps only the low 8 bits, so a value of 300 becomes 44.
                ret.maxNumOfItemsInShareBar = (byte) uiConfigObject.optInt(SMART_SHARE_DIALOG_CONF_UI_MAX_NUM_OF_ITEMS_IN_BAR_ROW, 0);

                tmpStr = uiConfigObject.optString(SMART_SHARE_DIALOG_CONF_UI_SHARE_ALL_IMG_URL);
                if (TextUtils.isEmpty(tmpStr)) {
                    ret.shareAllItemImgUrl = null;
                } else {
                    ret.shareAllItemImgUrl = ShareUtils.getUrlBytes(tmpStr);
                }


                return ret;

            } catch (Throwable t) {
                NormeZoLogger.innerErrorLog(t);
                return null;
            }
        }

        /**
         * Keeps each item for the first of its requested packages that can be used, records that
         * package as packageToActivate, and sorts the kept items by ascending position. Items are
         * changed in place, so the caller's list and the returned list share the same objects.
         */
        private static List<NormeZoSmartShareItemConfiguration> filterInstalledSmartShareItems(List<NormeZoSmartShareItemConfiguration> list) {
            final List<NormeZoSmartShareItemConfiguration> filteredList = new ArrayList<NormeZoSmartShareItemConfiguration>();

            for (NormeZoSmartShareItemConfiguration item : list) {
                // the first package that can be used is the one activated for the item
                for (String packageName : item.requestedPackages) {
                    // For the app rate channel, availability depends only on buildMarketIntent
                    // returning non-null, so the first requested package is chosen whenever a
                    // market intent can be built.
                    if (NormeZoEventTypes.APP_RATE_CHANNEL.equals(item.channelType)) {
                        if (ShareUtils.buildMarketIntent() != null) {
                            item.packageToActivate = packageName.getBytes();
                            filteredList.add(item);

                            // Stops at the first usable package so the item is added only once,
                            // even when several of its packages would work.
                            break;
                        }

                    } else {
                        // Other channels need a package that ShareUtils.canSendToPackage accepts
                        // for the SDK context.
                        if (ShareUtils.canSendToPackage(SdkContextHolder.getInstance().getContextRef().get(), packageName)) {
                            item.packageToActivate = packageName.getBytes();
                            filteredList.add(item);

                            break;
                        }
                    }
                }
            }

            if (!filteredList.isEmpty()) {
                // Only position is compared; two items with the same position both return 1 from
                // the comparator.
                Collections.sort(filteredList, new Comparator<NormeZoSmartShareItemConfiguration>() {
                    @Override
                    public int compare(NormeZoSmartShareItemConfiguration lhs, NormeZoSmartShareItemConfiguration rhs) {
                        return lhs.position < rhs.position ? -1 : 1;
                    }
                });
            }
            return filteredList;
        }

        /**
         * Builds a configuration from the default items alone, so all UI fields keep their zero or
         * null values. Unlike parseFromJson, it still returns an object when no item is reachable,
         * with an empty items array. It returns null only when the default list is empty or an
         * exception is thrown.
         */
        static NormeZoSmartShareConfiguration createDefaultSmartShareDialogConfiguration() {
            try {
                List<NormeZoSmartShareItemConfiguration> list = new ArrayList<>();

                list.addAll(generateDefaultShareItemsConf());

                if (list.isEmpty()) {
                    NormeZoLogger.innerErrorLog(new Throwable());
                    return null;
                }

                List<NormeZoSmartShareItemConfiguration> filteredList = filterInstalledSmartShareItems(list);
                if (filteredList == null || filteredList.isEmpty()) {
                    // The empty case is logged but not treated as failure, so callers can receive
                    // a configuration with no items.
                    NormeZoLogger.innerErrorLog(new Throwable());

                    if (filteredList == null) {
                        filteredList = Collections.emptyList();
                    }
                }

                NormeZoSmartShareConfiguration ret = new NormeZoSmartShareConfiguration();

                ret.items = new NormeZoSmartShareItemConfiguration[filteredList.size()];
                for (int i = 0; i < filteredList.size(); i++) {
                    ret.items[i] = filteredList.get(i);
                }

                return ret;

            } catch (Throwable t) {
                NormeZoLogger.innerErrorLog(t);
                return null;
            }
        }

        /**
         * One default item per event type with an app type, in enum order. Filtering later
         * re-sorts them by position.
         */
        static List<NormeZoSmartShareItemConfiguration> generateDefaultShareItemsConf() {
            // The order follows NormeZoEventTypes.values(); positions come from each type's
            // default smart share dialog position.
            final List<NormeZoSmartShareItemConfiguration> list = new ArrayList<NormeZoSmartShareItemConfiguration>();

            for (NormeZoEventTypes eventType : NormeZoEventTypes.values()) {
                // Only event types that have an app type produce an item, because the default item
                // takes its package and label from that app type.
                if (eventType.getAppType() != null) {
                    list.add(NormeZoSmartShareItemConfiguration.createWithDefaultConfiguration(eventType));
                }
            }

            return list;
        }

        /**
         * Returns the internal array itself, so changes a caller makes to it are seen by every
         * later reader.
         */
        public NormeZoSmartShareItemConfiguration[] getItems() {
            return items;
        }

        public int getBgColor() {
            return bgColor;
        }

        /**
         * Setters return this so calls can be chained.
         */
        public NormeZoSmartShareConfiguration setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        /**
         * An empty stored array is reported as null, the same as an unset one.
         */
        public String getBgImgUrl() {
            return bgImgUrl == null || bgImgUrl.length == 0 ? null : new String(bgImgUrl);
        }

        public String getShareAllItemImgUrl() {
            return (shareAllItemImgUrl == null || shareAllItemImgUrl.length == 0) ? null : new String(shareAllItemImgUrl);
        }

        /**
         * Stores the string as given. Parsed URLs are first passed through ShareUtils.getUrlBytes,
         * so a value set here skips that step.
         */
        public NormeZoSmartShareConfiguration setBgImgUrl(String bgImgUrl) {
            if (TextUtils.isEmpty(bgImgUrl)) {
                this.bgImgUrl = null;
            } else {
                this.bgImgUrl = bgImgUrl.getBytes();
            }
            return this;
        }

        public int getFontColor() {
            return fontColor;
        }

        public NormeZoSmartShareConfiguration setFontColor(int fontColor) {
            this.fontColor = fontColor;
            return this;
        }

        public int getBorderColor() {
            return borderColor;
        }

        public NormeZoSmartShareConfiguration setBorderColor(int borderColor) {
            this.borderColor = borderColor;
            return this;
        }

        /**
         * Null when no title was parsed or set.
         */
        public String getMainTitle() {
            return mainTitle == null ? null : new String(mainTitle);
        }

        public NormeZoSmartShareConfiguration setMainTitle(String mainTitle) {
            if (TextUtils.isEmpty(mainTitle)) {
                this.mainTitle = null;
            } else {
                this.mainTitle = mainTitle.getBytes();
            }
            return this;
        }

        public int getMaintTitleColor() {
            return maintTitleColor;
        }

        public NormeZoSmartShareConfiguration setMaintTitleColor(int maintTitleColor) {
            this.maintTitleColor = maintTitleColor;
            return this;
        }

        /**
         * Raw dialog-level message bytes, null when unset; item getMsg turns them into a string
         * before the template step.
         */
        byte[] getMsg() {
            return msg;
        }

        /**
         * Dialog-level id that item getMsgId returns when the item's own id is 0.
         */
        long getMsgId() {
            return msgId;
        }

        long[] getHashtagsIds() {
            return hashtagsIds;
        }

        public byte getMaxNumOfItemsInShareBar() {
            return maxNumOfItemsInShareBar;
        }

        /**
         * Returns the raw bytes, null when no path was derived.
         */
        public byte[] getMsgImgToShareLocalFilePath() {
            return msgImgToShareLocalFilePath;
        }

        /**
         * Zero and negative values are stored as 0; for example, (byte) -3 becomes 0 and 5 stays
         * 5.
         */
        public NormeZoSmartShareConfiguration setMaxNumOfItemsInShareBar(final byte maxNumOfItemsInShareBar) {
            if (maxNumOfItemsInShareBar <= 0) {
                this.maxNumOfItemsInShareBar = 0;
            } else {
                this.maxNumOfItemsInShareBar = maxNumOfItemsInShareBar;
            }
            return this;
        }

        byte[] getMsgImgToShareUrl() {
            return msgImgToShareUrl;
        }
    }

    /**
     * One channel entry of the smart share dialog. Message, message id, hashtags and local image
     * path fall back to the dialog-level values when the item has none of its own. The string
     * constants are JSON keys inside each content entry.
     */
    public static final class NormeZoSmartShareItemConfiguration {

        static final String SMART_SHARE_DIALOG_CONF_CONTENT_CHANNEL_TYPE = "A";
        static final String SMART_SHARE_DIALOG_CONF_CONTENT_CHANNEL_LABEL = "D";
        static final String SMART_SHARE_DIALOG_CONF_CONTENT_POSITION = "B";
        static final String SMART_SHARE_DIALOG_CONF_CONTENT_IMG_URL = "C";
        static final String SMART_SHARE_DIALOG_CONF_CONTENT_PACKAGELIST = "E";

        static final String SMART_SHARE_DIALOG_CONF_CONTENT_MSG = "F";
        static final String SMART_SHARE_DIALOG_CONF_CONTENT_MSG_ID = "G";
        static final String SMART_SHARE_DIALOG_CONF_CONTENT_HASHTAG_IDS = "H";
        static final String SMART_SHARE_DIALOG_CONF_CONTENT_MSG_TO_SHARE_IMAGE_URL = "I";

        /**
         * Sort key used by filterInstalledSmartShareItems; parseFromJson rejects negative values.
         */
        private byte position = 0;
        private byte[] label = null;
        /**
         * Null until filterInstalledSmartShareItems picks one of requestedPackages.
         */
        private byte[] packageToActivate = null;
        private byte[] imgUrl = null;
        private NormeZoEventTypes channelType;
        /**
         * Order matters: the filter activates the first package in this array that is usable on
         * the device.
         */
        private String[] requestedPackages;

        private byte[] msg;

        private long msgId;

        private long[] hashtagsIds;

        private byte[] msgImgToShareUrl;
        private byte[] imgToShareLocalFilePath;

        /**
         * getMsg sets this to true when it falls back to the built-in template; nothing in this
         * class sets it back to false.
         */
        boolean isDefaultMsg = false;

        public NormeZoEventTypes getChannelType() {
            return channelType;
        }

        /**
         * Returns null when no image URL was configured; unlike the message fields, there is no
         * dialog-level fallback.
         */
        public String getImgUrl() {
            // The stored URL is raw and passes through getUrlBytes on every call.
            return imgUrl == null ? null : new String(ShareUtils.getUrlBytes(new String(imgUrl)));
        }

        public String getLabel() {
            // Parsed items always have a label, taken either from the JSON or from the app type's
            // default.
            return label == null ? null : new String(label);
        }

        public int getPosition() {
            return position;
        }

        public String getPackageToActivate() {
            return packageToActivate == null ? null : new String(packageToActivate);
        }

        String[] getRequestedPackages() {
            return requestedPackages;
        }

        /**
         * The short URL depends only on the channel type, so every item of the same channel gets
         * the same result.
         */
        String generateServerSideShortUrlForSharing() {
            return ShareUtils.getShortShareUrl(channelType);
        }

        /**
         * For user "u", api key "k", uuid "x", derived session "s", control state id "d" and
         * trigger time 7, the payload is "u;k;x;s|d|7;s". Any exception is logged with the channel name and
         * yields null.
         */
        String generateLongUrlForSharing(String controlStateId, long triggerTimestamp, byte controlStateType) {
            String userid;
            String sessionId;
            String shortUrlFirstPart;
            try {
                userid = SdkContextHolder.getInstance().getUserId();
                // Derived from the current SDK session id and the user id through
                // ShareUtils.prependString; it appears in both the first and the last segment of
                // the payload.
                sessionId = ShareUtils.prependString(SdkContextHolder.getInstance().getSessionId(), userid);
                shortUrlFirstPart = userid + ';' + SdkContextHolder.getInstance().getApiKey() + ';' + ShareUtils.newUuid() + ';' + sessionId;

                // The control state type and the channel type are passed beside the payload rather
                // than inside it.
                return ShareUtils.buildShareUrl(shortUrlFirstPart + '|' + controlStateId + '|' + triggerTimestamp + ';' + sessionId, controlStateType, channelType);
            } catch (Throwable t) {
                // The log entry carries the channel name so that failures can be told apart per
                // channel.
                NormeZoLogger.innerErrorLog(channelType.name(), t);
                return null;
            }
        }


        /**
         * Uses the item's message, then the dialog-level message, then the built-in template, and
         * passes the result through fillMessageTags.
         */
        String getMsg() {
            String res = null;
            if (this.msg == null) {
                // Getting the dialog configuration can build the defaults lazily; the default
                // configuration has no message, so the built-in template is used next.
                byte[] configMsg = SdkContextHolder.getInstance().getConfiguration().getSmartShareConfiguration().getMsg();
                if (configMsg != null) {
                    res = new String(configMsg);
                }
            } else {
                // parseFromJson stores only non-empty messages, so a present value always takes
                // priority over the dialog-level one.
                res = new String(this.msg);
            }

            if (TextUtils.isEmpty(res)) {
                // Used when neither the item nor the dialog has a message; the placeholder tags
                // are filled in by ShareUtils.fillMessageTags below.
                res = "Check out #[app_name] for #Android [url]";
                isDefaultMsg = true;
            }

            return ShareUtils.fillMessageTags(res);
        }

        public String getImgToShareLocalFilePath() {
            // The item's own path exists only when the item had both an image URL and a non-zero
            // message id; otherwise the dialog-level path, which can also be null, is used.
            if (imgToShareLocalFilePath == null) {
                byte[] tmpImgToShareLocalFilePath = SdkContextHolder.getInstance().getConfiguration().getSmartShareConfiguration().getMsgImgToShareLocalFilePath();
                return tmpImgToShareLocalFilePath == null ? null : new String(tmpImgToShareLocalFilePath);
            }
            return new String(imgToShareLocalFilePath);
        }

        boolean isDefaultMsg() {
            return isDefaultMsg;
        }

        /**
         * Zero means unset. For example, an item id of 0 with a dialog id of 42 returns 42, and if
         * both are 0 the result is 0.
         */
        long getMsgId() {
            return this.msgId == 0 ? SdkContextHolder.getInstance().getConfiguration().getSmartShareConfiguration().getMsgId() : this.msgId;
        }

        /**
         * Returns the item's own id without fallback, so callers can tell whether the item itself
         * carried one.
         */
        long getInternalMsgId() {
            return this.msgId;
        }

        /**
         * A null or empty array falls back to the dialog-level hashtags, which can themselves be
         * null.
         */
        long[] getHashtagsIds() {
            return this.hashtagsIds == null || this.hashtagsIds.length == 0 ? SdkContextHolder.getInstance().getConfiguration().getSmartShareConfiguration().getHashtagsIds() : this.hashtagsIds;
        }

        /**
         * The item's own URL with no dialog-level fallback; null when not configured.
         */
        byte[] getInternalMsgImgToShareUrl() {
            return msgImgToShareUrl;
        }

        /**
         * Returns null for null or empty input, an invalid channel id, a negative position, a
         * missing package list on any channel except app rate, or any exception. Message, id,
         * hashtags and image fields are optional and stay unset when absent.
         */
        static NormeZoSmartShareItemConfiguration parseFromJson(JSONObject confObject) {
            try {
                if (confObject == null || confObject.length() == 0) {
                    return null;
                }

                final int channelTypeId = confObject.optInt(SMART_SHARE_DIALOG_CONF_CONTENT_CHANNEL_TYPE);
                if (!NormeZoEventTypes.isValidType(channelTypeId)) {
                    NormeZoLogger.innerErrorLog("[" + channelTypeId + "]:" + confObject.toString(), new Throwable());
                    return null;
                }

                final NormeZoSmartShareItemConfiguration ret = new NormeZoSmartShareItemConfiguration();
                // getById is called only after isValidType has accepted the id.
                ret.channelType = NormeZoEventTypes.getById(channelTypeId);

                String tmpStr = confObject.optString(SMART_SHARE_DIALOG_CONF_CONTENT_CHANNEL_LABEL);
                if (TextUtils.isEmpty(tmpStr)) {
                    // An empty label falls back to the app type's default label; any exception in
                    // this lookup is caught below and yields null.
                    ret.label = ret.channelType.getAppType().getDefaultLabel();
                } else {
                    ret.label = tmpStr.getBytes();
                }

                tmpStr = confObject.optString(SMART_SHARE_DIALOG_CONF_CONTENT_IMG_URL);
                if (TextUtils.isEmpty(tmpStr)) {
                    ret.imgUrl = null;
                } else {
                    ret.imgUrl = tmpStr.getBytes();
                }

                // The cast keeps the low 8 bits: 130 becomes -126 and is rejected below, while 256
                // becomes 0 and is accepted.
                ret.position = (byte) confObject.optInt(SMART_SHARE_DIALOG_CONF_CONTENT_POSITION);

                if (ret.position < 0) {
                    return null;
                }

                JSONArray arr = confObject.optJSONArray(SMART_SHARE_DIALOG_CONF_CONTENT_PACKAGELIST);
                if (arr == null || arr.length() == 0) {
                    // Only the app rate channel tolerates a missing or empty list; it receives its
                    // app type's default package. Any other channel without packages is rejected.
                    if (NormeZoEventTypes.APP_RATE_CHANNEL.equals(ret.channelType)) {
                        if (arr == null) {
                            arr = new JSONArray();
                        }

                        arr.put(NormeZoEventTypes.APP_RATE_CHANNEL.getAppType().getDefaultPackage());
                    } else {
                        return null;
                    }
                }

                ret.requestedPackages = new String[arr.length()];
                for (int i = 0; i < arr.length(); i++) {
                    // Entries are read with optString, so non-string values are converted and
                    // missing ones become empty strings.
                    ret.requestedPackages[i] = arr.optString(i);
                }

                tmpStr = confObject.optString(SMART_SHARE_DIALOG_CONF_CONTENT_MSG);
                if (!TextUtils.isEmpty(tmpStr)) {
                    ret.msg = tmpStr.getBytes();
                }

                // Zero when absent; zero also makes getMsgId fall back to the dialog-level id.
                ret.msgId = confObject.optLong(SMART_SHARE_DIALOG_CONF_CONTENT_MSG_ID, 0);

                final JSONArray hArray = confObject.optJSONArray(SMART_SHARE_DIALOG_CONF_CONTENT_HASHTAG_IDS);
                if (hArray != null && hArray.length() > 0) {
                    ret.hashtagsIds = new long[hArray.length()];
                    for (int i = 0; i < hArray.length(); i++) {
                        // Entries that cannot be read as a long are stored as 0.
                        ret.hashtagsIds[i] = hArray.optLong(i, 0);
                    }
                }

                tmpStr = confObject.optString(SMART_SHARE_DIALOG_CONF_CONTENT_MSG_TO_SHARE_IMAGE_URL);
                if (TextUtils.isEmpty(tmpStr)) {
                    ret.msgImgToShareUrl = null;
                } else {
                    ret.msgImgToShareUrl = tmpStr.getBytes();
                    // As at dialog level, a local image path is derived only when the message id
                    // is non-zero.
                    if (ret.msgId != 0) {
                        tmpStr = ShareUtils.getShareImagePath(tmpStr, ret.msgId);
                        if (!TextUtils.isEmpty(tmpStr)) {
                            ret.imgToShareLocalFilePath = tmpStr.getBytes();
                        }
                    }
                }

                return ret;

            } catch (Throwable t) {
                NormeZoLogger.innerErrorLog(t);
                return null;
            }
        }

        /**
         * Builds an item with just the default package, position and label of the event type's app
         * type. It has no message, id, hashtags or image, so those getters return the dialog-level
         * values. The type must have an app type, since it is dereferenced here.
         */
        static NormeZoSmartShareItemConfiguration createWithDefaultConfiguration(NormeZoEventTypes eventType) {
            final NormeZoSmartShareItemConfiguration ret = new NormeZoSmartShareItemConfiguration();
            ret.channelType = eventType;

            ret.requestedPackages = new String[]{eventType.getAppType().getDefaultPackage()};

            ret.position = eventType.getDefaultSmartShareDialogPosition();

            ret.label = eventType.getAppType().getDefaultLabel();

            return ret;
        }
    }


    /**
     * Per-event-type page UI settings. Each field can come from the server through parseFromJson
     * or from the developer through a setter, and every setter records its property id so later
     * server data leaves that field alone. As an inner class, each instance belongs to a
     * NormeZoConfiguration and is created by getUiConfByEventType.
     */
    public class NormeZoPageConf {
        /**
         * Default template value; a non-zero template id from the server replaces it unless the
         * developer has set one.
         */
        public static final byte UI_TEMPLATE_NOT_SPECIFIED = -1;
        public static final byte UI_TEMPLATE_THREE_BUTTONS_STYLE_1 = 1;
        public static final byte UI_TEMPLATE_TWO_BUTTONS_STYLE_1 = 2;
        public static final byte UI_TEMPLATE_THREE_BUTTONS_STYLE_2 = 3;
        public static final byte UI_TEMPLATE_TWO_BUTTONS_STYLE_2 = 4;

        /**
         * Numeric property ids matched against the "A" field of each entry in the server's "B"
         * array; entries with unknown ids are ignored.
         */
        private static final long SHOW_TOP_ICON_CODE = 1L;
        private static final long TOP_ICON_DRAWABLE_NAME = 2L;
        private static final long MAIN_TITLE = 3L;
        private static final long MAIN_TITLE_TEXT_COLOR = 27L;
        private static final long SECONDARY_TITLE = 4L;
        private static final long SECONDARY_TITLE_TEXT_COLOR = 28L;
        private static final long HEADER_BG_COLOR = 5L;
        private static final long BODY_BG_COLOR = 22L;
        private static final long SELECTION_COLOR = 21L;
        private static final long DEFAULT_TEXT_COLOR = 26L;

        private static final long OPTION1_TEXT = 6L;
        private static final long OPTION1_TEXT_IS_BOLD = 7L;
        private static final long OPTION1_TEXT_SHOW_ICON = 8L;
        private static final long OPTION1_TEXT_COLOR = 18L;
        private static final long OPTION1_BTN_BG_COLOR = 15L;

        private static final long OPTION2_IND_SHOW = 11L;
        private static final long OPTION2_TEXT_IS_BOLD = 10L;
        private static final long OPTION2_TEXT = 9L;
        private static final long OPTION2_TEXT_COLOR = 19L;
        private static final long OPTION2_BG_COLOR = 16L;

        private static final long OPTION3_IND_SHOW = 14L;
        private static final long OPTION3_TEXT_IS_BOLD = 13L;
        private static final long OPTION3_TEXT = 12L;
        private static final long OPTION3_TEXT_COLOR = 20L;
        private static final long OPTION3_BG_COLOR = 17L;

        private static final long OPTION_SEPARATOR_TEXT = 25L;

        private static final long OPTION1_DRAWABLE_NAME = 23L;
        private static final long OPTION2_DRAWABLE_NAME = 24L;

        /**
         * Not a server property id: it only records that setUiTemplateId was called, so that the
         * server's "C" value is not applied afterwards.
         */
        private static final long INTERNAL_UI_TEMPLATE_ID = -1L;

        /**
         * When false, parseFromJson ignores server data completely and isCustomizedByUser reports
         * true.
         */
        private boolean allowNormeZoCustomization = true;

        /**
         * Server configuration id, 0 until a parse reaches the point where it is read.
         */
        private long confId = 0;

        private byte uiTemplateId = UI_TEMPLATE_NOT_SPECIFIED;

        private boolean showTopIcon = true;
        private byte[] topIconDrawableUrl;

        private byte[] mainTitle;
        private int mainTitleTextColor = 0;

        private byte[] secondaryTitle;
        private int secondaryTitleTextColor = 0;

        private int headerBGColor = 0;
        private int selectionBGColor = 0;
        private int bodyBGColor = 0;
        private int defaultTextColor = 0;

        private boolean option1BtnTextIsBold = true;
        private byte[] option1BtnText;
        private boolean option1BtnTextShowIcon = true;
        private int option1BtnTextColor = 0;
        private int option1BtnBGColor = 0;
        private byte[] option1BtnDrawableUrl;

        private boolean option2BtnTextIsBold = false;
        private byte[] option2BtnText;
        private boolean showOption2Btn = true;
        private int option2BtnTextColor = 0;
        private int option2BtnBGColor = 0;
        private byte[] option2BtnDrawableUrl;

        private boolean option3BtnTextIsBold = false;
        private byte[] option3BtnText;
        private boolean showOption3Btn = true;
        private int option3BtnTextColor = 0;
        private int option3BtnBGColor = 0;

        private byte[] optionsSeparatorText;

        /**
         * Created lazily by updatePropertyChangedByUser and read by parseFromJson to skip
         * properties the developer set, and by isCustomizedByUser.
         */
        private Set<Long> propertiesChangedByUser;

        /**
         * Like every setter below, it stores the value, records the property id so the server
         * cannot override it, and returns this for chaining.
         */
        public final NormeZoPageConf setDefaultTextColor(int color) {
            this.defaultTextColor = color;

            updatePropertyChangedByUser(DEFAULT_TEXT_COLOR);
            return this;
        }

        long getConfId() {
            return confId;
        }

        /**
         * True once any setter has recorded a property, or when server customization has been
         * switched off.
         */
        boolean isCustomizedByUser() {
            return (propertiesChangedByUser != null && !propertiesChangedByUser.isEmpty()) || !allowNormeZoCustomization;
        }

        /**
         * Returns true when the server data was applied and false when customization is
         * disallowed, the "id" or "B" key is missing, or anything throws. An exception partway
         * through the loop leaves confId, the template and earlier properties already applied, yet
         * still returns false.
         */
        boolean parseFromJson(JSONObject conf) {
            try {
                if (!allowNormeZoCustomization) {
                    return false;
                }

                if (conf == null || !conf.has("id") || !conf.has("B"))
                    return false;

                // getJSONArray throws when "B" is not an array; the catch then returns false
                // before confId is touched.
                JSONArray properties = conf.getJSONArray("B");

                // Set before any property is applied, so a parse that fails later still updates
                // it.
                confId = conf.getLong("id");

                // A template value of 0 or a missing one keeps the current template, and a
                // developer-set template always wins.
                if (conf.has("C") && conf.optInt("C") != 0 && (propertiesChangedByUser == null || !propertiesChangedByUser.contains(INTERNAL_UI_TEMPLATE_ID))) {
                    // The cast keeps the low 8 bits of the server value.
                    uiTemplateId = (byte) conf.getInt("C");
                }

                for (int i = 0; i < properties.length(); ++i) {
                    // getJSONObject throws on an entry that is not an object, which aborts the
                    // rest of the loop through the catch below.
                    JSONObject property = properties.getJSONObject(i);

                    if (property == null || !property.has("A") || !property.has("B")) {
                        continue;
                    }

                    long id = property.getLong("A");
                    String val = property.getString("B");

                    // values set by the developer are not overridden by the server
                    if (propertiesChangedByUser != null && propertiesChangedByUser.contains(id)) {
                        continue;
                    }

                    if (id == SHOW_TOP_ICON_CODE) {
                        // Flag properties are read as true or false with ShareUtils.isOneString.
                        showTopIcon = ShareUtils.isOneString(val);
                    } else if (id == TOP_ICON_DRAWABLE_NAME) {
                        // Drawable URLs pass through ShareUtils.getUrlBytes, whereas the
                        // developer's drawable setters store the string as given.
                        topIconDrawableUrl = ShareUtils.getUrlBytes(val);

                    } else if (id == MAIN_TITLE) {
                        // Only the two titles go through fillMessageTags. Button and separator texts
                        // are stored as received.
                        mainTitle = ShareUtils.fillMessageTags(val).getBytes();
                    } else if (id == MAIN_TITLE_TEXT_COLOR) {
                        mainTitleTextColor = ShareUtils.parseColorOrZero(val);
                    } else if (id == SECONDARY_TITLE) {
                        secondaryTitle = ShareUtils.fillMessageTags(val).getBytes();
                    } else if (id == SECONDARY_TITLE_TEXT_COLOR) {
                        secondaryTitleTextColor = ShareUtils.parseColorOrZero(val);
                    } else if (id == HEADER_BG_COLOR) {
                        headerBGColor = ShareUtils.parseColorOrZero(val);
                    } else if (id == BODY_BG_COLOR) {
                        bodyBGColor = ShareUtils.parseColorOrZero(val);
                    } else if (id == OPTION1_TEXT) {
                        option1BtnText = val.getBytes();
                    } else if (id == OPTION1_TEXT_COLOR) {
                        option1BtnTextColor = ShareUtils.parseColorOrZero(val);
                    } else if (id == OPTION1_BTN_BG_COLOR) {
                        option1BtnBGColor = ShareUtils.parseColorOrZero(val);
                    } else if (id == OPTION1_TEXT_IS_BOLD) {
                        option1BtnTextIsBold = ShareUtils.isOneString(val);
                    } else if (id == OPTION1_TEXT_SHOW_ICON) {
                        option1BtnTextShowIcon = ShareUtils.isOneString(val);
                    } else if (id == OPTION2_IND_SHOW) {
                        showOption2Btn = ShareUtils.isOneString(val);
                    } else if (id == OPTION2_TEXT_IS_BOLD) {
                        option2BtnTextIsBold = ShareUtils.isOneString(val);
                    } else if (id == OPTION2_TEXT) {
                        option2BtnText = val.getBytes();
                    } else if (id == OPTION2_BG_COLOR) {
                        option2BtnBGColor = ShareUtils.parseColorOrZero(val);
                    } else if (id == OPTION2_TEXT_COLOR) {
                        option2BtnTextColor = ShareUtils.parseColorOrZero(val);
                    } else if (id == OPTION3_TEXT_IS_BOLD) {
                        option3BtnTextIsBold = ShareUtils.isOneString(val);
                    } else if (id == OPTION3_IND_SHOW) {
                        showOption3Btn = ShareUtils.isOneString(val);
                    } else if (id == OPTION3_TEXT) {
                        option3BtnText = val.getBytes();
                    } else if (id == OPTION3_BG_COLOR) {
                        option3BtnBGColor = ShareUtils.parseColorOrZero(val);
                    } else if (id == OPTION3_TEXT_COLOR) {
                        option3BtnTextColor = ShareUtils.parseColorOrZero(val);
                    } else if (id == SELECTION_COLOR) {
                        selectionBGColor = ShareUtils.parseColorOrZero(val);
                    } else if (id == OPTION_SEPARATOR_TEXT) {
                        optionsSeparatorText = val.getBytes();
                    } else if (id == OPTION1_DRAWABLE_NAME) {
                        option1BtnDrawableUrl = ShareUtils.getUrlBytes(val);
                    } else if (id == OPTION2_DRAWABLE_NAME) {
                        option2BtnDrawableUrl = ShareUtils.getUrlBytes(val);
                    } else if (id == DEFAULT_TEXT_COLOR) {
                        defaultTextColor = ShareUtils.parseColorOrZero(val);
                    }
                }
                // Reached only when every entry was read without an exception; skipped and unknown
                // entries do not make the result false.
                return true;
            } catch (Throwable t) {
                NormeZoLogger.innerErrorLog(t);
            }
            return false;
        }

        /**
         * Reads the same field as getSelectionBGColor.
         */
        public int getDefaultSelectedBackgroundColor() {
            return selectionBGColor;
        }

        public final boolean isShowTopIcon() {
            return showTopIcon;
        }

        public final String getTopIconDrawableUrl() {
            return topIconDrawableUrl == null ? null : new String(topIconDrawableUrl);
        }

        public final String getMainTitle() {
            return mainTitle == null ? null : new String(mainTitle);
        }

        public final String getSecondaryTitle() {
            return secondaryTitle == null ? null : new String(secondaryTitle);
        }

        public final int getHeaderBGColor() {
            return headerBGColor;
        }

        public final int getBodyBGColor() {
            return bodyBGColor;
        }

        /**
         * Text setters store null for empty input, while color and flag setters store any value;
         * every setter records its property id even when it clears the value.
         */
        public NormeZoPageConf setOption1BtnBGColor(int color) {
            option1BtnBGColor = color;

            updatePropertyChangedByUser(OPTION1_BTN_BG_COLOR);
            return this;
        }

        public NormeZoPageConf setOption1BtnText(String txt) {
            if (TextUtils.isEmpty(txt)) {
                option1BtnText = null;
            } else {
                option1BtnText = txt.getBytes();
            }

            updatePropertyChangedByUser(OPTION1_TEXT);
            return this;
        }

        public NormeZoPageConf setOption1BtnTextColor(int color) {
            option1BtnTextColor = color;

            updatePropertyChangedByUser(OPTION1_TEXT_COLOR);
            return this;
        }

        public NormeZoPageConf setOption1BtnTextIsBold(boolean isBold) {
            option1BtnTextIsBold = isBold;

            updatePropertyChangedByUser(OPTION1_TEXT_IS_BOLD);
            return this;
        }

        public NormeZoPageConf setOption1BtnTextShowIcon(boolean showIcon) {
            option1BtnTextShowIcon = showIcon;

            updatePropertyChangedByUser(OPTION1_TEXT_SHOW_ICON);
            return this;
        }

        public NormeZoPageConf setOption2BtnBGColor(int color) {
            option2BtnBGColor = color;

            updatePropertyChangedByUser(OPTION2_BG_COLOR);
            return this;
        }

        public NormeZoPageConf setOption2BtnTextColor(int color) {
            option2BtnTextColor = color;

            updatePropertyChangedByUser(OPTION2_TEXT_COLOR);
            return this;
        }

        public NormeZoPageConf setOption2BtnText(String text) {
            if (TextUtils.isEmpty(text)) {
                option2BtnText = null;
            } else {
                option2BtnText = text.getBytes();
            }

            updatePropertyChangedByUser(OPTION2_TEXT);
            return this;
        }

        public NormeZoPageConf setOption2BtnTextIsBold(boolean isBold) {
            option2BtnTextIsBold = isBold;

            updatePropertyChangedByUser(OPTION2_TEXT_IS_BOLD);
            return this;
        }

        public NormeZoPageConf setOption3BtnBGColor(int color) {
            option3BtnBGColor = color;

            updatePropertyChangedByUser(OPTION3_BG_COLOR);
            return this;
        }

        public NormeZoPageConf setOption3BtnTextColor(int color) {
            option3BtnTextColor = color;

            updatePropertyChangedByUser(OPTION3_TEXT_COLOR);
            return this;
        }

        public NormeZoPageConf setOption3BtnText(String text) {
            if (TextUtils.isEmpty(text)) {
                option3BtnText = null;
            } else {
                option3BtnText = text.getBytes();
            }

            updatePropertyChangedByUser(OPTION3_TEXT);
            return this;
        }

        public NormeZoPageConf setOption3BtnTextIsBold(boolean isBold) {
            option3BtnTextIsBold = isBold;

            updatePropertyChangedByUser(OPTION3_TEXT_IS_BOLD);
            return this;
        }

        public NormeZoPageConf setShowOption2Btn(boolean show) {
            showOption2Btn = show;

            updatePropertyChangedByUser(OPTION2_IND_SHOW);
            return this;
        }

        public NormeZoPageConf setShowOption3Btn(boolean show) {
            showOption3Btn = show;

            updatePropertyChangedByUser(OPTION3_IND_SHOW);
            return this;
        }

        public final String getOptionsSeparatorText() {
            return optionsSeparatorText == null ? null : new String(optionsSeparatorText);
        }

        public final String getOption1BtnDrawableUrl() {
            return option1BtnDrawableUrl == null ? null : new String(option1BtnDrawableUrl);
        }

        public final NormeZoPageConf setOption1BtnDrawable(String drawableUrl) {
            if (TextUtils.isEmpty(drawableUrl)) {
                option1BtnDrawableUrl = null;
            } else {
                option1BtnDrawableUrl = drawableUrl.getBytes();
            }

            updatePropertyChangedByUser(OPTION1_DRAWABLE_NAME);
            return this;
        }

        public final String getOption2BtnDrawableUrl() {
            return option2BtnDrawableUrl == null ? null : new String(option2BtnDrawableUrl);
        }

        public final NormeZoPageConf setOption2BtnDrawable(String drawableUrl) {
            if (TextUtils.isEmpty(drawableUrl)) {
                option2BtnDrawableUrl = null;
            } else {
                option2BtnDrawableUrl = drawableUrl.getBytes();
            }

            updatePropertyChangedByUser(OPTION2_DRAWABLE_NAME);
            return this;
        }

        public int getDefaultTextColor() {
            return defaultTextColor;
        }

        /**
         * Records no property id; it only decides whether parseFromJson runs at all and feeds
         * isCustomizedByUser.
         */
        public final NormeZoPageConf setAllowNormeZoCustomization(boolean allow) {
            allowNormeZoCustomization = allow;
            return this;
        }

        /**
         * Writes the same field and records the same property id as setSelectionBGColor.
         */
        public final NormeZoPageConf setDefaultSelectedBackgroundColor(int color) {
            selectionBGColor = color;

            updatePropertyChangedByUser(SELECTION_COLOR);
            return this;
        }

        public final NormeZoPageConf setShowTopIcon(boolean isShow) {
            showTopIcon = isShow;

            updatePropertyChangedByUser(SHOW_TOP_ICON_CODE);
            return this;
        }

        public final NormeZoPageConf setTopIconDrawable(String topIconDrawableUrl) {
            if (TextUtils.isEmpty(topIconDrawableUrl)) {
                this.topIconDrawableUrl = null;
            } else {
                this.topIconDrawableUrl = topIconDrawableUrl.getBytes();
            }

            updatePropertyChangedByUser(TOP_ICON_DRAWABLE_NAME);
            return this;
        }

        /**
         * Stores the title as given, whereas server titles go through ShareUtils.fillMessageTags.
         */
        public final NormeZoPageConf setMainTitle(String title) {
            if (TextUtils.isEmpty(title)) {
                mainTitle = null;
            } else {
                mainTitle = title.getBytes();
            }

            updatePropertyChangedByUser(MAIN_TITLE);
            return this;
        }

        /**
         * Like setMainTitle, this skips the tag filling that server titles get.
         */
        public final NormeZoPageConf setSecondaryTitle(String title) {
            if (TextUtils.isEmpty(title)) {
                secondaryTitle = null;
            } else {
                secondaryTitle = title.getBytes();
            }

            updatePropertyChangedByUser(SECONDARY_TITLE);
            return this;
        }

        public final NormeZoPageConf setHeaderBGColor(int color) {
            headerBGColor = color;

            updatePropertyChangedByUser(HEADER_BG_COLOR);
            return this;
        }

        public final NormeZoPageConf setBodyBGColor(int color) {
            bodyBGColor = color;

            updatePropertyChangedByUser(BODY_BG_COLOR);
            return this;
        }

        public final NormeZoPageConf setMainTitleTextColor(int color) {
            mainTitleTextColor = color;

            updatePropertyChangedByUser(MAIN_TITLE_TEXT_COLOR);
            return this;
        }

        public final NormeZoPageConf setSecondaryTitleTextColor(int color) {
            secondaryTitleTextColor = color;

            updatePropertyChangedByUser(SECONDARY_TITLE_TEXT_COLOR);
            return this;
        }

        public final NormeZoPageConf setOptionsSeparatorText(String txt) {
            if (TextUtils.isEmpty(txt)) {
                optionsSeparatorText = null;
            } else {
                optionsSeparatorText = txt.getBytes();
            }

            updatePropertyChangedByUser(OPTION_SEPARATOR_TEXT);
            return this;
        }

        public int getMainTitleTextColor() {
            return mainTitleTextColor;
        }

        public int getSecondaryTitleTextColor() {
            return secondaryTitleTextColor;
        }

        /**
         * Same field as getDefaultSelectedBackgroundColor.
         */
        public final int getSelectionBGColor() {
            return selectionBGColor;
        }

        public final NormeZoPageConf setSelectionBGColor(int color) {
            selectionBGColor = color;

            updatePropertyChangedByUser(SELECTION_COLOR);
            return this;
        }

        public final String getOption1BtnText() {
            return option1BtnText == null ? null : new String(option1BtnText);
        }

        public final boolean isOption1BtnTextIsBold() {
            return option1BtnTextIsBold;
        }

        public final boolean isOption1BtnTextShowIcon() {
            return option1BtnTextShowIcon;
        }

        public final int getOption1BtnTextColor() {
            return option1BtnTextColor;
        }

        public final int getOption1BtnBGColor() {
            return option1BtnBGColor;
        }

        public final String getOption2BtnText() {
            return option2BtnText == null ? null : new String(option2BtnText);
        }

        public final boolean isOption2BtnTextIsBold() {
            return option2BtnTextIsBold;
        }

        public final boolean isShowOption2Btn() {
            return showOption2Btn;
        }

        public final int getOption2BtnTextColor() {
            return option2BtnTextColor;
        }

        public final int getOption2BtnBGColor() {
            return option2BtnBGColor;
        }

        public final String getOption3BtnText() {
            return option3BtnText == null ? null : new String(option3BtnText);
        }

        public final boolean isOption3BtnTextIsBold() {
            return option3BtnTextIsBold;
        }

        public final boolean isShowOption3Btn() {
            return showOption3Btn;
        }

        public final int getOption3BtnTextColor() {
            return option3BtnTextColor;
        }

        public final int getOption3BtnBGColor() {
            return option3BtnBGColor;
        }

        public byte getUITemplateId() {
            return uiTemplateId;
        }

        /**
         * Records INTERNAL_UI_TEMPLATE_ID so that a later parseFromJson keeps this template
         * instead of applying the server's "C" value.
         */
        public final NormeZoPageConf setUiTemplateId(byte uiTemplateId) {
            this.uiTemplateId = uiTemplateId;

            updatePropertyChangedByUser(INTERNAL_UI_TEMPLATE_ID);
            return this;
        }

        /**
         * Starts loading the top icon and the two option button drawables through the SDK helper,
         * passing 0 for both size arguments. Each load has its own try block, so a failure on one
         * URL is logged and the others are still attempted. Empty or unset URLs are skipped.
         */
        void prefetchNetworkDrawables() {
            try {
                if (!TextUtils.isEmpty(getTopIconDrawableUrl())) {
                    SdkContextHolder.getInstance().getHelper().loadDrawable(getTopIconDrawableUrl(), 0, 0);
                }
            } catch (Throwable t) {
                NormeZoLogger.innerErrorLog(t);
            }

            try {
                if (!TextUtils.isEmpty(getOption1BtnDrawableUrl())) {
                    SdkContextHolder.getInstance().getHelper().loadDrawable(getOption1BtnDrawableUrl(), 0, 0);
                }
            } catch (Throwable t) {
                NormeZoLogger.innerErrorLog(t);
            }

            try {
                if (!TextUtils.isEmpty(getOption2BtnDrawableUrl())) {
                    SdkContextHolder.getInstance().getHelper().loadDrawable(getOption2BtnDrawableUrl(), 0, 0);
                }
            } catch (Throwable t) {
                NormeZoLogger.innerErrorLog(t);
            }

        }

        /**
         * Adding an id that is already present leaves the set unchanged, so repeated calls to the
         * same setter are harmless.
         */
        protected void updatePropertyChangedByUser(long id) {
            if (propertiesChangedByUser == null) {
                propertiesChangedByUser = new HashSet<>();
            }

            propertiesChangedByUser.add(id);
        }
    }
}
