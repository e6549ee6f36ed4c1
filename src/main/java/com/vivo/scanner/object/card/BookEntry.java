/*
 * Holds one book card: title, author, price, publication date, summary, links to the book and
 * author pages, and a score. Strings are kept exactly as given with no parsing, so price and date
 * stay display text and nothing checks their format.
 */
package com.vivo.scanner.object.card;

//图书 实体类
public class BookEntry extends BaseEntry {

	private static final long serialVersionUID = 1L;
	/*书名*/
	private String mTitle= "";
	/*作者*/
	private String mAuthor= "";
	/*价格*/
	private String mPrice= "";
	/*出版日期*/
	private String mPubDate= "";
	/*书的简介*/
	private String mSummary= "";
	/*书详情页*/
	private String mBookDetailUrl= "";
	/*作者详情页*/
	private String mAuthorDetailUrl= "";
	/*得分*/
	private float mScore = -1f;

	/**
	 * mScore starts at -1 rather than 0, so an unscored book shows -1.0 in toString; this field
	 * and the author link have setters but no getters, so outside serialization they surface only
	 * in toString.
	 */
	public void setScore(float score) {
		mScore = score;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public void setAuthor(String Author) {
		mAuthor = Author;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String price) {
		mPrice = price;
	}

	public String getPubDate() {
		return mPubDate;
	}

	public void setPubDate(String pubDate) {
		mPubDate = pubDate;
	}

	public String getSummary() {
		return mSummary;
	}

	public void setSummary(String summary) {
		mSummary = summary;
	}

	public String getBookDetailUrl() {
		return mBookDetailUrl;
	}

	public void setBookDetailUrl(String bookDetailUrl) {
		mBookDetailUrl = bookDetailUrl;
	}

	public void setAuthorDetailUrl(String authorDetailUrl) {
		mAuthorDetailUrl = authorDetailUrl;
	}

	@Override
	public String toString() {
		return "BookEntry{" +
				"mTitle='" + mTitle + '\'' +
				", mAuthor='" + mAuthor + '\'' +
				", mPrice='" + mPrice + '\'' +
				", mPubDate='" + mPubDate + '\'' +
				", mSummary='" + mSummary + '\'' +
				", mBookDetailUrl='" + mBookDetailUrl + '\'' +
				", mAuthorDetailUrl='" + mAuthorDetailUrl + '\'' +
				", mScore=" + mScore +
				'}';
	}
}
