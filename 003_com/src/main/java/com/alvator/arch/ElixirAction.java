package com.alvator.arch;

import com.alvator.i18n.I18NUtil;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * An action whose name, icon and tooltip come from a bundle: the keys name, name.Icon and
 * name.Tip. The name is also the action command.
 */
public abstract class ElixirAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	public ElixirAction(ResourceBundle rb, String name) {
		super(I18NUtil.getStringOrElse(rb, name, name));
		putValue(ACTION_COMMAND_KEY, name);
		Icon icon = getIcon(rb, name);
		if (icon != null)
			putValue(SMALL_ICON, icon);
		setTip(rb, name);
	}

	/**
	 * The icon named by the key name.Icon; null when the bundle has none.
	 */
	protected Icon getIcon(ResourceBundle rb, String name) {
		try {
			return I18NUtil.getIcon(rb, name);
		}
		catch (MissingResourceException ex) {
			return null;
		}
	}

	/**
	 * The tooltip from the key name.Tip, when the bundle has it.
	 */
	protected void setTip(ResourceBundle rb, String name) {
		String tip = I18NUtil.getStringOrElse(rb, name + ".Tip", null);
		if (tip != null)
			putValue(SHORT_DESCRIPTION, tip);
	}
}
