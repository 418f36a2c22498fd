package team.uplink.app.ui.controller.activities.chat;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.iconics.IconicsColor;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.IconicsSize;
import com.mikepenz.iconics.typeface.library.community.material.CommunityMaterial;
import com.mikepenz.iconics.view.IconicsImageView;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;
import com.yalantis.contextmenu.lib.ContextMenuDialogFragment;
import com.yalantis.contextmenu.lib.MenuObject;
import com.yalantis.contextmenu.lib.MenuParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import team.uplink.app.MyApplication;
import team.uplink.app.R;
import team.uplink.app.model.helper.broadcast.OrderEnabledLocalBroadcastManager;
import team.uplink.app.model.listeners.LongClickedOnMessageListener;
import team.uplink.app.model.manager.MediaManager;
import team.uplink.app.model.manager.MyCompanyManager;
import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.manager.db.DbChatsManager;
import team.uplink.app.model.manager.messages.ChatMessageManager;
import team.uplink.app.model.objects.CompanySettings;
import team.uplink.app.model.objects.MediaRequestData;
import team.uplink.app.model.util.MediaUtils;
import team.uplink.app.mqtt.bcreceiver.FileStoredErrorReceiver;
import team.uplink.app.mqtt.bcreceiver.FileStoredReceiver;
import team.uplink.app.mqtt.bcreceiver.SnackbarReceiver;
import team.uplink.app.mqtt.bcreceiver.chat.ChatMessageReceiver;
import team.uplink.app.mqtt.bcreceiver.chat.FileUploadErrorReceiver;
import team.uplink.app.mqtt.handler.FileStoredErrorHandler;
import team.uplink.app.mqtt.handler.FileStoredHandler;
import team.uplink.app.mqtt.handler.SnackbarHandler;
import team.uplink.app.mqtt.handler.chat.ChatMessageHandler;
import team.uplink.app.mqtt.handler.chat.FileUploadErrorHandler;
import team.uplink.app.mqtt.helper.CommMessageHelper;
import team.uplink.app.mqtt.objects.enums.MediaDownloadStatus;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.messages.communication.CommMessage;
import team.uplink.app.mqtt.objects.messages.communication.MediaMessage;
import team.uplink.app.ui.controller.activities.user.UserProfileActivity;
import team.uplink.app.ui.controller.adapters.chat.MessengerGroupAdapter;
import team.uplink.app.ui.controller.helper.Toaster;

/**
 * Common part of the chat screens: the message list, sending text, incoming messages with the
 * new-message indicator and badge, the date label, typing, the emoji popup, the attachment menu
 * and the long-click list. The subclass inflates activity_messenger, assigns the views and builds
 * the adapter; the init methods here run after that.
 */
