/*
 * Holds one product row as plain fields. The Wi-Fi scanner reads the numeric main code as the
 * device's class id, reads the category, and builds the name from the vendor name and the subtype
 * or type name.
 */
package com.vivo.iot.sdk.db;

/**
 * One row of the products_code_info table: a vendor's product (main type) or product subtype with
 * its codes and names.
 */
public class ProductCodeInfo {
    private String vendorId;
    private String vendorCode;
    private String vendorName;
    /**
     * The main type's code as text. mainCode holds the numeric form, which the scanner copies into
     * DeviceInfo as the class id.
     */
    private String mainProductCode;
    private long mainCode;
    private String mainName;
    private String subProductCode;
    private long subCode;
    /**
     * Preferred over mainName when a device name is built. For vendorName V: an empty subName
     * gives V + mainName, otherwise V + subName.
     */
    private String subName;
    private String category;
    /**
     * Has a setter but no getter, so it appears only through toString.
     */
    private String protocolVersion;

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getVendorCode() {
        return vendorCode;
    }

    public void setVendorCode(String vendorCode) {
        this.vendorCode = vendorCode;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getMainProductCode() {
        return mainProductCode;
    }

    public void setMainProductCode(String mainProductCode) {
        this.mainProductCode = mainProductCode;
    }

    public long getMainCode() {
        return mainCode;
    }

    public void setMainCode(long mainCode) {
        this.mainCode = mainCode;
    }

    public String getMainName() {
        return mainName;
    }

    public void setMainName(String mainName) {
        this.mainName = mainName;
    }

    public String getSubProductCode() {
        return subProductCode;
    }

    public void setSubProductCode(String subProductCode) {
        this.subProductCode = subProductCode;
    }

    public long getSubCode() {
        return subCode;
    }

    public void setSubCode(long subCode) {
        this.subCode = subCode;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    @Override
    public String toString() {
        // Shows the codes and the version only. Names, numeric codes and category are left out.
        return "ProductCodeInfo{vendorCode='" + vendorCode + "', vendorId='" + vendorId
                + "', main='" + mainProductCode + "', sub='" + subProductCode + "', version='"
                + protocolVersion + "'}";
    }
}
