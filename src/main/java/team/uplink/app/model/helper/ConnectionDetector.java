/*
 * Asks the system connectivity service, through the application context kept by MyApplication,
 * whether a network is active and connected. No active network counts as offline, so the result is
 * false rather than an error.
 */
package team.uplink.app.model.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import team.uplink.app.MyApplication;

public class ConnectionDetector {

    /**
     * True when the active network is connected.
     */
    public static boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
