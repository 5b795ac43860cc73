/*
 * Opens one encrypted SQLCipher database per gathering and caches the open handle for reuse across
 * the app. Every gathering database is opened with the same per-installation password. The schema
 * is kept in TABLES as pairs of table name and column list. onCreate creates each table, and an
 * upgrade drops them all and recreates them, discarding the stored data.
 */
package com.zenmebex.android.data;

import android.content.Context;
import android.util.Base64;

import com.zenmebex.android.util.PreferencesHelper;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class GatheringDatabaseOpenHelper extends SQLiteOpenHelper {
    static final String PASSWORD_KEY = "database_password";
    /**
     * Columns shared by posts and photos, appended after each table's own columns. That is why the
     * string starts with a comma.
     */
    static final String POST_COLUMNS = ", created_at TEXT, comment_count INTEGER, author_name TEXT, author_link TEXT, "
            + "author_photo_url TEXT, recent_comments TEXT";
    /**
     * Each entry is {table name, column definitions}. A change here only reaches existing installs
     * if the version passed to the constructor is raised above 1, which makes onUpgrade run.
     */
    static final String[][] TABLES = {
            {"site_maps", "_id INTEGER PRIMARY KEY, name TEXT, map_image_url TEXT, map_image_hash TEXT, center TEXT, "
                    + "zoom_start INTEGER, zoom_levels INTEGER, tile_url_template TEXT"},
            {"locations", "_id INTEGER PRIMARY KEY, site_map_id INTEGER, name TEXT, latitude REAL, longitude REAL"},
            {"exhibitors", "_id INTEGER PRIMARY KEY, location_id INTEGER, name TEXT, icon_url TEXT, sponsor_level_name TEXT"},
            {"favorite_resources", "_id INTEGER PRIMARY KEY, entity_id INTEGER, kind TEXT, removed_at TEXT"},
            {"attendees", "_id INTEGER PRIMARY KEY, full_name TEXT, lead_code TEXT, photo_url TEXT, avatar_image_url TEXT"},
            {"check_ins", "_id INTEGER PRIMARY KEY, attendee_id INTEGER, kind TEXT, resource_id INTEGER, "
                    + "checked_in_at TEXT, dirty_at TEXT"},
            {"events", "_id INTEGER PRIMARY KEY, name TEXT, location_name TEXT, day_time TEXT, check_in_code TEXT, "
                    + "check_in_starts_at TEXT, check_in_ends_at TEXT"},
            {"members", "_id INTEGER PRIMARY KEY, full_name TEXT, image_url TEXT"},
            {"speakers", "_id INTEGER PRIMARY KEY, full_name TEXT, photo_url TEXT"},
            {"messages", "_id INTEGER PRIMARY KEY, author_id INTEGER, author_kind TEXT, sender_name TEXT, subject TEXT, "
                    + "sent_at TEXT, body TEXT"},
            {"message_views", "message_id INTEGER UNIQUE"},
            {"tweets", "_id INTEGER PRIMARY KEY, tweet_id TEXT, profile_image_url TEXT, author_name TEXT, "
                    + "screen_name TEXT, text TEXT, time TEXT"},
            {"posts", "_id INTEGER PRIMARY KEY, text TEXT, short_text TEXT" + POST_COLUMNS},
            {"photos", "_id INTEGER PRIMARY KEY, text TEXT, short_text TEXT, title TEXT, small_image_url TEXT, "
                    + "original_image_url TEXT, video_url TEXT" + POST_COLUMNS},
            {"social_feed", "profile_type TEXT, profile_id INTEGER, entity_id INTEGER, kind TEXT, text TEXT, title TEXT, "
                    + "short_text TEXT, original_image_url TEXT, owner_id INTEGER, owner_type TEXT, created_at TEXT, "
                    + "author_name TEXT, author_link TEXT, author_photo_url TEXT, comments TEXT"},
            {"taxonomies", "_id INTEGER PRIMARY KEY, name TEXT, resource_type TEXT"},
            {"terms", "_id INTEGER PRIMARY KEY, taxonomy_id INTEGER, name TEXT"},
    };

    /**
     * Keyed by database file path. It is only accessed inside the synchronized getDatabase.
     */
    private static final Map<String, SQLiteDatabase> DATABASES = new HashMap<>();

    GatheringDatabaseOpenHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    /**
     * Reuses the cached handle while it is open. Otherwise it opens the file, creating it if
     * needed, and replaces the cache entry, so a handle closed elsewhere is reopened on the next
     * call. For example, gathering 42 maps to "gathering_42.db" in the app's database directory.
     * The method is synchronized so two threads cannot open the same file at once.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context, long gatheringId) {
        String name = "gathering_" + gatheringId + ".db";
        String path = context.getDatabasePath(name).getPath();
        SQLiteDatabase database = DATABASES.get(path);
        if (database == null || !database.isOpen()) {
            // SQLCipher's native libraries must be loaded before any database is opened.
            SQLiteDatabase.loadLibs(context);
            // getWritableDatabase runs onCreate or onUpgrade as needed before it returns the
            // handle.
            database = new GatheringDatabaseOpenHelper(context, name).getWritableDatabase(getPassword(context));
            DATABASES.put(path, database);
        }
        return database;
    }

    // a random key made for this installation, kept in the app's private preferences
    static String getPassword(Context context) {
        PreferencesHelper preferences =
                new PreferencesHelper(context, context.getSharedPreferences("application", Context.MODE_PRIVATE));
        String password = preferences.getString(PASSWORD_KEY, null);
        // Only the first call generates and commits a key; later calls return the stored one. The
        // stored value must stay for as long as the database files exist, because they are opened
        // with it.
        if (password == null) {
            byte[] key = new byte[32];
            new SecureRandom().nextBytes(key);
            // NO_WRAP encodes the 32 bytes as a single 44-character string with no line break.
            password = Base64.encodeToString(key, Base64.NO_WRAP);
            preferences.put(PASSWORD_KEY, password);
            preferences.commit();
        }
        return password;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables are created in array order. No foreign keys link them.
        for (String[] table : TABLES) {
            db.execSQL("CREATE TABLE " + table[0] + " (" + table[1] + ")");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change wipes every table's data before the schema is rebuilt.
        for (String[] table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table[0]);
        }
        onCreate(db);
    }
}
