/*
 * Loads the local JDBC driver catalogue from jdbc-drivers.xml and turns each driver element into a
 * JDBCDriver checked against this JVM's class loader. The list is read and sorted once, in the
 * constructor. It is then exposed as a combo box model of all drivers and as a filtered list of
 * loadable ones. A document listener can colour a text field by whether its text names a loadable
 * class.
 */
package com.alvator.data2.datasource.jdbc;

import com.alvator.arch.Elixir;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

public class JDBCDrivers implements IJDBCDrivers
{
	private Vector<JDBCDriver> m_Drivers = new Vector<JDBCDriver>();

	public JDBCDrivers()
	{
		SAXBuilder sb = new SAXBuilder();
		InputStream in = null;
		try
		{
			in = getInputStream("jdbc-drivers.xml");
			Document doc = sb.build(in);
			Element root = doc.getRootElement();
			for (Iterator<Element> it = root.getChildren("driver").iterator(); it.hasNext();)
			{
				Element e = it.next();
				m_Drivers.add(new JDBCDriver(false, e));
			}
		}
		catch (Exception ex) 
		{
			m_Log.error("unable to load jdbc-drivers.xml", ex);
		}
		finally
		{
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException e) {}
			}
		}
		// Sorting runs even after a load failure, using JDBCDriver.compareTo to put found drivers
		// first.
		Collections.sort(m_Drivers);
	}
	
	public boolean isRemote()
	{
		return false;
	}

	public ComboBoxModel getDrivers()
	{
		return new DefaultComboBoxModel<JDBCDriver>(m_Drivers);
	}

	public List<JDBCDriver> getAvailableDrivers()
	{
		List<JDBCDriver> ret = new ArrayList<JDBCDriver>();
		for (JDBCDriver d : m_Drivers) {
			if (d.exists()) {
				ret.add(d);
			}
		}
		return ret;
	}
	
	public void showAvailability(JTextField f)
	{
		f.getDocument().addDocumentListener(new AvailabilityListener(f));
	}

	/**
	 * Search order is a file of that name in the config directory, then "config/" on the system
	 * class loader, then "/config/" relative to this class; the result is null if none exists.
	 */
	private static InputStream getInputStream(String name)
	{	
		File drivers = new File(Elixir.getConfigDir(), name);

		try {
			if (drivers.exists()) {
				return new FileInputStream(drivers);
			}
		}
		catch (IOException ex) 
		{
			// An IOException while opening the config file, for example if it vanishes after the
			// exists check, falls through to the classpath lookups.
			m_Log.warn("unable to load " + name + " from config directory");
		}
		
	    InputStream is;
		is = ClassLoader.getSystemResourceAsStream("config/"+name);
		if (is == null) {
			is = JDBCDrivers.class.getResourceAsStream("/config/"+name);
		}
		return is;
	}

	private static class AvailabilityListener implements DocumentListener
	{
		private JTextField m_Field;
		private Color m_EnabledColor, m_DisabledColor;
		private ClassLoader m_ClassLoader;

		public AvailabilityListener (JTextField f)
		{
			m_Field = f;
			// The class loader and both colours are captured once, when the listener is created,
			// and reused on every check.
			m_ClassLoader = Thread.currentThread().getContextClassLoader();
			m_EnabledColor = UIManager.getColor("TextField.foreground");
			m_DisabledColor = UIManager.getColor("TextField.inactiveForeground");
		}

		public void changedUpdate(DocumentEvent e) 
		{
			checkAvailability();
		}
		public void insertUpdate(DocumentEvent e) 
		{
			checkAvailability();
		}
		public void removeUpdate(DocumentEvent e) 
		{
			checkAvailability();
		}
		
		private void checkAvailability()
		{
			String driver = m_Field.getText();
			try
			{
				// Unlike JDBCDriver, this initialises the class, so its static initialisers run on
				// each text change; any failure, including empty text, turns the text red.
				Class.forName (driver, true, m_ClassLoader);
				if (m_Field.isEnabled()) {
					m_Field.setForeground(m_EnabledColor); 
				}
				else {
					m_Field.setForeground(m_DisabledColor); 
				}
			}
			catch (Throwable t)
			{
				m_Field.setForeground(Color.RED);
			}
		}
	}
	
	private static final Logger  m_Log = Logger.getLogger (JDBCDrivers.class);
}
