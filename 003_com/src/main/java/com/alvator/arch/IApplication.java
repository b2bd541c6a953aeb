package com.alvator.arch;

import java.awt.Image;

/**
 * Names and images of the running application.
 */
public interface IApplication {
	public String getId();

	public String getTitle();

	public String getBuild();

	public String getCopyright();

	public Image getFrameIcon();

	public Image getSplashImage();
}
