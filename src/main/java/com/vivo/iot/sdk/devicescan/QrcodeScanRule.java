/*
 * Holds one QR-code scan rule read from config: a vendor code, a main regex and four Item entries
 * (type, subtype, sn, mode). Each Item describes one field with a position, a length, a sub-regex
 * and default values. The class is a plain data holder with setters. GlobalScanManager uses its
 * clone to hand out copies, and toString serves for logging.
 */
package com.vivo.iot.sdk.devicescan;

public class QrcodeScanRule {

    private String vendorCode = "";
    private String mainregex = "";
    /**
     * These four Item fields stay null until a setter runs, and toString then prints "null" for
     * them.
     */
    private Item type;
    private Item subtype;
    private Item sn;
    private Item mode;

    public QrcodeScanRule() {
    }

    public String getVendorCode() {
        return vendorCode;
    }

    public void setVendorCode(String vendorCode) {
        this.vendorCode = vendorCode;
    }

    public String getMainregex() {
        return mainregex;
    }

    public void setMainregex(String mainregex) {
        this.mainregex = mainregex;
    }

    public Item getType() {
        return type;
    }


    public void setType(Item type) {
        this.type = type;
    }

    public Item getSubtype() {
        return subtype;
    }

    public void setSubtype(Item subtype) {
        this.subtype = subtype;
    }

    public Item getSn() {
        return sn;
    }

    public void setSn(Item sn) {
        this.sn = sn;
    }

    public Item getMode() {
        return mode;
    }

    public void setMode(Item mode) {
        this.mode = mode;
    }


    /**
     * Copies the strings and the Item references into a new rule. The Item objects are shared, not
     * duplicated, so editing one through the copy also edits it in the original.
     */
    @Override
    public QrcodeScanRule clone() {
        QrcodeScanRule newRule = new QrcodeScanRule();
        newRule.setMainregex(mainregex);
        newRule.setMode(mode);
        newRule.setSn(sn);
        newRule.setSubtype(subtype);
        newRule.setType(type);
        newRule.setVendorCode(vendorCode);
        return newRule;
    }

    @Override
    public String toString() {
        return "QrcodeScanRule{" +
                "vendorCode='" + vendorCode + '\'' +
                ", mainregex='" + mainregex + '\'' +
                ", type=" + type +
                ", subtype=" + subtype +
                ", sn=" + sn +
                ", mode=" + mode +
                '}';
    }

    /**
     * The constructor sets each int to -1 and each String to "", so an Item holds no null strings
     * unless a setter passes null.
     */
    public static class Item {
        private String tranfor;
        private int position;
        private int len;
        private String subregex;
        private int dfault;
        private String dfStr;

        public Item() {
            tranfor = "";
            position = -1;
            len = -1;
            subregex = "";
            dfault = -1;
            dfStr = "";
        }

        public String getTranfor() {
            return tranfor;
        }

        public void setTranfor(String tranfor) {
            this.tranfor = tranfor;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getLen() {
            return len;
        }

        public void setLen(int len) {
            this.len = len;
        }

        public String getSubregex() {
            return subregex;
        }

        public void setSubregex(String subregex) {
            this.subregex = subregex;
        }

        public int getDfault() {
            return dfault;
        }

        public void setDfault(int dfault) {
            this.dfault = dfault;
        }

        public String getDfStr() {
            return dfStr;
        }

        public void setDfStr(String dfStr) {
            this.dfStr = dfStr;
        }

        /**
         * Quotes the string fields, so an empty value shows as '' in logs.
         */
        @Override
        public String toString() {
            return "Item{" +
                    "tranfor='" + tranfor + '\'' +
                    ", position=" + position +
                    ", len=" + len +
                    ", subregex='" + subregex + '\'' +
                    ", dfault=" + dfault +
                    ", dfStr='" + dfStr + '\'' +
                    '}';
        }
    }
}
