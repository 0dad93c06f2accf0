/*
 * Holds the shared constants that tie the SDK's intents and analytics together: intent extra keys,
 * format strings, event and parameter names, and two enums. NormeZoSmartShareState maps a byte id
 * to a smart share dialog outcome, and NormeZoAppType maps a byte id to an app's default package,
 * label and icon name. Each enum offers getById for turning an id read back from an intent or
 * store into a constant. An unknown id gives NONE for the dialog state but null for the app type,
 * so callers of the two lookups must handle different fallbacks.
 */
package com.normezo.sdk;

/**
 * General constants of the SDK.
 */

public interface NormeZoGeneralCons {

    /**
     * Intent extra key holding the package name of the app that was chosen.
     */
    String INTENT_APP_PACKAGE_NAME_PARAM = "TR_INTENT_APP_PACKAGE_NAME_PARAM";
    /**
     * Intent extra key holding the type of the app that was chosen (see {@link NormeZoGeneralCons.NormeZoAppType}).
     */
    String INTENT_APP_TYPE_PARAM = "TR_INTENT_APP_TYPE_PARAM";
    /**
     * Intent extra key holding the event type (see {@link NormeZoAdvancedListener.NormeZoEventTypes}).
     */
    String INTENT_EVENT_TYPE_PARAM = "TR_INTENT_EVENT_TYPE_PARAM";
    /**
     * Intent extra key holding the text to share.
     */
    String INTENT_TEXT_TO_SHARE_PARAM = "TR_INTENT_TEXT_TO_SHARE_PARAM";
    /**
     * Intent extra key holding the image to share.
     */
    String INTENT_IMG_TO_SHARE_PARAM = "TR_INTENT_IMG_TO_SHARE_PARAM";
    String INTENT_BUNDLE_PARAM = "TR_INTENT_BUNDLE_PARAM";

    /**
     * Takes one %s argument, so String.format with "bar1" yields "bar1-[DIALOG]", a default id for
     * the dialog derived from the id of the bar it was opened from.
     */
    String SMART_SHARE_DIALOG_OPENED_FROM_BAR_USER_DEFAULT_ID_FORMAT = "%s-[DIALOG]";

    /**
     * Intent extra key that carries a NormeZoSmartShareState id.
     */
    String TAP_REASON_SMART_SHARE_DIALOG_STATE_INTENT_PARAM = "TAP_REASON_SMART_SHARE_DIALOG_STATE_INTENT_PARAM";

    /**
     * URL format of the "powered by" watermark action.
     */
    String POWERED_BY_WATERMARK_ACTION_URL_FORMAT = "https://www.share-sdk.example/?utm_source=sdk&utm_medium=%s&utm_campaign=%s&utm_content=%s";


    /**
     * Category name used for Google Analytics events.
     */
    String NORMEZO_3RD_PARTY_ANALYTICS_GOOGLE_ANALYTICS_CATEGORY_NAME = "NORMEZO";
    /**
     * Event name for a click on an in-app message.
     */
    String NORMEZO_INAPP_MESSAGE_CLICK_EVENT_NAME = "NORMEZO_INAPP_MESSAGE_CLICK";
    /**
     * Event name for an impression of an in-app message.
     */
    String NORMEZO_INAPP_MESSAGE_IMPRESSION_EVENT_NAME = "NORMEZO_INAPP_MESSAGE_IMPRESSION";
    /**
     * Parameter name of the channel type.
     */
    String NORMEZO_INAPP_MESSAGE_CHANNEL_TYPE_PARAM_NAME = "NORMEZO_INAPP_MESSAGE_CHANNEL_TYPE";
    /**
     * Parameter name of the feedback type.
     */
    String NORMEZO_INAPP_MESSAGE_FEEDBACK_TYPE_PARAM_NAME = "NORMEZO_INAPP_MESSAGE_FEEDBACK_TYPE";

    /**
     * Outcomes of the smart share dialog, each with a distinct byte id from 0 to 8 so the state
     * can travel as a small intent extra and be restored with getById.
     */
    enum NormeZoSmartShareState {
        /**
         * Fallback of getById when no state matches.
         */
        NONE((byte) 0),
        /**
         * When the user viewed the Smart-Share Dialog
         */
        DISPLAYED((byte) 1),
        CHANNEL_CHOSEN((byte) 2),
        BACK_BUTTON((byte) 3),
        X_PRESSED((byte) 4),
        ERROR_PACKAGE_DOESNT_EXIST((byte) 5),
        ERROR_BUNDLE_PARAMS_INCOMPLETE((byte) 6),
        ERROR_NO_SOCIAL_CHANNELS((byte) 7),
        VIEW_ALL_CHANNELS_CLICKED((byte) 8);

