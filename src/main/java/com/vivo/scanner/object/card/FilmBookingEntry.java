/*
 * Holds one cinema ticket booking: film name, seat, ticket number, cinema, start time, hall,
 * source and order number, plus a linked FilmEntry and a collection timestamp. toString prints the
 * linked film through FilmEntry.toString, so its output nests that film's full field list, or null
 * when no film is linked.
 */
package com.vivo.scanner.object.card;

//电影预定实体类
public class FilmBookingEntry extends BaseEntry {

	private static final long serialVersionUID = 1L;
	/*电影名*/
	private String mFilmName= "";
	/*座位号*/
	private String mSeatNo= "";
	/*票号*/
	private String mTicketNo= "";
	/*电影院*/
	private String mCinema= "";
	/*开始时间*/
	private String mStartTime= "";
	/*放映厅号*/
	private String mHall= "";
	/*预定来源*/
	private String mSource= "";
	/*订单号*/
	private String mOrderNo= "";
	/*关联FilmEntry*/
	private FilmEntry mFilmEntry = null;
	/*收集的当前时间对应的毫秒数*/
	private long mCurTimeMillis = -1L;

	public void setFilmName(String filmName) {
		mFilmName = filmName;
	}

	public void setSeatNo(String seatNo) {
		mSeatNo = seatNo;
	}

	public void setTicketNo(String ticketNo) {
		mTicketNo = ticketNo;
	}

	public void setCinema(String cinema) {
		mCinema = cinema;
	}

	public void setStartTime(String startTime) {
		mStartTime = startTime;
	}

	public void setHall(String hall) {
		mHall = hall;
	}

	public void setOrderNo(String orderNo) {
		mOrderNo = orderNo;
	}

	/**
	 * The timestamp is in milliseconds and starts at -1L, so a booking whose time was never
	 * recorded shows -1 instead of 0.
	 */
	public void setCurTimeMillis(long curTimeMillis) {
		mCurTimeMillis = curTimeMillis;
	}

	@Override
	public String toString() {
		return "FilmBookingEntry{" +
				"mFilmName='" + mFilmName + '\'' +
				", mSeatNo='" + mSeatNo + '\'' +
				", mTicketNo='" + mTicketNo + '\'' +
				", mCinema='" + mCinema + '\'' +
				", mStartTime='" + mStartTime + '\'' +
				", mHall='" + mHall + '\'' +
				", mSource='" + mSource + '\'' +
				", mOrderNo='" + mOrderNo + '\'' +
				", mFilmEntry=" + mFilmEntry +
				", mCurTimeMillis=" + mCurTimeMillis +
				'}';
	}
}
