package team.uplink.app.model.helper;

import android.net.Uri;

import java.io.File;

public class DataHelper {

    /**
     * The file:// uri of a local path.
     */
    public static Uri getUriWithScheme(String path) {
        return Uri.fromFile(new File(path));
    }
}
