/*
 * Builds a list of key items from parallel resource arrays and serves them as views to a
 * list-backed keypad. The constructor fills the list once; getView then asks each item for its
 * view, attaches the shared click, touch and focus listeners to newly created views, and tags
 * every view with its item so focus changes are routed back to it. Listeners must be set before
 * views are first requested, since they are attached only at creation.
 */
package com.ixsarix.uniphone.keys;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixsarix.uniphone.R;

import java.util.ArrayList;

public class KeyAdapter extends BaseAdapter implements  View.OnFocusChangeListener
{
	/**
	 * Filled only in the constructor, in the order of the Keys resource array, so a key's index
	 * there is its adapter position.
	 */
	private ArrayList<IKeyItem> m_keyList;
	private Context m_context;
	private View.OnClickListener m_onItemClick = null;
	private View.OnTouchListener m_onItemTouch = null;
	/**
	 * When true, getView forces each view to m_keyWidth by m_keyHeight and pushes m_keyFontSize to
	 * its item.
	 */
	private boolean m_hasfixedSize = false;
	private int m_keyWidth;
	private int m_keyHeight;
	private float m_keyFontSize;

	public KeyAdapter(Context context, boolean showsubkeys) {
		m_context = context;
		m_keyList = new ArrayList<IKeyItem>();
		initKeypad(context, showsubkeys);
	}

	protected void initKeypad(Context context, boolean showsubkeys) {
		Resources resources = context.getResources();
		try {
			String Keys[] = resources.getStringArray(R.array.Keys);
			TypedArray Images = resources.obtainTypedArray(R.array.KeyImages);
			String subKeys[] = resources.getStringArray(R.array.subKeys);
			TypedArray subImages = resources
					.obtainTypedArray(R.array.subKeyImages);
			String cDesc[] = resources
					.getStringArray(R.array.ContentDescriptions);

			// The key and subkey arrays are indexed together; if their lengths differ, no keys are
			// created at all.
			if (Keys != null && subKeys != null && Keys.length == subKeys.length) {

				int image;

				String fontSubImage = null;
				for (int i = 0; i < Keys.length; i++) {

					
					try {
						// A missing entry yields id 0, which below means the key has no image.
						image = Images.getResourceId(i, 0);
					} catch (Resources.NotFoundException e) {
						image = 0;
					}

					int subimage;
					try {
						subimage = subImages.getResourceId(i, 0);
						// A subimage entry that is not a resource id is read as a string for a
						// font-drawn sub image.
						if (subimage == 0)
							fontSubImage = subImages.getString(i);
					} catch (Resources.NotFoundException e) {
						subimage = 0;
					}
					

					// default image part of the key: a key with an image is an image key
					if (image > 0) {
						
						UniphoneKeyItem_Image KeyImage = new UniphoneKeyItem_Image(context);
						KeyImage.setImageResource(image);
						KeyImage.setContentDescription(cDesc[i]);
						KeyImage.setKey(Keys[i]);
						m_keyList.add(KeyImage);
						continue;
					}
					
					IKeyItem Keyitem;
					// Order of choice: image subkey, then font sub image, then plain text if the
					// subkey is empty, else a text subkey; without showsubkeys every key is plain
					// text.
					if (showsubkeys) {
						
						// means subkey is an image
						if ((subimage > 0)) {
							UniphoneKeyItem_SubImage KeySubImage = new UniphoneKeyItem_SubImage(context);
							KeySubImage.setKey(Keys[i]);
							KeySubImage.setSubKey(subKeys[i]);
							KeySubImage.SetSubImageResource(subimage);
							KeySubImage.setContentDescription(cDesc[i]);
							Keyitem = KeySubImage;
						}
						// means the subkey is from a font
						else if ((fontSubImage != null)&&(fontSubImage.length()>0)) {
							UniphoneKeyItem_FontSubImageKey KeySubImage = new UniphoneKeyItem_FontSubImageKey(context);
							KeySubImage.setKey(Keys[i]);
							KeySubImage.setSubKey(fontSubImage);
							Keyitem = KeySubImage;
						}
						else if ("".equals(subKeys[i])) {
							UniphoneKeyItem KeyText = new UniphoneKeyItem(context);
							KeyText.setText(Keys[i]);
							KeyText.setKey(Keys[i]);
							Keyitem = KeyText;
						}	
						else {
							// means suubkey is text only
							UniphoneKeyItem_SubKey KeySubKey = new UniphoneKeyItem_SubKey(context);
							KeySubKey.setKey(Keys[i]);
							KeySubKey.setSubKey(subKeys[i]);
							Keyitem = KeySubKey;
						}
					}
					else {
						UniphoneKeyItem KeyText = new UniphoneKeyItem(context);
						KeyText.setText(Keys[i]);
						KeyText.setKey(Keys[i]);
						Keyitem = KeyText;
					}

					m_keyList.add(Keyitem);

				}
			}
			subImages.recycle();
			Images.recycle();
		} finally {

		}
	}

	public void setFixedKeySize(int width, int height)
	{
		m_hasfixedSize = true;
		m_keyWidth  = width;
		m_keyHeight = height;		
		// Font size is 40% of the key height, e.g. a height of 100 gives 40f.
		m_keyFontSize = m_keyHeight * 0.4f;
	}

	
	public int getCount() {
		return m_keyList.size();
	}

	
	public Object getItem(int position) {
		return m_keyList.get(position);
	}

	
	public long getItemId(int position) {
		// Position 0 and any out-of-range position both map to id 0.
		if (position <= 0 || position >= m_keyList.size()) {
			position = 0;
		}
		return position;
	}

	@Override
	public int getItemViewType(int viewtype)
	{
		// The value must lie in 0 to getViewTypeCount()-1, as the list view uses it to choose
		// which recycled view to pass back.
		return m_keyList.get(viewtype).getKeyType();
	}
	@Override
	public int getViewTypeCount()
	{
		return eKeyType.getNumKeyTypes();
	}

	
	public View getView(int position, View keyView, ViewGroup viewgroup) {
		
		IKeyItem keydata = m_keyList.get(position);
		// Listeners are set only on new views; a recycled view keeps the ones it was given when
		// created.
		if (keyView == null) {
			
				keyView =  keydata.getView(m_context, keyView, viewgroup);
			
				keyView.setOnClickListener(m_onItemClick);
				
				keyView.setSoundEffectsEnabled(false);
				
				keyView.setOnFocusChangeListener(this);
				
				keyView.setOnTouchListener(m_onItemTouch);
						
				
		}
		
		else {
			keyView =  keydata.getView(m_context, keyView, viewgroup);
		}
		
		// Refreshed on every call so onFocusChange reaches the item now shown, not the one the
		// view was first built for.
		keyView.setTag(keydata);
		
		if(m_hasfixedSize) {
		  
		
	   
		// Edits the view's current layout params, which must be non-null here.
		ViewGroup.LayoutParams layoutParams = keyView.getLayoutParams();
		layoutParams.height = m_keyHeight;
		layoutParams.width = m_keyWidth;
		keyView.setLayoutParams(layoutParams);
		keydata.setKeyFontSize(m_keyFontSize);
	  
		}
		return keyView;
	}

	public void setItemOnClickListener(View.OnClickListener clicklistener) {
		m_onItemClick = clicklistener;
	}
	
	public void setItemOnTouchListener(View.OnTouchListener touchlistener) {
		m_onItemTouch = touchlistener;
	}

	
	public void onFocusChange(View buttonView, boolean hasFocus) {
		IKeyItem keydata = (IKeyItem) buttonView.getTag();
		keydata.onBtnFocusChange(buttonView, hasFocus);
		
	}

}
