package team.uplink.app.model.util;

import team.uplink.app.MyApplication;

public final class ViewUtils {

    /**
     * A device counts as a tablet when its smallest screen side is at least 600 dp.
     */
    public static boolean isTablet() {
        // smallestScreenWidthDp is the shorter side, so turning the device does not change the
        // answer.
        return MyApplication.getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
