/*
 * Holds one parcel-delivery card: courier company, tracking number, time, status text and code,
 * service and courier phone numbers, courier name, a detail link and a display flag. Values go in
 * through setters and come out through toString; the status code starts at -1 and the flag at
 * false.
 */
package com.vivo.scanner.object.card;

//快递实体类
public class DeliveryEntry extends BaseEntry {

	private static final long serialVersionUID = 1L;
	/*快递名字*/
	private String mCourier= "";
	/*快递单号*/
	private String mExpressNo= "";
	/*快递日期*/
	private String mTime= "";
	/*快递状态*/
	private String mStatus= "";
	/*状态码*/
	private int mStatusId = -1;
	/*公司的客服电话号码*/
	private String mServiceTel= "";
	/*快递员名字*/
	private String mCourierManName= "";
	/*快递员电话号码*/
	private String mCourierManTel= "";
	/*快递的详情页*/
	private String mDetailInfoUrl= "";

	//控制jovi的展示
	private boolean mShowJovi = false;

	public void setCourier(String courier) {
		mCourier = courier;
	}

	public void setExpressNo(String expressNo) {
		mExpressNo = expressNo;
	}

	/**
	 * The status string and its numeric code are stored in separate fields and nothing here keeps
	 * them in step, so a caller must set both together.
	 */
	public void setStatus(String status) {
		mStatus = status;
	}

	public void setStatusId(int statusId) {
		mStatusId = statusId;
	}

	public void setServiceTel(String serviceTel) {
		mServiceTel = serviceTel;
	}

	public void setCourierManTel(String courierManTel) {
		mCourierManTel = courierManTel;
	}

	public void setDetailInfoUrl(String detailInfoUrl) {
		mDetailInfoUrl = detailInfoUrl;
	}

	//用于适配jovi展示
	public void setShowJovi(boolean showJovi) {
		this.mShowJovi = showJovi;
	}

	@Override
	public String toString() {
		return "DeliveryEntry{" +
				"mCourier='" + mCourier + '\'' +
				", mExpressNo='" + mExpressNo + '\'' +
				", mTime='" + mTime + '\'' +
				", mStatus='" + mStatus + '\'' +
				", mStatusId=" + mStatusId +
				", mServiceTel='" + mServiceTel + '\'' +
				", mCourierManName='" + mCourierManName + '\'' +
				", mCourierManTel='" + mCourierManTel + '\'' +
				", mDetailInfoUrl='" + mDetailInfoUrl + '\'' +
				", mShowJovi=" + mShowJovi +
				'}';
	}
}
