package com.alvator.data2.datasource.jdbc;

import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JTextField;

/**
 * The JDBC drivers known to the application.
 */
public interface IJDBCDrivers
{
   boolean isRemote();

   ComboBoxModel getDrivers();

   List<JDBCDriver> getAvailableDrivers();

   void showAvailability(JTextField f);
}
