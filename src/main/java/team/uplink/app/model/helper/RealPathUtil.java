package team.uplink.app.model.helper;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import team.uplink.app.MyApplication;

public class RealPathUtil {

    /**
     * The type the content resolver knows for the uri, else the type of its file extension, or
     * null when neither is known.
     */
    public static String getMimeType(Uri uri) {
        // Content uris get their type from the provider. Other uris often return null and fall
        // back to the extension.
        String mimeType = MyApplication.getContext().getContentResolver().getType(uri);
        if (mimeType == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            // Lowercased because the extension map is case-sensitive; for example, "JPG" would
            // find no type.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return mimeType;
    }
}
