/*
 * A single SQLiteOpenHelper, shared through getInstance, creates the schema on first open. It
 * serves typed reads and writes for users, groups, pinboards and custom links. Each of these goes
 * through getJson or insertJson, with one Gson instance turning objects to and from JSON. Writes
 * replace any row with the same id, so saving an object again updates it. The helper also hands
 * out increasing request ids from a counter table, and its package-private table and column names
 * let the chat and tag helpers share the same database.
 */
package team.uplink.app.model.manager.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import team.uplink.app.MyApplication;
import team.uplink.app.model.objects.CustomLink;
import team.uplink.app.model.objects.Group;
import team.uplink.app.model.objects.Pinboard;
import team.uplink.app.model.objects.User;

/**
 * The app's database. Each object kind has its own table holding the id, the columns that are
 * queried and the object itself as Gson JSON. Chat messages and tags are read and written by
 * DbChatsManager and DbTagsManager.
 */
public class DbManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "uplink.db";
    private static final int DB_VERSION = 1;

    static final String COL_ROW_ID = "_id";
    static final String COL_ID = "id";
    static final String COL_JSON = "json";

    static final String TABLE_MESSAGES = "messages";
    static final String COL_TOPIC = "topic";
    static final String COL_TIMESTAMP = "timestamp";
    static final String COL_STATUS = "status";
    static final String COL_DOWNLOAD_STATUS = "download_status";

    static final String TABLE_TAGS = "tags";
    static final String COL_MINE = "mine";

    private static final String TABLE_USERS = "users";
    private static final String TABLE_GROUPS = "chat_groups";
    private static final String TABLE_PINBOARDS = "pinboards";
    private static final String TABLE_CUSTOM_LINKS = "custom_links";
    private static final String TABLE_MQTT_IDS = "mqtt_ids";

    /**
     * Created lazily by the first getInstance call; every caller then shares this helper and its
     * open database.
     */
    private static DbManager sDbManager = null;

    private final Gson mGson = new Gson();

    private DbManager() {
        super(MyApplication.getContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so two threads calling for the first time cannot each build a helper.
     */
    public static synchronized DbManager getInstance() {
        if (sDbManager == null)
            sDbManager = new DbManager();

        return sDbManager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The row id gives messages an insertion-ordered key, while the UNIQUE text id makes a
        // second row with the same id conflict instead of being added beside the first.
        db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " (" + COL_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_ID + " TEXT UNIQUE, " + COL_TOPIC + " TEXT, " + COL_TIMESTAMP + " INTEGER, "
                + COL_STATUS + " TEXT, " + COL_DOWNLOAD_STATUS + " TEXT, " + COL_JSON + " TEXT)");
        // Lets queries that filter on topic and order or range on timestamp use this index instead
        // of scanning the whole table.
        db.execSQL("CREATE INDEX messages_topic ON " + TABLE_MESSAGES + " (" + COL_TOPIC + ", " + COL_TIMESTAMP + ")");
        // mine is its own column so tags can be filtered in SQL without reading their JSON.
        db.execSQL("CREATE TABLE " + TABLE_TAGS + " (" + COL_ID + " TEXT PRIMARY KEY, " + COL_MINE + " INTEGER, "
                + COL_JSON + " TEXT)");
        for (String table : new String[]{TABLE_USERS, TABLE_GROUPS, TABLE_PINBOARDS, TABLE_CUSTOM_LINKS}) {
            db.execSQL("CREATE TABLE " + table + " (" + COL_ID + " TEXT PRIMARY KEY, " + COL_JSON + " TEXT)");
        }
        // AUTOINCREMENT never hands out a row id twice, even after older rows are deleted
        db.execSQL("CREATE TABLE " + TABLE_MQTT_IDS + " (" + COL_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the next id for an outgoing request, counting up from 1 across app starts.
     */
    public synchronized long getNewMqttMessageId() {
        // Insert then delete leaves only the newest row. On the first call row 1 is inserted,
        // nothing lies below it, and 1 is returned. On the second call row 2 is inserted, row 1 is
        // deleted, and 2 is returned.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // A null row id makes SQLite pick the next AUTOINCREMENT value.
        values.putNull(COL_ROW_ID);
        long id = db.insert(TABLE_MQTT_IDS, null, values);
        db.delete(TABLE_MQTT_IDS, COL_ROW_ID + " < ?", new String[]{String.valueOf(id)});
        return id;
    }

    public User getUser(String id) {
        return mGson.fromJson(getJson(TABLE_USERS, id), User.class);
    }

    public void insertUser(User user) {
        insertJson(TABLE_USERS, user.getId(), mGson.toJson(user));
    }

    public Group getGroup(String topic) {
        return mGson.fromJson(getJson(TABLE_GROUPS, topic), Group.class);
    }

    public void insertGroup(Group group) {
        insertJson(TABLE_GROUPS, group.getTopic(), mGson.toJson(group));
    }

    public Pinboard getPinboard(String id) {
        return mGson.fromJson(getJson(TABLE_PINBOARDS, id), Pinboard.class);
    }

    public void insertPinboard(Pinboard pinboard) {
        insertJson(TABLE_PINBOARDS, pinboard.getId(), mGson.toJson(pinboard));
    }

    /**
     * Returns every stored link in no defined order, or an empty list when the table is empty.
     */
    public List<CustomLink> getCustomLinks() {
        List<CustomLink> links = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_CUSTOM_LINKS, new String[]{COL_JSON}, null, null,
                null, null, null);
        while (cursor.moveToNext()) {
            links.add(mGson.fromJson(cursor.getString(0), CustomLink.class));
        }
        cursor.close();
        return links;
    }

    public void insertCustomLink(CustomLink link) {
        insertJson(TABLE_CUSTOM_LINKS, link.getId(), mGson.toJson(link));
    }

    /**
     * Returns the JSON stored under the id, or null (which Gson turns into a null object).
     */
    private String getJson(String table, String id) {
        // Returns null without querying, so no query is made with a null argument.
        if (id == null)
            return null;

        String json = null;
        Cursor cursor = getReadableDatabase().query(table, new String[]{COL_JSON}, COL_ID + " = ?",
                new String[]{id}, null, null, null);
        // The id is the primary key, so at most one row matches; when no row matches, json stays
        // null.
        if (cursor.moveToFirst()) {
            json = cursor.getString(0);
        }
        cursor.close();
        return json;
    }

    private void insertJson(String table, String id, String json) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, id);
        values.put(COL_JSON, json);
        // CONFLICT_REPLACE deletes a row with the same id and inserts the new one, which makes
        // each insert method the update path as well.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
