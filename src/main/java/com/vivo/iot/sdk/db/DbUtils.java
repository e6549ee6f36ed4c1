/*
 * Reads and writes the local IoT scan database, which holds vendor and product code mappings,
 * config file records, found devices and device categories. Lookups go through the app
 * ContentResolver with a URI chosen by Constants.getUri. Inserts, updates and deletes open the
 * writable SQLiteDatabase from the IotScanDatabaseHelper singleton directly. Both paths need
 * Constants.CONTEXT to be set first. Public methods catch their own exceptions, log them through
 * IotLog and report failure as null, false or no result instead of throwing. The two bulk writers,
 * addProductCodeInfos and updateDeviceCategorys, each run in one transaction, so an exception part
 * way through discards every row written in that call.
 */
package com.vivo.iot.sdk.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.vivo.iot.sdk.utils.Constants;
import com.vivo.iot.sdk.utils.IotLog;
import com.vivo.iot.sdk.utils.VivoIoUtils;

import java.util.ArrayList;

public class DbUtils {

    private static final String TAG = "DbUtils";
    /**
     * With a null sort order, row order is left to the provider, which matters because several
     * callers read only the first matching row.
     */
    private static Cursor query(int sourceUriNum, String selection, String[] selectionArgs) {
        return query(sourceUriNum, selection, selectionArgs, null);
    }

    // sourceUriNum 交给 Constants.getUri 选择要查询的内容 URI
    private static Cursor query(int sourceUriNum, String selection, String[] selectionArgs, String sortOrder) {
        // Constants.CONTEXT is dereferenced here, so it must already be set. A null projection
        // requests every column, which callers rely on when they look columns up by name. The
        // caller owns the returned cursor and must close it.
        ContentResolver resolver = Constants.CONTEXT.getContentResolver();
        return resolver.query(Constants.getUri(sourceUriNum), null, selection, selectionArgs, sortOrder);
    }

    /**
     * 获取本地数据库厂商信息，厂商所有信息
     *
     * @return 厂商信息
     */
    public static ProductCodeInfo queryProductCodeInfo(String vendorCode) {
        if (TextUtils.isEmpty(vendorCode)) {
            return null;
        }
        // Only vendor_code is filtered here, because the three-argument form is called with both
        // product codes null.
        return queryProductCodeInfo(vendorCode, null, null);
    }

    /**
     * 获取本地数据库厂商信息，和该主品类相关的信息
     *
     * @param vendorCode       厂商编码
     * @param mainProductCode 品类编码
     * @return 厂商信息
     */
    public static ProductCodeInfo queryProductCodeInfo(String vendorCode, String mainProductCode) {
        // Both codes are required. Passing null as the sub code makes the three-argument form add
        // only the main_product_code condition.
        if (TextUtils.isEmpty(vendorCode) || TextUtils.isEmpty(mainProductCode)) {
            return null;
        }
        return queryProductCodeInfo(vendorCode, mainProductCode, null);
    }

