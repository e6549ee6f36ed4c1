/*
 * Carries one app card's name, score, size, download count and package name; there are setters but
 * no getters, so within this class the values come back out only through toString.
 */
package com.vivo.scanner.object.card;

//应用实体类
public class AppEntry extends BaseEntry {

	/*应用名*/
	private String mName = "";
	/*得分*/
	private float mScore = -1f;
	/*应用大小*/
	private String mSize = "";
	/*下载量*/
	private int mDownloadNum = -1;
	/*包名*/
	private String mPackageName = "";

	public void setName(String mName) {
		this.mName = mName;
	}

	/**
	 * Score and download count start at -1 rather than 0, so a value never set shows as -1 in
	 * toString.
	 */
	public void setScore(float mScore) {
		this.mScore = mScore;
	}

	public void setSize(String mSize) {
		this.mSize = mSize;
	}

	public void setDownloadNum(int mDownloadNum) {
		this.mDownloadNum = mDownloadNum;
	}

	public void setPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}

	@Override
	public String toString() {
		return "AppEntry{" +
				"mName='" + mName + '\'' +
				", mScore=" + mScore +
				", mSize='" + mSize + '\'' +
				", mDownloadNum=" + mDownloadNum +
				", mPackageName='" + mPackageName + '\'' +
				'}';
	}
}
