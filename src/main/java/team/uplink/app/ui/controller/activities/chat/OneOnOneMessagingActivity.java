/*
 * Shows and sends the messages of a one-to-one chat, chosen by a topic passed in the intent extras
 * or the saved state. onCreate loads the group for that topic from the local database, strips the
 * own user from its member list, picks the other participant from the group's fixed-members JSON
 * and sets up the views. onResume registers the broadcast receivers, which onPause unregisters,
 * builds the message adapter or merges newer stored messages into it, and sends or queues media
 * handed in by intent. When the other user is not a group member, outgoing text or media is held
 * in mMessagesToSend while a group update adding that user is published, and the group created or
 * updated callbacks send the held messages. Older history is read from the database while
 * scrolling, and otherwise requested with a chat allocation call whose reply arrives in
 * handleChatAllocatorMessage.
 */
package team.uplink.app.ui.controller.activities.chat;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.iconics.IconicsColor;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.IconicsSize;
import com.mikepenz.iconics.typeface.library.community.material.CommunityMaterial;
import com.yalantis.contextmenu.lib.ContextMenuDialogFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import team.uplink.app.GlideApp;
import team.uplink.app.MyApplication;
import team.uplink.app.R;
import team.uplink.app.model.helper.ErrorMessageHelper;
import team.uplink.app.model.helper.SoftKeyboardStateHelper;
import team.uplink.app.model.helper.broadcast.OrderEnabledLocalBroadcastManager;
import team.uplink.app.model.listeners.LongClickedOnMessageListener;
import team.uplink.app.model.manager.MediaManager;
import team.uplink.app.model.manager.MyCompanyManager;
import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.manager.NotificationsManager;
import team.uplink.app.model.manager.db.DbChatsManager;
import team.uplink.app.model.manager.db.DbManager;
import team.uplink.app.model.manager.messages.ChatMessageManager;
import team.uplink.app.model.manager.messages.GroupsManager;
import team.uplink.app.model.manager.messages.UserMessagesManager;
import team.uplink.app.model.objects.Group;
import team.uplink.app.model.objects.MediaRequestData;
import team.uplink.app.model.objects.Tag;
import team.uplink.app.model.objects.User;
import team.uplink.app.model.objects.enums.Gender;
import team.uplink.app.model.util.MediaUtils;
import team.uplink.app.mqtt.bcreceiver.ErrorMessageReceiver;
import team.uplink.app.mqtt.bcreceiver.chat.ChatAllocatorReceiver;
import team.uplink.app.mqtt.bcreceiver.group.GroupCreatedReceiver;
import team.uplink.app.mqtt.bcreceiver.group.GroupUpdatedReceiver;
import team.uplink.app.mqtt.bcreceiver.group.RemovedUsersFromGroupReceiver;
import team.uplink.app.mqtt.bcreceiver.user.UserProfileReceiver;
import team.uplink.app.mqtt.handler.ErrorMessageHandler;
import team.uplink.app.mqtt.handler.chat.ChatAllocatorHandler;
import team.uplink.app.mqtt.handler.group.GroupCreatedHandler;
import team.uplink.app.mqtt.handler.group.GroupUpdatedHandler;
import team.uplink.app.mqtt.handler.group.RemovedUsersFromGroupHandler;
import team.uplink.app.mqtt.handler.user.UserProfileHandler;
import team.uplink.app.mqtt.objects.enums.AdminMessageType;
import team.uplink.app.mqtt.objects.enums.MessageStatus;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;
import team.uplink.app.mqtt.objects.messages.communication.AdminCommMessage;
import team.uplink.app.mqtt.objects.messages.communication.CommMessage;
import team.uplink.app.mqtt.objects.messages.communication.MediaMessage;
import team.uplink.app.mqtt.objects.messages.communication.TextMessage;
import team.uplink.app.ui.controller.activities.MainActivity;
import team.uplink.app.ui.controller.activities.misc.SearchMessagesActivity;
import team.uplink.app.ui.controller.activities.user.UserProfileActivity;
import team.uplink.app.ui.controller.adapters.chat.MessengerUserGroupAdapter;
import team.uplink.app.ui.controller.helper.ScrollingLinearLayoutManager;
import team.uplink.app.ui.controller.helper.Toaster;

/**
 * Chat screen for the own user and one other user. Fields it uses but does not declare, such as
 * mTopic, mAdapter, mRecyclerView and mLayoutManager, belong to the parent class. The class itself
 * is the handler for six broadcast receivers and the click, editor-action and text listener for
 * its own views.
 */
public class OneOnOneMessagingActivity extends BaseMessagingActivity implements ChatAllocatorHandler, GroupCreatedHandler, GroupUpdatedHandler, UserProfileHandler, View.OnClickListener, SoftKeyboardStateHelper.SoftKeyboardStateListener, TextView.OnEditorActionListener, TextWatcher, RemovedUsersFromGroupHandler, LongClickedOnMessageListener, ErrorMessageHandler {