    /**
     * Builds a WHERE clause that always matches vendor_code exactly and may narrow it by product
     * codes. It then maps only the first returned row into a ProductCodeInfo.
     */
    public static ProductCodeInfo queryProductCodeInfo(String vendorCode, String mainProductCode, String subProductCode) {
        if (TextUtils.isEmpty(vendorCode)) {
            return null;
        }
        Cursor cursor = null;
        ProductCodeInfo info = null;
        try {
            // Filter choice, for example: ("V", "M", "S") adds both product conditions with three
            // arguments, and ("V", "M", null) adds only main_product_code. ("V", null, "S")
            // ignores the sub code, because the sub code is only used together with a main code.
            String selection = "vendor_code=?";
            String[] selectionArgs = new String[]{vendorCode};
            if (!TextUtils.isEmpty(mainProductCode) && !TextUtils.isEmpty(subProductCode)) {
                // COLLATE NOCASE follows each placeholder, so only the product code comparisons
                // ignore letter case, while vendor_code is still compared exactly.
                selection += " AND main_product_code=? COLLATE NOCASE AND sub_product_code=? COLLATE NOCASE ";
                selectionArgs = new String[]{vendorCode, mainProductCode, subProductCode};
            } else if (!TextUtils.isEmpty(mainProductCode)) {
                selection += " AND main_product_code=? COLLATE NOCASE ";
                selectionArgs = new String[]{vendorCode, mainProductCode};
            }
            cursor = query(Constants.TYPE_PRODUCTS_NAME_MAP, selection, selectionArgs);
            // A null cursor or no matching row both give null. The finally block still closes the
            // cursor on this early return.
            if (cursor == null || !cursor.moveToFirst()) {
                IotLog.v(TAG, "[queryProductCodeInfo] cursor null," + vendorCode + ", " + mainProductCode);
                return null;
            }
            // Column positions are looked up by name, so the mapping does not depend on the
            // table's column order.
            int vendorId = cursor.getColumnIndex("vendor_id");
            int code = cursor.getColumnIndex("vendor_code");
            int name = cursor.getColumnIndex("vendor_name");
            int productCode = cursor.getColumnIndex("main_product_code");
            int mainCode = cursor.getColumnIndex("main_code");
            int mainName = cursor.getColumnIndex("main_name");
            int subProductCodeIndex = cursor.getColumnIndex("sub_product_code");
            int subCode = cursor.getColumnIndex("sub_code");
            int subName = cursor.getColumnIndex("sub_name");
            int category = cursor.getColumnIndex("category");
            info = new ProductCodeInfo();
            info.setVendorId(cursor.getString(vendorId));
            info.setVendorCode(cursor.getString(code));
            info.setVendorName(cursor.getString(name));
            info.setMainProductCode(cursor.getString(productCode));
            // main_code and sub_code are read as long values. The other columns are read as
            // strings.
            info.setMainCode(cursor.getLong(mainCode));
            info.setMainName(cursor.getString(mainName));
            info.setSubProductCode(cursor.getString(subProductCodeIndex));
            info.setSubCode(cursor.getLong(subCode));
            info.setSubName(cursor.getString(subName));
            info.setCategory(cursor.getString(category));
        } catch (Exception ex) {
            IotLog.v(TAG, "[queryProductCodeInfo] ex:" + ex.getMessage());
        } finally {
            VivoIoUtils.closeSilently(cursor);
        }
        return info;
    }

