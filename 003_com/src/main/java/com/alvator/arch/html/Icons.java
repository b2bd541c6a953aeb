package com.alvator.arch.html;

import com.alvator.ui.ImageManager;

import javax.swing.Icon;

/**
 * The icons of the HTML file type.
 */
public class Icons {
	public static final Icon HTML = ImageManager.getIconResource("com/alvator/arch/html/html.png");
}
