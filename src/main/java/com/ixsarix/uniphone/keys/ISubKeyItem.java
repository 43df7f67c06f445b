/*
 * A key item that also carries a secondary key string.
 */
package com.ixsarix.uniphone.keys;

public interface ISubKeyItem extends IKeyItem {
		public String getSubKey();
		public void setSubKey(String SubKey);
}
