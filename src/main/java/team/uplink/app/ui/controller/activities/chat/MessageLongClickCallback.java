package team.uplink.app.ui.controller.activities.chat;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import team.uplink.app.mqtt.objects.messages.communication.CommMessage;

/**
 * Dialog list callback that holds every value of the long-click handler and passes them on to the
 * activity when an item is picked.
 */
public final class MessageLongClickCallback implements MaterialDialog.ListCallback {
    public final BaseMessagingActivity activity;
    public final int value1;
    public final String text1;
    public final int value2;
    public final CommMessage message;
    public final int value3;
    public final int value4;
    public final int value5;
    public final int value6;
    public final int value7;
    public final int value8;
    public final int value9;
    public final String text2;
    public final int value10;
    public final int value11;

    /**
     * Arguments are stored in order and forwarded in that same order, so the parameter list must
     * stay in step with the activity method.
     */
    public MessageLongClickCallback(BaseMessagingActivity activity, int value1, String text1, int value2, CommMessage message, int value3, int value4, int value5, int value6, int value7, int value8, int value9, String text2, int value10, int value11) {
        this.activity = activity;
        this.value1 = value1;
        this.text1 = text1;
        this.value2 = value2;
        this.message = message;
        this.value3 = value3;
        this.value4 = value4;
        this.value5 = value5;
        this.value6 = value6;
        this.value7 = value7;
        this.value8 = value8;
        this.value9 = value9;
        this.text2 = text2;
        this.value10 = value10;
        this.value11 = value11;
    }

    /**
     * The dialog, view, index and item text are appended after the captured values.
     */
    @Override public final void onSelection(MaterialDialog dialog, View view, int which, CharSequence sequence) {
        activity._lambda$onLongClickedOnMessage$23$BaseMessagingActivity(value1, text1, value2, message, value3, value4, value5, value6, value7, value8, value9, text2, value10, value11, dialog, view, which, sequence);
    }
}
