/*
 * Adds text access and change listeners to an action bar item, for editable fields.
 */
package com.ixsarix.uniphone.actionbar;

import android.text.TextWatcher;

public interface IActionbarTextItem extends IActionbarItem
{
	void addTextChangedListener(TextWatcher watcher);
    String getText();
    void setText(CharSequence text);
}
