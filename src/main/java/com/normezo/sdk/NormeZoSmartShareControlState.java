/*
 * Tracks one smart share prompt, a dialog or a bar, through its states and logs each step to the
 * local database. The constructor only builds the object in state NONE. markAsTriggeredInDB,
 * changeState, onChannelSelected and onViewAllShareChannelsSelected each queue a task through
 * SdkContextHolder that updates the fields and then calls insertNewStateToDB, so the fields change
 * only once that task runs. loadForSession reads stored rows back into objects that carry their
 * dbId, which markAsSent and delete use to flag or remove those rows inside a single transaction.
 */
package com.normezo.sdk;

import android.app.Activity;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.normezo.sdk.NormeZoGeneralCons.NormeZoSmartShareState;

public final class NormeZoSmartShareControlState implements Parcelable {
    /**
     * Stays 0 for objects built by the public constructor; only populateFromCursor and the Parcel
     * constructor set it, and markAsSent and delete bind it to pick their rows.
     */
    private long dbId; /*Only if loaded from DB*/
    /**
     * A fresh UUID for each new object, replaced by the stored value on load; onChannelSelected
     * feeds it into the long share URL.
     */
    private String internalId; //unique ID per control state (new id)
    /**
     * Taken from the caller when non-empty, otherwise produced by generateUniqueId.
     */
    private String userGeneratedId; //unique ID from user or unique generated in package

    private String sessionId;//Session ID
    private long triggerTimestamp;// Time the smartshare was triggered
    private TypeKey triggeredPage; //Page where the smartshare triggered

    /**
     * NONE on construction and on trigger; with CHANNEL_CHOSEN the channel fields below are
     * filled, and with every other state they are cleared.
     */
    private NormeZoGeneralCons.NormeZoSmartShareState state; //Current state
    private long stateTimestamp; //Time of current state
    private long[] hashtagIds;

    /*Only if some state has a user selected channel*/
    private NormeZoAdvancedListener.NormeZoEventTypes selectedChannel;  //Last selected channel
    /**
     * Along with selectedChannel, msgId, triggeredPackageName and hashtagIds, this field fills
     * columns 8 to 12 only for CHANNEL_CHOSEN; for other states those columns are bound to null.
     */
    private String url = null; //corresponding URL
    private long msgId;
    private String triggeredPackageName;

    /**
     * Stored in column 13 and passed into the long share URL.
     */
    private byte type; //SMART_SHARE_CONTROL_STATE_DIALOG_TYPE or SMART_SHARE_CONTROL_STATE_BAR_TYPE


    /**
     * Internal ID of the dialog opened from the smartshare-bar.
     */
    private String openedDialogFromSmartShareBarInternalId;

    /**
     * The constructor stores whatever byte it is given without checking it against these two
     * values.
     */
    static final byte SMART_SHARE_CONTROL_STATE_DIALOG_TYPE = 1;
    static final byte SMART_SHARE_CONTROL_STATE_BAR_TYPE = 2;

    NormeZoSmartShareControlState(final String aSessionId,
                                    final String aUserGeneratedId, final android.content.Context caller,
                                    final byte type) {
        // Only sessionId, internalId, type and userGeneratedId get real values here; trigger data
        // and state stay empty until markAsTriggeredInDB or a state change runs.
        sessionId = aSessionId;
        internalId = ShareUtils.newUuid();
        stateTimestamp = 0;
        selectedChannel = null;
        triggeredPage = null;
        triggerTimestamp = 0;
        state = NormeZoSmartShareState.NONE;
        triggeredPage = null;
        stateTimestamp = 0;
        triggeredPackageName = null;
        url = null;
        selectedChannel = null;
        hashtagIds = null;
        msgId = 0;
        this.type = type;
        openedDialogFromSmartShareBarInternalId = null;
        // Loading from the database passes a null caller, so an empty stored id is replaced by a
        // fresh UUID instead of the stored value.
        if (TextUtils.isEmpty(aUserGeneratedId)) {
            userGeneratedId = generateUniqueId(caller);
        } else {
            userGeneratedId = aUserGeneratedId;
        }
    }

