/*
 * Stand-in for the Substance look-and-feel library (Substance 4 is not served by Maven Central).
 * It holds only the members the project calls and hands on to the JDK's own look-and-feels: the
 * look-and-feel itself is Metal, its themes are Metal themes, its skins are other JDK
 * look-and-feels.
 */
package org.jvnet.substance;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.jvnet.substance.skin.SkinInfo;
import org.jvnet.substance.skin.SubstanceSkin;
import org.jvnet.substance.theme.SubstanceTheme;
import org.jvnet.substance.theme.ThemeInfo;

public class SubstanceLookAndFeel extends MetalLookAndFeel {
	private static final long serialVersionUID = 1L;

	public static Map<String, ThemeInfo> getAllThemes() {
		Map<String, ThemeInfo> ret = new TreeMap<String, ThemeInfo>();
		ret.put("Metal Steel", new ThemeInfo("Metal Steel", SubstanceTheme.Steel.class.getName()));
		ret.put("Metal Ocean", new ThemeInfo("Metal Ocean", SubstanceTheme.Ocean.class.getName()));
		return ret;
	}

	public static Map<String, SkinInfo> getAllSkins() {
		Map<String, SkinInfo> ret = new TreeMap<String, SkinInfo>();
		ret.put("Nimbus", new SkinInfo("Nimbus", SubstanceSkin.Nimbus.class.getName()));
		ret.put("System", new SkinInfo("System", SubstanceSkin.System.class.getName()));
		return ret;
	}

	public static void setCurrentTheme(SubstanceTheme theme) throws UnsupportedLookAndFeelException {
		MetalLookAndFeel.setCurrentTheme(theme.getMetalTheme());
		UIManager.setLookAndFeel(new SubstanceLookAndFeel());
	}

	public static void setSkin(SubstanceSkin skin) throws Exception {
		UIManager.setLookAndFeel(skin.getLookAndFeelClassName());
	}
}
