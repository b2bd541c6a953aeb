/*
 * Builds an IProduct from a licence name, a product name and a major version.
 */
package com.alvator.arch;

public interface IArchFactory {
	public IProduct newProduct(String licenceName, String productName, int majorVersion);
}
