/*
 * Gives the name and icon by which an object is shown.
 */
package com.alvator.arch;

import javax.swing.Icon;

public interface IRenderable2 {
	public String getRenderableName();

	public Icon getRenderableIcon();
}