        /**
         * Fits in a byte because the largest id is 8.
         */
        private byte id;

        NormeZoSmartShareState(byte id) {
            this.id = id;
        }


        /**
         * Takes a byte, so an int id must be cast first and wraps on overflow: (byte) 258 becomes
         * 2 and yields CHANNEL_CHOSEN. The chain tests ids in a different order than the
         * declarations, which is harmless because every id is distinct. An id of 0 or any id above
         * 8, such as 9, falls through to NONE.
         */
        static NormeZoSmartShareState getById(byte id) {
            NormeZoSmartShareState result = NONE;
            if (id == DISPLAYED.id) {
                result = DISPLAYED;
            } else if (id == BACK_BUTTON.id) {
                result = BACK_BUTTON;
            } else if (id == CHANNEL_CHOSEN.id) {
                result = CHANNEL_CHOSEN;
            } else if (id == X_PRESSED.id) {
                result = X_PRESSED;
            } else if (id == ERROR_PACKAGE_DOESNT_EXIST.id) {
                result = ERROR_PACKAGE_DOESNT_EXIST;
            } else if (id == ERROR_BUNDLE_PARAMS_INCOMPLETE.id) {
                result = ERROR_BUNDLE_PARAMS_INCOMPLETE;
            } else if (id == ERROR_NO_SOCIAL_CHANNELS.id) {
                result = ERROR_NO_SOCIAL_CHANNELS;
            } else if (id == VIEW_ALL_CHANNELS_CLICKED.id) {
                result = VIEW_ALL_CHANNELS_CLICKED;
            }

            return result;
        }

        /**
         * Package-private, so only SDK code can write the id into an intent extra.
         */
        byte getId() {
            return id;
        }
    }

    /**
     * App ids run from 1 to 26 with no gaps. They are separate from the NormeZoEventTypes ids
     * and are what INTENT_APP_TYPE_PARAM refers to.
     */
    enum NormeZoAppType {
        /**
         * Arguments after the id are the default package name used to target the app, the label
         * shown to the user, and the default icon name for the smart share dialog.
         */
        TWITTER((byte) 1, "com.twitter.android", "Twitter", "tap_reason_smart_share_twitter"),
        FACEBOOK((byte) 2, "com.facebook.katana", "Facebook", "tap_reason_smart_share_facebook"),
        WHATSAPP((byte) 3, "com.whatsapp", "Whatsapp", "tap_reason_smart_share_whatsapp"),
        WECHAT((byte) 4, "com.tencent.mm", "WeChat", "tap_reason_smart_share_wechat"),
        KAKAO((byte) 5, "com.kakao.talk", "KakaoTalk", "tap_reason_smart_share_kakao"),
        VK((byte) 6, "com.vkontakte.android", "VKontakte", "tap_reason_smart_share_vk"),
        KIK((byte) 7, "kik.android", "Kik", "tap_reason_smart_share_kik"),
        LINE((byte) 8, "jp.naver.line.android", "Line", "tap_reason_smart_share_line"),
        VIBER((byte) 9, "com.viber.voip", "Viber", "tap_reason_smart_share_viber"),
        SMS((byte) 10, "com.android.mms", "SMS", "tap_reason_smart_share_sms"),
        HANGOUTS((byte) 11, "com.google.android.talk", "Hangouts", "tap_reason_smart_share_hangouts"),
        EMAIL((byte) 12, "com.google.android.gm", "Email", "tap_reason_smart_share_email"),
        GOOGLE_PLAY((byte) 13, "com.android.vending", "Rate us", "tap_reason_smart_share_rating"),
        SKYPE((byte) 14, "com.skype.raider", "Skype", "tap_reason_social_skype_1"),
        SLACK((byte) 15, "com.Slack", "Slack", "tap_reason_social_slack_1"),
        ODNOKLASSNIKI((byte) 16, "ru.ok.android", "Odnoklassniki", "tap_reason_social_odnoklassniki_1"),
        SNAPCHAT((byte) 17, "com.snapchat.android", "Snapchat", "tap_reason_social_snapchat_1"),
        INSTAGRAM((byte) 18, "com.instagram.android", "Instagarm", "tap_reason_social_instagram_1"),
        PINTEREST((byte) 19, "com.pinterest", "Pinterest", "tap_reason_social_pinterest_1"),
        LINKEDIN((byte) 20, "com.linkedin.android", "Linkedin", "tap_reason_social_linkedin_1"),
        TANGO((byte) 21, "com.sgiggle.production", "Tango", "tap_reason_social_tango_1"),
        TUMBLER((byte) 22, "com.tumblr", "tumblr", "tap_reason_social_tumbler_1"),
        GROUPME((byte) 23, "com.groupme.android", "GroupMe", "tap_reason_social_groupme_1"),
        IMO((byte) 24, "com.imo.android.imoim", "imo", "tap_reason_social_imo_1"),
        TELEGRAM((byte) 25, "org.telegram.messenger", "Telegram", "tap_reason_social_telegram_1"),
        GOOGLE_MESSENGER((byte) 26, "com.google.android.apps.messaging", "Google Messenger", "tap_reason_social_google_messanger_1");

