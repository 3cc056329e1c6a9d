/*
 * Persists telemetry events in a local SQLite queue and hands them back for sending. insertEvent
 * first trims the table to its newest rows, then stores the event JSON with a timestamp.
 * loadEvents and loadOldestEvents return rows oldest first as EventRecord objects, and
 * deleteEvents removes rows by id once they are handled. In debug builds a mirror table, created
 * on open if missing, receives copies of deleted rows. Writers retry opening the database for
 * about one second, and most failures are logged rather than thrown.
 */
package app.event.store;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.JsonObject;

import app.util.Logger;
import app.trident.telemetry.PayloadCodec;

import java.util.ArrayList;
import java.util.List;

public class EventDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_APEVENTS = "TABLE_APEVENTS";
    /**
     * Debug-only mirror that must keep the same column order as TABLE_APEVENTS, since deleteEvents
     * copies rows into it with SELECT *.
     */
    public static final String TABLE_EVENTS_LOG_DEBUG = "TABLE_EVENTS_LOG_DEBUG";
    private static final String EVENT_DB = "ApTridentEvent.db";
	private static final int DATABASE_VERSION_CODE = 1;
    /**
     * Reset by each insertEvent call, it counts failed attempts to open the database; its final
     * value is stored in ERROR_TIMES.
     */
    public int retryCount = 0;
    public Context context;

    public EventDbHelper(Context context) {
        // SQLiteOpenHelper creates the tables lazily, when a database is first opened, not in this
        // constructor.
        super(context, EVENT_DB, null, DATABASE_VERSION_CODE);
        this.context = context;
    }

    public static final String EVENT_ID = "EVENT_ID";
    public static final String EVENT_JSON = "EVENT_JSON";
	public static final String CONFIG_JSON = "CONFIG_JSON";
    public static final String AP_ID = "AP_ID";
    public static final String URL = "URL";
    public static final String TIMESTAMP = "TIMESTAMP";
    public static final String NEED_TO_FIX = "NEED_TO_FIX";
    public static final String ERROR_TIMES = "ERROR_TIMES";

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        // EVENT_ID is an AUTOINCREMENT key, so ids only grow and are not reused; NEED_TO_FIX and
        // ERROR_TIMES default to 0.
        builder.append(TABLE_APEVENTS + " ("
                + EVENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + AP_ID + " INTEGER, "
				+ URL + " TEXT, "
                + EVENT_JSON + " TEXT, "
                + CONFIG_JSON + " TEXT, "
                + TIMESTAMP + " LONG, "
                + NEED_TO_FIX + " INTEGER DEFAULT 0, "
                + ERROR_TIMES + " INTEGER DEFAULT 0, "
                + " CONSTRAINT " + EVENT_ID + "_unique UNIQUE (" + EVENT_ID + ")" + ")");

        sqLiteDatabase.execSQL(builder.toString());
        createIndex(sqLiteDatabase, TABLE_APEVENTS, EVENT_ID);

        // Debug mode may come on after the file was created: onOpen makes the debug table then.
        if (Logger.isDebuggable()) {
            StringBuilder builderDebug = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
            builderDebug.append(TABLE_EVENTS_LOG_DEBUG + " ("
                    + EVENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + AP_ID + " INTEGER, "
                    + URL + " TEXT, "
                    + EVENT_JSON + " TEXT, "
                    + CONFIG_JSON + " TEXT, "
                    + TIMESTAMP + " LONG, "
                    + NEED_TO_FIX + " INTEGER DEFAULT 0, "
                    + ERROR_TIMES + " INTEGER DEFAULT 0, "
                    + " CONSTRAINT " + EVENT_ID + "_unique UNIQUE (" + EVENT_ID + ")" + ")");

            sqLiteDatabase.execSQL(builderDebug.toString());
            createIndex(sqLiteDatabase, TABLE_EVENTS_LOG_DEBUG, EVENT_ID);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase sqLiteDatabase) {
        if (Logger.isDebuggable()) {
            // Rerunning onCreate leaves existing tables and indexes unchanged, because every
            // statement uses IF NOT EXISTS.
            onCreate(sqLiteDatabase);
        }
    }

    public final void createIndex(SQLiteDatabase db, String tableName, String indexName) {
        // For TABLE_APEVENTS and EVENT_ID this creates an index named
        // TABLE_APEVENTS_EVENT_ID_index.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_" + indexName + "_index ON " + tableName + "(" + indexName + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public void insertEvent(JsonObject payload) {
        // The payload must carry an "event" object, and only that inner object is stored.
        JsonObject json = payload.getAsJsonObject("event");

        boolean needToFix = false;
        if (json.has("needToFix")) {
            try {
                // If the value cannot be read as a boolean, the stack trace is printed and
                // needToFix stays false.
                needToFix = json.get("needToFix").getAsBoolean();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // keep the number of stored events at most 3000
        trimOldEvents();

        SQLiteDatabase database = null;
        try {
            retryCount = 0;
            // retry for a second while the database cannot be opened for writing
            while (true) {
                // Up to 100 attempts 10 ms apart, about one second in all, are made before the
                // SQLException is rethrown; an interrupt restores the thread's flag and rethrows
                // at once.
                try {
                    database = getWritableDatabase();
                    database.beginTransaction();
                    break;
                } catch (SQLException e) {
                    retryCount += 1;
                    if (retryCount >= 100) {
                        throw e;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e1) {
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                }
            }
            SQLiteStatement statement = database.compileStatement("INSERT INTO " + TABLE_APEVENTS +
                    "(" + AP_ID + "," + URL + "," + CONFIG_JSON + "," + EVENT_JSON + "," + NEED_TO_FIX + "," + TIMESTAMP + "," + ERROR_TIMES + ") "
                    + "values(?,?,?,?,?,?,?)");

            try {
                statement.bindString(4, json.toString());
                statement.bindLong(5, needToFix ? 1 : 0);
                statement.bindLong(6, System.currentTimeMillis());
                // Records how many opening attempts failed before this write, for example 3 when
                // the fourth try succeeded.
                statement.bindLong(7, retryCount);
                statement.executeInsert();
                statement.clearBindings();
            } catch (Exception e) {
                Logger.logCallSite("insertEvent err:" + e.getMessage() + " json:" + PayloadCodec.stringify(json));
            } finally {
                if (null != statement) {
                    statement.close();
                }
            }
            // A failed insert is only logged: the transaction is still marked successful and
            // commits without the row.
            database.setTransactionSuccessful();

        } finally {
            if (null != database) {
                // If the transaction was not marked successful, ending it rolls back the work done
                // in it.
                database.endTransaction();
            }
        }
    }

    /**
     * Returns every row oldest first; if the query fails partway, the rows read before the failure
     * are still returned.
     */
    public List<EventRecord> loadEvents(int partition, String serverUrl) {
        List<EventRecord> events = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "SELECT " + EVENT_ID + "," + EVENT_JSON + "," + TIMESTAMP + " FROM " + TABLE_APEVENTS + " ORDER BY " + TIMESTAMP;
            cursor = getReadableDatabase().rawQuery(sql, null);

            while (cursor.moveToNext()) {
                // Columns are looked up by name, so the order of the SELECT list does not matter.
                long id = cursor.getLong(cursor.getColumnIndex(EVENT_ID));
                String json = cursor.getString(cursor.getColumnIndex(EVENT_JSON));
                long timeStamp = cursor.getLong(cursor.getColumnIndex(TIMESTAMP));
                events.add(new EventRecord(id, json, timeStamp));
            }

        } catch (Exception e) {
            Logger.logCallSite("EventDBHelper.err:" + e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return events;
    }

    /**
     * delete the given events; in debug mode those not marked NEED_TO_FIX are first copied to the debug table
     *
     * @param events data to del
     */
    public void deleteEvents(List<EventRecord> events) {
        if (null == events || events.size() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (EventRecord e : events) {
            sb.append(e.eventId).append(",");
        }
        // Drops the trailing comma, so ids 4, 7 and 9 become "4,7,9" for the IN lists below.
        sb.deleteCharAt(sb.length() - 1);
        SQLiteDatabase database = null;
        try {
            // Same one-second retry as insertEvent, but here the count stays local.
            int tries = 0;
            while (true) {
                try {
                    database = getWritableDatabase();
                    database.beginTransaction();
                    break;
                } catch (SQLException e) {
                    if (++tries >= 100) {
                        throw e;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e1) {
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                }
            }
            if (Logger.isDebuggable()) {
                // Rows flagged NEED_TO_FIX are deleted without being copied.
                String sqlInsertToDebug = "INSERT INTO " + TABLE_EVENTS_LOG_DEBUG + "  SELECT * FROM " + TABLE_APEVENTS + " WHERE " + EVENT_ID + " IN(" + sb + ") AND NEED_TO_FIX=0";
                database.execSQL(sqlInsertToDebug);
            }
            database.execSQL("DELETE FROM " + TABLE_APEVENTS + " WHERE " + EVENT_ID + " IN(" + sb + ")");
            // The copy and the delete commit together; if either throws, the catch logs it and
            // endTransaction rolls both back, leaving the rows in place.
            database.setTransactionSuccessful();

        } catch (Exception ignore) {
            Logger.logCallSite("EventDBHelper.ignore:" + ignore);
        } finally {
            if (null != database) {
                database.endTransaction();
            }

        }
    }

    /**
     * delete oldest records keeping size of data at most 3000
     */
    public final void trimOldEvents() {
        // Runs before each insert, so the table can hold 3001 rows right after one; total stays 0
        // if counting fails, which skips the delete.
        int total = 0;
        Cursor cursor = null;
        try {
            String sql = "SELECT COUNT(" + EVENT_ID + ") FROM " + TABLE_APEVENTS;
            cursor = getReadableDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                total = cursor.getInt(0);
            }

        } catch (Exception e) {
            Logger.logCallSite("EventDBHelper.err:" + e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        if (total > 3000L) {
            // With 3005 rows, sorting newest first and skipping 3000 leaves the 5 oldest, which
            // are deleted; a LIMIT of the full count just lets OFFSET apply, and the SQL count
            // check repeats the guard above.
            StringBuilder sb = new StringBuilder("DELETE FROM ").append(TABLE_APEVENTS)
                    .append(" WHERE (SELECT COUNT(" + EVENT_ID + ") FROM ").append(TABLE_APEVENTS).append(")> 3000")
                    .append(" AND EVENT_ID IN (SELECT EVENT_ID FROM ").append(TABLE_APEVENTS).append(" ORDER BY ").append(TIMESTAMP).append(" desc")
                    .append(" LIMIT (SELECT COUNT (" + EVENT_ID + ") FROM ").append(TABLE_APEVENTS).append(") OFFSET 3000 ) ");
            try {
                getWritableDatabase().execSQL(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @return size of data in database.TABLE_APEVENTS
     */
    public int countEvents() {
        Cursor cursor = null;
        int total = 0;
        try {
            String countQuery = "SELECT COUNT(" + EVENT_ID + ") FROM " + TABLE_APEVENTS;
            cursor = getReadableDatabase().rawQuery(countQuery, null);
            while (cursor.moveToNext()) {
                total = cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.logCallSite("EventDBHelper.err:" + e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // Returns 0 when the query fails, the same as for an empty table.
        return total;
    }

    /**
     * Returns at most the 60 oldest rows by timestamp as one bounded batch; on failure, the rows
     * read so far are returned.
     */
    public List<EventRecord> loadOldestEvents() {
        List<EventRecord> events = new ArrayList<>();
        Cursor cursor = null;

        try {
            String sql = "SELECT " + EVENT_ID + "," + EVENT_JSON + "," + TIMESTAMP + " FROM " + TABLE_APEVENTS + " ORDER BY " + TIMESTAMP + " LIMIT 60";
            cursor = getReadableDatabase().rawQuery(sql, null);

            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(EVENT_ID));
                String json = cursor.getString(cursor.getColumnIndex(EVENT_JSON));
                long timeStamp = cursor.getLong(cursor.getColumnIndex(TIMESTAMP));
                events.add(new EventRecord(id, json, timeStamp));
            }

        } catch (Exception e) {
            Logger.logCallSite("EventDBHelper.err:" + e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return events;
    }
}
