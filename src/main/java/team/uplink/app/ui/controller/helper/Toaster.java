package team.uplink.app.ui.controller.helper;

import android.view.View;
import android.widget.Toast;

public final class Toaster {

    /**
     * The anchor only supplies the context; the text shows as a short toast.
     */
    public static void showToastShort(View anchor, String text) {
        // Each call makes and shows a new toast; nothing is kept between calls.
        Toast.makeText(anchor.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