    /**
     * 更新数据库中发现设备的信息{@link FoundDeviceInfo}
     *
     * @param foundDeviceInfo 待更新的发现设备信息{@link FoundDeviceInfo}
     * @return 是否更新成功
     */
    public static boolean updateFoundDeviceInfo(FoundDeviceInfo foundDeviceInfo) {
        if (foundDeviceInfo == null) {
            return false;
        }
        // -1 marks that the update never ran. It stays -1 when the database is null or an
        // exception is thrown before update returns.
        long resultRow = -1;
        try {
            // A null helper counts as a failed write, and the database is not touched.
            IotScanDatabaseHelper helper = IotScanDatabaseHelper.getInstance(Constants.CONTEXT);
            if (helper == null) {
                return false;
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put("manufacturer_id", foundDeviceInfo.getManufacturerId());
                values.put("device_id", foundDeviceInfo.getDeviceId());
                values.put("device_mac", foundDeviceInfo.getDeviceMac());
                values.put("device_ip", foundDeviceInfo.getDeviceIp());
                values.put("device_router", foundDeviceInfo.getDeviceRouter());
                // Rows are matched on device_id exactly. All five columns, including device_id
                // itself, are overwritten with the object's current values.
                resultRow = db.update("found_device", values, "device_id=?", new String[]{foundDeviceInfo.getDeviceId()});
            }
        } catch (Exception e) {
            IotLog.v(TAG, "[updateConfigFileInfo] ex:" + e.getMessage());
        }
        if (resultRow == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 更新config_file文件信息到数据库
     *
     * @param configFileInfo 需要更新的{@link ConfigFileInfo}
     * @return 是否更新成功
     */
    public static boolean updateConfigFileInfo(ConfigFileInfo configFileInfo) {
        if (configFileInfo == null) {
            return false;
        }
        long resultRow = -1;
        try {
            IotScanDatabaseHelper helper = IotScanDatabaseHelper.getInstance(Constants.CONTEXT);
            if (helper == null) {
                return false;
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put("type", configFileInfo.getType());
                values.put("md5", configFileInfo.getMd5());
                values.put("file_name", configFileInfo.getFileName());
                values.put("version", configFileInfo.getVersion());
                values.put("download_url", configFileInfo.getDownloadUrl());
                values.put("update_time", configFileInfo.getUpdateTime());
                // The type is both the match key, compared ignoring case, and a written column. An
                // update can therefore change the letter case of the stored type.
                resultRow = db.update("config_file", values, "type=? COLLATE NOCASE", new String[]{configFileInfo.getType()});
            }
        } catch (Exception e) {
            IotLog.v(TAG, "[updateConfigFileInfo] ex:" + e.getMessage());
        }
        if (resultRow == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 将发现设备信息记录保存至数据库
     *
     * @param foundDeviceInfo 发现设备相关信息{@link FoundDeviceInfo}
     * @return 发现设备信息是否成功保存
     */
    public static boolean addFoundDeviceInfo(FoundDeviceInfo foundDeviceInfo) {
        if (foundDeviceInfo == null) {
            return false;
        }
        // -2 marks that the insert never ran. insert itself returns -1 on failure and the new row
        // id otherwise, so only a value of zero or more counts as success.
        long resultRow = -2;
        try {
            IotScanDatabaseHelper helper = IotScanDatabaseHelper.getInstance(Constants.CONTEXT);
            if (helper == null) {
                return false;
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put("manufacturer_id", foundDeviceInfo.getManufacturerId());
                values.put("device_id", foundDeviceInfo.getDeviceId());
                values.put("device_mac", foundDeviceInfo.getDeviceMac());
                values.put("device_ip", foundDeviceInfo.getDeviceIp());
                values.put("device_router", foundDeviceInfo.getDeviceRouter());
                // This is a plain insert. A record for a device_id that is already stored is
                // changed through updateFoundDeviceInfo instead.
                resultRow = db.insert("found_device", null, values);
            }
        } catch (Exception e) {
            IotLog.v(TAG, "[addFoundDeviceInfo] ex:" + e.getMessage());
        }
        if (resultRow >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 添加config_file信息到数据库
     *
     * @param configFileInfo 待添加的{@link ConfigFileInfo}
     * @return 是否添加成功
     */
    public static boolean addConfigFileInfo(ConfigFileInfo configFileInfo) {
        if (configFileInfo == null) {
            return false;
        }
        long resultRow = -2;
        try {
            IotScanDatabaseHelper helper = IotScanDatabaseHelper.getInstance(Constants.CONTEXT);
            if (helper == null) {
                return false;
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put("type", configFileInfo.getType());
                values.put("md5", configFileInfo.getMd5());
                values.put("file_name", configFileInfo.getFileName());
                values.put("version", configFileInfo.getVersion());
                values.put("download_url", configFileInfo.getDownloadUrl());
                values.put("update_time", configFileInfo.getUpdateTime());
                // Same outcome rules as addFoundDeviceInfo. A type that is already stored is
                // changed through updateConfigFileInfo.
                resultRow = db.insert("config_file", null, values);
            }
        } catch (Exception e) {
            IotLog.v(TAG, "[addConfigFileInfo] ex:" + e.getMessage());
        }
        if (resultRow >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将厂商信息记录保存至数据库
     *
     * @param vendorInfoList 厂商信息{@link ProductCodeInfo}
     * @return 各条记录插入后的行号，插入失败或出错时为 null
     */
    public static long[] addProductCodeInfos(ArrayList<ProductCodeInfo> vendorInfoList) {
        // A null or empty list returns null before any database work, so the existing
        // products_code_info rows stay untouched.
        if (vendorInfoList == null || vendorInfoList.size() == 0) {
            return null;
        }
        // Each slot receives the row id that insert returned for the item at the same list
        // position.
        final long[] bulkInsertResult = new long[vendorInfoList.size()];
        SQLiteDatabase db = null;
        try {
            IotScanDatabaseHelper helper = IotScanDatabaseHelper.getInstance(Constants.CONTEXT);
            if (helper == null) {
                return bulkInsertResult;
            }
            db = helper.getWritableDatabase();
            if (db != null) {
                // The delete and all the inserts share this transaction, so the table is replaced
                // as a whole and commits only once setTransactionSuccessful is reached.
                db.beginTransaction();
                // Every existing row is removed first, so the list becomes the complete new
                // contents of the table rather than an addition to it.
                db.delete("products_code_info", null, null);
                for (int i = 0; i < vendorInfoList.size(); i++) {
                    ProductCodeInfo info = vendorInfoList.get(i);
                    ContentValues values = new ContentValues();
                    values.put("vendor_id", info.getVendorId());
                    values.put("vendor_code", info.getVendorCode());
                    values.put("vendor_name", info.getVendorName());

                    values.put("main_product_code", info.getMainProductCode());
                    values.put("main_code", info.getMainCode());
                    values.put("main_name", info.getMainName());

                    values.put("sub_product_code", info.getSubProductCode());
                    values.put("sub_code", info.getSubCode());
                    values.put("sub_name", info.getSubName());

                    values.put("category", info.getCategory());

                    bulkInsertResult[i] = db.insert("products_code_info", null, values);
                    // Returning here skips setTransactionSuccessful, so endTransaction in the
                    // finally block rolls back the delete and the earlier inserts. For example,
                    // with three items, a -1 from the second leaves the original rows in place and
                    // the caller gets null.
                    if (bulkInsertResult[i] == -1) {
                        return null;
                    }
                }
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            IotLog.v(TAG, "[addProductCodeInfos] ex:" + e.getMessage());
            return null;
        } finally {
            // db is assigned only after a writable database is obtained, so endTransaction is
            // skipped when getWritableDatabase failed.
            if (db != null) {
                db.endTransaction();
            }
        }
        return bulkInsertResult;
    }

    /**
     * 获取数据库中配置文件信息
     *
     * @param fileType 配置文件类型
     * @return {@link ConfigFileInfo}
     */
    public static ConfigFileInfo queryConfigFileInfo(String fileType) {
        Cursor cursor = null;
        ConfigFileInfo info = null;
        try {
            // type is matched ignoring case, as in updateConfigFileInfo, and only the first
            // matching row is read.
            cursor = query(Constants.TYPE_CONFIG_FILE, "type=? COLLATE NOCASE", new String[]{fileType});
            if (cursor != null && cursor.moveToFirst()) {
                int type = cursor.getColumnIndex("type");
                int md5 = cursor.getColumnIndex("md5");
                int version = cursor.getColumnIndex("version");
                int fileName = cursor.getColumnIndex("file_name");
                int downloadUrl = cursor.getColumnIndex("download_url");
                int updateTime = cursor.getColumnIndex("update_time");
                info = new ConfigFileInfo();
                info.setType(cursor.getString(type));
                info.setMd5(cursor.getString(md5));
                info.setVersion(cursor.getInt(version));
                info.setFileName(cursor.getString(fileName));
                info.setDownloadUrl(cursor.getString(downloadUrl));
                info.setUpdateTime(cursor.getLong(updateTime));
            }
        } catch (Exception ex) {
            IotLog.v(TAG, "[queryConfigFileInfo] ex:" + ex.getMessage());
        } finally {
            VivoIoUtils.closeSilently(cursor);
        }
        // null covers no matching row, a null cursor and an error alike, so callers cannot tell
        // these apart.
        return info;
    }

    /**
     * 通过Id在数据库中查找该发现设备所属厂商的id
     *
     * @param deviceId 设备id
     * @return 厂商id
     */
    public static String queryFoundDeviceByDeviceId(String deviceId) {
        Cursor cursor = null;
        String manufacturerId = null;
        try {
            // Only manufacturer_id is read, from the first row whose device_id matches exactly.
            // null is returned when there is no such row or the query fails.
            cursor = query(Constants.TYPE_FOUND_DEVICE, "device_id=?", new String[]{deviceId});
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("manufacturer_id");
                manufacturerId = cursor.getString(columnIndex);
            }
        } catch (Exception ex) {
            IotLog.v(TAG, "[queryFoundDeviceByDeviceId] ex:" + ex.getMessage());
        } finally {
            VivoIoUtils.closeSilently(cursor);
        }
        return manufacturerId;
    }

    /**
     * Wraps one record in a list for updateDeviceCategorys. Records with an empty url are dropped
     * first, a check that the list form does not apply.
     */
    public static void updateDeviceCategory(DeviceCategoryInfo deviceCategoryInfo) {
        if (deviceCategoryInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(deviceCategoryInfo.getUrl())) {
            return;
        }
        ArrayList<DeviceCategoryInfo> deviceCategoryInfos = new ArrayList<>();
        deviceCategoryInfos.add(deviceCategoryInfo);
        updateDeviceCategorys(deviceCategoryInfos);
    }

    /**
     * Upserts each category keyed on the pair (class_id, vendor_id). For each item, exist decides
     * whether to insert a new row or update the matching one, all inside one transaction.
     */
    public static void updateDeviceCategorys(ArrayList<DeviceCategoryInfo> deviceCategoryInfos) {
        if (deviceCategoryInfos == null || deviceCategoryInfos.size() == 0) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            IotScanDatabaseHelper helper = IotScanDatabaseHelper.getInstance(Constants.CONTEXT);
            if (helper == null) {
                return;
            }
            db = helper.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                for (int i = 0; i < deviceCategoryInfos.size(); i++) {
                    DeviceCategoryInfo deviceCategoryInfo = deviceCategoryInfos.get(i);
                    // class_id is turned into a string only for the selection arguments, while
                    // ContentValues keeps its numeric form.
                    String classId = String.valueOf(deviceCategoryInfo.getClassId());
                    String vendorId = deviceCategoryInfo.getVendorId();
                    String[] selectionArgs = new String[]{classId, vendorId};
                    ContentValues values = new ContentValues();
                    values.put("vendor_id", vendorId);
                    values.put("class_id", deviceCategoryInfo.getClassId());
                    values.put("class_name", deviceCategoryInfo.getClassName());
                    values.put("class_url", deviceCategoryInfo.getUrl());
                    values.put("vendor_ids", deviceCategoryInfo.getVendorIds());
                    String selection = "class_id=? AND vendor_id=?";
                    // exist queries the same connection, so it sees rows inserted earlier in this
                    // transaction. For example, items (5, "A") and (5, "B") give two rows, while a
                    // repeated (5, "A") later in the list updates the row that was just inserted.
                    if (!exist(db, "device_category", selection, selectionArgs)) {
                        db.insert("device_category", null, values);
                    } else {
                        db.update("device_category", values, selection, selectionArgs);
                    }
                }
                // This is reached only if nothing threw. Otherwise endTransaction below discards
                // every insert and update in the batch.
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            IotLog.v(TAG, "[updateDeviceCategorys] ex:" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns null without querying for an empty vendor id or a class id of zero or less.
     */
    public static DeviceCategoryInfo getLocalCategoryInfo(String vendorId, long classId) {
        DeviceCategoryInfo deviceCategoryInfo = null;
        if (TextUtils.isEmpty(vendorId) || classId <= 0) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Every row for the class id is fetched and then scanned in provider order.
            cursor = query(Constants.TYPE_DEVICE_CATEGORY, "class_id=?", new String[]{String.valueOf(classId)});
            if (cursor != null && cursor.moveToFirst()) {
                int classIdPos = cursor.getColumnIndex("class_id");
                int deviceClassNamePos = cursor.getColumnIndex("class_name");
                int urlPos = cursor.getColumnIndex("class_url");
                int vendorIdPos = cursor.getColumnIndex("vendor_id");
                int vendIdsPos = cursor.getColumnIndex("vendor_ids");
                // Rows with a non-empty vendor_id are skipped, and the scan stops at the first row
                // whose vendor_id is empty, which alone decides the result. If that row's
                // vendor_ids does not contain vendorId, null is returned even if a later row would
                // match.
                do {
                    String vendId = cursor.getString(vendorIdPos);
                    if (TextUtils.isEmpty(vendId)) {
                        String vendIds = cursor.getString(vendIdsPos);
                        // contains is a plain substring test on the stored vendor_ids text.
                        if (vendIds.contains(vendorId)) {
                            deviceCategoryInfo = new DeviceCategoryInfo();
                            deviceCategoryInfo.setClassId(cursor.getLong(classIdPos));
                            deviceCategoryInfo.setClassName(cursor.getString(deviceClassNamePos));
                            deviceCategoryInfo.setUrl(cursor.getString(urlPos));
                            // The result carries class id, name, url and vendor_ids, but not the
                            // row _id or vendor_id.
                            deviceCategoryInfo.setVendorIds(vendIds);
                        }
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            IotLog.v(TAG, "[getLocalCategoryInfo] ex:" + ex.getMessage());
        } finally {
            VivoIoUtils.closeSilently(cursor);
        }
        return deviceCategoryInfo;
    }

    /**
     * 获取本机记载的设备分类信息
     *
     * @param classId 设备分类id
     * @return 本机设备分类信息
     */
    public static DeviceCategoryInfo queryDeviceCategoryInfo(long classId) {
        // An empty vendor id selects the vendor_ids branch of the two-argument form. contains("")
        // is true for any non-null text, so this returns the first row for the class whose
        // vendor_ids is set.
        return queryDeviceCategoryInfo("", classId);
    }

    /**
     * 获取本机记载的设备分类信息
     *
     * @param classId 设备分类id
     * @return 本机设备分类信息
     */
    public static DeviceCategoryInfo queryDeviceCategoryInfo(String vendorId, long classId) {
        Cursor cursor = null;
        DeviceCategoryInfo info = null;
        // A class id of zero or less returns null before any query.
        if (classId <= 0) {
            return null;
        }
        try {
            cursor = query(Constants.TYPE_DEVICE_CATEGORY, "class_id=?", new String[]{String.valueOf(classId)});
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getColumnIndex("_id");
                int deviceClassId = cursor.getColumnIndex("class_id");
                int deviceClassName = cursor.getColumnIndex("class_name");
                int url = cursor.getColumnIndex("class_url");
                int vendorIdPos = cursor.getColumnIndex("vendor_id");
                int vendIdsPos = cursor.getColumnIndex("vendor_ids");
                do {
                    // There are two matching modes. With no vendor id, a row matches through
                    // vendor_ids, and with one, vendor_id must equal it exactly through
                    // TextUtils.equals. The loop breaks at the first match, so later rows are
                    // ignored.
                    if (TextUtils.isEmpty(vendorId)) {
                        String vendIds = cursor.getString(vendIdsPos);
                        // Rows with null vendor_ids are passed over, and the scan continues.
                        if (vendIds != null && vendIds.contains(vendorId)) {
                            info = new DeviceCategoryInfo();
                            // Unlike getLocalCategoryInfo, this result includes the row _id but
                            // not vendor_ids.
                            info.setId(cursor.getInt(id));
                            info.setClassId(cursor.getLong(deviceClassId));
                            info.setClassName(cursor.getString(deviceClassName));
                            info.setUrl(cursor.getString(url));
                            break;
                        }
                    } else {
                        String vendId = cursor.getString(vendorIdPos);
                        if (TextUtils.equals(vendorId, vendId)) {
                            info = new DeviceCategoryInfo();
                            info.setId(cursor.getInt(id));
                            info.setClassId(cursor.getLong(deviceClassId));
                            info.setClassName(cursor.getString(deviceClassName));
                            info.setUrl(cursor.getString(url));
                            break;
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            IotLog.v(TAG, "[queryDeviceCategoryInfo] ex:" + ex.getMessage());
        } finally {
            VivoIoUtils.closeSilently(cursor);
        }
        return info;
    }

    /**
     * A query exception is passed on to the caller, so its batch is rolled back.
     */
    private static boolean exist(SQLiteDatabase db, String tableName, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // It runs on the passed db rather than through the provider, so it sees the caller's
            // uncommitted writes. Any returned row makes the result true, and the cursor is closed
            // in finally before that result reaches the caller.
            cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception ex) {
            IotLog.v(TAG, "[exist] ex:" + ex.getMessage());
            throw new RuntimeException(ex);
        } finally {
            VivoIoUtils.closeSilently(cursor);
        }
        return false;
    }
}
