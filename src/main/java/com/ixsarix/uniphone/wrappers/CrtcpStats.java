package com.ixsarix.uniphone.wrappers;

/**
 * RTCP statistics of a call's media stream, filled in by the engine. The fields are int, since
 * CallView rates the call with integer division.
 */
public class CrtcpStats
{
	public int m_nRxLostPackets = 0;
	public int m_nRxPackets = 0;
	public int m_nRxJitterMax = 0;
	public int m_nTxLostPackets = 0;
	public int m_nTxPackets = 0;
	public int m_nTxJitterMax = 0;

	public CrtcpStats()
	{
	}
}
