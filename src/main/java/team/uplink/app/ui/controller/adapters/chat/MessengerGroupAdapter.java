package team.uplink.app.ui.controller.adapters.chat;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import team.uplink.app.GlideApp;
import team.uplink.app.MyApplication;
import team.uplink.app.R;
import team.uplink.app.model.listeners.LongClickedOnMessageListener;
import team.uplink.app.model.manager.MediaManager;
import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.objects.CompanySettings;
import team.uplink.app.model.util.MediaUtils;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.messages.communication.CommMessage;
import team.uplink.app.mqtt.objects.messages.communication.MediaMessage;
import team.uplink.app.ui.controller.activities.chat.BaseMessagingActivity;
import team.uplink.app.ui.controller.activities.chat.MessagesAcrossActivtiy;

/**
 * One row per chat message, newest first (position 0 is the newest and, with a reversed layout,
 * the bottom of the list). Sender names are left to subclasses.
 */
public class MessengerGroupAdapter extends RecyclerView.Adapter<MessengerGroupAdapter.MessageViewHolder> {

    protected final List<CommMessage> mMessages;
    protected final Context mContext;
    private final MessagesAcrossActivtiy.MediaClickListener mMediaClickListener;
    private final LongClickedOnMessageListener mLongClickListener;
    private final BaseMessagingActivity.OnForwardClickListener mForwardClickListener;
    private final Activity mActivity;

    /**
     * Position of the oldest unseen message, labelled as the start of the unread ones; -1 for none.
     */
    private int mUnreadCount;

    /**
     * Ids of the messages whose media was asked for, so each is fetched once.
     */
    private final Set<String> mDownloadsStarted = new HashSet<>();

    /**
     * @param messages    newest first; the adapter keeps and changes this list
     * @param context     used for resources and dates
     * @param title       the chat's title; rows do not show it
     * @param activity    inflates the rows
     * @param unreadCount position of the oldest unseen message, or -1
     */
    public MessengerGroupAdapter(List<CommMessage> messages, Context context, String title,
                                 MessagesAcrossActivtiy.MediaClickListener mediaClickListener,
                                 LongClickedOnMessageListener longClickListener,
                                 BaseMessagingActivity.OnForwardClickListener forwardClickListener,
                                 Activity activity, int unreadCount) {
        mMessages = messages;
        mContext = context;
        mMediaClickListener = mediaClickListener;
        mLongClickListener = longClickListener;
        mForwardClickListener = forwardClickListener;
        mActivity = activity;
        mUnreadCount = unreadCount;
    }

    /**
     * Message timestamps are in microseconds (some older ones in milliseconds); this gives
     * milliseconds for date formatting.
     */
    public static long toMillis(long timestamp) {
        // Values above 10^14 are taken as microseconds. For example, 1600000000000000 becomes
        // 1600000000000, while 1600000000000 is already below the limit and is returned unchanged.
        return timestamp > 100000000000000L ? timestamp / 1000 : timestamp;
    }

