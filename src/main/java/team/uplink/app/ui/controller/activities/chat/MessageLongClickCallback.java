/*
 * Holds what was known when a message's long-press menu was built and hands the user's menu choice
 * back to the messaging activity. The constructor stores every argument in a final field.
 * onSelection passes all of them, together with the dialog, the clicked view, the selected
 * position and the item text, to onMessageActionSelected, which decides what the choice means.
 */
package team.uplink.app.ui.controller.activities.chat;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import team.uplink.app.mqtt.objects.messages.communication.CommMessage;

public final class MessageLongClickCallback implements MaterialDialog.ListCallback {
    public final BaseMessagingActivity activity;
    public final int copyIndex;
    public final String copyText;
    public final int forwardIndex;
    public final CommMessage message;
    public final int resendIndex;
    public final int profileIndex;
    public final int value5;
    public final int value6;
    public final int value7;
    public final int value8;
    public final int value9;
    public final String profileUserId;
    public final int value10;
    public final int value11;

    public MessageLongClickCallback(BaseMessagingActivity activity, int copyIndex, String copyText, int forwardIndex, CommMessage message, int resendIndex, int profileIndex, int value5, int value6, int value7, int value8, int value9, String profileUserId, int value10, int value11) {
        this.activity = activity;
        this.copyIndex = copyIndex;
        this.copyText = copyText;
        this.forwardIndex = forwardIndex;
        this.message = message;
        this.resendIndex = resendIndex;
        this.profileIndex = profileIndex;
        this.value5 = value5;
        this.value6 = value6;
        this.value7 = value7;
        this.value8 = value8;
        this.value9 = value9;
        this.profileUserId = profileUserId;
        this.value10 = value10;
        this.value11 = value11;
    }

    /**
     * Runs when the dialog reports a picked list item, with which as the picked position. It does
     * no work itself: each stored value is forwarded unchanged and in constructor order. Adding a
     * field therefore means changing both the constructor and the activity method's parameter
     * list.
     */
    @Override public final void onSelection(MaterialDialog dialog, View view, int which, CharSequence sequence) {
        activity.onMessageActionSelected(copyIndex, copyText, forwardIndex, message, resendIndex, profileIndex, value5, value6, value7, value8, value9, profileUserId, value10, value11, dialog, view, which, sequence);
    }
}
