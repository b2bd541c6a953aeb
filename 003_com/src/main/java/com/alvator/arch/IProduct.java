package com.alvator.arch;

/**
 * A licensed product: its name and the name of its licence file.
 */
public interface IProduct {
	public String getLicenceName();

	public String getProductName();
}
