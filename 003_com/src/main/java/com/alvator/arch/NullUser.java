/*
 * Implements the user-settings interface with no storage. Every load, save and set call does
 * nothing, and every getter returns the default value it is passed. Saving a licence always fails
 * with a LicenceException.
 */
package com.alvator.arch;

import com.alvator.arch.licence.LicenceException;

import java.awt.Window;

import javax.swing.JTable;

public class NullUser implements IUser {

    public void loadFrameData(String name, Window w) {
    }

    public void saveFrameData(String name, Window w) {        
    }

    public void loadTableData(String name, JTable t) {
    }

    public void saveTableData(String name, JTable t) {
    }

    public int getSplit(String name, int defValue) {
        return defValue;
    }

    public void setSplit(String name, int split) {
    }

    public int getInt(String name, int defaultValue) {
        return defaultValue;
    }

    public void setInt(String name, int i) {
    }

    public String getString(String name, String defaultValue) {
        return defaultValue;
    }

    public void setString(String name, String s) {
    }
    
    /**
     * Callers that save a licence must handle this exception, because no licence text is ever
     * stored.
     */
    public void saveLicense(String licenseText) throws LicenceException {
        throw new LicenceException("Unsupported Operation");
    }
}
