package com.alvator.arch.licence;

import com.alvator.arch.IProduct;

/**
 * The running product: its name, major version and the name of its licence file.
 */
public class Product implements IProduct {
	public Product(String licenceName, String productName, int majorVersion) {
		m_LicenceName = licenceName;
		m_ProductName = productName;
		m_MajorVersion = majorVersion;
	}

	public String getLicenceName() {
		return m_LicenceName;
	}

	public String getProductName() {
		return m_ProductName;
	}

	public int getMajorVersion() {
		return m_MajorVersion;
	}

	private final String m_LicenceName;
	private final String m_ProductName;
	private final int m_MajorVersion;
}
