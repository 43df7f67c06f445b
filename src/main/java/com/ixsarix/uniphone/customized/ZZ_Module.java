/*
 * Customizes the inherited module only by reporting LV as the wizard home country.
 */
package com.ixsarix.uniphone.customized;

import android.content.Context;

public class ZZ_Module extends Tele2_Module {

  public ZZ_Module(Context context) {
    super(context);
  }

  @Override
  public String GetWizardHomeCountry() { return "LV"; }
}