    /**
     * The name shown above a message of another user, or null for none.
     */
    protected String getSenderName(CommMessage message) {
        return null;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every message type uses the same layout, so viewType is ignored.
        View view = mActivity.getLayoutInflater().inflate(R.layout.item_message, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        final CommMessage message = mMessages.get(position);

        // Rows are recycled, so the label is set on every bind. A marker of -1 matches no
        // position.
        holder.unreadTv.setVisibility(position == mUnreadCount ? View.VISIBLE : View.GONE);

        // Admin messages show their text outside the bubble and return before sender, time and
        // media are bound. A long press still reaches the listener.
        if (message.getType() == MessageType.ADMIN) {
            holder.adminTv.setVisibility(View.VISIBLE);
            holder.adminTv.setText(message.getText());
            holder.bubble.setVisibility(View.GONE);
            holder.adminTv.setOnLongClickListener(v -> {
                mLongClickListener.onLongClickedOnMessage(message);
                return true;
            });
            return;
        }
        holder.adminTv.setVisibility(View.GONE);
        holder.bubble.setVisibility(View.VISIBLE);

        boolean mine = MyUserManager.getInstance().isMyUserId(message.getUserId());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.bubble.getLayoutParams();
        // Gravity and colour are set on every bind because a recycled row may have shown the other
        // side.
        params.gravity = mine ? Gravity.END : Gravity.START;
        holder.bubble.setLayoutParams(params);
        holder.bubble.setBackgroundColor(ContextCompat.getColor(mContext,
                mine ? R.color.message_own_bg : R.color.message_other_bg));

        // Subclasses are only asked about other users' messages; null hides the name.
        String sender = mine ? null : getSenderName(message);
        holder.senderTv.setVisibility(sender != null ? View.VISIBLE : View.GONE);
        holder.senderTv.setText(sender);

        if (message.getForwardedFrom() != null) {
            holder.forwardedTv.setVisibility(View.VISIBLE);
            holder.forwardedTv.setText(mContext.getString(R.string.forwarded_from, message.getForwardedFrom()));
        } else {
            holder.forwardedTv.setVisibility(View.GONE);
        }

        bindMedia(holder, message);

        String text = message.getText();
        // Media messages without a caption hide the text view instead of showing an empty one.
        holder.textTv.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.GONE);
        holder.textTv.setText(text);

        // formatDateTime takes milliseconds, while messages carry microseconds.
        holder.timeTv.setText(DateUtils.formatDateTime(mContext, toMillis(message.getTimestamp()),
                DateUtils.FORMAT_SHOW_TIME));

        holder.forwardBtn.setVisibility(CompanySettings.MESSAGE_FORWARDING_ENABLED ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is hidden; hidden views get no taps.
        holder.forwardBtn.setOnClickListener(v -> mForwardClickListener.onClick(message));

        holder.bubble.setOnLongClickListener(v -> {
            mLongClickListener.onLongClickedOnMessage(message);
            return true;
        });
    }

    /**
     * Images and videos show their preview bytes (or a stock icon while there are none), videos
     * and files their name; a tap on either opens the media. An image on the device then shows
     * its picture. Received media that is not on the device is fetched; the chat refreshes the
     * row once it is stored.
     */
    private void bindMedia(MessageViewHolder holder, final CommMessage message) {
        // A recycled row drops the picture request of the message it showed before
        GlideApp.with(MyApplication.getContext()).clear(holder.mediaIv);
        // A recycled row may still show media from its last message, so both views start hidden.
        holder.mediaIv.setVisibility(View.GONE);
        holder.mediaNameTv.setVisibility(View.GONE);
        if (!(message instanceof MediaMessage)) {
            return;
        }
        MediaMessage media = (MediaMessage) message;
        View.OnClickListener open = v -> mMediaClickListener.onClick(message);

        if (message.getType() == MessageType.IMAGE || message.getType() == MessageType.VIDEO) {
            byte[] preview = media.getMediaPreview();
            // The preview must hold bytes; null or an empty array falls back to the stock icon.
            if (preview != null && preview.length > 0) {
                holder.mediaIv.setImageBitmap(MediaUtils.getBlurredPreviewBitmap(preview));
            } else {
                holder.mediaIv.setImageResource(message.getType() == MessageType.IMAGE
                        ? android.R.drawable.ic_menu_gallery : android.R.drawable.ic_media_play);
            }
            holder.mediaIv.setVisibility(View.VISIBLE);
            holder.mediaIv.setOnClickListener(open);
        }
        if (message.getType() == MessageType.IMAGE) {
            // The stored file, else the file that this device sends
            String path = MediaUtils.Storage.getMediaMessageStoragePath(media, false);
            if (!MediaUtils.fileExists(path) && MyUserManager.getInstance().isMyUserId(message.getUserId())) {
                // The source path is only tried for own messages, whose file was on this device
                // when it was sent.
                path = media.getMediaSrc();
            }
            if (MediaUtils.fileExists(path)) {
                GlideApp.with(MyApplication.getContext())
                        .load(new File(path))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .dontAnimate()
                        .placeholder(holder.mediaIv.getDrawable())
                        .into(holder.mediaIv);
            }
        }
        if (message.getType() == MessageType.VIDEO || message.getType() == MessageType.FILE) {
            holder.mediaNameTv.setText(media.getMediaName());
            holder.mediaNameTv.setVisibility(View.VISIBLE);
            holder.mediaNameTv.setOnClickListener(open);
        }
        // Set.add returns false for an id that is already in the set. Each message is therefore
        // fetched at most once while this adapter lives, and a failed fetch is not asked for
        // again.
        if (!MyUserManager.getInstance().isMyUserId(message.getUserId())
                && !MediaUtils.fileExists(MediaUtils.Storage.getMediaMessageStoragePath(media, false))
                && mDownloadsStarted.add(message.getId())) {
            MediaManager.getInstance().downloadChatMedia(message.getTopic(), message.getId(), media.getMediaSrc(), false);
        }
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    public CommMessage getItemAt(int position) {
        return mMessages.get(position);
    }

    /**
     * Adds a message at the newest end; a message already shown (same id) is replaced instead.
     */
    public void addNewerMessage(CommMessage message) {
        // Finding a message already shown depends on CommMessage equality.
        int index = mMessages.indexOf(message);
        if (index >= 0) {
            mMessages.set(index, message);
            notifyItemChanged(index);
            return;
        }
        mMessages.add(0, message);
        if (mUnreadCount >= 0) {
            // Inserting at position 0 moves every row down one, so the marker moves too and stays
            // on its message.
            mUnreadCount++;
        }
        notifyItemInserted(0);
    }

    /**
     * @param messages newest first
     */
    public void addNewerMessages(List<CommMessage> messages) {
        // Unlike addNewerMessage, nothing is checked for duplicates here, so a message already
        // shown would appear twice.
        mMessages.addAll(0, messages);
        if (mUnreadCount >= 0) {
            // Every added message shifts the marker. For example, a marker at 3 with 2 newer
            // messages added moves to 5.
            mUnreadCount += messages.size();
        }
        notifyItemRangeInserted(0, messages.size());
    }

    /**
     * @param messages the next older page, newest first
     */
    public void addOlderMessages(List<CommMessage> messages) {
        int start = mMessages.size();
        // Appending at the oldest end leaves the positions of the rows already shown, and so the
        // marker, unchanged.
        mMessages.addAll(messages);
        notifyItemRangeInserted(start, messages.size());
    }

    /**
     * 0 when the list is empty.
     */
    public long getNewestTimestamp() {
        // 0 is older than any timestamp, so on an empty list everything counts as newer.
        return mMessages.isEmpty() ? 0 : mMessages.get(0).getTimestamp();
    }

    /**
     * The oldest shown timestamp; an empty list gives the present moment (microseconds).
     */
    public long getOldestTimestamp() {
        // Multiplying by 1000 turns the current time in milliseconds into microseconds, to match
        // message timestamps.
        return mMessages.isEmpty() ? System.currentTimeMillis() * 1000
                : mMessages.get(mMessages.size() - 1).getTimestamp();
    }

    public void setUnreadCount(int unreadCount) {
        mUnreadCount = unreadCount;
        // Both the old and the new marker rows change, so all rows are bound again.
        notifyDataSetChanged();
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView unreadTv;
        final TextView adminTv;
        final View bubble;
        final TextView senderTv;
        final TextView forwardedTv;
        final ImageView mediaIv;
        final TextView mediaNameTv;
        final TextView textTv;
        final TextView timeTv;
        final View forwardBtn;

        MessageViewHolder(View view) {
            super(view);
            unreadTv = view.findViewById(R.id.message_unread_tv);
            adminTv = view.findViewById(R.id.message_admin_tv);
            bubble = view.findViewById(R.id.message_bubble);
            senderTv = view.findViewById(R.id.message_sender_tv);
            forwardedTv = view.findViewById(R.id.message_forwarded_tv);
            mediaIv = view.findViewById(R.id.message_media_iv);
            mediaNameTv = view.findViewById(R.id.message_media_name_tv);
            textTv = view.findViewById(R.id.message_text_tv);
            timeTv = view.findViewById(R.id.message_time_tv);
            forwardBtn = view.findViewById(R.id.message_forward_btn);
        }
    }
}
