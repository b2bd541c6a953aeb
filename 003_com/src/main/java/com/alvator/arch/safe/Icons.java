package com.alvator.arch.safe;

import com.alvator.ui.ImageManager;

import javax.swing.Icon;

/**
 * The icons of the Safe file type.
 */
public class Icons {
	public static final Icon SAFE = ImageManager.getIconResource("com/alvator/arch/safe/safe.png");
}
