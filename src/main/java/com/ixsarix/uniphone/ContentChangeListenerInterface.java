package com.ixsarix.uniphone;

/**
 * Told by DatabaseCallLogObserver or DatabaseContactsObserver when the data they observe has
 * changed.
 */
public interface ContentChangeListenerInterface
{
	void onContentChanged();
}