    void markAsTriggeredInDB(final android.content.Context caller) {
        //Set the state with all the fields

        final TypeKey finalPage;
        // The page is resolved on the calling thread before the task is queued: the caller's class
        // when a caller is given, otherwise the info of the activity SdkContextHolder reports as
        // active, or null if there is none.
        if (caller == null) {
            final WeakTargetHolder<Activity> targetHolder = SdkContextHolder.getInstance().getActiveActivity();
            finalPage = targetHolder == null ? null : targetHolder.getInfo();
        } else {
            finalPage = new TypeKey(caller.getClass());
        }

        SdkContextHolder.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                // Both timestamps are taken when the task runs, not when markAsTriggeredInDB was
                // called, and state is reset to NONE before the row is written.
                triggerTimestamp = ShareUtils.nowMillis();
                stateTimestamp = ShareUtils.nowMillis();
                state = NormeZoSmartShareState.NONE;
                triggeredPage = finalPage;
                insertNewStateToDB();
            }
        });
    }

    /**
     * Binds the current fields to positions 1 to 14 of a compiled statement and hands it to
     * insertStatement; errors are only logged, and the statement is closed in finally however the
     * try ends.
     */
    private void insertNewStateToDB() {
        //Write the smartShare control state into the database
        android.database.sqlite.SQLiteStatement stmt = null;
        try {
            stmt = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.insertTr18);
            stmt.bindString(1, sessionId);
            stmt.bindString(2, internalId);
            stmt.bindString(3, userGeneratedId);
            stmt.bindLong(4, triggerTimestamp);
            stmt.bindLong(5, state.getId());
            if (triggeredPage != null) {
                stmt.bindString(6, triggeredPage.getName());
            } else {
                stmt.bindNull(6);
            }
            stmt.bindLong(7, stateTimestamp);

            // Channel columns 8 to 12 carry data only for CHANNEL_CHOSEN; an empty package name or
            // URL is stored as null rather than as empty text.
            if (NormeZoSmartShareState.CHANNEL_CHOSEN.equals(state)) {
                if (TextUtils.isEmpty(triggeredPackageName)) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, triggeredPackageName);
                }

                stmt.bindLong(9, selectedChannel.getId());
                if (TextUtils.isEmpty(url)) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, url);
                }

                stmt.bindLong(11, msgId);

                // For example, hashtagIds {3, 7} is joined by ShareUtils.joinLongs into one string
                // for column 12, while a null array, an empty array or an empty joined result all
                // store null.
                if (hashtagIds == null || hashtagIds.length == 0) {
                    stmt.bindNull(12);
                } else {
                    final String joinedHashtagIds = ShareUtils.joinLongs(this.hashtagIds);
                    if (TextUtils.isEmpty(joinedHashtagIds)) {
                        stmt.bindNull(12);
                    } else {
                        stmt.bindString(12, joinedHashtagIds);
                    }
                }
            } else {
                stmt.bindNull(8);
                stmt.bindNull(9);
                stmt.bindNull(10);
                stmt.bindNull(11);
                stmt.bindNull(12);
            }

            // Type is bound at position 13, the same index populateFromCursor reads it from.
            stmt.bindLong(13, type);

            if (TextUtils.isEmpty(openedDialogFromSmartShareBarInternalId)) {
                stmt.bindNull(14);
            } else {
                stmt.bindString(14, openedDialogFromSmartShareBarInternalId);
            }

            NormeZoDatabase.getInstance().insertStatement(stmt);
        } catch (final Throwable th) {
            NormeZoLogger.innerErrorLog(th);
        } finally {
            NormeZoDatabase.getInstance().closeStatement(stmt);
        }
    }

    /**
     * Records a new state for this smart share control state.
     *
     * @param newState The new SmartShareState.
     */
    public void changeState(NormeZoGeneralCons.NormeZoSmartShareState newState) {
        // No item is passed here, so newState must not be CHANNEL_CHOSEN, whose branch in
        // changeStateInDB reads the channel data from the item.
        changeStateInDB(newState, null, null, null);
    }

    public String onChannelSelected(final NormeZoConfiguration.NormeZoSmartShareItemConfiguration smartShareItem) {
        // The server-side short URL is preferred; only when it is empty is a long URL built from
        // internalId, triggerTimestamp and type.
        final String generatedUrl = smartShareItem.generateServerSideShortUrlForSharing();

        final String url = TextUtils.isEmpty(generatedUrl)
                ? smartShareItem.generateLongUrlForSharing(internalId, triggerTimestamp, type)
                : generatedUrl;

        final String returnTextMsg;
        // With no URL at all the method returns null and records nothing; otherwise it returns the
        // text of a share request built from the item's message and the URL, and queues a
        // CHANNEL_CHOSEN row.
        if (TextUtils.isEmpty(url)) {
            returnTextMsg = null;
        } else {
            returnTextMsg = ShareUtils.buildShareRequest(smartShareItem.getMsg(), url, smartShareItem.isDefaultMsg, null).text;
            changeStateInDB(NormeZoSmartShareState.CHANNEL_CHOSEN, smartShareItem, generatedUrl, null);
        }

        return returnTextMsg;
    }

    public void onViewAllShareChannelsSelected(final String normezoOpenedDialogGeneratedId) {
        // Records VIEW_ALL_CHANNELS_CLICKED together with the id of the dialog opened from the
        // bar, stored in column 14; every other state change passes null and so clears that id.
        changeStateInDB(NormeZoSmartShareState.VIEW_ALL_CHANNELS_CLICKED, null, null, normezoOpenedDialogGeneratedId);
    }

    private void changeStateInDB(final NormeZoSmartShareState newState,
                                 final NormeZoConfiguration.NormeZoSmartShareItemConfiguration smartShareItem,
                                 final String url,
                                 final String normezoOpenedDialogGeneratedId
    ) {
        SdkContextHolder.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                // All updates happen inside the task, just before insertNewStateToDB, so each
                // written row reflects exactly one change; sessionId is refreshed to the current
                // session each time.
                state = newState;
                stateTimestamp = ShareUtils.nowMillis();
                sessionId = SdkContextHolder.getInstance().getSessionId();
                // Channel data is copied from the item only for CHANNEL_CHOSEN and reset to null
                // or 0 otherwise, so columns 8 to 12 match the state.
                if (NormeZoSmartShareState.CHANNEL_CHOSEN.equals(state)) {
                    selectedChannel = smartShareItem.getChannelType();
                    triggeredPackageName = smartShareItem.getPackageToActivate();
                    NormeZoSmartShareControlState.this.url = url;
                    hashtagIds = smartShareItem.getHashtagsIds();
                    msgId = smartShareItem.getMsgId();
                } else {
                    selectedChannel = null;
                    triggeredPackageName = null;
                    NormeZoSmartShareControlState.this.url = null;
                    hashtagIds = null;
                    msgId = 0;
                }
                openedDialogFromSmartShareBarInternalId = normezoOpenedDialogGeneratedId;
                insertNewStateToDB();
            }
        });
    }

    private String generateUniqueId(final android.content.Context caller) {
        // A null caller gives a random UUID; otherwise the caller's class name is passed through
        // ShareUtils.stripPackagePrefix.
        return caller == null ? ShareUtils.newUuid() : ShareUtils.stripPackagePrefix(caller.getClass().getName());
    }

    //Getters
    String getInternalId() {
        return internalId;
    }

    long getTriggerTimestamp() {
        return triggerTimestamp;
    }

    long getStateTimestamp() {
        return stateTimestamp;
    }

    NormeZoGeneralCons.NormeZoSmartShareState getState() {
        return state;
    }

    String getSessionId() {
        return sessionId;
    }

    NormeZoAdvancedListener.NormeZoEventTypes getSelectedChannel() {
        return selectedChannel;
    }

    TypeKey getTriggeredPage() {
        return triggeredPage;
    }

    public String getUserGeneratedId() {
        return userGeneratedId;
    }

    String getTriggeredPackageName() {
        return triggeredPackageName;
    }

    String getUrl() {
        return url;
    }

    long getMsgId() {
        return msgId;
    }

    long[] getHashtagIds() {
        return hashtagIds;
    }

    byte getType() {
        return type;
    }

    String getOpenedDialogFromSmartShareBarInternalId() {
        return openedDialogFromSmartShareBarInternalId;
    }

    /**
     * Runs selectTr18Page with the session id and the skip and top values as string arguments; an
     * empty result gives an empty array, a failure gives null, and the cursor is closed in every
     * case.
     */
    static NormeZoSmartShareControlState[] loadForSession(final String sessionId,
                                                                       final Integer skip,
                                                                       final Integer top) {

        NormeZoSmartShareControlState[] result = null;
        android.database.Cursor cursor = null;
        try {
            cursor = NormeZoDatabase.getInstance().getDatabase()
                    .rawQuery(SqlStatements.selectTr18Page,
                            new String[]{sessionId, skip.toString(), top.toString()});
            if (cursor != null && cursor.getCount() > 0) {
                // The array is sized from getCount and filled row by row until isAfterLast, giving
                // one object for each returned row.
                cursor.moveToFirst();
                result = new NormeZoSmartShareControlState[cursor.getCount()];
                int i = 0;
                while (!cursor.isAfterLast()) {
                    result[i++] = populateFromCursor(cursor);
                    cursor.moveToNext();
                }
            } else {
                result = new NormeZoSmartShareControlState[]{};
            }
        } catch (final Throwable th) {
            result = null;
            NormeZoLogger.innerErrorLog(th);
        } finally {
            NormeZoDatabase.closeCursor(cursor);
        }

        return result;
    }

    private static NormeZoSmartShareControlState populateFromCursor(Cursor cursor) {
        // Goes through the constructor with a null caller and then overwrites the fields; column n
        // holds the value insertNewStateToDB binds at position n, and column 0 holds the row id.
        final NormeZoSmartShareControlState loadedState = new NormeZoSmartShareControlState(NormeZoDatabase.getString(cursor, 1),
                NormeZoDatabase.getString(cursor, 3),
                null,
                NormeZoDatabase.getByte(cursor, 13));
        loadedState.dbId = NormeZoDatabase.getLong(cursor, 0);
        loadedState.internalId = NormeZoDatabase.getString(cursor, 2);
        loadedState.triggerTimestamp = NormeZoDatabase.getLong(cursor, 4);
        loadedState.state = NormeZoSmartShareState.getById((byte) NormeZoDatabase.getInt(cursor, 5));
        loadedState.triggeredPage = (NormeZoDatabase.getString(cursor, 6) == null ? null : new TypeKey(NormeZoDatabase.getString(cursor, 6)));
        loadedState.stateTimestamp = NormeZoDatabase.getLong(cursor, 7);
        loadedState.triggeredPackageName = NormeZoDatabase.getString(cursor, 8);
        // A stored channel id that isValidType rejects becomes a null channel instead of an
        // exception.
        final int channelId = NormeZoDatabase.getInt(cursor, 9);
        if (NormeZoAdvancedListener.NormeZoEventTypes.isValidType(channelId)) {
            loadedState.selectedChannel = NormeZoAdvancedListener.NormeZoEventTypes.getById(channelId);
        } else {
            loadedState.selectedChannel = null;
        }
        loadedState.url = NormeZoDatabase.getString(cursor, 10);
        loadedState.msgId = NormeZoDatabase.getLong(cursor, 11);
        // Column 12 holds the joined hashtag string, or null, and is turned back into the array by
        // ShareUtils.parseLongList.
        loadedState.hashtagIds = ShareUtils.parseLongList(NormeZoDatabase.getString(cursor, 12));
        loadedState.openedDialogFromSmartShareBarInternalId = NormeZoDatabase.getString(cursor, 14);
        return loadedState;
    }

    //Updating the database setting that those records were exported/sent
    static void markAsSent(final NormeZoSmartShareControlState[] controlStatesToSendInfo) {
        android.database.sqlite.SQLiteStatement statement = null;
        try {
            // Null or empty input does nothing. All rows are flagged in one transaction, and a
            // statement compiled once is rebound for each dbId after clearBindings. If any run
            // throws, setTransactionSuccessful is skipped, endTransaction rolls the whole batch
            // back, and the outer catch logs the error.
            if (controlStatesToSendInfo != null && controlStatesToSendInfo.length != 0) {
                NormeZoDatabase.getInstance().getDatabase().beginTransaction();
                try {
                    statement = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.updateTr18Flag);
                    for (final NormeZoSmartShareControlState sentState : controlStatesToSendInfo) {
                        statement.bindLong(1, sentState.dbId);
                        NormeZoDatabase.getInstance().runStatementFlag(statement, 1);
                        statement.clearBindings();
                    }
                    NormeZoDatabase.getInstance().getDatabase().setTransactionSuccessful();
                } finally {
                    NormeZoDatabase.getInstance().getDatabase().endTransaction();
                }
            }
        } catch (final Throwable th) {
            NormeZoLogger.innerErrorLog(th);
        } finally {
            NormeZoDatabase.getInstance().closeStatement(statement);
        }
    }

    /**
     * Delete the given records.
     *
     * @param controlStatesToDelete The states which needs to be deleted.
     * @return False if the transaction could not be run or was rolled back, true otherwise.
     */
    static boolean delete(final NormeZoSmartShareControlState[] controlStatesToDelete) {
        boolean success = true;
        final long startTime = ShareUtils.nowMillis();
        android.database.sqlite.SQLiteStatement statement = null;
        // Null or empty input returns true without touching the database.
        if (controlStatesToDelete == null || controlStatesToDelete.length == 0) {
            NormeZoDatabase.getInstance().closeStatement(statement);
            return true;
        }
        try {
            if (controlStatesToDelete != null && controlStatesToDelete.length != 0) {
                NormeZoDatabase.getInstance().getDatabase().beginTransaction();
                // All deletes share one transaction: a failure inside it sets success to false and
                // skips setTransactionSuccessful, so endTransaction rolls back every delete and
                // the records are either all removed or none are.
                try {
                    statement = NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.deleteTr18ByA);
                    for (final NormeZoSmartShareControlState deletedState : controlStatesToDelete) {
                        statement.bindLong(1, deletedState.dbId);
                        NormeZoDatabase.getInstance().runStatementFlag(statement, 1);
                        statement.clearBindings();
                    }
                    NormeZoDatabase.getInstance().getDatabase().setTransactionSuccessful();
                } catch (final Throwable innerEx) {
                    success = false;
                    NormeZoLogger.innerErrorLog(innerEx);
                } finally {
                    NormeZoDatabase.getInstance().getDatabase().endTransaction();
                }
            }
        } catch (final Throwable th) {
            // Failures outside the inner try, such as beginTransaction throwing, reach here.
            success = false;
            NormeZoLogger.innerErrorLog(th);
        } finally {
            NormeZoDatabase.getInstance().closeStatement(statement);
        }

        // The time elapsed since startTime is logged only when logging is enabled.
        if (NormeZoLogger.enabled()) {
            NormeZoLogger.logTime("[d]-" + NormeZoSmartShareControlState.class.getName(), startTime);
        }

        return success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.dbId);
        dest.writeString(this.internalId);
        dest.writeString(this.userGeneratedId);
        dest.writeByte(this.type);
        dest.writeLong(this.triggerTimestamp);
        dest.writeLong(this.stateTimestamp);
        dest.writeByte(this.state.getId());
        dest.writeString(this.sessionId);
        // A null page is written as a null string, which the reader treats the same as an empty
        // one: no page.
        if (triggeredPage == null) {
            dest.writeString(null);
        } else{
            dest.writeString(this.triggeredPage.getName());
        }
        // A null channel is written as 0, and the reader turns any id that isValidType rejects
        // back into null.
        if (this.selectedChannel == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(this.selectedChannel.getId());
        }
        dest.writeString(this.triggeredPackageName);
        dest.writeString(this.url);
        // writeLongArray also encodes a null array, which createLongArray reads back as null.
        dest.writeLongArray(this.hashtagIds);
        dest.writeLong(this.msgId);
        dest.writeString(this.openedDialogFromSmartShareBarInternalId);
    }

    private NormeZoSmartShareControlState(Parcel in) {
        this.dbId = in.readLong();
        this.internalId = in.readString();
        this.userGeneratedId = in.readString();
        this.type = in.readByte();
        this.triggerTimestamp = in.readLong();
        this.stateTimestamp = in.readLong();
        // State goes through the parcel as its byte id and is mapped back with getById.
        this.state = NormeZoSmartShareState.getById(in.readByte());
        this.sessionId = in.readString();
        final String triggeredTypePage = in.readString();
        if (TextUtils.isEmpty(triggeredTypePage)) {
            this.triggeredPage = null;
        } else {
            this.triggeredPage = new TypeKey(triggeredTypePage);
        }
        final int selectedChannelId = in.readInt();
        if (NormeZoAdvancedListener.NormeZoEventTypes.isValidType(selectedChannelId)) {
            this.selectedChannel = NormeZoAdvancedListener.NormeZoEventTypes.getById(selectedChannelId);
        } else {
            this.selectedChannel = null;
        }
        this.triggeredPackageName = in.readString();
        this.url = in.readString();
        this.hashtagIds = in.createLongArray();
        this.msgId = in.readLong();
        this.openedDialogFromSmartShareBarInternalId = in.readString();
    }

    /**
     * Required by Parcelable to rebuild objects through the private Parcel constructor.
     */
    public static final Parcelable.Creator<NormeZoSmartShareControlState> CREATOR = new Parcelable.Creator<NormeZoSmartShareControlState>() {
        public NormeZoSmartShareControlState createFromParcel(Parcel source) {
            return new NormeZoSmartShareControlState(source);
        }

        public NormeZoSmartShareControlState[] newArray(int size) {
            return new NormeZoSmartShareControlState[size];
        }
    };
}
