/*
 * Turns a decoded bitmap upright by reading the EXIF orientation tag of its file and building a
 * matching Matrix. Each case that needs a change yields a new bitmap from Bitmap.createBitmap with
 * filtering on; a normal or unknown orientation, or a file that cannot be read, gives back the
 * input bitmap.
 */
package team.uplink.app.model.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ExifUtil {

    /**
     * Turns the bitmap upright as the EXIF orientation of the file says. Returns the bitmap itself
     * when there is nothing to turn or the file has no readable EXIF data, and null for null.
     */
    public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
        if (bitmap == null)
            return null;

        int orientation;
        try {
            // A file without the tag reads as ORIENTATION_NORMAL and falls to the default branch.
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // Rotating 180 maps (x, y) to (-x, -y), and mirroring x then gives (x, -y): a flip
                // upside down.
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // Rotating 90 maps (x, y) to (-y, x), and mirroring x then gives (y, x), which
                // swaps the axes.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                // Rotating -90 maps (x, y) to (y, -x), and mirroring x then gives (-y, -x).
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }

        // The whole source is used, and in the 90 degree cases the result has width and height
        // swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