        /**
         * The three strings are kept as byte arrays; getDefaultPackage turns its array back into a
         * String, while the label and icon name are handed out as raw arrays.
         */
        private byte id;
        private byte[] defaultPackage;
        private byte[] defaultLabel;
        private byte[] smartShareDefaultIconName;

        NormeZoAppType(byte id, String defaultPackage, String defaultLabel, String smartShareDefaultIconName) {
            this.id = id;
            // String.getBytes uses the platform default charset, the same one new String uses in
            // getDefaultPackage, so these ASCII names round-trip unchanged.
            this.defaultPackage = defaultPackage.getBytes();
            this.defaultLabel = defaultLabel.getBytes();
            this.smartShareDefaultIconName = smartShareDefaultIconName.getBytes();
        }

        public byte getId() {
            return id;
        }

        public String getDefaultPackage() {
            // Builds a fresh String on each call, so callers never share the stored bytes; the
            // null test keeps a missing package from throwing.
            return defaultPackage == null ? null : new String(defaultPackage);
        }

        /**
         * Returns the stored array itself, not a copy, and enum constants are shared process-wide,
         * so callers must treat it as read-only or the label changes for every later user.
         */
        public byte[] getDefaultLabel() {
            return defaultLabel;
        }

        public byte[] getSmartShareDefaultIconName() {
            return smartShareDefaultIconName;
        }

        /**
         * The int argument is compared against the byte id by widening, so no cast is needed here,
         * unlike NormeZoSmartShareState.getById. For example getById(12) returns EMAIL, while 0 or
         * 27 match nothing and return null, so callers must check for null before using the
         * result.
         */
        public static NormeZoAppType getById(int id) {
            NormeZoAppType result = null;

            if (id == TWITTER.id) {
                result = TWITTER;
            } else if (id == FACEBOOK.id) {
                result = FACEBOOK;
            } else if (id == WHATSAPP.id) {
                result = WHATSAPP;
            } else if (id == KAKAO.id) {
                result = KAKAO;
            } else if (id == VK.id) {
                result = VK;
            } else if (id == WECHAT.id) {
                result = WECHAT;
            } else if (id == KIK.id) {
                result = KIK;
            } else if (id == LINE.id) {
                result = LINE;
            } else if (id == VIBER.id) {
                result = VIBER;
            } else if (id == SMS.id) {
                result = SMS;
            } else if (id == HANGOUTS.id) {
                result = HANGOUTS;
            } else if (id == EMAIL.id) {
                result = EMAIL;
            } else if (id == GOOGLE_PLAY.id) {
                result = GOOGLE_PLAY;
            } else if (id == SKYPE.id) {
                result = SKYPE;
            } else if (id == SLACK.id) {
                result = SLACK;
            } else if (id == ODNOKLASSNIKI.id) {
                result = ODNOKLASSNIKI;
            } else if (id == SNAPCHAT.id) {
                result = SNAPCHAT;
            } else if (id == INSTAGRAM.id) {
                result = INSTAGRAM;
            } else if (id == PINTEREST.id) {
                result = PINTEREST;
            } else if (id == LINKEDIN.id) {
                result = LINKEDIN;
            } else if (id == TANGO.id) {
                result = TANGO;
            } else if (id == TUMBLER.id) {
                result = TUMBLER;
            } else if (id == GROUPME.id) {
                result = GROUPME;
            } else if (id == IMO.id) {
                result = IMO;
            } else if (id == TELEGRAM.id) {
                result = TELEGRAM;
            } else if (id == GOOGLE_MESSENGER.id) {
                result = GOOGLE_MESSENGER;
            }

            return result;
        }
    }
}
