/*
 * Exposes the four database tables through a ContentProvider, turning content URIs under the
 * authority from Constants into table reads and writes. onCreate fetches the shared database
 * helper. Each of query, insert, update and delete first builds the static UriMatcher if needed,
 * then switches on the match code. Collection URIs pass the caller's selection through, while the
 * "/#" item URIs, registered only for device_category and found_device, replace it with an _id
 * equality. Unmatched URIs and ids that are not positive give 0 or null instead of throwing.
 */
package com.vivo.iot.sdk.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.vivo.iot.sdk.utils.Constants;

public class IotScanProvider extends ContentProvider {
    private static final String TAG = "IotScanProvider";
    /**
     * Assigned in onCreate; every other method dereferences it and relies on onCreate having run
     * first.
     */
    private IotScanDatabaseHelper mSQLiteOpenHelper = null;
    /**
     * Built on first use by initUrlMatcher and shared by all provider instances.
     */
    private static UriMatcher sURIMatcher;
    /**
     * Match codes returned by sURIMatcher; any other URI gets UriMatcher.NO_MATCH and falls to the
     * default branches.
     */
    private static final int DEVICE_CATEGORY = 1;
    private static final int DEVICE_CATEGORY_ID = 2;
    private static final int PRODUCTS_NAME_MAP = 3;
    private static final int CONFIG_FILE = 4;
    private static final int FOUND_DEVICE = 5;
    private static final int FOUND_DEVICE_ID = 6;

