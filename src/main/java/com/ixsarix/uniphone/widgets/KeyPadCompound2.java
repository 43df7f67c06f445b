/*
 * A vertical dial-pad widget that inflates a layout with a key grid, a toggle button, an end-call
 * button, a call-audio panel and a keypad toggler panel. The constructor finds these views, gives
 * the grid a KeyAdapter that sends key touches and clicks back here, and registers a one-time
 * layout listener. That listener sizes keys and panels from the widget's measured size and then
 * hides the keypad. A touch recolors a key, and its release inside the key clicks it. The click
 * appends the key text to an external output view, may play a tone, and sends the digit through
 * Cphone. setKeyPadVisibility swaps the keypad and the call-audio panel.
 */
package com.ixsarix.uniphone.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.keys.KeyAdapter;
import com.ixsarix.uniphone.keys.KeyDTMFPlayback;

public class KeyPadCompound2 extends LinearLayout implements OnClickListener, OnTouchListener
{
	private static final int	NO_STYLE_ATTRIBUTE						= 0;
	private static final int	NO_STYLE_RESOURCE						= 0;

	private KeyAdapter			m_KeyAdapter;

	private TextView			m_TextViewOutput;
	private ToggleButton		m_ButtonToggle;
	private Button				m_ButtonPerform;

	private GridView			m_KeyPad 								= null;
	private RelativeLayout 		m_KeyPad_Wrapper						= null;
	private ToggleButton		m_KeyPad_ButtonToggle;
	/**
	 * Holds the output text while the keypad is shown, so hiding the keypad can restore it.
	 */
	private String				TextBackup								= "";

	private Context				m_Context;
	private View				m_KeypadToggler;
	private View 				m_call_audio_buttons;

	private int					m_focusColor;
	private int					m_unfocusedColor;
	private int					m_focusTextColor;
	private int					m_unfocusedTextColor;
	private KeyDTMFPlayback		m_KeyPlayBack;

	public KeyPadCompound2(Context aContext, AttributeSet aAttributeSet)
	{
		super(aContext, aAttributeSet);
		setOrientation(VERTICAL);
		setId(R.id.keypad_compound2);

		m_Context = aContext;

		LayoutInflater.from(aContext).inflate(R.layout.keypad_compound2, this, true);

		// In the layout editor only the inflated layout is shown; all lookups and wiring are
		// skipped.
		if (!isInEditMode())
		{
			TypedArray attributes = aContext.obtainStyledAttributes(aAttributeSet, R.styleable.com_ixsarix_uniphone_KeyPadCompound, NO_STYLE_ATTRIBUTE, NO_STYLE_RESOURCE);
			// Must run before setupToggleButton, which uses the m_ButtonToggle found here.
			getViewIds();
			setupToggleButton(attributes);
			attributes.recycle();

			m_KeyPad = (GridView)findViewById(R.id.Keypad_Grid);
			if (m_KeyPad != null)
				initializeKeypad(m_KeyPad);
			m_KeyPad_Wrapper = (RelativeLayout)findViewById(R.id.Keypad_Grid_Wrapper);
			m_call_audio_buttons = findViewById(R.id.call_audio_buttons);
			// The call-audio panel starts visible and the keypad's own toggle starts hidden;
			// setKeyPadVisibility later swaps them.
			m_call_audio_buttons.setVisibility(VISIBLE);
			
			m_KeypadToggler = findViewById(R.id.keypad_toggler);
			m_KeyPad_ButtonToggle = (ToggleButton)m_KeypadToggler.findViewById(R.id.button_dialpad_keypad_toggle);
			m_KeyPad_ButtonToggle.setFocusable(false);
			m_KeyPad_ButtonToggle.setVisibility(GONE);
		}
	}

