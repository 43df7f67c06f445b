/*
 * Common contract for action bar items: view, ID, visibility, enabling, listeners and
 * foreground/background tinting, which Actionbar applies only when isTintable returns true.
 */
package com.ixsarix.uniphone.actionbar;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface IActionbarItem {
	Drawable getDrawable();
	int getId();
	View getView();
	int getVisibility();
	boolean isTintable();
	void setEnabled(boolean enabled);
	void TintForeground(int color);
	void TintBackground(int color);
	void setOnClickListener(View.OnClickListener listener);
	void setOnTouchListener(View.OnTouchListener listener);
	void setVisibility(int visibility);
}
