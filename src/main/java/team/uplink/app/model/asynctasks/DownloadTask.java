package team.uplink.app.model.asynctasks;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import team.uplink.app.model.manager.db.DbChatsManager;
import team.uplink.app.model.util.MediaUtils;
import team.uplink.app.mqtt.helper.MessageBroadcaster;
import team.uplink.app.mqtt.objects.enums.MediaDownloadStatus;
import team.uplink.app.mqtt.objects.messages.communication.CommMessage;
import team.uplink.app.mqtt.objects.messages.communication.MediaMessage;

/**
 * Fetches one file from the media server with the Basic authorization header and writes it to
 * local storage. The stored message with the given id, if there is one, gets the new download
 * status, and the result is broadcast as file stored or file stored error for the source.
 */
abstract class DownloadTask extends AsyncTask<Void, Void, String> {

    protected final String mSrc;
    protected final String mMsgId;

    /**
     * @param src   the source named in the broadcast
     * @param msgId id of the stored message whose download status is set, or null
     */
    DownloadTask(String src, String msgId) {
        mSrc = src;
        mMsgId = msgId;
    }

    protected abstract String getUrl();

    protected abstract String getPath();

    /**
     * Returns null on success, else the error text.
     */
    @Override
    protected String doInBackground(Void... voids) {
        String error = null;
        File file = null;

        try {
            // getPath runs inside the try, so an exception it throws is reported as a failed
            // download too, with file still null.
            file = new File(getPath());
            download(getUrl(), file);
        } catch (Exception e) {
            // A partly written file would pass MediaUtils.fileExists, so it is removed
            if (file != null)
                file.delete();
            error = e.toString();
        }

        // Runs in the background, so the database write stays off the main thread.
        setDownloadStatus(error == null ? MediaDownloadStatus.DOWNLOADED : MediaDownloadStatus.TRANSMISSION_FAILED);
        return error;
    }

    @Override
    protected void onPostExecute(String error) {
        // A null result means success.
        if (error == null)
            MessageBroadcaster.broadcastFileStored(mSrc);
        else
            MessageBroadcaster.broadcastFileStoredError(mSrc, error);
    }

    private void setDownloadStatus(MediaDownloadStatus status) {
        // Tasks without a message id touch no stored message.
        if (mMsgId == null)
            return;

        CommMessage msg = DbChatsManager.getMessage(mMsgId);
        // instanceof is false for null, so a missing or non-media message is left as it is.
        if (msg instanceof MediaMessage) {
            ((MediaMessage) msg).setDownloadStatus(status);
            // insertMessage replaces the stored row with the same id.
            DbChatsManager.insertMessage(msg);
        }
    }

    private static void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Authorization", "Basic " + MediaUtils.getBase64AuthString());

        try {
            // Any status other than 200, redirects included, is an error. The catch in
            // doInBackground then deletes the target file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);

            // The result is ignored. If the folders cannot be made, opening the output stream
            // fails instead.
            file.getParentFile().mkdirs();

            InputStream in = connection.getInputStream();
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                } finally {
                    // Streams close in reverse order of opening, and the connection is released
                    // last, even when an earlier close throws.
                    out.close();
                }
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
