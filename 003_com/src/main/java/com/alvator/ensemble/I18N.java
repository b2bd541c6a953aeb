/*
 * Loads the wrapped "i18n.ensemble" bundle once, at class load, and layers it into a ResourceMap
 * over Bundle.ARCH_MAP.
 */
package com.alvator.ensemble;

import com.alvator.i18n.Bundle;
import com.alvator.i18n.RBWrapper;
import com.alvator.i18n.ResourceMap;

import java.util.ResourceBundle;

public class I18N {

  public final static ResourceBundle ENSEMBLE;
  public final static ResourceMap ENSEMBLE_MAP;
  
  static {
    ENSEMBLE = RBWrapper.getWrappedBundle("i18n.ensemble");
    ENSEMBLE_MAP = new ResourceMap(Bundle.ARCH_MAP, ENSEMBLE);
  }
  
}
