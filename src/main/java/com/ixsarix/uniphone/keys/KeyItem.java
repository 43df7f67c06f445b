/*
 * Plain holder for one key's label, image, subkey text and image, and content description, filled
 * by a package-private constructor.
 */
package com.ixsarix.uniphone.keys;

import android.graphics.drawable.Drawable;

public class KeyItem  {
	public String labelKey;
	public Drawable KeyImage;
	public String subKeys;
	public Drawable subKeyImage;
	public String  cDesc;

	KeyItem(String KeyText, Drawable KeyImage,String subKeys, Drawable subKeyImage, String ContentDesc) {
		this.labelKey = KeyText;
		this.KeyImage = KeyImage;
		this.subKeys = subKeys;
		this.subKeyImage = subKeyImage;
		this.cDesc =  ContentDesc;
	}

}
