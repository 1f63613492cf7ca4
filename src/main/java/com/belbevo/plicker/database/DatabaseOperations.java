/*
 * Creates the local SQLite schema and loads table rows into plain objects off the main thread.
 * init builds the open helper and must run before any operation, since getDatabase uses it
 * directly. performOperation maps an operation id to a row class and table; load queues the read
 * on one shared background thread and posts the result back to the main looper; read fills one
 * object per row by copying each column into the field of the same name. Operations therefore run
 * one at a time, in the order they were requested.
 */
package com.belbevo.plicker.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.belbevo.plicker.R;
import com.belbevo.plicker.domains.tables.Academic;
import com.belbevo.plicker.domains.tables.AttendanceStatusData;
import com.belbevo.plicker.domains.tables.DashboardItem;
import com.belbevo.plicker.domains.tables.MessageResponseModel;
import com.belbevo.plicker.domains.tables.Transport;
import com.belbevo.plicker.domains.tables.User;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The local SQLite database ("plicker.db"). Each table's columns are named after the fields of its
 * row class; dashboard_item and message also have a "type" column that the operation's extra
 * selects ("DASHBOARD" for staff dashboards, "" for students, "MESSAGE_INBOX" for the inbox).
 */
public class DatabaseOperations {

    /** Receives the rows of an operation on the main thread, with the row class. */
    public interface LocalDatabase {
        void onDataLoaded(List<?> list, Object resultType);
    }

    /**
     * Each statement runs when the database file is first created, and IF NOT EXISTS keeps a
     * repeat from failing. Column names must equal the row class's field names, because read
     * matches them by name.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS user (imageUrl TEXT, academicYearId TEXT, currentAcademicYearId TEXT,"
                    + " sectionId INTEGER, classId INTEGER, assignedClassId INTEGER, biometricCode TEXT,"
                    + " studentId INTEGER, studentProfileId INTEGER)",
            "CREATE TABLE IF NOT EXISTS academic_year (id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE IF NOT EXISTS attendance_status (statusId INTEGER PRIMARY KEY, statusName TEXT)",
            "CREATE TABLE IF NOT EXISTS dashboard_item (appId TEXT, name TEXT, value TEXT, hidden INTEGER, type TEXT)",
            "CREATE TABLE IF NOT EXISTS transport (pickupUrl TEXT, dropUrl TEXT)",
            "CREATE TABLE IF NOT EXISTS message (id INTEGER PRIMARY KEY, subject TEXT, read INTEGER, type TEXT)"
    };

    /**
     * A single thread, so reads never overlap and listeners are called in request order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static SQLiteOpenHelper helper;

    public static void init(Context context) {
        // Version 1; onCreate runs only when the database file does not exist yet.
        helper = new SQLiteOpenHelper(context, "plicker.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /**
     * Runs the operation (an R.string id) in the background and hands its rows to the listener
     * on the main thread.
     */
    public static void performOperation(LocalDatabase listener, int operation, String extra) {
        // An operation id not listed here does nothing, and the listener is never called. Only the
        // dashboard and message loads pass extra on; a null extra there reads rows of every type.
        if (operation == R.string.getUser) {
            load(listener, User.class, "user", null);
        } else if (operation == R.string.getAcademicYear) {
            load(listener, Academic.class, "academic_year", null);
        } else if (operation == R.string.getAttendanceStatus) {
            load(listener, AttendanceStatusData.class, "attendance_status", null);
        } else if (operation == R.string.getDashboardItems) {
            load(listener, DashboardItem.class, "dashboard_item", extra);
        } else if (operation == R.string.getTransport) {
            load(listener, Transport.class, "transport", null);
        } else if (operation == R.string.getMessages) {
            load(listener, MessageResponseModel.Message.class, "message", extra);
        }
    }

    private static <T> void load(final LocalDatabase listener, final Class<T> rowClass, final String table, final String type) {
        // Bound to the main looper, so the listener runs on the UI thread whichever thread called
        // load.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread, so the database is opened and queried there rather
                // than on the caller's thread.
                final ArrayList<T> rows = read(rowClass, table, type);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The row class is handed back so that one listener serving several
                        // operations can tell which list arrived.
                        listener.onDataLoaded(rows, rowClass);
                    }
                });
            }
        });
    }

    /** Reads the rows (of the given type, when not null), each column into the field of its name. */
    private static <T> ArrayList<T> read(Class<T> rowClass, String table, String type) {
        ArrayList<T> rows = new ArrayList<>();
        // A null type queries the whole table; otherwise only rows whose type column equals it are
        // returned, with the value bound as an argument.
        Cursor cursor = type == null
                ? getDatabase().query(table, null, null, null, null, null, null)
                : getDatabase().query(table, null, "type = ?", new String[]{type}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // newInstance needs a no-argument constructor on the row class; a reflection
                // failure is rethrown unchecked.
                T row = rowClass.newInstance();
                for (Field field : rowClass.getDeclaredFields()) {
                    int index = cursor.getColumnIndex(field.getName());
                    // A field with no matching column or a NULL value is skipped and keeps its
                    // default, so a NULL INTEGER leaves an int field at 0; static fields are never
                    // written.
                    if (index < 0 || cursor.isNull(index) || Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    // Only int and boolean fields are converted; a boolean is true for any nonzero
                    // integer, e.g. 1 or 2. Every other field receives the column as a string.
                    if (field.getType() == int.class) {
                        field.setInt(row, cursor.getInt(index));
                    } else if (field.getType() == boolean.class) {
                        field.setBoolean(row, cursor.getInt(index) != 0);
                    } else {
                        field.set(row, cursor.getString(index));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            // Closed in finally so that a reflection failure still releases the cursor.
            cursor.close();
        }
        return rows;
    }
}