    /**
     * Group for mTopic as read from the database, with the own user's entry removed from its
     * member list. An empty member list therefore means that no one else is in the group. It is
     * reloaded in later onResume calls and when users are removed.
     */
    private Group mGroup;
    /**
     * Id of the first fixed member that is not the own user. It can be set while mOtherUser stays
     * null when the database has no record for that id, and the toolbar then shows the raw id.
     */
    private String mOtherUserId;
    /**
     * Null when no stored user record exists. The screen then shows a deleted-user notice, skips
     * the profile request, and sendMessage only shows a toast.
     */
    private User mOtherUser;
    /**
     * True when mOtherUser is in the group's member list. Each group event recomputes it, and
     * sendMessage and the media path in onResume check it to choose between sending directly and
     * first re-adding the user.
     */
    private boolean mIsOtherUserActive;
    /**
     * Set while messages wait for a group update that re-adds the other user. The group created
     * and updated handlers send the waiting messages only when this is true and the list is not
     * empty.
     */
    private boolean mCurrentlySending;
    /**
     * CopyOnWriteArrayList iterators walk a snapshot, so sendWaitingMessages can remove entries
     * while looping. It is filled from the UI thread and can be drained on the Timer thread that
     * handleGroupCreated starts.
     */
    final List<CommMessage> mMessagesToSend = new CopyOnWriteArrayList<>();

    /**
     * Each receiver is created and registered by its bind method from onResume. Its unbind method
     * from onPause unregisters it and sets the field back to null, so the next resume builds a new
     * one.
     */
    private ChatAllocatorReceiver mChatAllocatorReceiver;
    private GroupCreatedReceiver mGroupCreatedRcv;
    private GroupUpdatedReceiver mGroupUpdatedReceiver;
    private UserProfileReceiver mUserProfileReceiver;
    private ErrorMessageReceiver mErrorRcv;
    private RemovedUsersFromGroupReceiver mRemoveUsersFromGroupRcv;

