package team.uplink.app.model.helper;

import android.view.View;
import android.widget.Toast;

import team.uplink.app.R;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;

public final class ErrorMessageHelper {

    /**
     * Shows a short toast naming the failure; OK shows nothing. The message type is not part of
     * the text.
     */
    public static void showErrorMessage(View root, StatusCode code, MessageType type) {
        int text;
        switch (code) {
            case OK:
                return;
            case NO_CONNECTION:
                text = R.string.error_no_connection;
                break;
            // Every code except OK and NO_CONNECTION gets the generic text.
            default:
                text = R.string.error_unknown;
        }
        // The root view is used only for its context. Call this on the main thread, since a toast
        // needs a looper.
        Toast.makeText(root.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
