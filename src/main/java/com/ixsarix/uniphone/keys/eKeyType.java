/*
 * Numeric codes for the kinds of keypad key, with a lookup from a code back to its constant.
 */
package com.ixsarix.uniphone.keys;

public enum eKeyType 
{ 
	UNDEFINED							(-1), 
	IMAGEKEY							(0),
	FONTKEY		 						(1), 
	FONTKEY_WITH_SUBIMAGE 				(2),
	FONTKEY_WITH_SUBKEY	 				(3),
	FONTKEY_WITH_FONTSUBIMAGE 			(4),
	FONTIMAGEKEY_WITH_SUBKEY			(5);
	
	
    private int m_imageIndex;
	
    /**
     * Counts the six kinds with codes 0 to 5; UNDEFINED is not counted.
     */
    static final int  NUM_KEYTYPES = 6;
	
	private eKeyType(int c) { m_imageIndex = c; }
    public int getKeyType() { return m_imageIndex; }
    public static int getNumKeyTypes() { return NUM_KEYTYPES; }
	
	/**
	 * Maps 0 to 5 to their constants; any other code, such as -1 or 6, gives UNDEFINED.
	 */
	public static eKeyType getAction(int aCode)
    {
    	eKeyType		ret = eKeyType.UNDEFINED;

    	switch(aCode)
		{
			case 0:
				ret = eKeyType.IMAGEKEY;
				break;
			case 1:
				ret = eKeyType.FONTKEY;
				break;
			case 2:
				ret = eKeyType.FONTKEY_WITH_SUBIMAGE;
				break;
			case 3:
				ret = eKeyType.FONTKEY_WITH_SUBKEY;
				break;
			case 4:
				ret = eKeyType.FONTKEY_WITH_FONTSUBIMAGE;
				break;
			case 5:
				ret = eKeyType.FONTIMAGEKEY_WITH_SUBKEY;
				break;
			default:
				break;
		}
    	return ret;
    }
}
