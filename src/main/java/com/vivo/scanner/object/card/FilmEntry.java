/*
 * Holds one film card: names of film, director and cast, region, score and its source, trailer and
 * detail links, whether it is showing now, writer, synopsis, genre, languages, release date and
 * length, plus a list of play channels. The nested PlayChannel describes one place to watch the
 * film, with a package name, a type and two links. toString prints every field, including the
 * channel list.
 */
package com.vivo.scanner.object.card;

import java.util.ArrayList;

//电影实体类
public class FilmEntry extends BaseEntry {

	private static final long serialVersionUID = 1L;
	/*电影名*/
	private String mFilmName = "";
	/*导演*/
	private String mDirector = "";
	/*主演*/
	private String mProtagonists = "";
	/*地区*/
	private String mRegion = "";
	/*电影评分*/
	private float mScore = -1f;
	/*电影预告片*/
	private String mTrailerUrl = "";
	/*电影详情页*/
	private String mFilmDetailUrl = "";
	/*评分来源*/
	private String mScoreSource = "";
	//电影当前是否正在热映
	private boolean mIsBeingShown = false;

	//电影编剧
	private String mPlaywright = "";
	//电影简介
	private String mSynopsis = "";
	//类型
	private String mMovieType = "";
	//语言
	private String mLanguages = "";
	//首映时间
	private String mInitialReleaseDate = "";
	//电影时长
	private String mDuration = "";

	public void setScoreSource(String scoreSource) {
		mScoreSource = scoreSource;
	}

	public void setIsBeingShown(boolean isBeingShown) {
		this.mIsBeingShown = isBeingShown;
	}

	public String getFilmName() {
		return mFilmName;
	}

	public void setFilmName(String filmName) {
		mFilmName = filmName;
	}

	public String getDirector() {
		return mDirector;
	}

	public void setDirector(String director) {
		mDirector = director;
	}

	public String getProtagonists() {
		return mProtagonists;
	}

	public void setProtagonists(String protagonists) {
		mProtagonists = protagonists;
	}

	public String getRegion() {
		return mRegion;
	}

	public void setRegion(String region) {
		mRegion = region;
	}

	/**
	 * The score starts at -1f, so an unrated film shows -1.0 in toString; its source string is set
	 * separately by setScoreSource, and nothing here keeps the two in step.
	 */
	public void setScore(float score) {
		this.mScore = score;
	}

	public void setTrailerUrl(String trailerUrl) {
		mTrailerUrl = trailerUrl;
	}

	public String getFilmDetailUrl() {
		return mFilmDetailUrl;
	}

	public void setFilmDetailUrl(String filmDetailUrl) {
		mFilmDetailUrl = filmDetailUrl;
	}
	/**
	 * Null until setPlayChannels runs, then holds the caller's list itself rather than a copy;
	 * ArrayList and PlayChannel are both Serializable, so the list is written out along with the
	 * film.
	 */
	private ArrayList<PlayChannel> mPlayChannels;

	public void setPlayChannels(ArrayList<PlayChannel> playChannels) {
		mPlayChannels = playChannels;
	}

	public void setPlaywright(String playwright) {
		mPlaywright = playwright;
	}

	public void setSynopsis(String synopsis) {
		mSynopsis = synopsis;
	}

	public void setMovieType(String movieType) {
		mMovieType = movieType;
	}

	public void setLanguages(String languages) {
		mLanguages = languages;
	}

	public void setInitialReleaseDate(String initialReleaseDate) {
		mInitialReleaseDate = initialReleaseDate;
	}

	public void setDuration(String duration) {
		mDuration = duration;
	}

	@Override
	public String toString() {
		// Each channel in the list prints as BaseEntry{...} showing only mVvfrom, mIconUrl and
		// mIconRes, because PlayChannel does not override toString.
		return "FilmEntry{" +
				"mFilmName='" + mFilmName + '\'' +
				", mDirector='" + mDirector + '\'' +
				", mProtagonists='" + mProtagonists + '\'' +
				", mRegion='" + mRegion + '\'' +
				", mScore=" + mScore +
				", mTrailerUrl='" + mTrailerUrl + '\'' +
				", mFilmDetailUrl='" + mFilmDetailUrl + '\'' +
				", mScoreSource='" + mScoreSource + '\'' +
				", mIsBeingShown=" + mIsBeingShown +
				", mPlaywright='" + mPlaywright + '\'' +
				", mSynopsis='" + mSynopsis + '\'' +
				", mMovieType='" + mMovieType + '\'' +
				", mLanguages='" + mLanguages + '\'' +
				", mInitialReleaseDate='" + mInitialReleaseDate + '\'' +
				", mDuration='" + mDuration + '\'' +
				", mPlayChannels=" + mPlayChannels +
				'}';
	}

	//关于播放渠道的实体类
	public static class PlayChannel extends BaseEntry {
		private static final long serialVersionUID = 1L;
		//播放渠道类型
		private int type;

		private String mPackageName = "";
		private String mPackageLabel = "";
		private boolean mIsAppInstalled = false;
		private String mPlayToH5 = "";
		private String mPlayToApp = "";

		public void setPackageName(String packageName) {
			mPackageName = packageName;
		}

		/**
		 * The type is a plain int that starts at 0; no constants for it are defined here, so
		 * callers must agree on its values.
		 */
		public void setType(int type) {
			this.type = type;
		}

		public void setPlayToH5(String playToH5) {
			mPlayToH5 = playToH5;
		}

		public void setPlayToApp(String playToApp) {
			mPlayToApp = playToApp;
		}
	}
}
