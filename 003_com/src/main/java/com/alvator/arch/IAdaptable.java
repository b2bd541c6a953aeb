package com.alvator.arch;

/**
 * An object that hands out other views of itself by type; null when it has none of that type.
 */
public interface IAdaptable {
	public <T> T getAdapter(Class<T> type);
}
