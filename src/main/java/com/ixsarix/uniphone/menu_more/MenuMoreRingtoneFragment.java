/*
 * Lists the bundled custom ringtones plus a final platform entry, checks the one stored in
 * Csettings, and on a click stores the chosen filename and plays it as a preview.
 * parseRingtoneSettings builds the display names for the adapter and a map from each name to its
 * list position and filename, and matchRingtoneUri and onListItemClick read that map. m_Ringtone
 * holds at most one Ringtone; stopRingtone runs before each new preview and on stop. The fragment
 * also reports its foreground state to VisibilityHandler.
 */
package com.ixsarix.uniphone.menu_more;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.actionbar.IActionbarFragment;
import com.ixsarix.uniphone.callalert.RingtoneUtillity;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.screen.VisibilityHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuMoreRingtoneFragment extends ListFragment implements IActionbarFragment {
	
	private final String PLATFORM_RINGTONE_URI = "";
	
	/**
	 * Pairs an entry's list position with the filename saved to the settings when that entry is
	 * chosen.
	 */
	class RingtoneData{
		
		public RingtoneData(int aPosition, String aFilename) {
			m_position = aPosition;
			m_filename = aFilename;
		}
		
		public final int m_position;
		public final String m_filename;
	}
	
	private View m_myView;
	private Ringtone m_Ringtone = null;
	private String[] m_RingtoneNames = null;
	/**
	 * Keyed by display name, so a repeated name replaces the earlier entry.
	 */
	private Map<String, RingtoneData> m_RingtoneMap = new HashMap<String, RingtoneData>();	
	private int m_orientation = 0;
	
	// Prepare the custom ringtone and default platform ringtone names and filenames.
	public void parseRingtoneSettings(){
		List<String> customRingtoneNames = new ArrayList<String>();
		String ringtoneArray[] = getResources().getStringArray(R.array.custom_ringtones);
		for(int pos = 0; pos < ringtoneArray.length; pos++){
			String entry = ringtoneArray[pos];
			String ringtoneFilename;
			String ringtoneName;
			
			// Each array entry is a filename, a comma, then a display name; for example
			// ring1,Classic gives filename ring1 and name Classic, with the name trimmed but the
			// filename not. An entry with no comma uses the whole string for both.
			int separatorIndex = entry.indexOf(",");
			if (separatorIndex != -1){
				ringtoneFilename = entry.substring(0, separatorIndex);
				ringtoneName = entry.substring(separatorIndex + 1).trim();
			} else {
				ringtoneName = entry;
				ringtoneFilename = entry;
			}
			
			customRingtoneNames.add(ringtoneName);
			m_RingtoneMap.put(ringtoneName, new RingtoneData(pos, ringtoneFilename));
		}
		
		// Append the default/platform ringtone.
		String platformRingtoneName = 
			UniPhoneService.getInstance().getApplicationContext().getString(
				R.string.menu_more_subringtone_platform);
		customRingtoneNames.add(platformRingtoneName);
		// The platform entry's position is the map size at this point, which equals its list index
		// when every custom name differs.
		m_RingtoneMap.put(platformRingtoneName, new RingtoneData(m_RingtoneMap.size(), PLATFORM_RINGTONE_URI));		
		
		m_RingtoneNames = customRingtoneNames.toArray(new String[0]);
	}
	
	// Match the input ringtone filename with the known ringtone filenames; falls back to the last position.
	private int matchRingtoneUri(String aRingtoneFilename){
		// Starts at the last position, the platform entry, so a filename that matches nothing
		// selects it.
		int ringtoneId = m_RingtoneMap.size() - 1;
		
		if (aRingtoneFilename.startsWith("android.resource")){
			// The setting may hold a resource uri instead of a filename.
			aRingtoneFilename = RingtoneUtillity.getFilenameFromUri(aRingtoneFilename);
		}
		
		// Both sides go through stripFilenameExtension before comparing; the map's values come in
		// no fixed order, and the first match found is used.
		aRingtoneFilename = RingtoneUtillity.stripFilenameExtension(aRingtoneFilename);
		for (final RingtoneData ringtoneData : m_RingtoneMap.values()) {
			if (aRingtoneFilename.equals(RingtoneUtillity.stripFilenameExtension(ringtoneData.m_filename))){
				ringtoneId = ringtoneData.m_position;
				break;
			}
		}
		
		return ringtoneId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View myView;
		int currentOrientation = getActivity().getResources().getConfiguration().orientation;
		if (m_myView == null || m_orientation != currentOrientation){
			// create a new view when there is none yet or the orientation changed
			myView = inflater.inflate(R.layout.fragment_menumore_ringtones, container, false);
			m_myView = myView;
			m_orientation = currentOrientation;
			HandleTitleView();
		}
		else{
			ViewGroup parent = (ViewGroup) m_myView.getParent();
			// Detaches the cached view so it can be added to the new container.
			if (m_myView.getParent() != null) {
				parent.removeView(m_myView);
			}
			myView = m_myView;
		}
		return myView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		// The names and map are built here, before the adapter reads m_RingtoneNames.
		parseRingtoneSettings();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.oneline_radiobutton_screen ,android.R.id.text1, m_RingtoneNames);
		setListAdapter(adapter);
		
		ListView listView = getListView();
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		String currentRingtone = Csettings.getCurrentRingtone();
		int ringtoneId = matchRingtoneUri(currentRingtone);
		// Single choice mode lets setItemChecked mark only the stored ringtone's row.
		listView.setItemChecked(ringtoneId, true);
	}
	
	@Override
	public void onListItemClick (ListView l, View v, int position, long id){
		ListView listView = getListView();
		// The clicked row's text is the map key that gives the filename to save and then preview.
		String ringtone = (String)listView.getItemAtPosition(position);
		String ringtoneFilename = m_RingtoneMap.get(ringtone).m_filename;
		Csettings.setCurrentRingtone(ringtoneFilename);
		playRingtone(ringtoneFilename);
	}
	

	@Override
	public void OnFragmentVisibilityEnter() {
	}
	@Override
	public void OnFragmentVisibilityExit() {
		// Runs the onStop teardown directly, so hiding the fragment clears its foreground flag and
		// silences any preview.
		onStop();
	}

	@Override
	public void OnFragmentActionClick(View view) {
	}
	
	private void playRingtone(String aFilename){
		// Stop current ringtone (if any).
		stopRingtone();
		
		// Get the new ringtone. 
		if (0 < aFilename.length()){
			// A non-empty filename becomes a uri through RingtoneUtillity; if that parses to
			// Uri.EMPTY, or the filename has no characters, the system default ringtone is used
			// instead.
			Uri uri = Uri.parse(RingtoneUtillity.createRingtoneUri(getActivity(), aFilename));
			if (0 != uri.compareTo(Uri.EMPTY)){
				m_Ringtone = RingtoneManager.getRingtone(getActivity(), uri);		
			} else {
				m_Ringtone = RingtoneManager.getRingtone(getActivity(), Settings.System.DEFAULT_RINGTONE_URI);
			}
		} else {
			m_Ringtone = RingtoneManager.getRingtone(getActivity(), Settings.System.DEFAULT_RINGTONE_URI);
		}
		
		// getRingtone gives null for a sound it cannot open, e.g. the platform ringtone set to none.
		if (m_Ringtone != null){
			m_Ringtone.play();
		}
	}
	
	private void stopRingtone(){
		// Clearing the reference makes later calls do nothing until a new preview starts.
		if (m_Ringtone != null){
			if (m_Ringtone.isPlaying()){
				m_Ringtone.stop();
			}
			m_Ringtone = null;
		}
	}
	
	@Override
	public void onStart() {
		// Marks the screen as in the foreground before the base start runs; onStop clears the
		// flag.
		VisibilityHandler.setActivityIsInForeground(
				VisibilityHandler.MENU_MORE_RINGTONE_ACTIVITY, true);
		super.onStart();
	}
	
	@Override
	public void onStop() {
		VisibilityHandler.setActivityIsInForeground(
				VisibilityHandler.MENU_MORE_RINGTONE_ACTIVITY, false);
		// Stops the preview so it does not keep playing after the screen is left.
		stopRingtone();
		super.onStop();
	}
	
	/**
	 * Phones hide the title row entirely; tablets keep it, with the icon and title invisible in
	 * landscape and visible in portrait.
	 */
	private void HandleTitleView() {
		View icon = m_myView.findViewById(R.id.icon);
		View title = m_myView.findViewById(R.id.title);
		Resources res = getActivity().getResources();
		if (!res.getBoolean(R.bool.IsTablet)) {
			View rv = m_myView.findViewById(R.id.PreferenceTitle);
			rv.setVisibility(View.GONE);
		} else if (m_orientation == Configuration.ORIENTATION_LANDSCAPE) {
			icon.setVisibility(View.INVISIBLE);
			title.setVisibility(View.INVISIBLE);
		} else {
			icon.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int currentOrientation = getActivity().getResources().getConfiguration().orientation;
		// Recording the orientation lets the next onCreateView reuse the view already adjusted
		// here.
		m_orientation = currentOrientation;
		HandleTitleView();
	}
}
