/*
 * Hands the shared manager to ResourceManagerProxy but routes image definition, lookup and
 * counting to a separate page manager, converting each defined image to PNG first.
 */
package com.alvator.glint.midp;

import com.alvator.glint.IGlint;
import com.alvator.glint.IResourceManager;
import com.alvator.glint.Image;
import com.alvator.glint.ResourceManagerProxy;

import java.io.IOException;

public class MIDPResourceManager extends ResourceManagerProxy
{
	public MIDPResourceManager(IResourceManager shared,IResourceManager pageManager)
	{
		super(shared);
		m_PageManager=pageManager;
	}
	public IGlint.ImageId defineImage(Image im)
	{
		try
		{
			return m_PageManager.defineImage(ImageConvertor.ensurePNG(im));
		}
		catch (IOException ex)
		{
			// A conversion failure is rethrown unchecked, because this defineImage declares no
			// IOException.
			throw new RuntimeException("Can't convert image to PNG",ex);
		}
	}
	public Image getImage(IGlint.ImageId id)
	{
		return m_PageManager.getImage(id);
	}
	public int getImageCount()
	{
		return m_PageManager.getImageCount();
	}
	private final IResourceManager m_PageManager;
}
