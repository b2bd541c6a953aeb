/*
 * Stand-in for the Substance look-and-feel library: a theme is one of the JDK's Metal themes.
 */
package org.jvnet.substance.theme;

import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalTheme;
import javax.swing.plaf.metal.OceanTheme;

public abstract class SubstanceTheme {
	public abstract MetalTheme getMetalTheme();

	/** The JDK's Metal "Steel" theme. */
	public static class Steel extends SubstanceTheme {
		public MetalTheme getMetalTheme() { return new DefaultMetalTheme(); }
	}

	/** The JDK's Metal "Ocean" theme. */
	public static class Ocean extends SubstanceTheme {
		public MetalTheme getMetalTheme() { return new OceanTheme(); }
	}
}