    public IotScanProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        initUrlMatcher();
        int match = sURIMatcher.match(uri);
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        long id = -1;
        switch (match) {
            case DEVICE_CATEGORY:
                return db.delete("device_category", selection, selectionArgs);
            case DEVICE_CATEGORY_ID:
                // parseId reads the last path segment; the "#" pattern only matches digits, so
                // this parses. "found_device/7" deletes the row with _id 7, while "found_device/0"
                // fails the id > 0 test and returns 0.
                id = ContentUris.parseId(uri);
                if (id > 0) {
                    // The caller's selection and selectionArgs are ignored for item URIs; only the
                    // _id taken from the URI limits the delete.
                    return db.delete("device_category", BaseColumns._ID + "=" + id, null);
                }
                break;
            case CONFIG_FILE:
                return db.delete("config_file", selection, selectionArgs);
            case FOUND_DEVICE:
                return db.delete("found_device", selection, selectionArgs);
            case FOUND_DEVICE_ID:
                id = ContentUris.parseId(uri);
                if (id > 0) {
                    return db.delete("found_device", BaseColumns._ID + "=" + id, null);
                }
                break;
            default:
                break;
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        initUrlMatcher();
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        long id = -1;
        int match = sURIMatcher.match(uri);
        switch (match) {
            case DEVICE_CATEGORY:
                id = db.insert("device_category", null, values);
                if (id > 0) {
                    // The result URI is the table's content URI with the new row id appended, as
                    // for the other tables.
                    return ContentUris.withAppendedId(Constants.getUri(Constants.TYPE_DEVICE_CATEGORY), id);
                }
                break;
            case DEVICE_CATEGORY_ID:
                // An id in the URI is ignored; SQLite assigns the new row id just as for the
                // collection URI.
                id = db.insert("device_category", null, values);
                if (id > 0) {
                    return ContentUris.withAppendedId(Constants.getUri(Constants.TYPE_DEVICE_CATEGORY), id);
                }
                break;
            case PRODUCTS_NAME_MAP:
                id = db.insert("products_code_info", null, values);
                if (id > 0) {
                    return ContentUris.withAppendedId(Constants.getUri(Constants.TYPE_PRODUCTS_NAME_MAP), id);
                }
                break;
            case CONFIG_FILE:
                id = db.insert("config_file", null, values);
                if (id > 0) {
                    return ContentUris.withAppendedId(Constants.getUri(Constants.TYPE_CONFIG_FILE), id);
                }
                break;
            case FOUND_DEVICE:
                id = db.insert("found_device", null, values);
                if (id > 0) {
                    return ContentUris.withAppendedId(Constants.getUri(Constants.TYPE_FOUND_DEVICE), id);
                }
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens the database only on the first getReadableDatabase or
        // getWritableDatabase call, so this step does no disk work.
        mSQLiteOpenHelper = IotScanDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        initUrlMatcher();
        SQLiteDatabase db = mSQLiteOpenHelper.getReadableDatabase();
        int match = sURIMatcher.match(uri);
        long id = -1;
        switch (match) {
            case DEVICE_CATEGORY:
                return db.query(
                        "device_category", projection, selection,
                        selectionArgs, null, null, sortOrder );
            case DEVICE_CATEGORY_ID:
                // For item URIs the caller's selection is dropped in favour of the parsed _id;
                // "device_category/3" queries only the row with _id 3.
                id = ContentUris.parseId(uri);
                if (id > 0) {
                    return db.query("device_category", projection,
                            BaseColumns._ID + "=" + id, null, null, null, sortOrder);
                }
                break;
            case PRODUCTS_NAME_MAP:
                return db.query(
                        "products_code_info", projection, selection,
                        selectionArgs, null, null, sortOrder );
            case CONFIG_FILE:
                return db.query(
                        "config_file", projection, selection,
                        selectionArgs, null, null, sortOrder );
            case FOUND_DEVICE:
                return db.query(
                        "found_device", projection, selection,
                        selectionArgs, null, null, sortOrder );
            case FOUND_DEVICE_ID:
                id = ContentUris.parseId(uri);
                if (id > 0) {
                    return db.query("found_device", projection,
                            BaseColumns._ID + "=" + id, null, null, null, sortOrder);
                }
                break;
            default:
                break;

        }
        // Reached for unmatched URIs and for item URIs whose id is 0, so callers must handle a
        // null cursor.
        return null;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        initUrlMatcher();
        int match = sURIMatcher.match(uri);
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        long id = -1;
        switch (match) {
            case DEVICE_CATEGORY:
                return db.update("device_category", values, selection, selectionArgs);
            case DEVICE_CATEGORY_ID:
                id = ContentUris.parseId(uri);
                if (id > 0) {
                    return db.update("device_category", values,
                            BaseColumns._ID + "=" + id, null);
                }
                break;
            case PRODUCTS_NAME_MAP:
                return db.update("products_code_info", values, selection, selectionArgs);
            case CONFIG_FILE:
                return db.update("config_file", values, selection, selectionArgs);
            case FOUND_DEVICE:
                return db.update("found_device", values, selection, selectionArgs);
            case FOUND_DEVICE_ID:
                id = ContentUris.parseId(uri);
                if (id > 0) {
                    return db.update("found_device", values,
                            BaseColumns._ID + "=" + id, null);
                }
                break;
            default:
                break;
        }

        // Unmatched URIs and non-positive ids report zero rows changed.
        return 0;
    }

    /**
     * Static and synchronized, so concurrent first calls build the matcher once and later calls
     * return at the null check. A path such as "device_category/abc" fails the "#" pattern and
     * gives NO_MATCH.
     */
    private static synchronized void initUrlMatcher() {
        if (sURIMatcher == null) {
            sURIMatcher = new UriMatcher( UriMatcher.NO_MATCH );
            sURIMatcher.addURI( Constants.getAuthority(), "device_category",
                    DEVICE_CATEGORY );
            sURIMatcher.addURI( Constants.getAuthority(), "device_category/#",
                    DEVICE_CATEGORY_ID );
            sURIMatcher.addURI( Constants.getAuthority(), "products_code_info",
                    PRODUCTS_NAME_MAP );
            sURIMatcher.addURI( Constants.getAuthority(), "config_file",
                    CONFIG_FILE );
            sURIMatcher.addURI( Constants.getAuthority(), "found_device",
                    FOUND_DEVICE );
            sURIMatcher.addURI( Constants.getAuthority(), "found_device/#",
                    FOUND_DEVICE_ID );
        }
    }
}