    /**
     * Kept in a field so onPause can remove the same instance it added. It is created on the first
     * onResume only and reused after that.
     */
    private MyOnScrollListener mOnScrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messenger);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            finish();
        }

        mRecyclerView = findViewById(R.id.messenger_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // The third argument makes the layout reversed, so adapter position 0 is the newest
        // message at the bottom. The position checks below and in the scroll listener depend on
        // this.
        mLayoutManager = new ScrollingLinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // On first creation the topic comes from the intent extras, and after recreation from the
        // saved state. Without a topic the activity finishes at the end of this method.
        mTopic = null;
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mTopic = extras.getString("topic", null);
            }
        } else {
            mTopic = savedInstanceState.getString("topic");
        }
        if (mTopic != null) {
            mGroup = DbManager.getInstance().getGroup(mTopic);
            if (mGroup != null) {
                // Only the first entry matching the own user id is removed. The loop breaks right
                // after remove, so the index shift caused by the removal is never read.
                for (int i = 0; i < mGroup.getMembers().size(); i++) {
                    if (MyUserManager.getInstance().isMyUserId(mGroup.getMembers().get(i).getId())) {
                        mGroup.getMembers().remove(i);
                        break;
                    }
                }
            } else {
                finish();
                return;
            }

            mNewMessageIndicator = findViewById(R.id.messenger_new_message_indicator_rl);
            mNewMessageIndicator.setOnClickListener(this);
            // Tag 11 routes a click on the indicator to hideNewMessageIndicator in onClick.
            mNewMessageIndicator.setTag(11);
            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            // Places the indicator at 1.5 times the display width, outside the right edge, so it
            // is out of view until shown.
            mNewMessageIndicator.setX(point.x * 1.5f);
            mNewMessageIndicatorVisible = false;

            // Fixed members are stored as a JSON array of user id strings and parsed with a Gson
            // TypeToken for List<String>. For example, ["a","b"] with own id "a" gives
            // mOtherUserId "b"; the loop stops at the first id that is not the own one.
            if (mGroup.getFixedMembers() != null) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<String>>() {
                }.getType();
                List<String> members = gson.fromJson(mGroup.getFixedMembers(), type);

                for (String member : members) {
                    if (!MyUserManager.getInstance().isMyUserId(member)) {
                        mOtherUserId = member;
                        // getUser can give null here. The chat then runs in deleted-user mode with
                        // only the id known.
                        mOtherUser = DbManager.getInstance().getUser(mOtherUserId);
                        break;
                    }
                }
            }
            // mOtherUser is only assigned next to mOtherUserId, so a null id means a null user as
            // well, and the activity closes when no other participant was found.
            if (mOtherUserId == null) {
                if (mOtherUser == null) {
                    finish();
                    return;
                }
            }
            // Checked against the member list after the own user has been removed.
            mIsOtherUserActive = isOtherUserMember(mGroup);
            // Reads mOtherUser and mOtherUserId for the title and avatar, so it has to run after
            // they are resolved above.
            initToolbar("");
            mInputEt = findViewById(R.id.message_prompt_et);
            mInputEt.setOnEditorActionListener(this);
            mInputEt.addTextChangedListener(this);
            // Tapping the text field while the emoji popup is open closes the popup and resets the
            // emoji button colors, so the popup and the soft keyboard are not both open.
            mInputEt.setOnClickListener(view -> {
                if (mEmojiPopup.isShowing()) {
                    changeEmojiKeyboard(R.color.primary, R.color.grey_light);
                    mEmojiPopup.dismiss();
                }
            });

            mInputEnter = findViewById(R.id.message_prompt_enter);
            mInputEnter.setOnClickListener(this);
            // Tag 10 makes onClick call sendMessage.
            mInputEnter.setTag(10);
            mInputEnter.setBackgroundTintList(ContextCompat.getColorStateList(MyApplication.getContext(), R.color.accent));

            mEmojiBtn = findViewById(R.id.messenger_emoji_btn);
            mEmojiBtnCardView = findViewById(R.id.messenger_emoji_btn_cv);

            mEmojiBtnIv = mEmojiBtn.findViewById(R.id.messenger_emoji_btn_iv);
            mEmojiBtnIv.setIcon(new IconicsDrawable(MyApplication.getContext())
                    .icon(CommunityMaterial.Icon.cmd_emoticon_happy_outline)
                    .color(IconicsColor.colorRes(R.color.primary))
                    .size(IconicsSize.dp(20)));


            mSectionTv = findViewById(R.id.section_tv);

            // Both keyboard callbacks of this class are empty, so the registration has no effect
            // of its own here.
            new SoftKeyboardStateHelper(findViewById(R.id.activity_messenger_root))
                    .addSoftKeyboardStateListener(this);

            initEmojiView();
            initDrawers();
            initMenuFragment();
            initMessageBadge();
            initVoiceRecordView();

            // Tells the next onResume to build the adapter from scratch. onResume clears it, so
            // later resumes only merge newer messages into the existing adapter.
            mOnCreateCalled = true;
        } else {
            finish();
        }
    }

    /**
     * Titles the action bar and the custom title view with the other user's name, or with the raw
     * id when no user record exists. It hides the avatar when there is no user record and
     * otherwise loads it with Glide. It also prepares the fade animations and inflates the menu
     * into the toolbar.
     */
    @Override
    protected void initToolbar(String title) {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.messenger_toolbar);
        setSupportActionBar(toolbar);
        if (mOtherUser == null) {
            getSupportActionBar().setTitle(mOtherUserId);
        } else {
            getSupportActionBar().setTitle(mOtherUser.getName());
        }
        if (mGroup != null) {
            if (mOtherUser == null) {
                View groupIv = toolbar.findViewById(R.id.messenger_toolbar_image);
                groupIv.setVisibility(View.GONE);
            } else {
                // The signature combines the user id and the image timestamp. When the profile
                // image timestamp changes, the cache key changes and Glide loads the picture again
                // instead of reusing the cached one.
                GlideApp.with(MyApplication.getContext())
                        .load(MediaUtils.getUserProfileGlideUrl(mOtherUser.getId()))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .dontAnimate()
                        .error(R.drawable.person_image_placeholder)
                        .placeholder(R.drawable.person_image_placeholder)
                        .signature(new ObjectKey(mOtherUser.getId() + mOtherUser.getImageTimestamp()))
                        .into((ImageView) toolbar.findViewById(R.id.messenger_toolbar_image));
            }
        }
        TextView textView = toolbar.findViewById(R.id.messenger_toolbar_title);
        if (mOtherUser == null) {
            textView.setText(mOtherUserId);
        } else {
            textView.setText(mOtherUser.getName());
        }
        View toolbarLayout = toolbar.findViewById(R.id.messenger_toolbar_layout);
        // Opening the profile needs a stored user, so the title is only clickable when mOtherUser
        // is known.
        if (mGroup != null && mOtherUser != null) {
            toolbarLayout.setOnClickListener(v -> {
                Intent intent = new Intent(OneOnOneMessagingActivity.this, UserProfileActivity.class);
                intent.putExtra("userId", mOtherUserId);
                startActivity(intent);
            });
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mLinearInterpolator = new LinearInterpolator();

        mFadeInAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        mFadeInAnim.setInterpolator(mLinearInterpolator);

        mFadeOutAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        mFadeOutAnim.setInterpolator(mLinearInterpolator);

        toolbar.inflateMenu(R.menu.messenger);
    }

    /**
     * Publishes the typing state for this chat's topic and passes null as the first argument, the
     * same as the other manager calls here.
     */
    @Override
    protected void sendTyping() {
        ChatMessageManager.sendTyping(null, mTopic);
    }

    /**
     * Receivers are bound first, so replies to the profile and older-message requests made further
     * down already have a handler.
     */
    @Override
    protected void onResume() {
        bindBroadcastReceiver();

        if (mTopic != null) {

            if (mOnScrollListener == null) {
                mOnScrollListener = new MyOnScrollListener();
            }

            mRecyclerView.addOnScrollListener(mOnScrollListener);

            // Read before the count is reset to zero at the end of this method. The adapter gets
            // unseenMessages - 1, so 3 unseen gives 2 and 0 unseen gives -1, the same value
            // setUnreadCount receives in onPause.
            int unseenMessages = NotificationsManager.getInstance().getGroupNotificationCount(mTopic);

            if (mOnCreateCalled) {
                List<CommMessage> messageList = DbChatsManager.getMessagesFromTopic(mTopic, 0, false);

                // Without a user record, a USER_DELETED admin notice is put at index 0 of the list
                // before the adapter is built. It is not stored in the database.
                if (mOtherUser == null) {
                    if (messageList.size() > 0) {
                        // The list is newest first, so index 0 is the latest message. This notice
                        // is stamped one millisecond after it, so it sorts directly above it, and
                        // takes that message's id with "-1" appended as its object id.
                        AdminCommMessage adminCommMessage = AdminCommMessage.createNewMessage(mTopic, MyUserManager.getInstance().getClientId(),
                                MyUserManager.getInstance().getUserId(), MyUserManager.getInstance().getUsername(),
                                messageList.get(0).getTimestamp() + 1, MyApplication.getContext().getString(R.string.user_deleted),
                                MessageStatus.DELIVERED, -1L, AdminMessageType.USER_DELETED, messageList.get(0).getId() + "-1");

                        messageList.add(0, adminCommMessage);
                    } else {
                        // With no stored messages there is no timestamp to follow, so the object
                        // id is built from the current time, the topic and the client id, keeping
                        // it distinct per chat and per moment.
                        AdminCommMessage adminCommMessage = AdminCommMessage.createNewMessage(mTopic, MyUserManager.getInstance().getClientId(),
                                MyUserManager.getInstance().getUserId(), MyUserManager.getInstance().getUsername(),
                                MyApplication.getContext().getString(R.string.user_deleted),
                                MessageStatus.DELIVERED, -1L, AdminMessageType.USER_DELETED, System.currentTimeMillis() + mTopic + MyUserManager.getInstance().getClientId());

                        messageList.add(0, adminCommMessage);
                    }
                } else {
                    // Requests the other user's profile. The reply reaches handleUserProfile,
                    // which adds a not-active notice when the image timestamp is negative.
                    UserMessagesManager.getUserProfile(null, mOtherUserId);
                }

                // The member list passed here no longer holds the own user.
                mAdapter = new MessengerUserGroupAdapter(messageList, mGroup.getMembers(), this, mGroup.getTitle(),
                        false, new MediaClickListener(), this, new OnForwardClickListener(), this, unseenMessages - 1);
                mRecyclerView.setAdapter(mAdapter);

                // Fewer than 50 stored messages triggers a server request for older ones. The same
                // 50 limit marks the end of history in handleChatAllocatorMessage.
                if (messageList.size() < 50) {
                    getOlderMessages();
                }

                checkSection(mLastVisibleItem);
            } else {
                // Later resumes reload the group because its membership may have changed while the
                // screen was paused.
                mGroup = DbManager.getInstance().getGroup(mTopic);

                if (mGroup != null) {
                    for (int i = 0; i < mGroup.getMembers().size(); i++) {
                        if (MyUserManager.getInstance().isMyUserId(mGroup.getMembers().get(i).getId())) {
                            mGroup.getMembers().remove(i);
                            break;
                        }
                    }
                    mIsOtherUserActive = isOtherUserMember(mGroup);

                    List<CommMessage> newMessages = DbChatsManager.getMessagesFromTopic(mTopic, 0, false);
                    // Only messages newer than the adapter's newest are merged. The list is walked
                    // newest first and stops at the first message that is not newer. For example,
                    // with adapter newest 1000 and stored [1300, 1200, 1000, 900], 1300 and 1200
                    // are added.
                    long newest = mAdapter.getNewestTimestamp();

                    List<CommMessage> msgsToAdd = new ArrayList<>();
                    if (newMessages.size() > 0 && newMessages.get(0).getTimestamp() != newest) {
                        for (CommMessage msg : newMessages) {
                            if (msg.getTimestamp() > newest) {
                                msgsToAdd.add(msg);
                            } else {
                                break;
                            }
                        }
                    }

                    if (msgsToAdd.size() > 0) {
                        mAdapter.addNewerMessages(msgsToAdd);
                        // Runs on a later pass of the main thread, after the insert has been
                        // handed to the RecyclerView, before the position is checked.
                        new Handler().post(() -> {
                            // Position 0 is the bottom. If it is visible, the view scrolls down to
                            // the new messages. Otherwise the new count is added to the badge and
                            // the indicator is shown, and mScrollingToFirst makes the scroll
                            // listener clear the badge once position 0 is reached.
                            if (mLayoutManager.findFirstVisibleItemPosition() < 1) {
                                scrollToFirstPosition();
                            } else {
                                mScrollingToFirst = true;
                                mNewMsgCount += msgsToAdd.size();
                                setMsgBadge();
                                showNewMessageIndicator();
                            }
                        });
                    } else {
                        // With nothing new, the adapter's unread count is set to -1, the same
                        // value onPause sets.
                        mAdapter.setUnreadCount(-1);
                    }

                    // Rebuilds the toolbar from the freshly loaded group and user, and locks the
                    // drawer again.
                    initToolbar(mGroup.getTitle());
                    initDrawers();
                } else {
                    // The group no longer exists in the database, so the chat closes.
                    finish();
                }
            }

            // From here on, resumes take the merge path above instead of rebuilding the adapter.
            mOnCreateCalled = false;

            // Media handed in by intent is sent once. Each file becomes a MediaMessage, is
            // inserted into the database so its row id can become the message id, is shown through
            // onMessageSent, and is then sent or queued.
            if (mGroup != null && mIsMediaIntentReceived && mMediaRequestData != null) {
                mIsMediaIntentReceived = false;
                for (MediaRequestData item : mMediaRequestData) {
                    if (item.getFilePath() != null) {
                        MediaMessage media = MediaUtils.getMediaMessage(item.getFilePath(), item.getType(), mTopic, item.getFilename());
                        if (media != null) {
                            long rowId = DbChatsManager.insertMessage(media);
                            // The database row id, as a string, becomes the message id used from
                            // here on.
                            media.setId(String.valueOf(rowId));

                            onMessageSent(media);

                            // When the other user is still a member the media goes out directly.
                            // Otherwise a copy of the group with that user added is sent as an
                            // update, and the message is held in mMessagesToSend until the group
                            // created or updated callback confirms the membership and sends it.
                            if (mIsOtherUserActive) {
                                mCurrentlySending = false;
                                MediaManager.getInstance().sendMediaMessage(media, item.getFilename());
                            } else if (mOtherUser != null) {
                                Group newGroup = new Group(mGroup);
                                newGroup.addMember(mOtherUser);
                                mCurrentlySending = true;
                                mMessagesToSend.add(media);
                                GroupsManager.updateGroup(null, newGroup);
                            }
                        }
                    }
                }
                // Cleared so the same files are not queued again on the next resume.
                mMediaRequestData = null;
            }

            // Chat notifications use the topic's hashCode as their id, so this removes the
            // notification for this chat and resets its stored count.
            final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MyApplication.getContext());
            notificationManager.cancel(mTopic.hashCode());
            NotificationsManager.getInstance().setGroupNotification(mTopic, 0);
        }
        // The parent's onResume runs last, after the adapter and receivers exist.
        super.onResume();
    }

    /**
     * Binds this screen's six receivers and then the parent's receivers. onResume calls it, and
     * unbindBroadcastReceiver reverses it in onPause.
     */
    @Override
    protected void bindBroadcastReceiver() {
        bindChatAllocatorReceiver();
        bindGroupCreatedReceiver();
        bindGroupUpdatedReceiver();
        bindRemoveUsersFromGroupReceiver();
        bindPublicProfileReceiver();
        bindErrorMessageReceiver();
        super.bindBroadcastReceiver();
    }

    /**
     * Mirrors onResume: it unregisters the receivers, removes the scroll listener, resets this
     * chat's notification count and sets the adapter's unread count to -1.
     */
    @Override
    protected void onPause() {
        unbindBroadcastReceiver();

        mRecyclerView.removeOnScrollListener(mOnScrollListener);
        NotificationsManager.getInstance().setGroupNotification(mTopic, 0);
        mAdapter.setUnreadCount(-1);

        super.onPause();
    }

    @Override
    protected void unbindBroadcastReceiver() {
        unbindChatAllocatorReceiver();
        unbindGroupCreatedReceiver();
        unbindGroupUpdatedReceiver();
        unbindRemoveUsersFromGroupReceiver();
        unbindPublicProfileReceiver();
        unbindErrorMessageReceiver();
        super.unbindBroadcastReceiver();
    }

    /**
     * Back first closes the context menu, then the emoji popup, and only then leaves. When this
     * activity is the task root, MainActivity is started on its groups page before finishing, so
     * leaving lands on the main screen instead of ending the task.
     */
    @Override
    public void onBackPressed() {
        if (mMenuDialogFragment != null && mMenuDialogFragment.isAdded()) {
            mMenuDialogFragment.dismiss();
        } else if (mEmojiPopup != null && mEmojiPopup.isShowing()) {
            mEmojiPopup.dismiss();
        } else {
            if (isTaskRoot()) {
                Intent mainIntent = new Intent(this, MainActivity.class);
                mainIntent.putExtra("pager_position", MainActivity.MAIN_GROUPS_FRAGMENT_INDEX);
                startActivity(mainIntent);
            }
            finish();
        }
    }

    /**
     * Keeps the drawer locked closed, so it cannot be swiped open in this chat.
     */
    private void initDrawers() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * The action views are tagged, and the tags route their clicks through onClick: 18 search, 14
     * delete or leave, 16 close, 12 attachment. The edit, close and members items are hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.messenger, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.messenger_menu_item_search);
        searchMenuItem.getActionView().setTag(18);
        searchMenuItem.getActionView().setOnClickListener(this);

        MenuItem deleteGroupMenuItem = menu.findItem(R.id.messenger_menu_item_delete_group);
        deleteGroupMenuItem.getActionView().setTag(14);
        deleteGroupMenuItem.getActionView().setOnClickListener(this);

        MenuItem editGrpMenuItem = menu.findItem(R.id.messenger_menu_item_edit_group);
        editGrpMenuItem.setVisible(false);

        MenuItem closeMenuItem = menu.findItem(R.id.messenger_menu_item_close);
        closeMenuItem.getActionView().setTag(16);
        closeMenuItem.getActionView().setOnClickListener(this);

        MenuItem membersMenuItem = menu.findItem(R.id.messenger_menu_item_members);

        MenuItem attachmentMenuItem = menu.findItem(R.id.messenger_menu_item_attachment);
        attachmentMenuItem.getActionView().setTag(12);
        attachmentMenuItem.getActionView().setOnClickListener(this);

        deleteGroupMenuItem.setVisible(true);
        attachmentMenuItem.setVisible(true);
        closeMenuItem.setVisible(false);
        membersMenuItem.setVisible(false);

        return true;
    }

    /**
     * Returns without doing anything when a receiver already exists, so a repeated call does not
     * register a second one.
     */
    private void bindChatAllocatorReceiver() {
        if (mChatAllocatorReceiver == null) {
            mChatAllocatorReceiver = new ChatAllocatorReceiver();
            mChatAllocatorReceiver.registerHandler(this);
            // The action name carries the company prefix, so only broadcasts built with the same
            // prefix match. The other bind methods follow the same pattern.
            IntentFilter intentFilter = new IntentFilter(MyCompanyManager.getInstance().getPrefix() + "CHAT_ALLOCATOR_INTENT");
            // High priority places this screen's receiver ahead of others for the same ordered
            // broadcast.
            intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(mChatAllocatorReceiver, intentFilter);
        }
    }

    private void unbindChatAllocatorReceiver() {
        if (mChatAllocatorReceiver != null) {
            mChatAllocatorReceiver.unregisterHandler(this);
            OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).unregisterReceiver(mChatAllocatorReceiver);
            mChatAllocatorReceiver = null;
        }
    }

    private void bindGroupCreatedReceiver() {
        if (mGroupCreatedRcv == null) {
            mGroupCreatedRcv = new GroupCreatedReceiver();
            mGroupCreatedRcv.registerHandler(this);
            IntentFilter intentFilter = new IntentFilter(MyCompanyManager.getInstance().getPrefix() + "GROUP_CREATE_INTENT");
            intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(mGroupCreatedRcv, intentFilter);
        }
    }

    private void unbindGroupCreatedReceiver() {
        if (mGroupCreatedRcv != null) {
            mGroupCreatedRcv.unregisterHandler(this);
            OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).unregisterReceiver(mGroupCreatedRcv);
            mGroupCreatedRcv = null;
        }
    }

    private void bindGroupUpdatedReceiver() {
        mGroupUpdatedReceiver = new GroupUpdatedReceiver();
        mGroupUpdatedReceiver.registerHandler(this);
        IntentFilter intentFilter = new IntentFilter(MyCompanyManager.getInstance().getPrefix() + "GROUP_UPDATE_INTENT");
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(mGroupUpdatedReceiver, intentFilter);
    }

    private void unbindGroupUpdatedReceiver() {
        if (mGroupUpdatedReceiver != null) {
            mGroupUpdatedReceiver.unregisterHandler(this);
            OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).unregisterReceiver(mGroupUpdatedReceiver);
            mGroupUpdatedReceiver = null;
        }
    }

    private void bindRemoveUsersFromGroupReceiver() {
        if (mRemoveUsersFromGroupRcv == null) {
            mRemoveUsersFromGroupRcv = new RemovedUsersFromGroupReceiver();
            mRemoveUsersFromGroupRcv.registerHandler(this);
            IntentFilter intentFilter = new IntentFilter(MyCompanyManager.getInstance().getPrefix() + "GROUP_REMOVED_USER_INTENT");
            intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(mRemoveUsersFromGroupRcv, intentFilter);
        }
    }

    private void unbindRemoveUsersFromGroupReceiver() {
        if (mRemoveUsersFromGroupRcv != null) {
            mRemoveUsersFromGroupRcv.unregisterHandler(this);
            OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).unregisterReceiver(mRemoveUsersFromGroupRcv);
            mRemoveUsersFromGroupRcv = null;
        }
    }

    private void bindPublicProfileReceiver() {
        mUserProfileReceiver = new UserProfileReceiver();
        mUserProfileReceiver.registerHandler(this);
        IntentFilter intentFilter = new IntentFilter(MyCompanyManager.getInstance().getPrefix() + "PROFILE_INTENT");
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(mUserProfileReceiver, intentFilter);
    }

    private void unbindPublicProfileReceiver() {
        if (mUserProfileReceiver != null) {
            mUserProfileReceiver.unregisterHandler(this);
            OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).unregisterReceiver(mUserProfileReceiver);
            mUserProfileReceiver = null;
        }
    }

    private void bindErrorMessageReceiver() {
        mErrorRcv = new ErrorMessageReceiver();
        mErrorRcv.registerHandler(this);
        IntentFilter intentFilter = new IntentFilter(MyCompanyManager.getInstance().getPrefix() + "ERROR_INTENT");
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(mErrorRcv, intentFilter);
    }

    private void unbindErrorMessageReceiver() {
        if (mErrorRcv != null) {
            mErrorRcv.unregisterHandler(this);
            OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).unregisterReceiver(mErrorRcv);
            mErrorRcv = null;
        }
    }

    /**
     * Reply to getOlderMessages. The next page is read from the database using the adapter's item
     * count as offset. For example, with 50 items shown and 20 returned, the 20 are appended and,
     * since 20 is under 50, mEndReached stops further loading from the scroll listener. Only the
     * adapter change moves to the UI thread.
     */
    @Override
    public void handleChatAllocatorMessage(final String topic, final int messagesCount) {
        // Replies for other chats are not this screen's.
        if (!topic.equals(mTopic)) {
            return;
        }
        List<CommMessage> commMessages = DbChatsManager.getMessagesFromTopic(topic, mAdapter.getItemCount(), false);
        if (commMessages.size() < 50) {
            mEndReached = true;
        }
        runOnUiThread(() -> {
            if (commMessages.size() > 0) {
                mAdapter.addOlderMessages(commMessages);
            }
        });
    }

    /**
     * Recomputes membership for this topic. If messages are waiting, it sends them after 500 ms on
     * a Timer thread instead of on the calling thread.
     */
    @Override
    public void handleGroupCreated(Group group) {
        if (group.getTopic().equals(mTopic)) {
            mIsOtherUserActive = isOtherUserMember(group);

            // Messages were waiting for the other user to be re-added; they are sent once the group
            // update comes back.
            if (mCurrentlySending && !mMessagesToSend.isEmpty()) {
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendWaitingMessages();
                    }
                }, 500);
            }
        }
    }

    /**
     * Same as handleGroupCreated, except that the waiting messages are sent right away on the UI
     * thread.
     */
    @Override
    public void handleGroupUpdated(final Group group) {
        if (group.getTopic().equals(mTopic)) {
            mIsOtherUserActive = isOtherUserMember(group);

            if (mCurrentlySending && !mMessagesToSend.isEmpty()) {
                runOnUiThread(this::sendWaitingMessages);
            }
        }
    }

    /**
     * A null mOtherUser gives false. Otherwise contains uses User.equals against the group's
     * members.
     */
    private boolean isOtherUserMember(Group group) {
        return mOtherUser != null && group.getMembers().contains(mOtherUser);
    }

    /**
     * Sends each text and file that waited for the other user to be re-added, and takes it off
     * the list once sent.
     */
    private void sendWaitingMessages() {
        // Queued text messages only carry their text, so the text alone is sent again. Media is
        // sent with a null filename. mCurrentlySending is cleared after the loop.
        for (CommMessage messageToSend : mMessagesToSend) {
            if (messageToSend instanceof TextMessage) {
                sendMqttTextMessage(messageToSend.getText());
            } else {
                MediaManager.getInstance().sendMediaMessage((MediaMessage) messageToSend, null);
            }
            mMessagesToSend.remove(messageToSend);
        }
        mCurrentlySending = false;
    }

    /**
     * Acts only for this topic and only when a message comes with the removal. It shows that
     * message, reloads the group, strips the own user from it and recomputes membership, all on
     * the UI thread.
     */
    @Override
    public void handleRemovedUsersFromGroup(final String groupId, boolean isIndividual, List<User> removedUsers, final CommMessage commMessage) {
        if (groupId != null && groupId.equals(mTopic) && commMessage != null) {
            runOnUiThread(() -> {
                updateMessages(commMessage, false);
                mGroup = DbManager.getInstance().getGroup(groupId);
                if (mGroup != null) {
                    for (int i = 0; i < mGroup.getMembers().size(); i++) {
                        if (MyUserManager.getInstance().isMyUserId(mGroup.getMembers().get(i).getId())) {
                            mGroup.getMembers().remove(i);
                            break;
                        }
                    }
                    mIsOtherUserActive = isOtherUserMember(mGroup);
                }
            });
        }
    }

    /**
     * Profiles of other users are ignored. Of all the fields, only the image timestamp is read
     * here.
     */
    @Override
    public void handleUserProfile(final String userId, final String firstName, final Gender gender,
                                  long birthday, final String lastname, final Tag state,
                                  final Tag sector, final List<Tag> positions, long imageTimestamp,
                                  String profileDescription, String alternativeProfileLink, JsonObject customData) {
        if (mOtherUser == null || !userId.equals(mOtherUser.getId())) {
            return;
        }
        runOnUiThread(() -> {

            // Only a negative image timestamp adds the not-active notice; for any other value
            // nothing changes on screen.
            if (imageTimestamp < 0) {
                if (mAdapter.getItemCount() > 0) {
                    // Same placement rule as the deleted-user notice in onResume: one millisecond
                    // after the newest shown item, with that item's id plus "-1" as object id.
                    AdminCommMessage adminCommMessage = AdminCommMessage.createNewMessage(mTopic, MyUserManager.getInstance().getClientId(),
                            MyUserManager.getInstance().getUserId(), MyUserManager.getInstance().getUsername(),
                            mAdapter.getItemAt(0).getTimestamp() + 1, MyApplication.getContext().getString(R.string.user_not_active),
                            MessageStatus.DELIVERED, -1L, AdminMessageType.USER_DELETED, mAdapter.getItemAt(0).getId() + "-1");

                    mAdapter.addNewerMessage(adminCommMessage);
                } else {
                    AdminCommMessage adminCommMessage = AdminCommMessage.createNewMessage(mTopic, MyUserManager.getInstance().getClientId(),
                            MyUserManager.getInstance().getUserId(), MyUserManager.getInstance().getUsername(),
                            MyApplication.getContext().getString(R.string.user_not_active),
                            MessageStatus.DELIVERED, -1L, AdminMessageType.USER_DELETED, System.currentTimeMillis() + mTopic + MyUserManager.getInstance().getClientId());

                    mAdapter.addNewerMessage(adminCommMessage);
                }
            }
        });
    }

    /**
     * Shows the error only for text, image, video and file sends and for the leave and delete
     * group requests. Every other type is ignored.
     */
    @Override
    public void handleErrorMessage(StatusCode code, MessageType type) {
        switch (type) {
            case TEXT:
            case IMAGE:
            case VIDEO:
            case FILE:
            case REMOVE_ME_FROM_GROUP:
            case DELETE_GROUP:
                ErrorMessageHelper.showErrorMessage(findViewById(android.R.id.content), code, type);
                break;
            default:
        }
    }

    /**
     * Three cases. A member gets the text sent directly. A non-member with a stored record gets
     * the text queued while an update re-adding them is published. With no user record, only a
     * toast is shown. The queued TextMessage holds just the text, with nulls and -1 elsewhere.
     */
    private void sendMessage() {
        if (mIsOtherUserActive) {
            mCurrentlySending = false;
            sendMqttTextMessage(mInputEt.getText().toString());
        } else if (mOtherUser != null) {
            Group newGroup = new Group(mGroup);
            newGroup.addMember(mOtherUser);
            mCurrentlySending = true;
            mMessagesToSend.add(new TextMessage(null, null, null, null, null,
                    -1, mInputEt.getText().toString(), null, -1, null));
            GroupsManager.updateGroup(null, newGroup);
        } else {
            Toaster.showToastShort(findViewById(android.R.id.content),
                    MyApplication.getContext().getString(R.string.user_not_existing_anymore));
        }
    }

    /**
     * Dispatches on the integer tag set on each view. Tag 16 has no case and falls to default.
     */
    @Override
    public void onClick(View v) {
        switch ((int) v.getTag()) {
            case 18:
                Intent intent = new Intent(OneOnOneMessagingActivity.this, SearchMessagesActivity.class);
                startActivity(intent);
                break;
            case 10:
                sendMessage();
                break;
            case 11:
                hideNewMessageIndicator();
                break;
            case 12:
                if (getSupportFragmentManager().findFragmentByTag(ContextMenuDialogFragment.TAG) == null) {
                    mMenuDialogFragment.show(getSupportFragmentManager(), ContextMenuDialogFragment.TAG);
                }
                break;
            case 14:
                // The member list excludes the own user, so size 0 means the owner is alone. The
                // owner then gets the delete dialog, and anyone else, or an owner with members
                // left, gets the leave dialog.
                if (MyUserManager.getInstance().isMyUserId(mGroup.getOwnerId()) && mGroup.getMembers().size() == 0) {
                    showDeleteDialog();
                } else {
                    showLeaveGroupDialog();
                }
                break;
            default:
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the IME done action sends, and returning true marks that action as handled. Any
        // other action returns false.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            sendMessage();
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The typing state changes only on transitions between empty and non-empty text, not on
        // every keystroke. The record layout is hidden while text exists, so text sending and
        // voice recording do not share the space at once.
        if (s.length() > 0) {
            if (!mTyping) {
                onTypingChanged(true);
            }
            mCurrentTextExisting = true;
            if (mRecordLayout != null) {
                mRecordLayout.setVisibility(View.GONE);
            }
        } else {
            if (mTyping) {
                onTypingChanged(false);
            }
            mCurrentTextExisting = false;
            if (mRecordLayout != null) {
                mRecordLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * On OK, a group delete request is sent for this topic and the screen closes without waiting
     * for a reply. Failures come back through handleErrorMessage.
     */
    private void showDeleteDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.leave_and_delete_group)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .cancelable(true)
                .onPositive((dialog, which) -> {
                    GroupsManager.deleteGroup(null, mGroup.getTopic());
                    finish();
                })
                .show();
    }

    /**
     * On OK, the own user asks to leave this topic and the screen closes at once.
     */
    private void showLeaveGroupDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.leave_group)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .cancelable(true)
                .onPositive((dialog, which) -> {
                    GroupsManager.removeMeFromGroup(null, mGroup.getTopic());
                    finish();
                })
                .show();
    }

    /**
     * Sets the loading flag before requesting messages older than the adapter's oldest timestamp.
     * The reply arrives in handleChatAllocatorMessage.
     */
    private void getOlderMessages() {
        mLoadingMessages = true;
        ChatMessageManager.allocateChatMessages(null, mTopic, mAdapter.getOldestTimestamp(), false);
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
    }

    @Override
    public void onSoftKeyboardClosed() {
    }

    /**
     * Handles image loading pauses, the new-message indicator and badge, paging of older messages,
     * and section updates while the list scrolls.
     */
    private class MyOnScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Set for the length of one onScrolled pass. Any onScrolled call that arrives before that
         * pass ends returns early.
         */
        private boolean mMutex;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Glide requests are paused while the list moves vertically and resumed when it stops
            // or when the list is idle.
            if (Math.abs(dy) > 0) {
                GlideApp.with(MyApplication.getContext()).pauseRequests();
            } else {
                GlideApp.with(MyApplication.getContext()).resumeRequests();
            }

            if (mMutex) {
                return;
            }

            mMutex = true;

            mVisibleItemCount = mRecyclerView.getChildCount();
            mTotalItemCount = mLayoutManager.getItemCount();
            mFirstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

            // While not heading to the newest item, the indicator is shown once the bottom is left
            // and hidden on returning to it. During a scroll toward the newest item, reaching
            // position 0 clears the badge.
            if (!mScrollingToFirst) {
                if (!mNewMessageIndicatorVisible && mFirstVisibleItem > 0) {
                    showNewMessageIndicator();
                } else if (mNewMessageIndicatorVisible && mFirstVisibleItem == 0) {
                    hideNewMessageIndicator();
                }
            } else {
                if (mFirstVisibleItem == 0) {
                    mScrollingToFirst = false;
                    mNewMsgCount = 0;
                    setMsgBadge();
                }
            }

            // A load counts as finished once the item total grows past the total recorded at the
            // last finished load.
            if (mLoadingMessages && mTotalItemCount > mMessagesPreviousTotal) {
                mLoadingMessages = false;
                mMessagesPreviousTotal = mTotalItemCount;
            }

            // In the reversed list, higher positions are older messages. The test loads when at
            // most 10 older items lie beyond the view. For example, total 60, visible 8 and first
            // 45 gives 52 <= 55, so it loads.
            if (!mLoadingMessages && (mTotalItemCount - mVisibleItemCount) <= (mFirstVisibleItem + 10) && !mEndReached) {

                //check in db first
                List<CommMessage> messages = DbChatsManager.getMessagesFromTopic(mTopic, mAdapter.getItemCount(), false);
                // Stored messages are appended directly and set the loading flag until the total
                // grows. Only when the database has none is the server asked.
                if (messages != null && messages.size() > 0) {
                    mLoadingMessages = true;
                    mAdapter.addOlderMessages(messages);
                } else {
                    getOlderMessages();
                }
            }

            // In the reversed layout the last visible position is the topmost and oldest message
            // shown, and that position drives checkSection.
            checkSection(mLayoutManager.findLastVisibleItemPosition());

            mMutex = false;
        }

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Resumes Glide when scrolling stops, since onScrolled may not be called again with dy
            // equal to 0.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                GlideApp.with(MyApplication.getContext()).resumeRequests();
            }
        }
    }
}
