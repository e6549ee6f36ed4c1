/*
 * Holds a trending-word card's word, summary and H5 link; with no declared serialVersionUID, Java
 * derives one from the class shape.
 */
package com.vivo.scanner.object.card;

//热点词实体类
public class HotWordEntry extends BaseEntry {

	/*词*/
	private String mWord= "";
	/*简介*/
	private String mSummary= "";
	/*详情页*/
	private String mDetailToH5= "";

	public void setWord(String word) {
		mWord = word;
	}

	public void setSummary(String summary) {
		mSummary = summary;
	}

	public void setDetailToH5(String detailToH5) {
		mDetailToH5 = detailToH5;
	}

	@Override
	public String toString() {
		return "HotWordEntry{" +
				"mWord='" + mWord + '\'' +
				", mSummary='" + mSummary + '\'' +
				", mDetailToH5='" + mDetailToH5 + '\'' +
				'}';
	}
}
