/*
 * Records one action bar item: its tab, its view and optional divider, the visibility requested
 * for each, and whether it is a detail action.
 */
package com.ixsarix.uniphone.actionbar;

import android.view.View;

public class ActionEntry {
	public int tab;
	public View view;
	public View div;
	public int visibility;
	public int divVisibility;
	public boolean detailAction;
	
	ActionEntry()
	{
	}
	
	ActionEntry(int tab, View v, View div, boolean d)
	{
		this.tab = tab;
		this.view = v;
		this.div = div;
		// A null view leaves the stored visibility at 0, which equals View.VISIBLE.
		if( null!=v )
			this.visibility = v.getVisibility();
		if( null!=div )
			this.divVisibility = div.getVisibility();
		this.detailAction = d;
	}
}
