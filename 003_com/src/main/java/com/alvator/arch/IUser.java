/*
 * Per-user settings store: window geometry, table column data and named split, integer and string
 * values, each read with a caller-supplied default, plus a license save that can fail with
 * LicenceException.
 */
package com.alvator.arch;

import com.alvator.arch.licence.LicenceException;

import java.awt.Window;

import javax.swing.JTable;

public interface IUser {
	public void loadFrameData(String name, Window w);
	public void saveFrameData(String name, Window w);
	public void loadTableData(String name, JTable t);
	public void saveTableData(String name, JTable t);
	public int getSplit(String name, int def);
	public void setSplit(String name, int value);
	public int getInt(String name, int def);
	public void setInt(String name, int value);
	public String getString(String name, String def);
	public void setString(String name, String value);
	public void saveLicense(String pl) throws LicenceException;
}
