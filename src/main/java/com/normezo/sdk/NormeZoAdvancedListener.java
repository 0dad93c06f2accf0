package com.normezo.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Interface for listening to events which occur when an in-app message is displayed, dismissed etc.
 *
 * @param <T> The Activity type related to the listener.
 */
public interface NormeZoAdvancedListener<T extends Activity> {

    /**
     * Called for an event which occurs when an in-app message is displayed, dismissed etc.
     *
     * @param eventType The type of the event which this Bundle represents.
     * @param bundle    The data of the event.
     */
    void onNormeZoEvent(NormeZoEventTypes eventType, Bundle bundle);

    /**
     * The result of an event.
     * <p>
     * Use the ID with {@link NormeZoEventResult#getById(int)} to get the {@link NormeZoEventResult}.
     */
    enum NormeZoEventResult {
        /**
         * getById maps back every id listed here. Any other id, including the unused 2 and the
         * negative values below -999, comes back as NONE.
         */
        INTERNAL_MANUAL_HANDLING(-998),
        INTERNAL_ERROR(-999),
        NONE(0),
        POSITIVE(1),
        POSTPONED(3),
        ERROR(4),
        FEEDBACK(5),
        DISMISSED_BY_BACK_BUTTON(6),
        CANCELED_BY_DEVELOPER(7),
        DISPLAYED(8);

        private int id;

        NormeZoEventResult(int id) {
            this.id = id;
        }

        int getId() {
            return id;
        }