	protected void initializeKeypad(GridView vKeypad)
	{
		Resources res = getResources();
		m_focusColor = res.getColor(R.color.Keypad_Pressed);
		m_unfocusedColor = res.getColor(R.color.Keypad_Unpressed);
		m_focusTextColor = res.getColor(R.color.Text_KeyPad_Focus);
		m_unfocusedTextColor = res.getColor(R.color.Text_KeyPad_Unfocused);
		
		// The four colors are cached for onBtnFocusChange. Registering this widget as both click
		// and touch listener routes every key through onTouch and onClick.
		m_KeyPlayBack = KeyDTMFPlayback.instance();
		m_KeyAdapter = new KeyAdapter(getContext(), true);
		m_KeyAdapter.setItemOnClickListener(this);
		m_KeyAdapter.setItemOnTouchListener(this);
		vKeypad.setAdapter(m_KeyAdapter);

		// The listener reads m_KeypadToggler and m_call_audio_buttons, which the constructor
		// assigns after this call returns. This works only because the listener first runs at
		// layout time.
		HandleOnGlobalLayout();
	}

	private void HandleOnGlobalLayout()
	{
		// must calculate the keypad ready
		// layout is prepared.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			@SuppressLint("NewApi")
			public void onGlobalLayout()
			{
				int GridWidth = KeyPadCompound2.this.getWidth();
				int GridHeight = KeyPadCompound2.this.getHeight();
				
				Resources res = getContext().getResources();
				int keyMaxWidth = res.getDimensionPixelSize(R.dimen.KeyMaxWidth);
				int keySpacing = res.getDimensionPixelSize(R.dimen.KeyPadButtonsHorisontalSpacing);
				int keyNumber = res.getInteger(R.integer.KeyColumns);
				// Width pass, for example keyMaxWidth 100, 3 columns and spacing 10: maxWidth =
				// 320. A grid 250 wide gives 230 for keys; 230 % 3 = 2, so keys get 228 / 3 = 76
				// and the spacing grows by 2 / 2 to 11.
				int maxWidth = keyMaxWidth * keyNumber + (keyNumber - 1) * keySpacing;
				int keyWidth;
				if (GridWidth >= maxWidth)
					keyWidth = keyMaxWidth;
				else
				{
					keyWidth = GridWidth - (keyNumber - 1) * keySpacing;
					int modulus = keyWidth % keyNumber;
					if (modulus > 0)
					{
						keyWidth -= modulus;
						keySpacing += modulus / (keyNumber - 1);
						m_KeyPad.setHorizontalSpacing(keySpacing);
						m_KeyPad.setVerticalSpacing(keySpacing);
					}
					keyWidth = keyWidth / keyNumber;
				}
				
				int keyMaxHeight = res.getDimensionPixelSize(R.dimen.KeyMaxHeight);
				// One more row than KeyRows is counted. Height is split in half-key units: each
				// key is 2 units and the toggler is 3.
				keyNumber = res.getInteger(R.integer.KeyRows) + 1;
				// The height pass reuses keySpacing, which the width branch may have enlarged.
				int maxHeight = keyMaxHeight * keyNumber + keyMaxHeight / 2 + (keyNumber + 1) * keySpacing;
				int keyHeight;
				int warmupKeypadHeight;
				int callAudioHeight;
				// Example with 4 rows (keyNumber 5), key height 80 and spacing 10: maxHeight = 400
				// + 40 + 60 = 500. If it fits, callAudio = 500 - 120 = 380, and the toggler is
				// 120.
				if (GridHeight >= maxHeight)
				{
					keyHeight = keyMaxHeight;
					warmupKeypadHeight = keyHeight / 2;
					callAudioHeight = maxHeight - warmupKeypadHeight * 3;
				}
				else
				{
					// For a height of 400: 400 - 50 = 350, 11 half-units, 350 % 11 = 9, so the
					// unit is 31 and the key is 62. callAudio is 50 + 9 + 4 * 62 = 307, and the
					// toggler is 93, which together give 400.
					keyHeight = GridHeight - keySpacing * keyNumber;
					int rows = keyNumber * 2 + 1;
					int modulus = keyHeight % rows;
					warmupKeypadHeight = (keyHeight - modulus) / rows;
					keyHeight = warmupKeypadHeight * 2;
					callAudioHeight = keySpacing * keyNumber + modulus + (keyNumber - 1) * keyHeight;
				}

				// In both branches the toggler and the call-audio panel together take exactly the
				// height computed above.
				m_KeyAdapter.setFixedKeySize(keyWidth, keyHeight);

				// adjust warmup keypad toggler height
				ViewGroup.LayoutParams lp = m_KeypadToggler.getLayoutParams();
				lp.height = warmupKeypadHeight * 3;
				m_KeypadToggler.setLayoutParams(lp);
				
				// adjust call audio buttons height
				lp = m_call_audio_buttons.getLayoutParams();
				lp.height = callAudioHeight;
				m_call_audio_buttons.setLayoutParams(lp);
				
				// all the code above must be run only once
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				else
					getViewTreeObserver().removeOnGlobalLayoutListener(this);

				// Hiding the keypad last means it was sized while laid out but starts out closed.
				m_KeyPad_Wrapper.setVisibility(GONE);
			}
		});
	}

	public void addStringToTextViewOutput(String saText)
	{
		m_TextViewOutput.append(saText);
	}

	public void clearTextViewInput()
	{
		m_TextViewOutput.setText("");
	}

	/**
	 * Drops the last character; empty text is left as is.
	 */
	public void deleteCharacterFromTextViewInput()
	{
		if (m_TextViewOutput.getText().length() > 0)
		{
			m_TextViewOutput.setText(m_TextViewOutput.getText().subSequence(0, m_TextViewOutput.length() - 1));
		}
	}

	public void enableCallHomeButton(boolean bEnabled)
	{

	}

	/**
	 * addStringToTextViewOutput, clearTextViewInput and getStringFromTextViewInput use this view
	 * without a null check, so it must be set before them.
	 */
	public void SetOutputView(TextView OutputView)
	{
		m_TextViewOutput = OutputView;
	}

	public int getKeyPadVisibility()
	{
		return m_KeyPad.getVisibility();
	}

	public String getStringFromTextViewInput()
	{
		return m_TextViewOutput.getText().toString();
	}

	public void setKeyPadButtonEnabled(boolean baEnabled)
	{
		m_ButtonToggle.setEnabled(baEnabled);
	}

	public void setKeyPadVisibility(int naVisibility)
	{
		// INVISIBLE is treated as GONE, so the keypad has only two states.
		if (naVisibility == View.INVISIBLE)
			naVisibility = View.GONE;
		
		if (naVisibility == View.VISIBLE)
		{
			// addRule with BELOW replaces the earlier BELOW anchor, so the toggler moves under the
			// keypad wrapper.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)m_KeypadToggler.getLayoutParams();
			lp.addRule(RelativeLayout.BELOW, m_KeyPad_Wrapper.getId());
			m_KeypadToggler.setLayoutParams(lp);
			m_call_audio_buttons.setVisibility(View.GONE);
			m_KeyPad_Wrapper.setVisibility(View.VISIBLE);
			m_KeyPad_ButtonToggle.setVisibility(View.VISIBLE);
			if (m_TextViewOutput != null)
			{
				// The output is backed up and cleared so only the digits typed on the keypad
				// appear.
				TextBackup = m_TextViewOutput.getText().toString();
				m_TextViewOutput.setText("");
			}
		}
		else
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)m_KeypadToggler.getLayoutParams();
			lp.addRule(RelativeLayout.BELOW, m_call_audio_buttons.getId());
			m_KeypadToggler.setLayoutParams(lp);
			// toggle() inverts the state whatever it was, so both toggle buttons flip on each hide
			// rather than being set to a fixed state.
			m_ButtonToggle.toggle();
			m_call_audio_buttons.setVisibility(View.VISIBLE);
			m_KeyPad_ButtonToggle.toggle();
			m_KeyPad_Wrapper.setVisibility(View.GONE);
			m_KeyPad_ButtonToggle.setVisibility(View.GONE);
			if (m_TextViewOutput != null)
				m_TextViewOutput.setText(TextBackup);
		}
		
		m_KeyPad.setVisibility(naVisibility);
	}

	public void setPerformClickListener(OnClickListener aOnClickListener)
	{
		m_ButtonPerform.setOnClickListener(aOnClickListener);
	}

	public void toggleVisible()
	{
		if (m_KeyPad.getVisibility() == View.VISIBLE)
		{
			setKeyPadVisibility(View.GONE);
		}
		else
		{
			setKeyPadVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu)
	{
		super.onCreateContextMenu(menu);

		// The cast requires the widget to be created with an Activity context.
		MenuInflater inflater = ((Activity)m_Context).getMenuInflater();
		inflater.inflate(R.menu.copy_paste_contextmenu, menu);
	}

	private void getViewIds()
	{
		m_KeyPad = (GridView)findViewById(R.id.Keypad_Grid);
		m_ButtonToggle = (ToggleButton)findViewById(R.id.button_dialpad_toggle);
		m_ButtonPerform = (Button)findViewById(R.id.button_end_call);
	}

	private void setupToggleButton(TypedArray aAttributesArray)
	{
		// Keeps the toggle button out of focus traversal.
		m_ButtonToggle.setFocusable(false);
	}

	protected void onBtnFocusChange(View view, boolean hasFocus)
	{
		// Only grid key items are recolored. Each child is optional and skipped when absent;
		// images are tinted with SRC_ATOP so only their drawn pixels change color.
		if (view.getId() == R.id.keyitem)
		{
			TextView key = (TextView)view.findViewById(R.id.keyname);
			TextView subKey = (TextView)view.findViewById(R.id.subkeys);
			ImageView keyImage;
			if (view.getId() == R.id.keyitem)
				keyImage = (ImageView)view.findViewById(R.id.keyimage);
			else
				keyImage = (ImageView)view;
			ImageView subKeyImage = (ImageView)view.findViewById(R.id.subkeyimage);
			if (hasFocus)
			{
				view.setBackgroundColor(m_focusColor);
				if (keyImage != null)
					keyImage.setColorFilter(m_focusTextColor, PorterDuff.Mode.SRC_ATOP);
				if (key != null)
					key.setTextColor(m_focusTextColor);
				if (subKeyImage != null)
					subKeyImage.setColorFilter(m_focusTextColor, PorterDuff.Mode.SRC_ATOP);
				if (subKey != null)
					subKey.setTextColor(m_focusTextColor);
			}
			else
			{
				view.setBackgroundColor(m_unfocusedColor);
				if (keyImage != null)
					keyImage.setColorFilter(m_unfocusedTextColor, PorterDuff.Mode.SRC_ATOP);
				if (key != null)
					key.setTextColor(m_unfocusedTextColor);
				if (subKeyImage != null)
					subKeyImage.setColorFilter(m_unfocusedTextColor, PorterDuff.Mode.SRC_ATOP);
				if (subKey != null)
					subKey.setTextColor(m_unfocusedTextColor);
			}

			view.invalidate();
			view.requestLayout();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		boolean lbHandled = false;
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Down only highlights and returns false, leaving the event to the key's own handling.
			onBtnFocusChange(view, true);
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			onBtnFocusChange(view, false);
			lbHandled = true;
			// Release always clears the highlight and consumes the event, but the key is clicked
			// only if the release lies inside it. Dragging off a key therefore cancels the press.
			if (UiUtilities.isMotionEventWithinView(event, view))
			{
				view.performClick();
			}
			break;
		}

		return lbHandled;
	}

	@Override
	public void onClick(View view)
	{
		int viewId = view.getId();
		if (viewId == R.id.keyitem)
		{
			String sKey;
			TextView key = (TextView)view.findViewById(R.id.keyname);
			if (key != null)
			{
				sKey = key.getText().toString();
				if (m_TextViewOutput != null)
					addStringToTextViewOutput(sKey);
				// The keypad may label star with the asterisk-operator glyph; the tone and DTMF
				// calls get a plain "*".
				if (sKey.charAt(0) == '\u2217')
					sKey = "*";
				try
				{
					// getInt throws when the setting is missing; the empty catch only skips the
					// tone, and the DTMF digit is still sent below.
					if (Settings.System.getInt(m_Context.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING) > 0)
						m_KeyPlayBack.playDTMFifAvailiable(sKey);
				}
				catch(Exception lException)
				{
					
				}
				Cphone.sendDtmf(sKey);
			}
		}
	}
}
