/*
 * Overrides only the sender-name hook of MessengerGroupAdapter, which calls it for each row of
 * another user while binding. All other row binding and list updates stay in the base class.
 */
package team.uplink.app.ui.controller.adapters.chat;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import team.uplink.app.model.listeners.LongClickedOnMessageListener;
import team.uplink.app.model.objects.User;
import team.uplink.app.mqtt.objects.messages.communication.CommMessage;
import team.uplink.app.ui.controller.activities.chat.BaseMessagingActivity;
import team.uplink.app.ui.controller.activities.chat.MessagesAcrossActivtiy;

/**
 * Adapter for chats between users: when names are shown, each message of another user carries the
 * sender's current name from the member list, or the name sent with the message.
 */
public class MessengerUserGroupAdapter extends MessengerGroupAdapter {

    private final List<User> mMembers;
    /**
     * When false, getSenderName returns null for every message, and the base class then hides the
     * sender label.
     */
    private final boolean mShowSenderNames;

    public MessengerUserGroupAdapter(List<CommMessage> messages, List<User> members, Context context, String title,
                                     boolean showSenderNames,
                                     MessagesAcrossActivtiy.MediaClickListener mediaClickListener,
                                     LongClickedOnMessageListener longClickListener,
                                     BaseMessagingActivity.OnForwardClickListener forwardClickListener,
                                     Activity activity, int unreadCount) {
        super(messages, context, title, mediaClickListener, longClickListener, forwardClickListener, activity, unreadCount);
        mMembers = members;
        mShowSenderNames = showSenderNames;
    }

    @Override
    protected String getSenderName(CommMessage message) {
        if (!mShowSenderNames) {
            return null;
        }
        // A linear scan: the first member whose id equals the message's user id wins, so with
        // duplicate ids the earlier entry is used. The work grows with the member count on every
        // bound row.
        for (User member : mMembers) {
            if (member.getId().equals(message.getUserId())) {
                return member.getName();
            }
        }
        // This is reached when no member matches, for example a sender missing from the list. If
        // this value is null too, the base class hides the label.
        return message.getDisplayName();
    }
}