        /**
         * Indicates if this type of {@link NormeZoEventResult} occurs when the in-app message flow is finished.
         *
         * @return {@code true} if after this event the flow is finished, {@code false} otherwise.
         */
        boolean isEventFinishedEventResult() {
            boolean result;

            // Only the results that end the in-app message flow return true. DISPLAYED, NONE and
            // INTERNAL_MANUAL_HANDLING fall to the default and return false, because the flow is
            // still open after them.
            switch (this) {
                case INTERNAL_ERROR:

                case POSITIVE:

                case POSTPONED:

                case ERROR:

                case FEEDBACK:

                case DISMISSED_BY_BACK_BUTTON:

                case CANCELED_BY_DEVELOPER:
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }

        /**
         * Indicates if this result was visible to the user.
         * @return {@code true} for results visible to the user, {@code false} otherwise.
         */
        boolean isUserVisibleAndFinishedEventResult() {
            boolean result;

            // Returns true for POSITIVE, POSTPONED, FEEDBACK, DISMISSED_BY_BACK_BUTTON and
            // DISPLAYED. ERROR, INTERNAL_ERROR and CANCELED_BY_DEVELOPER also end the flow but
            // return false here.
            switch (this) {

                case POSITIVE:

                case POSTPONED:

                case FEEDBACK:

                case DISMISSED_BY_BACK_BUTTON:

                case DISPLAYED:
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }

        /**
         * NONE is the starting value, so NONE (id 0) needs no branch of its own. An unknown id
         * such as 2 also returns NONE, so a caller cannot tell an unknown id apart from a real
         * NONE.
         */
        static NormeZoEventResult getById(int id) {

            NormeZoEventResult result = NONE;

            if (id == POSITIVE.id) {
                result = POSITIVE;
            } else if (id == POSTPONED.id) {
                result = POSTPONED;
            } else if (id == ERROR.id) {
                result = ERROR;
            } else if (id == FEEDBACK.id) {
                result = FEEDBACK;
            } else if (id == DISMISSED_BY_BACK_BUTTON.id) {
                result = DISMISSED_BY_BACK_BUTTON;
            } else if (id == CANCELED_BY_DEVELOPER.id) {
                result = CANCELED_BY_DEVELOPER;
            } else if (id == INTERNAL_ERROR.id) {
                result = INTERNAL_ERROR;
            } else if (id == DISPLAYED.id) {
                result = DISPLAYED;
            } else if (id == INTERNAL_MANUAL_HANDLING.id) {
                result = INTERNAL_MANUAL_HANDLING;
            }
            return result;
        }

    }

    /**
     * Additional info about the main result of an event.
     * <p>
     * Use the ID with {@link NormeZoEventSubResult#getById(int)} to get the {@link NormeZoEventSubResult}
     */
    enum NormeZoEventSubResult {

        /**
         * Ids 9 to 20 are not used. getById returns NONE for them and for any other id not listed
         * here.
         */
        NONE(0),
        ERROR_OPENING_APPSTORE(1),
        ERROR_APP_PACKAGE_DOESNT_EXIST(2),
        TRIGGERED_ACTION_RESULT_OK(3),
        POSITIVE(4),
        NEGATIVE(5),
        ERROR_MSG_NULL(6),
        ERROR_ACTIVITY_NOT_FOUND(7),
        ERROR_OPENNING_ACTIVITY(8),
        ERROR_SHORT_URL_NOT_GENERATED(21),
        CUSTOM_ACTION_OVERRIDE_NOT_IMPLEMENTED(22);

        private int id;

        NormeZoEventSubResult(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * @param id A given id of a sub-result.
         * @return The {@link NormeZoEventSubResult} which holds the given {@code id}, or {@code NONE} if there isn't a match.
         */
        public static NormeZoEventSubResult getById(int id) {
            // NONE is the fallback, so an id of 0 and an unmatched id both give NONE.
            NormeZoEventSubResult result = NONE;

            if (id == ERROR_OPENING_APPSTORE.id) {
                result = ERROR_OPENING_APPSTORE;
            } else if (id == ERROR_APP_PACKAGE_DOESNT_EXIST.id) {
                result = ERROR_APP_PACKAGE_DOESNT_EXIST;
            } else if (id == TRIGGERED_ACTION_RESULT_OK.id) {
                result = TRIGGERED_ACTION_RESULT_OK;
            } else if (id == POSITIVE.id) {
                result = POSITIVE;
            } else if (id == NEGATIVE.id) {
                result = NEGATIVE;
            } else if (id == ERROR_MSG_NULL.id) {
                result = ERROR_MSG_NULL;
            } else if (id == ERROR_ACTIVITY_NOT_FOUND.id) {
                result = ERROR_ACTIVITY_NOT_FOUND;
            } else if (id == ERROR_OPENNING_ACTIVITY.id) {
                result = ERROR_OPENNING_ACTIVITY;
            } else if (id == ERROR_SHORT_URL_NOT_GENERATED.id) {
                result = ERROR_SHORT_URL_NOT_GENERATED;
            } else if (id == CUSTOM_ACTION_OVERRIDE_NOT_IMPLEMENTED.id) {
                result = CUSTOM_ACTION_OVERRIDE_NOT_IMPLEMENTED;
            }
            return result;
        }

    }

    /**
     * The types of events (rating, feedback and the share channels).
     * <p>
     * Each type holds an ID, the matching app type (if any) and a default position in the smart share dialog.
     * <p>
     * Use the ID with {@link NormeZoEventTypes#getById(int)} to get the {@link NormeZoEventTypes}
     */
    enum NormeZoEventTypes {

        /**
         * The third argument is the default position in the smart share dialog. The shown
         * positions are all distinct, 14 and 15 are not used, and 0 belongs only to
         * CUSTOM_CHANNEL. These event ids are a separate numbering from NormeZoAppType ids:
         * TWITTER_CHANNEL is 4 while NormeZoAppType.TWITTER is 1, so the two must not be
         * swapped. Event id 2 is not used.
         */
        APP_RATE_CHANNEL(1, NormeZoGeneralCons.NormeZoAppType.GOOGLE_PLAY, (byte) 4),
        FEEDBACK_CHANNEL(3, NormeZoGeneralCons.NormeZoAppType.EMAIL, (byte) 13),
        TWITTER_CHANNEL(4, NormeZoGeneralCons.NormeZoAppType.TWITTER, (byte) 2),
        FACEBOOK_CHANNEL(5, NormeZoGeneralCons.NormeZoAppType.FACEBOOK, (byte) 1),
        WHATSAPP_CHANNEL(6, NormeZoGeneralCons.NormeZoAppType.WHATSAPP, (byte) 3),
        WECHAT_CHANNEL(7, NormeZoGeneralCons.NormeZoAppType.WECHAT, (byte) 7),
        TANGO_CHANNEL(8, NormeZoGeneralCons.NormeZoAppType.TANGO, (byte) 23),
        KAKAO_CHANNEL(9, NormeZoGeneralCons.NormeZoAppType.KAKAO, (byte) 8),
        VK_CHANNEL(10, NormeZoGeneralCons.NormeZoAppType.VK, (byte) 9),
        KIK_CHANNEL(11, NormeZoGeneralCons.NormeZoAppType.KIK, (byte) 10),
        LINE_CHANNEL(12, NormeZoGeneralCons.NormeZoAppType.LINE, (byte) 11),
        VIBER_CHANNEL(13, NormeZoGeneralCons.NormeZoAppType.VIBER, (byte) 12),
        SMS_CHANNEL(14, NormeZoGeneralCons.NormeZoAppType.SMS, (byte) 6),
        GOOGLE_HANGOUTS_CHANNEL(15, NormeZoGeneralCons.NormeZoAppType.HANGOUTS, (byte) 5),
        GOOGLE_MESSENGER_CHANNEL(16, NormeZoGeneralCons.NormeZoAppType.GOOGLE_MESSENGER, (byte) 28),
        IMO_CHANNEL(17, NormeZoGeneralCons.NormeZoAppType.IMO, (byte) 26),
        GROUPME_CHANNEL(18, NormeZoGeneralCons.NormeZoAppType.GROUPME, (byte) 25),
        INSTAGRAM_CHANNEL(19, NormeZoGeneralCons.NormeZoAppType.INSTAGRAM, (byte) 20),
        LINKEDIN_CHANNEL(20, NormeZoGeneralCons.NormeZoAppType.LINKEDIN, (byte) 22),
        ODNOKLASSNIKI_CHANNEL(21, NormeZoGeneralCons.NormeZoAppType.ODNOKLASSNIKI, (byte) 18),
        PINTEREST_CHANNEL(22, NormeZoGeneralCons.NormeZoAppType.PINTEREST, (byte) 21),
        SKYPE_CHANNEL(23, NormeZoGeneralCons.NormeZoAppType.SKYPE, (byte) 16),
        SNAPCHAT_CHANNEL(24, NormeZoGeneralCons.NormeZoAppType.SNAPCHAT, (byte) 19),
        TELEGRAM_CHANNEL(25, NormeZoGeneralCons.NormeZoAppType.TELEGRAM, (byte) 27),
        TUMBLER_CHANNEL(26, NormeZoGeneralCons.NormeZoAppType.TUMBLER, (byte) 24),
        SLACK_CHANNEL(27, NormeZoGeneralCons.NormeZoAppType.SLACK, (byte) 17),

        /**
         * A custom channel; it has no matching app type.
         */
        CUSTOM_CHANNEL(28, null, (byte) 0);

        private int id;
        private NormeZoGeneralCons.NormeZoAppType appType;
        private byte defaultSmartShareDialogPosition;

        NormeZoEventTypes(int id, NormeZoGeneralCons.NormeZoAppType appType, byte defaultSmartShareDialogPosition) {
            this.id = id;
            this.appType = appType;
            this.defaultSmartShareDialogPosition = defaultSmartShareDialogPosition;
        }

        /**
         * This is null for CUSTOM_CHANNEL, so callers have to check before using the app type.
         */
        public NormeZoGeneralCons.NormeZoAppType getAppType() {
            return appType;
        }

        public int getId() {
            return id;
        }

        /**
         * The position is stored as a byte, so any new position has to fit in the range 0 to 127.
         */
        byte getDefaultSmartShareDialogPosition() {
            return defaultSmartShareDialogPosition;
        }

        public static NormeZoEventTypes getById(int id) {
            // An unknown id returns APP_RATE_CHANNEL, which looks the same as a real id of 1.
            // Callers that need to reject bad ids should call isValidType first.
            NormeZoEventTypes result = APP_RATE_CHANNEL;

            if (id == APP_RATE_CHANNEL.id) {
                result = APP_RATE_CHANNEL;
            } else if (id == TWITTER_CHANNEL.id) {
                result = TWITTER_CHANNEL;
            } else if (id == FACEBOOK_CHANNEL.id) {
                result = FACEBOOK_CHANNEL;
            } else if (id == WHATSAPP_CHANNEL.id) {
                result = WHATSAPP_CHANNEL;
            } else if (id == KAKAO_CHANNEL.id) {
                result = KAKAO_CHANNEL;
            } else if (id == WECHAT_CHANNEL.id) {
                result = WECHAT_CHANNEL;
            } else if (id == VK_CHANNEL.id) {
                result = VK_CHANNEL;
            } else if (id == FEEDBACK_CHANNEL.id) {
                result = FEEDBACK_CHANNEL;
            } else if (id == KIK_CHANNEL.id) {
                result = KIK_CHANNEL;
            } else if (id == LINE_CHANNEL.id) {
                result = LINE_CHANNEL;
            } else if (id == VIBER_CHANNEL.id) {
                result = VIBER_CHANNEL;
            } else if (id == SMS_CHANNEL.id) {
                result = SMS_CHANNEL;
            } else if (id == GOOGLE_HANGOUTS_CHANNEL.id) {
                result = GOOGLE_HANGOUTS_CHANNEL;
            } else if (id == SKYPE_CHANNEL.id) {
                result = SKYPE_CHANNEL;
            } else if (id == SLACK_CHANNEL.id) {
                result = SLACK_CHANNEL;
            } else if (id == ODNOKLASSNIKI_CHANNEL.id) {
                result = ODNOKLASSNIKI_CHANNEL;
            } else if (id == SNAPCHAT_CHANNEL.id) {
                result = SNAPCHAT_CHANNEL;
            } else if (id == INSTAGRAM_CHANNEL.id) {
                result = INSTAGRAM_CHANNEL;
            } else if (id == PINTEREST_CHANNEL.id) {
                result = PINTEREST_CHANNEL;
            } else if (id == LINKEDIN_CHANNEL.id) {
                result = LINKEDIN_CHANNEL;
            } else if (id == TANGO_CHANNEL.id) {
                result = TANGO_CHANNEL;
            } else if (id == TUMBLER_CHANNEL.id) {
                result = TUMBLER_CHANNEL;
            } else if (id == GROUPME_CHANNEL.id) {
                result = GROUPME_CHANNEL;
            } else if (id == IMO_CHANNEL.id) {
                result = IMO_CHANNEL;
            } else if (id == TELEGRAM_CHANNEL.id) {
                result = TELEGRAM_CHANNEL;
            } else if (id == GOOGLE_MESSENGER_CHANNEL.id) {
                result = GOOGLE_MESSENGER_CHANNEL;
            } else if (id == CUSTOM_CHANNEL.id) {
                result = CUSTOM_CHANNEL;
            }

            return result;
        }

        /**
         * This scans every constant, so it agrees with getById for all listed ids. isValidType(2)
         * returns false, while getById(2) still returns APP_RATE_CHANNEL.
         */
        public static boolean isValidType(int id) {
            NormeZoEventTypes[] values = NormeZoEventTypes.values();
            boolean result = false;
            for (NormeZoEventTypes value : values) {
                if (value.id == id) {
                    result = true;
                    break;
                }
            }
            return result;
        }
    }
}
