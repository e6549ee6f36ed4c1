/*
 * Carries one express tracking result as a Serializable bean with getters only, so it can be
 * passed as an Intent extra. The result screen reads retCode to choose its layout and shows the
 * header fields. Its FullTraceDetailBean list feeds the adapter's timeline.
 */
package com.vivo.scanner.scanqr.express;

import java.io.Serializable;
import java.util.List;

public class ExpressBean implements Serializable{
    private int retCode;

    // 运单编号
    private String mailNo;

    //包裹状态
    private String statusDesc;

    // 更新时间
    private String lastUpdateTime;

    private String source;//物流来源
    private String cpName;//快递公司名称
    private String contact;//客服电话
    private String rpkLink;
    private String h5Link;
    private String appLink;

    /**
     * The adapter treats the last element as the newest step and shows it at the top.
     */
    private List<FullTraceDetailBean> fullTraceDetail;

    public int getRetCode() {
        return retCode;
    }

    public String getMailNo() {
        return mailNo;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getSource() {
        return source;
    }

    public String getCpName() {
        return cpName;
    }

    public String getContact() {
        return contact;
    }

    public String getRpkLink() {
        return rpkLink;
    }

    public String getH5Link() {
        return h5Link;
    }

    public String getAppLink() {
        return appLink;
    }

    public List<FullTraceDetailBean> getFullTraceDetail() {
        return fullTraceDetail;
    }

    /**
     * One trace step: a description plus a time string that the UI formats with
     * AppUtils.formatDate.
     */
    public static class FullTraceDetailBean implements Serializable{
        private String desc;
        private String time;

        public String getDesc() {
            return desc;
        }

        public String getTime() {
            return time;
        }
    }

}
