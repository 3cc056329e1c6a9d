/*
 * Stores event JSON objects in one SQLite table, each with a flag saying whether it still needs
 * fixing and its insert time in milliseconds, and returns them as EventRecord lists. insertEvent
 * trims the table to its newest rows inside the same transaction that adds a row. getUnfixedEvents
 * and getNeedToFixEvents select by flag, oldest first, skipping ids the caller already holds;
 * markEventsFixed rewrites a record's JSON and clears its flag; deleteEvents removes rows by id.
 * In debug builds, inserted and deleted events are also sent to the static messengers, and deleted
 * unflagged rows are first copied to a debug log table. onUpgrade moves older schemas to version 3
 * one step at a time.
 */
package app.event.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.google.gson.JsonObject;

import app.autopilot.config.JsonUtils;
import app.autopilot.targeting.AppUtils;
import app.autopilot.targeting.AutoPilotLogger;
import app.autopilot.targeting.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class EventDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Set from outside. In debug builds it receives each deleted event as a Message whose obj is a
     * Bundle holding the JSON under "data", only while its binder is alive.
     */
    public static Messenger logMessenger = null;
    /**
     * Same message shape as logMessenger, but it carries each inserted event.
     */
    public static Messenger eventMessenger = null;

    public EventDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Kept so every use of the debug log table and the messengers can check isDebugBuild.
        this.context = context;
    }

    public void insertEvent(JsonObject event) {
        // The flag is read from the event itself. A missing key or a value that is not a boolean
        // leaves it false, and the key stays in the stored JSON.
        boolean need_to_fix = false;
        if (event.has("needToFix")) {
            try {
                need_to_fix = event.get("needToFix").getAsBoolean();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        SQLiteDatabase db = null;
        try {
            String sql = "INSERT INTO " + TABLE_EVENTS +
                    "("+EVENT_JSON+","+NEED_TO_FIX+","+TIMESTAMP+") " +
                    "values(?,?,?)";

            db = getWritableDatabase();
            db.beginTransaction();
            // trimEvents runs after beginTransaction on the helper's cached database, so the trim
            // and the insert commit or roll back together. Because the trim runs before the
            // insert, the table normally holds at most TRIM_NUM + 1 rows afterwards.
            trimEvents();
            SQLiteStatement insertStmt = db.compileStatement(sql);
            try {
                insertStmt.bindString(1, event.toString());
                insertStmt.bindLong(2, need_to_fix ? 1 : 0);
                insertStmt.bindLong(3, System.currentTimeMillis());
                insertStmt.executeInsert();
                insertStmt.clearBindings();
            }catch (Exception ex) {
                DebugLog.log("insertEvent err:" + ex.getMessage() + " json:" + JsonUtils.encodeObject(event));
            } finally {
                if (insertStmt != null) {
                    insertStmt.close();
                }
            }
            if (AppUtils.isDebugBuild(context)) {
                try {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("data", event.toString());
                    msg.obj = bundle;
                    if (eventMessenger != null && eventMessenger.getBinder().isBinderAlive()) {
                        eventMessenger.send(msg);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Reached only if nothing above threw. An exception from compileStatement skips this
            // line, so endTransaction rolls back and the exception goes on to the caller.
            db.setTransactionSuccessful();
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (IllegalStateException ex) {

                }
            }
        }
    }

    /**
     * Writes each record's current json back, which may have been changed in memory, and sets its
     * flag to 0, all in one transaction. One statement is reused with clearBindings between rows.
     * A failing row is logged and skipped while the others still commit, and an empty list commits
     * nothing.
     */
    public void markEventsFixed(List<EventRecord> events) {
        SQLiteStatement updateStmt = null;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            updateStmt = db.compileStatement("UPDATE " + TABLE_EVENTS + " set "
                    + EVENT_JSON + " = ?, "+ NEED_TO_FIX+" = 0" +
                    " WHERE "+ EVENT_ID +" = ?");
            for (EventRecord eventRecord : events) {
                JsonObject event = eventRecord.json;
                try
                {
                    updateStmt.bindString(1, event.toString());
                    updateStmt.bindLong(2, eventRecord.eventId);
                    updateStmt.execute();
                    updateStmt.clearBindings();
                }catch (Exception ex) {
                    DebugLog.log("insertEvent err:" + ex.getMessage() + " json:" + JsonUtils.encodeObject(event));
                }
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            if(updateStmt != null)
                updateStmt.close();
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (IllegalStateException ex) {

                }
            }
        }
    }

    public void deleteEvents(List<EventRecord> events) {
        // This early return is needed because deleteCharAt below would throw on an empty builder.
        if(events == null || events.size() == 0)
            return;
        StringBuilder deleteSql = new StringBuilder();
        for (EventRecord event : events) {
            deleteSql.append(event.eventId).append(",");
            if (AppUtils.isDebugBuild(context)) {
                try {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("data", event.json.toString());
                    msg.obj = bundle;
                    if (logMessenger != null && logMessenger.getBinder().isBinderAlive()) {
                        logMessenger.send(msg);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Drops the trailing comma: ids 4, 7 and 9 give "4,7,9," and then "4,7,9".
        deleteSql.deleteCharAt(deleteSql.length() - 1);

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

            db.beginTransaction();
            if (AppUtils.isDebugBuild(context)) {
                // Only unflagged rows are copied. SELECT * relies on both tables declaring the
                // same columns in the same order. If the copy throws, the catch below skips
                // setTransactionSuccessful, so nothing is deleted either.
                String copy = "SELECT * FROM " + TABLE_EVENTS + " WHERE " + EVENT_ID + " IN("+deleteSql + ")" + " AND "+NEED_TO_FIX+"=0";
                db.execSQL("INSERT INTO " + TABLE_EVENTS_LOG_DEBUG + "  " + copy);
            }
            String sql = "DELETE FROM " + TABLE_EVENTS + " WHERE " + EVENT_ID + " IN("+deleteSql + ")";
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            DebugLog.log("EventDBHelper.ignore:" + ex);
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (IllegalStateException ex) {

                }
            }
        }
    }

    /**
     * excluded must not be null. For excluded ids 2 and 5 the query ends "WHERE NEED_TO_FIX=0 AND
     * EVENT_ID NOT IN(2,5) ORDER BY TIMESTAMP", which gives the oldest rows first.
     */
    public List<EventRecord> getUnfixedEvents(List<EventRecord> excluded) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ").append(EVENT_ID).append(",").append(EVENT_JSON).append(",");
        sql.append(TIMESTAMP).append(" FROM ").append(TABLE_EVENTS);
        sql.append(" WHERE ").append(NEED_TO_FIX).append("=").append(0).append(" ");
        if (excluded.size() > 0) {
            sql.append(" AND ").append(EVENT_ID).append(" NOT IN(");
            for (EventRecord record : excluded) {
                sql.append(record.eventId).append(",");
            }
            sql.deleteCharAt(sql.length() - 1);
            sql.append(") ");
        }
        sql.append(" ORDER BY ").append(TIMESTAMP);

        return queryEvents(sql.toString());
    }

    /**
     * Same query shape as getUnfixedEvents, but it selects rows whose flag is 1; exclude must not
     * be null.
     */
    public List<EventRecord> getNeedToFixEvents(List<EventRecord> exclude) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ").append(EVENT_ID).append(",").append(EVENT_JSON).append(",");
        sql.append(TIMESTAMP).append(" FROM ").append(TABLE_EVENTS);
        sql.append(" WHERE ").append(NEED_TO_FIX).append("=").append(1);
        if (exclude.size() > 0) {
            sql.append(" AND ").append(EVENT_ID).append(" NOT IN(");
            for (EventRecord record : exclude) {
                sql.append(record.eventId).append(",");
            }
            sql.deleteCharAt(sql.length() - 1);
            sql.append(") ");
        }
        sql.append(" ORDER BY ").append(TIMESTAMP);

        return queryEvents(sql.toString());
    }

    /**
     * COUNT yields one row, so the loop reads it once. Any failure is logged and 0 is returned.
     */
    public int getEventCount()
    {
        String sql = "SELECT COUNT("+EVENT_ID+") FROM "+TABLE_EVENTS;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int count = 0;
        try {
            db = this.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            return count;
        } catch (Exception ex) {
            AutoPilotLogger.log("EventDBHelper.err:" + ex.getMessage());
            return count;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the newest unflagged row by insert time. It returns null when there is none, and
     * also when the query fails, because queryEvents then returns an empty list.
     */
    public EventRecord getLatestUnfixedEvent() {
        String sql = "SELECT " + EVENT_ID + "," + EVENT_JSON + "," + TIMESTAMP + " FROM " + TABLE_EVENTS + " WHERE " + NEED_TO_FIX + "=0 ";
        sql += " ORDER BY " + TIMESTAMP + " desc LIMIT 1";
        List<EventRecord> res = queryEvents(sql);

        return res.isEmpty() ? null : res.get(0);
    }

    /**
     * Removes every row without a transaction and leaves the debug log table untouched. Errors are
     * printed and swallowed.
     */
    public void clearEvents() {
        String sql = "DELETE FROM "+TABLE_EVENTS;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
        // The debug table is made only in debug builds. onOpen and onUpgrade make it later if a
        // debug build opens a database created without it.
        createIndex(database, TABLE_EVENTS, EVENT_ID);
        if (AppUtils.isDebugBuild(context)) {
            database.execSQL(TABLE_CREATE_LOG_DEBUG);
            createIndex(database, TABLE_EVENTS_LOG_DEBUG, EVENT_ID);
        }
    }

    /**
     * A debug build over a database made without one gets the debug log table here.
     */
    @Override
    public void onOpen(SQLiteDatabase database) {
        if (AppUtils.isDebugBuild(context)) {
            database.execSQL(TABLE_CREATE_LOG_DEBUG);
            createIndex(database, TABLE_EVENTS_LOG_DEBUG, EVENT_ID);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DebugLog.log("try to upgrade db from oldVersion:"+oldVersion+" to newVersion:"+newVersion);

        // Reassigning oldVersion lets a version 1 database fall through both steps. The added
        // column defaults to 0, so rows that already exist read as not needing a fix.
        if (oldVersion == 1) {
            String sql = "ALTER TABLE " + TABLE_EVENTS + " ADD COLUMN " + NEED_TO_FIX + " INTEGER DEFAULT 0;";
            DebugLog.log("sql:" + sql);
            db.execSQL(sql);
            oldVersion = 2;
            DebugLog.log("upgrade to " + oldVersion + " succeed.");
        }
        if (oldVersion == 2) {
            // The debug log table exists only where a debug build created, upgraded or opened the
            // database. That is why every use of it checks isDebugBuild.
            if (AppUtils.isDebugBuild(context)) {
                db.execSQL(TABLE_CREATE_LOG_DEBUG);
                createIndex(db, TABLE_EVENTS_LOG_DEBUG, EVENT_ID);
            }
            oldVersion = 3;
            DebugLog.log("upgrade to " + oldVersion + " succeed.");
        }
    }

    // Keeps only the TRIM_NUM newest events
    public final void trimEvents()
    {
        // With 3005 rows the inner SELECT orders newest first and LIMIT count OFFSET 3000 skips
        // the 3000 newest, so the 5 oldest are deleted. With 3000 rows or fewer the count guard
        // deletes nothing. Errors are printed and swallowed.
        String sql = "DELETE FROM " +TABLE_EVENTS
                + " WHERE "+"("+"SELECT COUNT("+EVENT_ID+") FROM "+TABLE_EVENTS+")"+"> "+TRIM_NUM
                + " AND "+EVENT_ID+" IN ("
                + "SELECT "+EVENT_ID+" FROM "+TABLE_EVENTS+" ORDER BY "+TIMESTAMP+" desc"
                + " LIMIT ("+"SELECT COUNT ("+EVENT_ID+") FROM "+TABLE_EVENTS+ ") OFFSET " + TRIM_NUM + " "
                +") " ;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final void createIndex(SQLiteDatabase db, String table, String column) {
        // The name is built from table and column, for example TABLE_EVENTS_EVENT_ID_index. IF NOT
        // EXISTS makes the repeated calls from onOpen harmless.
        String idx = "CREATE INDEX IF NOT EXISTS " + table + "_" + column + "_index ON " + table
                + "(" + column + ");";
        db.execSQL(idx);
    }

    /**
     * The SQL must select EVENT_ID, EVENT_JSON and TIMESTAMP by those names, because the columns
     * are looked up by name. If a row fails, for example JSON that does not parse to an object in
     * EventRecord, the error is logged and the rows read before it are still returned.
     */
    public final List<EventRecord> queryEvents(String sql)
    {
        List<EventRecord> res = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getWritableDatabase();

            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()){
                long eventId = cursor.getLong(cursor.getColumnIndex(EVENT_ID));
                String eventJson = cursor.getString(cursor.getColumnIndex(EVENT_JSON));
                long timestamp = cursor.getLong(cursor.getColumnIndex(TIMESTAMP));
                res.add(new EventRecord(eventId, eventJson, timestamp));
            }
        } catch (Exception ex) {
            DebugLog.log("EventDBHelper.err:" + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return res;
    }

    public Context context;
    /**
     * The number of newest rows trimEvents keeps.
     */
    private static final int TRIM_NUM = 3000;
    /**
     * Must equal the version reached by the last step in onUpgrade.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "AutoPilot.db";

    private static final String TABLE_EVENTS = "TABLE_EVENTS";
    private static final String EVENT_ID = "EVENT_ID";
    private static final String EVENT_JSON = "EVENT_JSON";
    private static final String NEED_TO_FIX = "NEED_TO_FIX";
    private static final String TIMESTAMP = "TIMESTAMP";

    /**
     * EVENT_ID values come from AUTOINCREMENT, and TIMESTAMP holds System.currentTimeMillis at
     * insert time.
     */
    private static final String TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_EVENTS + " (" +
                    EVENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    EVENT_JSON + " TEXT, " +
                    TIMESTAMP + " LONG, " +
                    NEED_TO_FIX + " INTEGER DEFAULT 0,  " +
                    "CONSTRAINT EVENT_ID_unique UNIQUE (EVENT_ID)" +
                    ")";

    private static final String TABLE_EVENTS_LOG_DEBUG = TABLE_EVENTS + "_LOG_DEBUG";
    /**
     * Declares the same columns in the same order as TABLE_CREATE, so the INSERT ... SELECT * in
     * deleteEvents lines up column by column.
     */
    private static final String TABLE_CREATE_LOG_DEBUG =
            "CREATE TABLE IF NOT EXISTS " + TABLE_EVENTS_LOG_DEBUG + " (" +
                    EVENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    EVENT_JSON + " TEXT, " +
                    TIMESTAMP + " LONG, " +
                    NEED_TO_FIX + " INTEGER DEFAULT 0,  " +
                    "CONSTRAINT EVENT_ID_unique UNIQUE (EVENT_ID)" +
                    ")";
}
