/*
 * Holds one flight card: airline, flight number, origin and destination, departure and arrival
 * times, status, H5 and in-app detail links, source, boarding gate, both terminals, both cities
 * and a collection timestamp. Every field but the timestamp is a string stored as passed with no
 * parsing, so times and status stay display text. Values go in through setters and come back out
 * only through toString, which lists every field in declaration order.
 */
package com.vivo.scanner.object.card;

//航班实体类
public class FlightEntry extends BaseEntry {

	private static final long serialVersionUID = 1L;
	/*航空公司*/
	private String mCompany= "";
	/*航班号*/
	private String mFlightNo= "";
	/*出发地*/
	private String mOrigin= "";
	/*目的地*/
	private String mDestination= "";
	/*起飞时间*/
	private String mDepartTime= "";
	/*到达时间*/
	private String mArriveTime= "";
	/*航班状态*/
	private String mFlightStatus= "";
	/*详情页*/
	private String mDetailInfoUrl= "";
	/*来源*/
	private String mSource= "";
	/*内跳的详情页*/
	private String mDetailToApp= "";
	/*登机口*/
	private String mBoardingGate = "";
	/*起飞航站楼*/
	private String mDepartTerminal = "";
	/*到达航站楼*/
	private String mArriveTerminal = "";
	/*出发城市*/
	private String mDepartCity = "";
	/*到达城市*/
	private String mArriveCity = "";
	/*收集的当前时间对应的毫秒数*/
	private long mCurTimeMillis = -1L;

	/**
	 * The in-app link and mDetailInfoUrl are independent fields; either may stay empty while the
	 * other is set.
	 */
	public void setDetailToApp(String detailToApp) {
		mDetailToApp = detailToApp;
	}

	public void setCompany(String company) {
		mCompany = company;
	}

	public void setFlightNo(String flightNo) {
		mFlightNo = flightNo;
	}

	/**
	 * Origin and destination sit beside separate depart and arrive city fields; setting one pair
	 * leaves the other empty.
	 */
	public void setOrigin(String origin) {
		mOrigin = origin;
	}

	public void setDestination(String destination) {
		mDestination = destination;
	}

	public void setDepartTime(String departTime) {
		mDepartTime = departTime;
	}

	public void setArriveTime(String arriveTime) {
		mArriveTime = arriveTime;
	}

	public void setFlightStatus(String flightStatus) {
		mFlightStatus = flightStatus;
	}

	public void setDetailInfoUrl(String detailInfoUrl) {
		mDetailInfoUrl = detailInfoUrl;
	}

	public void setSource(String source) {
		mSource = source;
	}

	public void setBoardingGate(String boardingGate) {
		mBoardingGate = boardingGate;
	}

	public void setDepartTerminal(String departTerminal) {
		mDepartTerminal = departTerminal;
	}

	public void setArriveTerminal(String arriveTerminal) {
		mArriveTerminal = arriveTerminal;
	}

	public void setDepartCity(String departCity) {
		mDepartCity = departCity;
	}

	public void setArriveCity(String arriveCity) {
		mArriveCity = arriveCity;
	}

	/**
	 * Milliseconds; it starts at -1L, so an entry whose collection time was never set shows -1
	 * rather than 0.
	 */
	public void setCurTimeMillis(long curTimeMillis) {
		mCurTimeMillis = curTimeMillis;
	}

	@Override
	public String toString() {
		return "FlightEntry{" +
				"mCompany='" + mCompany + '\'' +
				", mFlightNo='" + mFlightNo + '\'' +
				", mOrigin='" + mOrigin + '\'' +
				", mDestination='" + mDestination + '\'' +
				", mDepartTime='" + mDepartTime + '\'' +
				", mArriveTime='" + mArriveTime + '\'' +
				", mFlightStatus='" + mFlightStatus + '\'' +
				", mDetailInfoUrl='" + mDetailInfoUrl + '\'' +
				", mSource='" + mSource + '\'' +
				", mDetailToApp='" + mDetailToApp + '\'' +
				", mBoardingGate='" + mBoardingGate + '\'' +
				", mDepartTerminal='" + mDepartTerminal + '\'' +
				", mArriveTerminal='" + mArriveTerminal + '\'' +
				", mDepartCity='" + mDepartCity + '\'' +
				", mArriveCity='" + mArriveCity + '\'' +
				", mCurTimeMillis=" + mCurTimeMillis +
				'}';
	}
}
