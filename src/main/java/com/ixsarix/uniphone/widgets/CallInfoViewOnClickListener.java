package com.ixsarix.uniphone.widgets;

import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;

/**
 * Receives a click on a CallInfoView, with the call that view shows.
 */
public interface CallInfoViewOnClickListener
{
	public void onClick(CcallId aCallId, CcallInfo aCallInfo);
}
