package com.vivo.iot.sdk.db;

/**
 * One row of the device_category table: a device class, its name and image URL, and the vendors
 * that make it (vendor_id for a vendor's own row, vendor_ids for the shared list).
 */
public class DeviceCategoryInfo {
    private int id;
    private long classId;
    private String className = "";
    private String url = "";
    private String vendorId = "";
    private String vendorIds = "";
    private String category = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getVendorIds() {
        return vendorIds;
    }

    public void setVendorIds(String vendorIds) {
        this.vendorIds = vendorIds;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public String toString() {
        return "DeviceCategoryInfo{id=" + id + ", classId=" + classId + ", className='" + className
                + "', url='" + url + "', vendorIds='" + vendorIds + "', category='" + category + "'}";
    }
}
