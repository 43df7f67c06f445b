package com.ixsarix.uniphone;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observes the device call log (CallLog.Calls) from construction to uninitialize() and tells
 * the registered listeners when it changes, on the thread that created the observer.
 * DatabaseContactsObserver observes another table the same way.
 */
public class DatabaseCallLogObserver extends ContentObserver
{
	private ContentResolver m_ContentResolver;

	private List<ContentChangeListenerInterface> m_Listeners = new CopyOnWriteArrayList<ContentChangeListenerInterface>();

	public DatabaseCallLogObserver(ContentResolver aContentResolver)
	{
		this(aContentResolver, CallLog.Calls.CONTENT_URI);
	}

	protected DatabaseCallLogObserver(ContentResolver aContentResolver, Uri aUri)
	{
		super(new Handler());
		m_ContentResolver = aContentResolver;
		m_ContentResolver.registerContentObserver(aUri, true, this);
	}

	public void uninitialize()
	{
		m_ContentResolver.unregisterContentObserver(this);
		m_Listeners.clear();
	}

	public void registerListener(ContentChangeListenerInterface aListener)
	{
		m_Listeners.add(aListener);
	}

	public boolean unregisterListener(ContentChangeListenerInterface aListener)
	{
		return m_Listeners.remove(aListener);
	}

	@Override
	public void onChange(boolean baSelfChange)
	{
		UniPhoneLog.d(getClass().getSimpleName(), "onChange, " + m_Listeners.size() + " listeners");
		for (ContentChangeListenerInterface listener : m_Listeners)
		{
			listener.onContentChanged();
		}
	}
}
