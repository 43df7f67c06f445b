/*
 * Gives callers access to the UniPhoneService instance.
 */
package com.ixsarix.uniphone.phone;

import com.ixsarix.uniphone.UniPhoneService;

public interface UniPhoneServiceProvider
{
	UniPhoneService getService();
}