public abstract class BaseMessagingActivity extends MessagesAcrossActivtiy implements LongClickedOnMessageListener, ChatMessageHandler,
        FileStoredHandler, FileStoredErrorHandler, FileUploadErrorHandler, SnackbarHandler {

    /**
     * These request codes let onActivityResult map each picker back to its message type; it
     * ignores any other code.
     */
    private static final int REQUEST_PICK_IMAGE = 601;
    private static final int REQUEST_PICK_VIDEO = 602;
    private static final int REQUEST_PICK_FILE = 603;

    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLayoutManager;
    protected MessengerGroupAdapter mAdapter;
    protected String mTopic;

    protected View mNewMessageIndicator;
    protected boolean mNewMessageIndicatorVisible;
    protected EmojiEditText mInputEt;
    protected EmojiPopup mEmojiPopup;
    protected ImageButton mInputEnter;
    protected View mEmojiBtn;
    protected CardView mEmojiBtnCardView;
    protected IconicsImageView mEmojiBtnIv;
    protected TextView mSectionTv;
    protected DrawerLayout mDrawerLayout;
    protected View mRecordLayout;

    protected LinearInterpolator mLinearInterpolator;
    protected Animation mFadeInAnim;
    protected Animation mFadeOutAnim;

    protected boolean mOnCreateCalled;
    protected int mLastVisibleItem;
    protected boolean mScrollingToFirst;
    protected int mNewMsgCount;

    protected boolean mIsMediaIntentReceived;
    protected List<MediaRequestData> mMediaRequestData;
    protected ContextMenuDialogFragment mMenuDialogFragment;

    protected boolean mEndReached;
    protected boolean mLoadingMessages;
    protected int mVisibleItemCount;
    protected int mTotalItemCount;
    protected int mFirstVisibleItem;
    protected int mMessagesPreviousTotal;

    protected boolean mTyping;
    protected boolean mCurrentTextExisting;

    private TextView mMsgBadgeTv;
    private ChatMessageReceiver mChatMessageReceiver;
    /**
     * Filled only by bindBroadcastReceiver. An empty list means the media receivers are not
     * registered.
     */
    private final List<BroadcastReceiver> mMediaReceivers = new ArrayList<>();

    /**
     * Posted by checkSection, which removes and reposts it, so the label hides 1.5 s after the
     * last call.
     */
    private final Runnable mHideSection = () -> {
        mSectionTv.startAnimation(mFadeOutAnim);
        mSectionTv.setVisibility(View.INVISIBLE);
    };

    /**
     * Posted 3 s after the latest typing notice. Each new notice removes it first and posts it
     * again.
     */
    private final Runnable mClearTyping = () -> getSupportActionBar().setSubtitle(null);

    protected abstract void initToolbar(String title);

    protected abstract void sendTyping();

    /**
     * A rebuilt chat screen reads its topic back from here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("topic", mTopic);
    }

    /**
     * Registers for the chat messages of this topic only (the topic is the filter's category).
     * Subclasses add their own receivers and call this.
     */
    protected void bindBroadcastReceiver() {
        // The guard stops a repeated bind from registering a second receiver and delivering each
        // message twice.
        if (mChatMessageReceiver == null) {
            mChatMessageReceiver = new ChatMessageReceiver();
            mChatMessageReceiver.registerHandler(this);
            IntentFilter intentFilter = new IntentFilter(MyCompanyManager.getInstance().getPrefix() + "CHAT_MESSAGE_INTENT");
            intentFilter.addCategory(mTopic);
            // SYSTEM_HIGH_PRIORITY is the highest priority an app filter should use; it only
            // matters where delivery is ordered by priority.
            intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(mChatMessageReceiver, intentFilter);
        }
        // Media fetched or not, failed uploads, and the upload's messages to the user
        if (mMediaReceivers.isEmpty()) {
            FileStoredReceiver fileStoredReceiver = new FileStoredReceiver();
            fileStoredReceiver.registerHandler(this);
            registerMediaReceiver(fileStoredReceiver, "FILE_STORED_INTENT");
            FileStoredErrorReceiver fileStoredErrorReceiver = new FileStoredErrorReceiver();
            fileStoredErrorReceiver.registerHandler(this);
            registerMediaReceiver(fileStoredErrorReceiver, "FILE_STORED_ERROR_INTENT");
            FileUploadErrorReceiver fileUploadErrorReceiver = new FileUploadErrorReceiver();
            fileUploadErrorReceiver.registerHandler(this);
            registerMediaReceiver(fileUploadErrorReceiver, "FILE_UPLOAD_ERROR_INTENT");
            SnackbarReceiver snackbarReceiver = new SnackbarReceiver();
            snackbarReceiver.registerHandler(this);
            registerMediaReceiver(snackbarReceiver, "SNACKBAR_INTENT");
        }
    }

    private void registerMediaReceiver(BroadcastReceiver receiver, String name) {
        // The list keeps these exact instances so unbindBroadcastReceiver can unregister them.
        mMediaReceivers.add(receiver);
        OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(receiver,
                new IntentFilter(MyCompanyManager.getInstance().getPrefix() + name));
    }

    protected void unbindBroadcastReceiver() {
        if (mChatMessageReceiver != null) {
            mChatMessageReceiver.unregisterHandler(this);
            OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).unregisterReceiver(mChatMessageReceiver);
            mChatMessageReceiver = null;
        }
        // Only the receivers are unregistered here. The cleared list lets the next bind register
        // new ones.
        for (BroadcastReceiver receiver : mMediaReceivers) {
            OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).unregisterReceiver(receiver);
        }
        mMediaReceivers.clear();
    }

    @Override
    public void handleFileStoredMessage(String src, String err) {
        // A stored file and a failed fetch take the same path: matching rows are re-read from the
        // database. err is not used.
        refreshMediaRows(src, null);
    }

    @Override
    public void handleFileStoredErrorMessage(String src, String err) {
        refreshMediaRows(src, null);
    }

    @Override
    public void handleFileUploadError(String topic, String messageId) {
        // Upload failures are matched by message id, because no media source comes with them.
        refreshMediaRows(null, messageId);
    }

    @Override
    public void handleSnackbarMessage(String text) {
        runOnUiThread(() -> Toaster.showToastShort(mRecyclerView, text));
    }

    /**
     * Shows the stored state of the rows whose message has the media source src or the id
     * messageId.
     */
    private void refreshMediaRows(String src, String messageId) {
        // The adapter is read and changed only on the main thread.
        runOnUiThread(() -> {
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                CommMessage shown = mAdapter.getItemAt(i);
                // messageId is null for file events, and equals(null) is false, so only the media
                // source can match. For upload errors src is null and only the id matches.
                if (shown.getId().equals(messageId)
                        || (shown instanceof MediaMessage && src != null && src.equals(((MediaMessage) shown).getMediaSrc()))) {
                    // The stored copy is handed to the adapter; a row not found in the database
                    // stays as shown.
                    CommMessage stored = DbChatsManager.getMessage(shown.getId());
                    if (stored != null) {
                        mAdapter.addNewerMessage(stored);
                    }
                }
            }
        });
    }

    @Override
    public void handleChatMessage(final CommMessage message) {
        // Typing notices (sent here only when typing is enabled) are not list items; they show for a
        // few seconds under the title.
        if (message.getType() == MessageType.TYPING) {
            // The user's own typing notices are ignored.
            if (!MyUserManager.getInstance().isMyUserId(message.getUserId())) {
                runOnUiThread(() -> {
                    getSupportActionBar().setSubtitle(R.string.typing);
                    // Removing the pending clear first keeps the subtitle 3 s after the latest
                    // notice, not the first.
                    mRecyclerView.removeCallbacks(mClearTyping);
                    mRecyclerView.postDelayed(mClearTyping, 3000);
                });
            }
            return;
        }
        runOnUiThread(() -> updateMessages(message, true));
    }

    // ----------------------------------------------
    // Messages
    // ----------------------------------------------

    /**
     * Stores and publishes the text, then shows it. May be called off the main thread; the views
     * are touched on it.
     */
    protected void sendMqttTextMessage(String text) {
        // text must not be null. Whitespace-only input such as "  \n" is dropped and the input
        // keeps it.
        if (text.trim().length() == 0) {
            return;
        }
        final CommMessage message = CommMessageHelper.createNewTextMessage(text, mTopic);
        // The untrimmed text is sent. The input is cleared only after sending, on the main thread.
        ChatMessageManager.sendTextMessage(null, message);
        runOnUiThread(() -> {
            mInputEt.setText("");
            onMessageSent(message);
        });
    }

    /**
     * Shows a message the user has just sent and moves to it.
     */
    protected void onMessageSent(CommMessage message) {
        mAdapter.addNewerMessage(message);
        scrollToFirstPosition();
    }

    /**
     * Adds a new message at the newest end. When the newest message was in view the list follows;
     * otherwise, if countUnseen is set and the message is not the user's own, it counts for the
     * badge and the indicator shows.
     */
    protected void updateMessages(CommMessage message, boolean countUnseen) {
        // Read before the add shifts positions. Position 0 is the newest item, so < 1 means the
        // newest was in view.
        boolean atNewest = mLayoutManager.findFirstVisibleItemPosition() < 1;
        mAdapter.addNewerMessage(message);
        if (atNewest) {
            scrollToFirstPosition();
        } else if (countUnseen && !MyUserManager.getInstance().isMyUserId(message.getUserId())) {
            // Same flag as a glide to the newest message: the scroll listener leaves the
            // just-shown indicator alone.
            mScrollingToFirst = true;
            mNewMsgCount++;
            setMsgBadge();
            showNewMessageIndicator();
        }
    }

    /**
     * Clears the unseen count. From far up the list glides down and the scroll listener leaves
     * the indicator alone until the newest message is reached; from near the bottom it jumps.
     */
    protected void scrollToFirstPosition() {
        // The count is reset before scrolling, so the badge disappears right away.
        mNewMsgCount = 0;
        setMsgBadge();
        // Position 0 is the newest. The list glides only when it is not already the first visible
        // item; otherwise it jumps.
        if (mLayoutManager.findFirstVisibleItemPosition() > 0) {
            mScrollingToFirst = true;
            mRecyclerView.smoothScrollToPosition(0);
        } else {
            mRecyclerView.scrollToPosition(0);
        }
    }

    // ----------------------------------------------
    // New-message indicator, badge and date label
    // ----------------------------------------------

    protected void initMessageBadge() {
        mMsgBadgeTv = findViewById(R.id.messenger_new_message_badge_tv);
        setMsgBadge();
    }

    protected void setMsgBadge() {
        // GONE rather than INVISIBLE, so the hidden badge takes no space.
        if (mNewMsgCount <= 0) {
            mMsgBadgeTv.setVisibility(View.GONE);
        } else {
            mMsgBadgeTv.setVisibility(View.VISIBLE);
            // Above 99 the count is not shown. For example, 120 shows the ninety_nine_plus text
            // and 99 still shows "99".
            mMsgBadgeTv.setText(mNewMsgCount > 99 ? getString(R.string.ninety_nine_plus) : String.valueOf(mNewMsgCount));
        }
    }

    /**
     * Slides the indicator in at the right edge.
     */
    protected void showNewMessageIndicator() {
        mNewMessageIndicatorVisible = true;
        View parent = (View) mNewMessageIndicator.getParent();
        // This is 16 dp in pixels. For example, density 2.0 gives a 32 px gap to the right edge.
        float margin = 16 * getResources().getDisplayMetrics().density;
        // The target is the x of the left edge. Example: parent 1080, indicator 120, margin 32
        // gives x = 928.
        mNewMessageIndicator.animate()
                .x(parent.getWidth() - mNewMessageIndicator.getWidth() - margin)
                .setInterpolator(mLinearInterpolator)
                .setDuration(200)
                .start();
    }

    /**
     * Slides the indicator out; when the newest message is not in view (the indicator was
     * tapped) the list moves to it.
     */
    protected void hideNewMessageIndicator() {
        // Read before the slide starts; > 0 means the newest message is out of view.
        boolean away = mLayoutManager.findFirstVisibleItemPosition() > 0;
        mNewMessageIndicatorVisible = false;
        View parent = (View) mNewMessageIndicator.getParent();
        // An x of 1.5 parent widths puts the left edge past the parent's right edge, so the
        // indicator is off screen whatever its width.
        mNewMessageIndicator.animate()
                .x(parent.getWidth() * 1.5f)
                .setInterpolator(mLinearInterpolator)
                .setDuration(200)
                .start();
        if (away) {
            scrollToFirstPosition();
        }
    }

    /**
     * Shows the date of the item at position for a moment; items without a real time (-1) leave
     * the label as it is.
     */
    protected void checkSection(int position) {
        // Positions outside the adapter, such as -1 from an empty list, are ignored.
        if (position < 0 || position >= mAdapter.getItemCount()) {
            return;
        }
        long timestamp = mAdapter.getItemAt(position).getTimestamp();
        // Zero and negative times, including -1, count as no time.
        if (timestamp <= 0) {
            return;
        }
        // Date and year only, without the time of day.
        mSectionTv.setText(DateUtils.formatDateTime(this, MessengerGroupAdapter.toMillis(timestamp),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
        // Fades in only when hidden, so a stream of scroll updates does not restart the animation.
        if (mSectionTv.getVisibility() != View.VISIBLE) {
            mSectionTv.setVisibility(View.VISIBLE);
            mSectionTv.startAnimation(mFadeInAnim);
        }
        // Reposting pushes the hide back, so the label stays 1.5 s after the last call.
        mSectionTv.removeCallbacks(mHideSection);
        mSectionTv.postDelayed(mHideSection, 1500);
    }

    // ----------------------------------------------
    // Typing
    // ----------------------------------------------

    /**
     * Called when the input switches between empty and not empty; only the start of typing is
     * sent, and only when typing is enabled.
     */
    protected void onTypingChanged(boolean typing) {
        mTyping = typing;
        if (typing && CompanySettings.TYPING_ENABLED) {
            sendTyping();
        }
    }

    // ----------------------------------------------
    // Emoji
    // ----------------------------------------------

    protected void initEmojiView() {
        mEmojiPopup = EmojiPopup.Builder.fromRootView(findViewById(R.id.activity_messenger_root))
                .setOnEmojiPopupShownListener(() -> changeEmojiKeyboard(R.color.white, R.color.primary))
                .setOnEmojiPopupDismissListener(() -> changeEmojiKeyboard(R.color.primary, R.color.grey_light))
                .build(mInputEt);
        mEmojiBtn.setOnClickListener(v -> mEmojiPopup.toggle());
    }

    /**
     * Colours the emoji button: its icon with iconColorRes and its card with backgroundColorRes.
     */
    protected void changeEmojiKeyboard(int iconColorRes, int backgroundColorRes) {
        mEmojiBtnIv.setIcon(new IconicsDrawable(MyApplication.getContext())
                .icon(CommunityMaterial.Icon.cmd_emoticon_happy_outline)
                .color(IconicsColor.colorRes(iconColorRes))
                .size(IconicsSize.dp(20)));
        mEmojiBtnCardView.setCardBackgroundColor(ContextCompat.getColor(this, backgroundColorRes));
    }

    /**
     * Voice messages are not part of this app, so there is no record layout.
     */
    protected void initVoiceRecordView() {
    }

    // ----------------------------------------------
    // Attachments
    // ----------------------------------------------

    /**
     * The attachment menu picks an image, a video or (when files may be sent) any file.
     */
    protected void initMenuFragment() {
        List<MenuObject> menuObjects = new ArrayList<>();
        menuObjects.add(new MenuObject(getString(R.string.attach_image)));
        menuObjects.add(new MenuObject(getString(R.string.attach_video)));
        // The file entry is added last, so positions 0 and 1 stay image and video whether or not
        // it is offered.
        if (CompanySettings.Messages.SEND_FILES_ENABLED) {
            menuObjects.add(new MenuObject(getString(R.string.attach_file)));
        }
        MenuParams menuParams = new MenuParams();
        menuParams.setMenuObjects(menuObjects);
        mMenuDialogFragment = ContextMenuDialogFragment.newInstance(menuParams);
        mMenuDialogFragment.setItemClickListener((clickedView, position) -> {
            // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream, which
            // copyToCache needs.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Positions follow the order of menuObjects. Position 2 exists only when files may be
            // sent.
            switch (position) {
                case 0:
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                    break;
                case 1:
                    intent.setType("video/*");
                    startActivityForResult(intent, REQUEST_PICK_VIDEO);
                    break;
                case 2:
                    intent.setType("*/*");
                    startActivityForResult(intent, REQUEST_PICK_FILE);
                    break;
                default:
            }
        });
    }

    /**
     * A picked item is copied into the cache and queued in mMediaRequestData; the onResume that
     * follows sends it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MessageType type;
        // Any other request code is left to super alone.
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                type = MessageType.IMAGE;
                break;
            case REQUEST_PICK_VIDEO:
                type = MessageType.VIDEO;
                break;
            case REQUEST_PICK_FILE:
                type = MessageType.FILE;
                break;
            default:
                return;
        }
        // A cancelled pick or an empty result leaves nothing queued.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        String filename = getDisplayName(uri);
        String path = copyToCache(uri, filename);
        if (path != null) {
            // A new list each time means only the latest pick is queued; an unsent earlier pick is
            // replaced.
            mMediaRequestData = new ArrayList<>();
            mMediaRequestData.add(new MediaRequestData(path, type, filename));
            mIsMediaIntentReceived = true;
        }
    }

    /**
     * The name the provider gives the picked item, else the last segment of its URI; only the
     * last path segment of either is kept.
     */
    private String getDisplayName(Uri uri) {
        String name = null;
        // A null cursor is allowed here: try-with-resources skips closing it, and the URI's last
        // segment is used instead.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        // Only the last path part is kept. For example, "a/b/c.jpg" becomes c.jpg directly in the
        // cache folder.
        return new File(name).getName();
    }

    /**
     * @return the copy's path, or null when the item could not be read
     */
    private String copyToCache(Uri uri, String filename) {
        // All picks share one folder. A later item with the same name overwrites the earlier copy.
        File dir = new File(getCacheDir(), "picked");
        // mkdirs returns false when the folder already exists. The result is not needed, because a
        // failed open ends in an IOException.
        dir.mkdirs();
        File file = new File(dir, filename);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // A failed copy returns null, and the caller queues nothing.
            return null;
        }
        return file.getAbsolutePath();
    }

    // ----------------------------------------------
    // Long click and forwarding
    // ----------------------------------------------

    /**
     * Offers what fits the message: copy (text), forward (when forwarding is enabled), send again
     * (own media whose upload failed) and the sender's profile (other users). Nothing is shown
     * when none fits.
     */
    @Override
    public void onLongClickedOnMessage(CommMessage message) {
        List<String> items = new ArrayList<>();
        // Admin messages are never forwarded and never linked to a profile.
        boolean admin = message.getType() == MessageType.ADMIN;
        boolean mine = MyUserManager.getInstance().isMyUserId(message.getUserId());

        // Each index is its entry's position in items, set as the entry is added. -1 matches no
        // position, so an absent entry can never be chosen.
        int copyIndex = -1;
        String text = message.getText();
        if (message.getType() == MessageType.TEXT && text != null && text.length() > 0) {
            copyIndex = items.size();
            items.add(getString(R.string.copy));
        }
        int forwardIndex = -1;
        if (CompanySettings.MESSAGE_FORWARDING_ENABLED && !admin) {
            forwardIndex = items.size();
            items.add(getString(R.string.forward));
        }
        int resendIndex = -1;
        if (mine && message instanceof MediaMessage
                && ((MediaMessage) message).getDownloadStatus() == MediaDownloadStatus.TRANSMISSION_FAILED) {
            resendIndex = items.size();
            items.add(getString(R.string.send_again));
        }
        int profileIndex = -1;
        if (!mine && !admin && message.getUserId() != null) {
            profileIndex = items.size();
            items.add(getString(R.string.show_profile));
        }
        if (items.isEmpty()) {
            return;
        }
        // The -1 values fill the callback's slots that have no entry in this list.
        new MaterialDialog.Builder(this)
                .items(items)
                .itemsCallback(new MessageLongClickCallback(this, copyIndex, text, forwardIndex, message,
                        resendIndex, profileIndex, -1, -1, -1, -1, -1, message.getUserId(), -1, -1))
                .show();
    }

    /**
     * Answers the long-click list. The ints are the list positions of the entries (-1 when not
     * offered): copyIndex copies copyText, forwardIndex forwards, resendIndex sends again and
     * profileIndex opens the profile of profileUserId. value5 to value11 have no entry here and
     * are always -1.
     */
    void onMessageActionSelected(int copyIndex, String copyText, int forwardIndex, CommMessage message,
                                 int resendIndex, int profileIndex, int value5, int value6, int value7,
                                 int value8, int value9, String profileUserId, int value10, int value11,
                                 MaterialDialog dialog, View view, int which, CharSequence sequence) {
        // which is the chosen position. Offered entries have distinct positions, so at most one
        // branch applies.
        if (which == copyIndex) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The text doubles as the clip's label.
            clipboard.setPrimaryClip(ClipData.newPlainText(copyText, copyText));
            Toaster.showToastShort(mRecyclerView, getString(R.string.copied));
        } else if (which == forwardIndex) {
            forwardMessage(message);
        } else if (which == resendIndex) {
            MediaMessage media = (MediaMessage) message;
            // The message is marked uploading and saved before it is sent. Its state is then no
            // longer TRANSMISSION_FAILED, so the resend entry is not offered while it runs.
            media.setDownloadStatus(MediaDownloadStatus.UPLOADING);
            DbChatsManager.insertMessage(media);
            MediaManager.getInstance().sendMediaMessage(media, null);
        } else if (which == profileIndex) {
            Intent intent = new Intent(this, UserProfileActivity.class);
            intent.putExtra("userId", profileUserId);
            startActivity(intent);
        }
    }

    /**
     * Hands the message on through the system share sheet: the text, or the media file once it is
     * on the device.
     */
    private void forwardMessage(CommMessage message) {
        Intent send = new Intent(Intent.ACTION_SEND);
        if (message instanceof MediaMessage) {
            File file = new File(MediaUtils.Storage.getMediaMessageStoragePath((MediaMessage) message, false));
            if (!MediaUtils.fileExists(file.getAbsolutePath())) {
                Toaster.showToastShort(mRecyclerView, getString(R.string.media_not_on_device));
                return;
            }
            // The authority is the package name plus ".provider"; FileProvider resolves the file
            // only under the authority its provider is declared with.
            Uri uri = FileProvider.getUriForFile(MyApplication.getContext(), MyApplication.getContext().getPackageName() + ".provider", file);
            send.putExtra(Intent.EXTRA_STREAM, uri);
            send.setType("*/*");
            // Without the read grant, the receiving app could not open the content URI.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.putExtra(Intent.EXTRA_TEXT, message.getText());
            send.setType("text/plain");
        }
        // The chooser is shown on every forward, even when only one app could take it.
        startActivity(Intent.createChooser(send, getString(R.string.forward)));
    }

    /**
     * The forward button of a message row.
     */
    public class OnForwardClickListener {
        public void onClick(CommMessage message) {
            forwardMessage(message);
        }
    }
}
