/*
 * Customer logging contract: pull settings, record profile events, send and count entries, and get
 * or set the level.
 */
package com.ixsarix.uniphone.customized;

public interface ICustomerLoggingAPI {

	public void PullLogSettings();

	public void SendLogEntries(boolean ForceSend);

	public void MakeProfileLogEntry(String eventName);

	public int GetLogLevel();

	public void SetLogLevel(int newLogLevel);

	public int GetNumLogEntries();

}
