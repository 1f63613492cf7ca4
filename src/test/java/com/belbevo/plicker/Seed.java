/*
 * Prepares the app for the tests and the launcher: serve starts the local school server and hands
 * its URL to seed, which fills the app's preferences and database from start/sample.json. The
 * other helpers drive the Robolectric main looper: click taps and then runs posted work, and
 * idleUntil keeps running it while background work answers. seed has to run before any activity
 * that reads preferences or the database is built, as the tests' setUp does.
 */
package com.belbevo.plicker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.belbevo.plicker.database.DatabaseOperations;
import com.belbevo.plicker.utils.PreferenceService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Seeds the preferences and the database from start/sample.json (for the tests and the start);
 * also the screen helpers that the tests share.
 * "{serverUrl}" in the file becomes the given server URL (SelectedDomain, photo links).
 */
public class Seed {

    /** Starts the school-server stand-in on its data file and seeds the app to use it. */
    public static SchoolServer serve(Context ctx, String userType) {
        // The data file path is relative to the working directory, as is start/sample.json below.
        SchoolServer server = SchoolServer.start(new File("stubs/school-server.json"));
        seed(ctx, userType, server.url());
        return server;
    }

    /** Idles the main looper until done holds (background work answers there), at most 10 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms, idling the looper first so answers posted there are handled before
        // done is checked; the do-while checks at least once even past the deadline. On timeout it
        // returns silently, leaving the failure to the caller's assertions.
        long deadline = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
    }

    /** Taps the view and idles the main looper. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void seed(Context ctx, String userType, String serverUrl) {
        try {
            String text = new String(Files.readAllBytes(new File("start/sample.json").toPath()), "UTF-8");
            // The placeholder is replaced in the raw text before parsing, so it works inside any
            // string value of the file.
            JSONObject sample = new JSONObject(text.replace("{serverUrl}", serverUrl));
            PreferenceService preferences = PreferenceService.getInstance();
            JSONObject values = sample.getJSONObject("preferences");
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = values.get(key);
                // org.json hands back Boolean, Integer, Long, Double, String or JSONObject.NULL;
                // only Boolean and Integer keep their type, the rest are stored as strings.
                // Example: 5 becomes int 5, 2.5 becomes "2.5", null becomes "null".
                if (value instanceof Boolean) {
                    preferences.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    preferences.putInt(key, (Integer) value);
                } else {
                    preferences.putString(key, value.toString());
                }
            }
            // Written after the file's preferences, so the argument overrides any UserType the
            // file holds.
            preferences.putString("UserType", userType);

            SQLiteDatabase db = DatabaseOperations.getDatabase();
            JSONObject tables = sample.getJSONObject("database");
            for (Iterator<String> names = tables.keys(); names.hasNext(); ) {
                String table = names.next();
                JSONArray rows = tables.getJSONArray(table);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    ContentValues columns = new ContentValues();
                    for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        Object value = row.get(key);
                        if (value instanceof Boolean) {
                            columns.put(key, (Boolean) value);
                        } else if (value instanceof Integer) {
                            columns.put(key, (Integer) value);
                        } else {
                            columns.put(key, value.toString());
                        }
                    }
                    // Rows are added to tables that already exist, and insertOrThrow throws on a
                    // row that breaks a table constraint, which is rethrown below.
                    db.insertOrThrow(table, null, columns);
                }
            }
        } catch (Exception e) {
            // Any I/O, JSON or SQL failure becomes unchecked, so callers such as setUp need no
            // throws clause and the run fails at once.
            throw new RuntimeException(e);
        }
    }
}
