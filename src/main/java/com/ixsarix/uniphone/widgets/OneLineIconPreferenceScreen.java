/*
 * Preference row, using the one-line icon screen layout, with an optional icon and a coloured
 * divider line. Both constructors read an icon, a useIcon flag and a line colour from the XML
 * attributes into fields. onBindView applies them to the row's icon and line views each time the
 * view is bound.
 */
package com.ixsarix.uniphone.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixsarix.uniphone.R;

public class OneLineIconPreferenceScreen extends Preference {
    
    private boolean m_UseIcon;
    private Drawable m_Icon;
    private int m_lineColor;

    public OneLineIconPreferenceScreen(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);

        this.setLayoutResource(R.layout.oneline_icon_preference_screen);

        // Values come from the element's attribute set and theme, with no default style attribute
        // or style resource; getDrawable yields null when no icon is given.
        TypedArray styleable = aContext.obtainStyledAttributes(aAttrs, R.styleable.com_ixsarix_uniphone_IconPreferenceScreen ,0 , 0);
        m_Icon = styleable.getDrawable(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_icon);
        // The icon is shown unless useIcon is explicitly false, and the line colour falls back to
        // the Text_Line colour resource.
        m_UseIcon = styleable.getBoolean(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_useIcon, true);
        
        m_lineColor = styleable.getColor(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_lineColor, aContext.getResources().getColor(R.color.Text_Line));
        
        // The typed array is recycled only after the last value has been read from it.
        styleable.recycle();
        
    }

    public OneLineIconPreferenceScreen(Context aContext, AttributeSet aAttrs, int aDefStyle) {
        super(aContext, aAttrs, aDefStyle);

        this.setLayoutResource(R.layout.oneline_icon_preference_screen);

        TypedArray styleable = aContext.obtainStyledAttributes(aAttrs, R.styleable.com_ixsarix_uniphone_IconPreferenceScreen ,0, 0);
        m_Icon = styleable.getDrawable(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_icon);
        m_UseIcon = styleable.getBoolean(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_useIcon, true);
        m_lineColor = styleable.getColor(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_lineColor, aContext.getResources().getColor(R.color.Text_Line));
        
        styleable.recycle();
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        // A layout without an icon view skips this step; when useIcon is true and no icon
        // attribute is set, the layout's own image is left in place.
        if (imageView != null) {
            
            if (!m_UseIcon) {
                imageView.setVisibility(View.GONE);
            }
            else if (m_Icon != null) {
                imageView.setImageDrawable(m_Icon);
            }
        }    
        
        // The line colour is applied only when the layout has a view with the line id.
        View line =  view.findViewById(R.id.line);
        if (line != null) {
            line.setBackgroundColor(m_lineColor);
        }
    }
}
