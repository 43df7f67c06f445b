/*
 * Holds one call-log entry, or the head of a group whose related rows are kept as copies in
 * m_calls, and carries it between fragments through a Parcel. addCall stores flat copies, so
 * groups nest at most one level deep. writeToParcel and the Parcel constructor must read and write
 * the fields in the same order.
 */
package com.ixsarix.uniphone.calllog;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CallLogItem implements Parcelable {
	private int m_callType;
	private long m_duration;
	private long m_lastDate;
	private final String m_number;
	/**
	 * Copies made by addCall start with empty lists of their own.
	 */
	private List<CallLogItem> m_calls;
	public static final Parcelable.Creator<CallLogItem> CREATOR = new Parcelable.Creator<CallLogItem>() {
        public CallLogItem createFromParcel(Parcel in) {
            return new CallLogItem(in); 
        }

        public CallLogItem[] newArray(int size) {
            return new CallLogItem[size];
        }
    };
	
	public CallLogItem(String ANumber, long ADate, long ADuration) {
		m_number = ANumber;
		m_calls = new ArrayList<CallLogItem>();
		m_duration = ADuration;
		m_lastDate = ADate;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; readTypedList rebuilds the
	 * grouped calls with CREATOR.
	 */
	public CallLogItem(Parcel in) {
		m_calls = new ArrayList<CallLogItem>();
		m_callType = in.readInt();
		m_duration = in.readLong();
		m_lastDate = in.readLong();
		m_number = in.readString();
		in.readTypedList(m_calls, CREATOR);
	}
	
	public void addCall(CallLogItem call) {
		// Only number, date, duration and type are copied, so nested call lists are never
		// duplicated.
		CallLogItem copiedCall = new CallLogItem(call.getNumber(), call.getDate(), call.getDuration());
		copiedCall.setCallType(call.getCallType());
		// Avoid recursion, we don't care about the calls-list of the passed call.
		m_calls.add(copiedCall);
	}
	
	public List<CallLogItem> getCalls(){
		return m_calls;
	}
	
	public final int getCallType() {
		return m_callType;
	}
	
	public final long getDate() {
		return m_lastDate;
	}
	
	public final long getDuration() {
		return m_duration;
	}
	
	public final String getNumber() {
		return m_number;
	}
	
	public final int getNumberOfCalls() {
		// Counts the head entry plus its grouped calls; a head with two grouped calls gives 3.
		return m_calls.size()+1;
	}
	
	public final int getNumberOfCallsWithMyType() {
		// Starts at 1 for the head itself. Example: a missed head with a missed call and an
		// incoming call grouped gives 2.
		int z = 1;
		for (CallLogItem call : m_calls) {
			if (call.m_callType == m_callType)
				z++;
		}
		return z;
	}
	
	public void setCallType(int CallType) {
		m_callType = CallType;
	}
	
	public void setDate(long ADate) {
		m_lastDate = ADate;
	}
	
	public void setDuration(long ADuration) {
		m_duration = ADuration;
	}

	/**
	 * The same call: number, type and date. The grouped calls are not compared.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof CallLogItem))
			return false;
		CallLogItem item = (CallLogItem) other;
		return m_callType == item.m_callType && m_lastDate == item.m_lastDate && m_number.equals(item.m_number);
	}

	@Override
	public int hashCode() {
		// Uses number and date, both also compared in equals, so equal items hash alike; the cast
		// keeps only the low 32 bits of the date.
		return m_number.hashCode() * 31 + (int) m_lastDate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(m_callType);
		out.writeLong(m_duration);
		out.writeLong(m_lastDate);
		out.writeString(m_number);
		out.writeTypedList(m_calls);
	}

}
