/*
 * Reads and writes the tags table through the shared DbManager database. Each tag is stored as
 * Gson JSON with its mine flag beside it, so the user's own tags can be selected in SQL.
 */
package team.uplink.app.model.manager.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import team.uplink.app.model.objects.Tag;

import static team.uplink.app.model.manager.db.DbManager.COL_ID;
import static team.uplink.app.model.manager.db.DbManager.COL_JSON;
import static team.uplink.app.model.manager.db.DbManager.COL_MINE;
import static team.uplink.app.model.manager.db.DbManager.TABLE_TAGS;

/**
 * Stores tags as JSON, each marked whether it is one of the user's own tags.
 */
public class DbTagsManager {

    private static final Gson sGson = new Gson();

    public static Tag getTag(String id) {
        // No query is made for a null id, and a missing row also yields null.
        if (id == null)
            return null;

        Tag tag = null;
        Cursor cursor = DbManager.getInstance().getReadableDatabase().query(TABLE_TAGS, new String[]{COL_JSON},
                COL_ID + " = ?", new String[]{id}, null, null, null);
        if (cursor.moveToFirst()) {
            tag = sGson.fromJson(cursor.getString(0), Tag.class);
        }
        cursor.close();
        return tag;
    }

    /**
     * Returns the user's own tags if onlyMine is set, else all stored tags.
     */
    public static List<Tag> getMyTags(boolean onlyMine) {
        List<Tag> tags = new ArrayList<>();
        // The bound "1" matches the stored integer because SQLite applies the column's INTEGER
        // affinity to it. With onlyMine false, both the selection and its arguments are null, so
        // every row is read.
        Cursor cursor = DbManager.getInstance().getReadableDatabase().query(TABLE_TAGS, new String[]{COL_JSON},
                onlyMine ? COL_MINE + " = ?" : null, onlyMine ? new String[]{"1"} : null, null, null, null);
        while (cursor.moveToNext()) {
            tags.add(sGson.fromJson(cursor.getString(0), Tag.class));
        }
        cursor.close();
        return tags;
    }

    /**
     * Replaces any stored tag with the same id, so saving a tag again with mine false clears its
     * flag.
     */
    public static void insertTag(Tag tag, boolean mine) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, tag.getId());
        values.put(COL_MINE, mine ? 1 : 0);
        values.put(COL_JSON, sGson.toJson(tag));
        DbManager.getInstance().getWritableDatabase().insertWithOnConflict(TABLE_TAGS, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
