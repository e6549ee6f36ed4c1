/*
 * Holds one brand card: the brand name, a summary and a link to an H5 detail page, each a string
 * that starts empty and is stored as passed, with a getter and setter for each.
 */
package com.vivo.scanner.object.card;

//品牌详情实体类
public class BrandEntry extends BaseEntry {

	private static final long serialVersionUID = 1L;
	/*品牌*/
	private String mName= "";
	/*简介*/
	private String mSummary= "";
	/*详情页*/
	private String mDetailToH5= "";

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getSummary() {
		return mSummary;
	}

	public void setSummary(String summary) {
		mSummary = summary;
	}

	public String getDetailToH5() {
		return mDetailToH5;
	}

	public void setDetailToH5(String detailToH5) {
		mDetailToH5 = detailToH5;
	}

	@Override
	public String toString() {
		return "BrandEntry{" +
				"mName='" + mName + '\'' +
				", mSummary='" + mSummary + '\'' +
				", mDetailToH5='" + mDetailToH5 + '\'' +
				'}';
	}
}
