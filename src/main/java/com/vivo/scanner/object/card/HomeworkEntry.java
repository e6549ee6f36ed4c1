/*
 * Holds one homework answer card: question and answer text, in-app and H5 detail links, and lists
 * of question and answer picture strings.
 */
package com.vivo.scanner.object.card;

import java.util.List;

//作业实体类
public class HomeworkEntry extends BaseEntry {

	private static final long serialVersionUID = 1L;
	/*问题文字*/
	private String mQuestionContent;
	/*答案文字*/
	private String mAnswerContent;
	/*内跳的详情页*/
	private String mDetailToApp;
	/*H5的详情页*/
	private String mDetailToH5;

	/*问题pics*/
	private List<String> mQuestionPicList;
	/*答案pics*/
	private List<String> mAnswerPicList;

	/**
	 * Unlike the sibling entries, no field here has a default, so each getter returns null until
	 * its setter runs and toString prints such strings as 'null' in quotes.
	 */
	public String getQuestionContent() {
		return mQuestionContent;
	}

	public void setQuestionContent(String questionContent) {
		mQuestionContent = questionContent;
	}

	public String getAnswerContent() {
		return mAnswerContent;
	}

	public void setAnswerContent(String answerContent) {
		mAnswerContent = answerContent;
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

	/**
	 * Returns the stored list itself, not a copy, so changes made through it alter this entry.
	 */
	public List<String> getQuestionPicList() {
		return mQuestionPicList;
	}

	/**
	 * Keeps the caller's list; for the entry to serialize, the list passed in must be of a
	 * Serializable class.
	 */
	public void setQuestionPicList(List<String> questionPicList) {
		mQuestionPicList = questionPicList;
	}

	public List<String> getAnswerPicList() {
		return mAnswerPicList;
	}

	public void setAnswerPicList(List<String> answerPicList) {
		mAnswerPicList = answerPicList;
	}

	@Override
	public String toString() {
		return "HomeworkEntry{" +
				"mQuestionContent='" + mQuestionContent + '\'' +
				", mAnswerContent='" + mAnswerContent + '\'' +
				", mDetailToApp='" + mDetailToApp + '\'' +
				", mDetailToH5='" + mDetailToH5 + '\'' +
				", mQuestionPicList=" + mQuestionPicList +
				", mAnswerPicList=" + mAnswerPicList +
				'}';
	}
}
