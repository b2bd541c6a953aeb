/*
 * Stand-in for the Substance look-and-feel library: see org.jvnet.substance.SubstanceLookAndFeel.
 */
package org.jvnet.substance.theme;

import org.jvnet.substance.utils.AbstractTraitInfo;

public class ThemeInfo extends AbstractTraitInfo {
	public ThemeInfo(String displayName, String className) {
		super(displayName, className);
	}
}
