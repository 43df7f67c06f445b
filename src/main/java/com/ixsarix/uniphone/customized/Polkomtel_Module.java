/*
 * Customer module that reorders the main tabs, hides time and today labels in the call log, uses
 * icon type 1 for every fragment, and supplies its provisioning singleton to the wizard.
 */
package com.ixsarix.uniphone.customized;

import android.content.Context;

import com.ixsarix.uniphone.actionbar.Actionbar;

public class Polkomtel_Module extends CustomerModule {

	public Polkomtel_Module(Context context){
		super(context);
	}
	
	@Override
	public int GetTabIDFromPosition(int pos){
		if (pos < TAB_COUNT) {
			switch(pos){	
				case 0: pos = 2; break;		
				case 1: pos = 0; break;
				case 2: pos = 1; break;
				default: break;
			}
		}
		else {
			pos = -1;
		}
		return pos;
	}
	
	@Override
	public int GetPositionFromTab(Actionbar.TAB tab){
		int pos = -1;
		
	    switch (tab){			    		    	
			case KEYPAD:	pos = 1; break;			
			case CALL_LOG:	pos = 2; break;			
		    case CONTACTS: pos = 0; break;	
		    case MORE:		pos = 3; break;
			default: break;
		}
	    
		return pos;
	}
	
	@Override
	public int GetFragmentIconType(int FragmentID) {
		return 1;
	}
	
	@Override
	public boolean IsShowingTimeInCallLog() {
		return false;
	}

	@Override
	public boolean IsShowingTodayInCallLog() {
		return false;
	}
	
	@Override
	public boolean hasProvisioningInterface() {
		return true;
	}
	
	@Override
	public ICustomerProvisioningAPI GetProvisioningInterface() {
		return Polkomtel_Provisioning.getInstance();
	}
}
