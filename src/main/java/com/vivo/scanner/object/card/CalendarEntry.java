/*
 * Holds one calendar card as display strings for date, start time and title, plus three long
 * timestamps. The class has setters only, so its values leave it only through toString or
 * serialization.
 */
package com.vivo.scanner.object.card;

//日历实体类
public class CalendarEntry extends BaseEntry {

	private static final long serialVersionUID = 1L;
	/*日历日期*/
	private String mCalendarDate= "";
	/*日历开始时间*/
	private String mCalendarTime= "";
	/*日历标题*/
	private String mCalendarContent= "";
	/**
	 * The three long times start at 0, unlike the -1 defaults used in the sibling entries, so a
	 * timestamp never set reads as 0.
	 */
	private long mEventTime;
	private long startTime;
	private long endTime;

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEventTime(long eventTime) {
		mEventTime = eventTime;
	}

	public void setCalendarDate(String calendarDate) {
		mCalendarDate = calendarDate;
	}

	public void setCalendarTime(String calendarTime) {
		mCalendarTime = calendarTime;
	}

	public void setCalendarContent(String calendarContent) {
		mCalendarContent = calendarContent;
	}

	@Override
	public String toString() {
		return "CalendarEntry{" +
				"mCalendarDate='" + mCalendarDate + '\'' +
				", mCalendarTime='" + mCalendarTime + '\'' +
				", mCalendarContent='" + mCalendarContent + '\'' +
				", mEventTime=" + mEventTime +
				", startTime=" + startTime +
				", endTime=" + endTime +
				'}';
	}
}
