/*
 * Reads and writes the messages table through DbManager's shared database helper. Each row holds
 * the message's Gson JSON, the id, topic and timestamp columns used to find and sort it, and the
 * status and download status columns. fromCursor parses the JSON and then applies those two
 * columns over it. insertMessage writes both JSON and columns in one transaction, so a stored
 * message and its columns always change together.
 */
package team.uplink.app.model.manager.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import team.uplink.app.model.manager.messages.MyMessageManager;
import team.uplink.app.mqtt.helper.CommMessageHelper;
import team.uplink.app.mqtt.objects.enums.MediaDownloadStatus;
import team.uplink.app.mqtt.objects.enums.MessageStatus;
import team.uplink.app.mqtt.objects.messages.communication.CommMessage;
import team.uplink.app.mqtt.objects.messages.communication.MediaMessage;

import static team.uplink.app.model.manager.db.DbManager.COL_DOWNLOAD_STATUS;
import static team.uplink.app.model.manager.db.DbManager.COL_ID;
import static team.uplink.app.model.manager.db.DbManager.COL_JSON;
import static team.uplink.app.model.manager.db.DbManager.COL_ROW_ID;
import static team.uplink.app.model.manager.db.DbManager.COL_STATUS;
import static team.uplink.app.model.manager.db.DbManager.COL_TIMESTAMP;
import static team.uplink.app.model.manager.db.DbManager.COL_TOPIC;
import static team.uplink.app.model.manager.db.DbManager.TABLE_MESSAGES;

/**
 * Stores chat messages as JSON; the local-only status and download status are kept in their own
 * columns because Gson skips transient fields.
 */
public class DbChatsManager {

    /**
     * With this page size, an offset of 100 returns rows 101 to 150 in the chosen order.
     */
    private static final int PAGE_SIZE = 50;

    /**
     * The order matters: fromCursor reads index 0 as the JSON, 1 as the status and 2 as the
     * download status.
     */
    private static final String[] MESSAGE_COLUMNS = {COL_JSON, COL_STATUS, COL_DOWNLOAD_STATUS};

    public static CommMessage getMessage(String id) {
        CommMessage message = null;
        Cursor cursor = DbManager.getInstance().getReadableDatabase().query(TABLE_MESSAGES, MESSAGE_COLUMNS,
                COL_ID + " = ?", new String[]{id}, null, null, null);
        // Returns null when no row has the id; only the first matching row is read.
        if (cursor.moveToFirst()) {
            message = fromCursor(cursor);
        }
        cursor.close();
        return message;
    }

    /**
     * Inserts the message, or replaces the stored one with the same id, and returns its row id. A
     * new message with the id "-1" gets its row id as id, in the database and in the object.
     */
    public static long insertMessage(CommMessage message) {
        SQLiteDatabase db = DbManager.getInstance().getWritableDatabase();
        long rowId;

        // The transaction keeps the two writes for a new id, or the update and the row id lookup,
        // together as one unit.
        db.beginTransaction();
        try {
            // The id "-1" marks a message that is not stored yet. It is inserted without an id,
            // and its row id becomes the id, so row 42 gets id "42".
            if ("-1".equals(message.getId())) {
                rowId = db.insert(TABLE_MESSAGES, null, getValues(message, false));
                message.setId(String.valueOf(rowId));
                // A second write is needed because the JSON from the first insert still holds
                // "-1"; this one stores "42" in both the JSON and the id column.
                db.update(TABLE_MESSAGES, getValues(message, true), COL_ROW_ID + " = ?",
                        new String[]{String.valueOf(rowId)});
            } else if (db.update(TABLE_MESSAGES, getValues(message, true), COL_ID + " = ?",
                    new String[]{message.getId()}) > 0) {
                // The update found an existing row, so its row id is looked up and returned.
                Cursor cursor = db.query(TABLE_MESSAGES, new String[]{COL_ROW_ID}, COL_ID + " = ?",
                        new String[]{message.getId()}, null, null, null);
                cursor.moveToFirst();
                rowId = cursor.getLong(0);
                cursor.close();
            } else {
                // An id that is not stored yet is inserted as a new row that keeps its own id.
                rowId = db.insert(TABLE_MESSAGES, null, getValues(message, true));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return rowId;
    }

    /**
     * Returns a page of PAGE_SIZE messages of the topic, skipping the first offset ones; newest
     * first unless oldestFirst is set.
     */
    public static List<CommMessage> getMessagesFromTopic(String topic, int offset, boolean oldestFirst) {
        // The direction applies to both sort keys, so messages with the same timestamp fall back
        // to insertion order in the same direction.
        String order = oldestFirst ? " ASC" : " DESC";
        List<CommMessage> messages = new ArrayList<>();
        // The limit is "offset,count": for example, an offset of 50 gives "50,50", which is the
        // second page.
        Cursor cursor = DbManager.getInstance().getReadableDatabase().query(TABLE_MESSAGES, MESSAGE_COLUMNS,
                COL_TOPIC + " = ?", new String[]{topic}, null, null,
                COL_TIMESTAMP + order + ", " + COL_ROW_ID + order, offset + "," + PAGE_SIZE);
        while (cursor.moveToNext()) {
            messages.add(fromCursor(cursor));
        }
        cursor.close();
        return messages;
    }

    private static ContentValues getValues(CommMessage message, boolean withId) {
        ContentValues values = new ContentValues();
        if (withId) {
            values.put(COL_ID, message.getId());
        }
        values.put(COL_TOPIC, message.getTopic());
        values.put(COL_TIMESTAMP, message.getTimestamp());
        // The status enum is stored by its name. A null status stores NULL, and fromCursor then
        // keeps whatever status the parsed JSON has.
        values.put(COL_STATUS, message.getStatus() != null ? message.getStatus().name() : null);
        // Non-media messages, and media messages without a download status, store NULL, so an
        // update clears any earlier value.
        if (message instanceof MediaMessage && ((MediaMessage) message).getDownloadStatus() != null) {
            values.put(COL_DOWNLOAD_STATUS, ((MediaMessage) message).getDownloadStatus().name());
        } else {
            values.putNull(COL_DOWNLOAD_STATUS);
        }
        values.put(COL_JSON, MyMessageManager.getInstance().getGson().toJson(message));
        return values;
    }

    private static CommMessage fromCursor(Cursor cursor) {
        // The JSON is parsed first and then the columns are applied over it. A stored name that no
        // longer matches an enum constant makes valueOf throw IllegalArgumentException.
        CommMessage message = CommMessageHelper.fromJson(cursor.getString(0));
        if (!cursor.isNull(1)) {
            message.setStatus(MessageStatus.valueOf(cursor.getString(1)));
        }
        // Only media messages take a download status; the column is ignored for any other type.
        if (message instanceof MediaMessage && !cursor.isNull(2)) {
            ((MediaMessage) message).setDownloadStatus(MediaDownloadStatus.valueOf(cursor.getString(2)));
        }
        return message;
    }
}
