/*
 * Static file helpers: guessing a MIME type from a name or URL, sorting a path into a FileType by
 * extension, copying one file to another path, and reading a whole file into memory. getMimeType
 * asks URLConnection's name-based lookup first and uses its own substring checks only when that
 * returns null. Both classifiers run the same is* checks, which all test a lowercased suffix
 * through the nested FilePickerUtils, but they differ in how they extract the extension and in
 * check order.
 */
package team.uplink.app.model.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class DataUtils {

    public static String getMimeType(String url) {
        String type = null;
        String guessedType = URLConnection.guessContentTypeFromName(url);
        if (guessedType != null) {
            type = guessedType;
        } else {
            if (url.contains(".doc") || url.contains(".docx")) {
                // Word document
                type = "application/msword";
            } else if (url.contains(".pdf")) {
                // PDF file
                type = "application/pdf";
            } else if (url.contains(".ppt") || url.contains(".pptx")) {
                // Powerpoint file
                type = "application/vnd.ms-powerpoint";
            } else if (url.contains(".xls") || url.contains(".xlsx")) {
                // Excel file
                type = "application/vnd.ms-excel";
            } else if (url.contains(".zip") || url.contains(".rar")) {
                // ZIP or RAR archive
                type = "application/zip";
            } else if (url.contains(".rtf")) {
                // RTF file
                type = "application/rtf";
            } else if (url.contains(".wav") || url.contains(".mp3")) {
                // WAV audio file
                type = "audio/x-wav";
            } else if (url.contains(".gif")) {
                // GIF file
                type = "image/gif";
            } else if (url.contains(".jpg") || url.contains(".jpeg") || url.contains(".png")) {
                // JPG file
                type = "image/jpeg";
            } else if (url.contains(".txt")) {
                // Text file
                type = "text/plain";
            } else if (url.contains(".3gp") || url.contains(".mpg") ||
                    url.contains(".mpeg") || url.contains(".mpe") || url.contains(".mp4") || url.contains(".avi")) {
                // Video files
                type = "video/*";
            } else if (url.contains(".apk")) {
                // APK
                type = "application/apk";
            } else {
                type = "*/*";
            }
        }
        return type;
    }

    /**
     * Copy source file to dest file. If dest file already exists, will overwrite it.
     */
    public static void copyFile(String fromFile, String toFile) throws IOException {
        // If target file does not exist, then create it.
        File in = new File(fromFile);
        File out = new File(toFile);
        // Missing parent directories are created before the target file itself.
        if (!out.getParentFile().exists()) {
            out.getParentFile().mkdirs();
        }

        // An existing target is deleted and recreated, so the copy always writes into an empty
        // file.
        if (out.exists()) {
            out.delete();
            out.createNewFile();
        } else {
            out.createNewFile();
        }
        InputStream inStream = new FileInputStream(in);
        // The nested try/finally closes the output before the input. The input is still closed if
        // opening the output throws.
        try {
            OutputStream outStream = new FileOutputStream(out);
            try {
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((length = inStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, length);
                }
            } finally {
                outStream.close();
            }
        } finally {
            inStream.close();
        }
    }

    /**
     * Returns UNKNOWN only when nothing follows the last dot of the file name; for example,
     * "notes." gives an empty extension. With no dot at all, lastIndexOf is -1, so the whole name
     * is treated as the extension and the suffix checks still run on the full path.
     */
    public static FileType getFileType(String filePath) {
        File file = new File(filePath);
        if (TextUtils.isEmpty(FilePickerUtils.getFileExtension(file))) {
            return FileType.UNKNOWN;
        } else if (isExcelFile(filePath)) {
            return FileType.EXCEL;
        } else if (isDocFile(filePath)) {
            return FileType.WORD;
        } else if (isPPTFile(filePath)) {
            return FileType.PPT;
        } else if (isPDFFile(filePath)) {
            return FileType.PDF;
        } else if (isTxtFile(filePath)) {
            return FileType.TXT;
        } else if (isImageFile(filePath)) {
            return FileType.IMAGE;
        } else if (isVideoFile(filePath)) {
            return FileType.VIDEO;
        } else if (isApkFile(filePath)) {
            return FileType.APK;
        } else {
            return FileType.UNKNOWN;
        }
    }

    /**
     * Takes the text after the last dot of the whole string, directory part included, and tests
     * only that. For example, "abc" is tested as "abc" and gives UNKNOWN.
     */
    public static FileType getFileTypeFromId(String filePath) {
        String extension;
        // A null path throws inside the try and is caught, so null gives an empty extension and
        // UNKNOWN.
        try {
            extension = filePath.substring(filePath.lastIndexOf(".") + 1);
        } catch (Exception e) {
            extension = "";
        }
        if (TextUtils.isEmpty(extension)) {
            return FileType.UNKNOWN;
        } else if (isImageFile(extension)) {
            return FileType.IMAGE;
        } else if (isVideoFile(extension)) {
            return FileType.VIDEO;
        } else if (isPDFFile(extension)) {
            return FileType.PDF;
        } else if (isExcelFile(extension)) {
            return FileType.EXCEL;
        } else if (isDocFile(extension)) {
            return FileType.WORD;
        } else if (isPPTFile(extension)) {
            return FileType.PPT;
        } else if (isTxtFile(extension)) {
            return FileType.TXT;
        } else if (isApkFile(extension)) {
            return FileType.APK;
        } else {
            return FileType.UNKNOWN;
        }
    }

    private static class FilePickerUtils {


        /**
         * Looks only at the file name, not the directory, and returns the whole name when it has
         * no dot.
         */
        public static String getFileExtension(File file) {
            String name = file.getName();
            try {
                return name.substring(name.lastIndexOf(".") + 1);
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * Only the file side is lowercased, so entries in exts must be lowercase; for example,
         * "REPORT.PDF" becomes "report.pdf" and matches "pdf". The test is endsWith, so a name
         * such as "xpdf" with no dot also matches.
         */
        public static boolean contains(final String[] exts, final String file) {
            for (final String ext : exts) {
                if (file.toLowerCase().endsWith(ext))
                    return true;
            }
            return false;
        }

    }


    /**
     * Because only the ending is tested, each is* check accepts either a full path or a bare
     * extension.
     */
    public static boolean isExcelFile(String filePath) {
        return FilePickerUtils.contains(new String[]{"xls", "xlsx"}, filePath);
    }

    public static boolean isDocFile(String filePath) {
        return FilePickerUtils.contains(new String[]{"doc", "docx", "dot", "dotx"}, filePath);
    }

    public static boolean isPPTFile(String filePath) {
        return FilePickerUtils.contains(new String[]{"ppt", "pptx"}, filePath);
    }

    public static boolean isPDFFile(String filePath) {
        return FilePickerUtils.contains(new String[]{"pdf"}, filePath);
    }

    public static boolean isTxtFile(String filePath) {
        return FilePickerUtils.contains(new String[]{"txt"}, filePath);
    }

    public static boolean isImageFile(String filePath) {
        return FilePickerUtils.contains(new String[]{"jpg", "jpeg", "png", "gif", "bmp"}, filePath);
    }

    public static boolean isVideoFile(String filePath) {
        return FilePickerUtils.contains(new String[]{"mp4", "mpeg", "webm", "avi", "wmv"}, filePath);
    }

    public static boolean isApkFile(String filePath) {
        return FilePickerUtils.contains(new String[]{"apk"}, filePath);
    }

    /**
     * Allocates file.length() bytes, cast to int, and fills them with a single read call; an empty
     * file gives a zero-length array.
     */
    public static byte[] fileToBytes(File file) {
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // If opening or reading fails, null is returned rather than the unread array.
        return bytes;
    }

    /**
     * UNKNOWN covers both a missing extension and one that no is* check lists.
     */
    public enum FileType {
        PDF,
        WORD,
        EXCEL,
        PPT,
        TXT,
        UNKNOWN,
        IMAGE,
        VIDEO,
        APK
    }
}
