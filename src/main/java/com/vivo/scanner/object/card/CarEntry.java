/*
 * Holds one car card: name, class level, reference price, score, and two detail links, one opening
 * inside an app and one an H5 page. Name, level, price and the H5 link have getters; score and the
 * in-app link are write-only here and appear only in toString.
 */
package com.vivo.scanner.object.card;

//汽车实体类
public class CarEntry extends BaseEntry {

	private static final long serialVersionUID = 1L;
	/*车辆名*/
	private String mName= "";
	/*等级*/
	private String mLevel= "";
	/*参考价*/
	private String mReferencePrice= "";
	/*评分*/
	private float mScore = -1f;
	/*内跳的详情页*/
	private String mDetailToApp= "";
	/*H5详情页*/
	private String mDetailToH5= "";

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getLevel() {
		return mLevel;
	}

	public void setLevel(String level) {
		mLevel = level;
	}

	public String getReferencePrice() {
		return mReferencePrice;
	}

	public void setReferencePrice(String referencePrice) {
		mReferencePrice = referencePrice;
	}

	/**
	 * The score starts at -1, so a car that was never scored shows -1.0 rather than 0.
	 */
	public void setScore(float score) {
		mScore = score;
	}

	public void setDetailToApp(String detailToApp) {
		mDetailToApp = detailToApp;
	}

	public String getDetailToH5() {
		return mDetailToH5;
	}

	public void setDetailToH5(String detailToH5) {
		mDetailToH5 = detailToH5;
	}

	@Override
	public String toString() {
		return "CarEntry{" +
				"mName='" + mName + '\'' +
				", mLevel='" + mLevel + '\'' +
				", mReferencePrice='" + mReferencePrice + '\'' +
				", mScore=" + mScore +
				", mDetailToApp='" + mDetailToApp + '\'' +
				", mDetailToH5='" + mDetailToH5 + '\'' +
				'}';
	}
}
