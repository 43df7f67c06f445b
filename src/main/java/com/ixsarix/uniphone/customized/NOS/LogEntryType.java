/*
 * Kinds of log entry, each tied to a fixed integer code.
 */
package com.ixsarix.uniphone.customized.NOS;

enum LogEntryType
{
    HEARTBEAT(0),
    PROFILE(1);

    private int _type;
    LogEntryType(int type)
    {
    	_type = type;
    }
    int GetEntryType() {
		return _type;
	}
}
