/*
 * Opens the SQLite file "iot.db" at schema version 2 and defines its four tables. getInstance
 * hands out one shared helper per process, built with double-checked locking on a volatile field.
 * Any version change, up or down, drops every table and creates it again, so stored rows are
 * discarded rather than migrated.
 */
package com.vivo.iot.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.iot.sdk.utils.IotLog;

public class IotScanDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "IotScanDatabaseHelper";
    /**
     * Changing this number makes the next open run onUpgrade or onDowngrade, which empties all
     * four tables.
     */
    private static final int VERSION = 2;
    /**
     * volatile makes the double-checked locking in getInstance work: without it another thread
     * could see a non-null reference to a helper that is not yet fully built.
     */
    private static volatile IotScanDatabaseHelper sInstance = null;
    public IotScanDatabaseHelper(Context context) {
        super(context, "iot.db", null, VERSION);
    }

    /**
     * Only the Context passed on the first call is kept; contexts passed on later calls are
     * ignored.
     */
    public static IotScanDatabaseHelper getInstance(Context context){
        if (sInstance == null) {
            synchronized (IotScanDatabaseHelper.class) {
                if (sInstance == null) {
                    sInstance = new IotScanDatabaseHelper(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        IotLog.v(TAG, "[onCreate]");
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        IotLog.v(TAG, "[onUpgrade] oldVersion:" + oldVersion + ", newVersion:" + newVersion);
        // Dropping before creating is required, because the CREATE TABLE statements have no IF NOT
        // EXISTS and would fail on tables that already exist.
        dropTable(db);
        createTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        IotLog.v(TAG, "[onDowngrade] oldVersion:" + oldVersion + ", newVersion:" + newVersion);
        dropTable(db);
        createTable(db);
    }

    private void createTable(SQLiteDatabase db) {
        IotLog.v(TAG, "[createTable]");
        db.execSQL("CREATE TABLE device_category (_id INTEGER PRIMARY KEY,vendor_id TEXT,class_id LONG,class_name TEXT,class_url TEXT,vendor_ids TEXT );");
        // COLLATE NOCASE makes equality tests and sorting on the two product-code columns ignore
        // ASCII letter case.
        db.execSQL("CREATE TABLE products_code_info (_id INTEGER PRIMARY KEY,vendor_id TEXT,vendor_code TEXT,vendor_name TEXT,main_product_code TEXT COLLATE NOCASE,main_code LONG,main_name TEXT,sub_product_code TEXT COLLATE NOCASE,sub_code LONG,sub_name TEXT,category TEXT );");
        db.execSQL("CREATE TABLE config_file (_id INTEGER PRIMARY KEY,type TEXT,md5 TEXT,version INT,file_name TEXT,download_url TEXT,update_time LONG );");
        db.execSQL("CREATE TABLE found_device (_id INTEGER PRIMARY KEY,manufacturer_id TEXT,device_id TEXT,device_mac TEXT,device_ip TEXT,device_router TEXT );");
    }

    private void dropTable(SQLiteDatabase db) {
        IotLog.v(TAG, "[dropTable]");
        // IF EXISTS lets this run on a database where some or all of the tables are missing.
        db.execSQL("DROP TABLE IF EXISTS device_category");
        db.execSQL("DROP TABLE IF EXISTS products_code_info");
        db.execSQL("DROP TABLE IF EXISTS config_file");
        db.execSQL("DROP TABLE IF EXISTS found_device");
    }
}
