/*
 * Holds the text of one animal or plant card: name, alias, taxonomic group, summary and a detail
 * page link, plus the icon fields and mVvfrom inherited from BaseEntry. Every string starts empty,
 * so toString prints '' rather than null unless a setter was handed null.
 */
package com.vivo.scanner.object.card;

//动植物 实体类
public class AnimalPlantEntry extends BaseEntry {

	/**
	 * Fixed at 1, so Java's version check on deserializing still passes after fields are added or
	 * removed.
	 */
	private static final long serialVersionUID = 1L;
	/*名字*/
	private String mName= "";
	/*别名*/
	private String mAlias= "";
	/*科目*/
	private String mSubject= "";
	/*简介*/
	private String mSummary= "";
	/*详情页*/
	private String mDetailUrl= "";

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getAlias() {
		return mAlias;
	}

	public void setAlias(String alias) {
		mAlias = alias;
	}

	public String getSubject() {
		return mSubject;
	}

	public void setSubject(String subject) {
		mSubject = subject;
	}

	public String getSummary() {
		return mSummary;
	}

	public void setSummary(String summary) {
		mSummary = summary;
	}

	public String getDetailUrl() {
		return mDetailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		mDetailUrl = detailUrl;
	}

	@Override
	public String toString() {
		return "AnimalPlantEntry{" +
				"mName='" + mName + '\'' +
				", mAlias='" + mAlias + '\'' +
				", mSubject='" + mSubject + '\'' +
				", mSummary='" + mSummary + '\'' +
				", mDetailUrl='" + mDetailUrl + '\'' +
				'}';
	}
}
