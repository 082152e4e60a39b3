/*
 * Stores scan records in the SQLite table "discern" of tscan.db, schema version 1. One helper is
 * built by init from the application Context and handed out by newInstance. saveDiscernModel
 * inserts a DiscernModel field by field, and the private query reads rows back into new models,
 * newest timestamp first; the lookups by user id and by file path both go through it. The two
 * update methods find rows by their timestamp column, while deletion is by file path.
 * SQLiteOpenHelper opens the database lazily on the first read or write.
 */
package com.cydanex.tscan.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cydanex.tscan.util.db.model.DiscernModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 识别记录的本地数据库，init(Context) 在 Application 启动时调用
 */
public class DbOptrolUtil extends SQLiteOpenHelper {
    private static final String TABLE = "discern";

    /**
     * Null until init runs, so newInstance returns null before that.
     */
    private static DbOptrolUtil dbOptrolUtil;

    public static void init(Context context) {
        // Holding the application Context instead of the caller's keeps the helper from holding on
        // to an Activity for the app's lifetime.
        dbOptrolUtil = new DbOptrolUtil(context.getApplicationContext());
    }

    public static DbOptrolUtil newInstance() {
        return dbOptrolUtil;
    }

    private DbOptrolUtil(Context context) {
        super(context, "tscan.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when tscan.db does not exist yet; SQLite assigns the id column, and no model
        // ever reads it back.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, camera INTEGER,"
                + " filePath TEXT, fileName TEXT, dateTime TEXT, timestamp INTEGER, discernResult TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveDiscernModel(DiscernModel model) {
        ContentValues values = new ContentValues();
        values.put("userid", model.getUserid());
        // SQLite has no boolean type, so the flag is stored as 1 or 0, and query turns 1 back into
        // true.
        values.put("camera", model.isCamera() ? 1 : 0);
        values.put("filePath", model.getFilePath());
        values.put("fileName", model.getFileName());
        values.put("dateTime", model.getDateTime());
        values.put("timestamp", model.getTimestamp());
        values.put("discernResult", model.getDiscernResult());
        getWritableDatabase().insert(TABLE, null, values);
    }

    //用户的识别记录，最新的在前
    public List<DiscernModel> discernModels(String userId) {
        return query("userid = ?", userId);
    }

    public DiscernModel discernModelsWithPath(String path) {
        List<DiscernModel> models = query("filePath = ?", path);
        // When several rows share one path, the one with the largest timestamp comes first because
        // query sorts descending; null when none match.
        return models.isEmpty() ? null : models.get(0);
    }

    public void deleteModelsWithFilePath(String path) {
        // Removes every row with that exact path, which can be more than one.
        getWritableDatabase().delete(TABLE, "filePath = ?", new String[]{path});
    }

    //修改名称后存新的路径和名称
    public void changeDiscernModel(DiscernModel model) {
        ContentValues values = new ContentValues();
        values.put("filePath", model.getFilePath());
        values.put("fileName", model.getFileName());
        // Only path and name are written. Every row whose timestamp equals the model's is changed,
        // so the timestamp acts as the record's key here.
        getWritableDatabase().update(TABLE, values, "timestamp = ?", new String[]{String.valueOf(model.getTimestamp())});
    }

    public int updateResultDiscernModel(String result, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("discernResult", result);
        // Returns the number of rows changed, 0 when no record has that timestamp.
        return getWritableDatabase().update(TABLE, values, "timestamp = ?", new String[]{String.valueOf(timestamp)});
    }

    private List<DiscernModel> query(String where, String arg) {
        List<DiscernModel> models = new ArrayList<>();
        // Null columns select all of them; the value is bound as a selection argument, not
        // concatenated into the SQL.
        Cursor cursor = getReadableDatabase().query(TABLE, null, where, new String[]{arg},
                null, null, "timestamp DESC");
        while (cursor.moveToNext()) {
            DiscernModel model = new DiscernModel();
            // Columns are found by name, so their order in CREATE TABLE does not matter here.
            model.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
            model.setCamera(cursor.getInt(cursor.getColumnIndex("camera")) == 1);
            model.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
            model.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
            model.setDateTime(cursor.getString(cursor.getColumnIndex("dateTime")));
            model.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
            model.setDiscernResult(cursor.getString(cursor.getColumnIndex("discernResult")));
            models.add(model);
        }
        cursor.close();
        return models;
    }
}
