/*
 * Forwards every resource call unchanged to the manager given at construction. Several streams
 * that each hold a proxy therefore define and look up fonts, colors, images, pens and strings in
 * one shared table, and they get the same ids for equal resources. Nothing is cached here, so
 * counts and lookups reflect the shared manager's current state.
 */
package com.alvator.glint;

/**
 * Concrete implementation of IResourceManager that forwards all calls to a 
 * shared IResourceManager implementation, so that multiple Glint streams can
 * share resources in the same Glint document.
 */
public class ResourceManagerProxy implements IResourceManager {
	private final IResourceManager m_Original;
	
	/**
	 * Every method dereferences this object, so passing null makes each later call throw.
	 */
	public ResourceManagerProxy(IResourceManager shared) {
		m_Original = shared;
	}
	
	@Override
	public IGlint.FontId defineFont(Font font) {
		return m_Original.defineFont(font);
	}

	@Override
	public IGlint.ColorId defineColor(Color color) {
		return m_Original.defineColor(color);
	}

	@Override
	public IGlint.ImageId defineImage(Image im) {
		return m_Original.defineImage(im);
	}

	@Override
	public IGlint.PenId definePen(Pen pen) {
		return m_Original.definePen(pen);
	}

	@Override
	public Font getFont(IGlint.FontId id) {
		return m_Original.getFont(id);
	}

	@Override
	public Color getColor(IGlint.ColorId id) {
		return m_Original.getColor(id);
	}

	@Override
	public Image getImage(IGlint.ImageId id) {
		return m_Original.getImage(id);
	}

	@Override
	public Pen getPen(IGlint.PenId id) {
		return m_Original.getPen(id);
	}

	@Override
	public int getFontCount() {
		return m_Original.getFontCount();
	}

	@Override
	public int getColorCount() {
		return m_Original.getColorCount();
	}

	@Override
	public int getImageCount() {
		return m_Original.getImageCount();
	}

	@Override
	public int getPenCount() {
		return m_Original.getPenCount();
	}
	
	@Override
	public String getString(IGlint.StringId id) {
		return m_Original.getString(id);
	}
	
	@Override
	public int getStringCount() {
		return m_Original.getStringCount();
	}
	
	@Override
	public void setString(IGlint.StringId id, String s) {
		m_Original.setString(id, s);
	}

	/**
	 * Strings reserved through any proxy draw from one shared index sequence, so an id obtained on
	 * one stream is valid for setString on another.
	 */
	@Override
	public IGlint.StringId defineString() {
		return m_Original.defineString();
	}
}
