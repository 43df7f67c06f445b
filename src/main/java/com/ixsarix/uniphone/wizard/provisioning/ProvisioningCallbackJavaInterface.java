package com.ixsarix.uniphone.wizard.provisioning;

import com.ixsarix.uniphone.customized.ICustomerProvisioningAPI;

/**
 * The object ProvisioningWizard reports the engine's provisioning results to, through
 * callBack(int) and callBack(int, String). These are ICustomerProvisioningAPI's callBack
 * methods, so this is that interface under the name the wizard uses.
 */
public interface ProvisioningCallbackJavaInterface extends ICustomerProvisioningAPI
{
}
