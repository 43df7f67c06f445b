/*
 * Builds an image button exactly as its superclass does, then sets sub-item padding.
 */
package com.ixsarix.uniphone.actionbar;

import android.content.res.Resources;

import com.ixsarix.uniphone.R;

// same as ActionbarImageButton except for its padding
public class ActionbarSubButton extends ActionbarImageButton
{
    public ActionbarSubButton(IActionbar master, int id, int icon, int cDesc)
    {
    	super(master,id,icon,cDesc);

    	Resources res = master.getActivity().getResources();
		int LRpadding = res.getDimensionPixelOffset(R.dimen.ActionBarItemLRpadding);
		int Bpadding = res.getDimensionPixelOffset(R.dimen.ActionBarSubItemBpadding);
		int Tpadding = res.getDimensionPixelOffset(R.dimen.ActionBarSubItemTpadding);

		// Runs after the superclass's setPadding, so these values win; left and right keep the
		// same dimension.
		actionBtnView.setPadding(LRpadding, Tpadding, LRpadding, Bpadding);
    }
}
