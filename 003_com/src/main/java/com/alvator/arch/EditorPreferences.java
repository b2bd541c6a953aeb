/*
 * Shares one lazily built font-size spinner model whose changes are written back to the user
 * settings. The model is read from the FontSize setting on first access and persisted by a
 * listener on every change.
 */
package com.alvator.arch;

import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EditorPreferences {
	public static SpinnerModel getFontSize() {
		if (m_FontSize == null) {
			initFontSize();
		}
		
		return m_FontSize;
	}
	
	private static void initFontSize() {
		IUser user = Elixir.get(IUser.class);
		// Defaults to 12 when nothing is stored. SpinnerNumberModel rejects a stored value outside
		// 8–26 with IllegalArgumentException; a stored 14 steps up to 16.
		int value = user.getInt(FONT_SIZE, 12);
		m_FontSize = new SpinnerNumberModel(value, 8, 26, 2);
		m_FontSize.addChangeListener(m_Listener);
	}
	
	public static final String FONT_SIZE = "FontSize";
	
	static Listener m_Listener = new Listener();
	static SpinnerNumberModel m_FontSize;
	
	private static class Listener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			IUser user = Elixir.get(IUser.class);
			
			// Writes only changes that come from the shared model.
			if (e.getSource() == m_FontSize) {
				user.setInt(FONT_SIZE, m_FontSize.getNumber().intValue());
			}
		}
	}
}
