/*
 * Stand-in for the Substance look-and-feel library: see org.jvnet.substance.SubstanceLookAndFeel.
 */
package org.jvnet.substance.skin;

import org.jvnet.substance.utils.AbstractTraitInfo;

public class SkinInfo extends AbstractTraitInfo {
	public SkinInfo(String displayName, String className) {
		super(displayName, className);
	}
}
