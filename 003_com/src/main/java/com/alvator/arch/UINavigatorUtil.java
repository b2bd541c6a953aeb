/*
 * Drives the Swing UI by name and by keystrokes. processAction searches a container tree depth
 * first for a matching button and clicks it. stringToKeycodes turns text into Key objects that
 * replay each character through a Robot.
 */
package com.alvator.arch;

import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 * Helpers of the UI navigation: press a named button, type a text.
 */
public class UINavigatorUtil {
	/**
	 * Clicks the first button under the container whose action name, text or component name is
	 * the given name; "[Name]" is taken as "Name".
	 */
	public static boolean processAction(Container c, String name) {
		// For example "[Save]" becomes "Save"; a name without both brackets is used as it is.
		if (name.startsWith("[") && name.endsWith("]"))
			name = name.substring(1, name.length() - 1);
		AbstractButton b = findButton(c, name);
		if (b != null)
			b.doClick();
		return b != null;
	}

	private static AbstractButton findButton(Container c, String name) {
		for (Component comp : c.getComponents()) {
			if (comp instanceof AbstractButton) {
				AbstractButton b = (AbstractButton) comp;
				Action a = b.getAction();
				// A match on the text, the component name, the action name or the action command
				// is enough. A button is itself a container, so its children are searched only
				// when it does not match.
				if (name.equals(b.getText()) || name.equals(b.getName())
						|| (a != null && (name.equals(a.getValue(Action.NAME))
						|| name.equals(a.getValue(Action.ACTION_COMMAND_KEY)))))
					return b;
			}
			if (comp instanceof Container) {
				AbstractButton b = findButton((Container) comp, name);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	public static Key[] stringToKeycodes(String s) {
		List<Key> keys = new ArrayList<Key>();
		for (char ch : s.toCharArray()) {
			// Characters with no key code are dropped, so the result can be shorter than the text.
			// Upper-case letters are marked to be typed with Shift held.
			int code = KeyEvent.getExtendedKeyCodeForChar(ch);
			if (code != KeyEvent.VK_UNDEFINED)
				keys.add(new Key(code, Character.isUpperCase(ch)));
		}
		return keys.toArray(new Key[keys.size()]);
	}

	public static class Key {
		public Key(int code, boolean shift) {
			m_Code = code;
			m_Shift = shift;
		}

		/**
		 * Shift is pressed before the key and released after it, so the key is typed as upper
		 * case.
		 */
		public void apply(Robot r) {
			if (m_Shift)
				r.keyPress(KeyEvent.VK_SHIFT);
			r.keyPress(m_Code);
			r.keyRelease(m_Code);
			if (m_Shift)
				r.keyRelease(KeyEvent.VK_SHIFT);
		}

		private final int m_Code;
		private final boolean m_Shift;
	}
}
