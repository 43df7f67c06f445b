package com.ixsarix.uniphone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A blank detail fragment, shown where no detail is selected.
 */
public class EmptyFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState)
	{
		return aInflater.inflate(R.layout.empty_fragment, aContainer, false);
	}
}
