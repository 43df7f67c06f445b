/*
 * A parcelable pair of longs: a call's date and its duration.
 */
package com.ixsarix.uniphone.calllog;

import android.os.Parcel;
import android.os.Parcelable;

public class CallLogDetailsItem implements Parcelable {

	private long m_Date;
	private long m_CallDuration;

	public CallLogDetailsItem(long ADate, long ACallDuration) {
		this.m_Date = ADate;
		this.m_CallDuration = ACallDuration;
	}
	
	/**
	 * Reads the fields in the order writeToParcel writes them, date then duration; the two methods
	 * must stay in step.
	 */
	public CallLogDetailsItem(Parcel in) {
		this.m_Date = in.readLong();
		this.m_CallDuration = in.readLong();
	}

	public long getDate() {
		return this.m_Date;
	}

	public void setDate(long ADate) {
		this.m_Date = ADate;
	}

	public long getDuration() {
		return this.m_CallDuration;
	}

	public void setDuration(long ACallDuration) {
		this.m_CallDuration = ACallDuration;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.m_Date);
		dest.writeLong(this.m_CallDuration);
	}
	
	/**
	 * Lets Android rebuild items, and arrays of them, from a Parcel through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<CallLogDetailsItem> CREATOR = new Parcelable.Creator<CallLogDetailsItem>() {
		
		@Override
		public CallLogDetailsItem[] newArray(int size) {
			return new CallLogDetailsItem[size];
		}
		
		@Override
		public CallLogDetailsItem createFromParcel(Parcel source) {
			return new CallLogDetailsItem(source);
		}
	};

}
