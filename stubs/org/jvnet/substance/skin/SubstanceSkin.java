/*
 * Stand-in for the Substance look-and-feel library: a skin is one of the JDK's look-and-feels.
 */
package org.jvnet.substance.skin;

import javax.swing.UIManager;

public abstract class SubstanceSkin {
	public abstract String getLookAndFeelClassName();

	/** The JDK's Nimbus look-and-feel. */
	public static class Nimbus extends SubstanceSkin {
		public String getLookAndFeelClassName() { return "javax.swing.plaf.nimbus.NimbusLookAndFeel"; }
	}

	/** The look-and-feel of the platform. */
	public static class System extends SubstanceSkin {
		public String getLookAndFeelClassName() { return UIManager.getSystemLookAndFeelClassName(); }
	}
}
