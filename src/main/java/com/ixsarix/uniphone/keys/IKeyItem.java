/*
 * Contract for one keypad key: it builds or reuses its view, reports a view type, and holds its
 * key string and font size.
 */
package com.ixsarix.uniphone.keys;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface IKeyItem {
	
	public View getView(Context context, View convertView, ViewGroup parent);
	
	

	public int getKeyType();
	public void setKey(String key);
	public String getKey();
	public boolean hasSubKey();
	public void setKeyFontSize(float fontsize);
	public void onBtnFocusChange( View buttonView,
            boolean hasFocus);
}
