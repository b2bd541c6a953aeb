package com.alvator.arch;

/**
 * The protection settings of a data source or pool file.
 */
public interface ISecurity {
	public String getName();

	public void setName(String name);

	public String getPassword();

	public void setPassword(String password);

	public boolean isEncrypted();

	public void setEncrypted(boolean flag);

	public boolean isReadOnly();

	public void setReadOnly(boolean flag);

	public boolean isHideInternals();

	public void setHideInternals(boolean flag);
}
