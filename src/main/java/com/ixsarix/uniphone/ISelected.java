/*
 * Contract for objects that are told whether they are selected.
 */
package com.ixsarix.uniphone;

public interface ISelected {

	public abstract void SetSelectState(boolean flag);

}
