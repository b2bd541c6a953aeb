/*
 * Definition panel for a JNDI connection, with three text fields: context factory, provider URL
 * and resource name. The fields can be filled from a JNDI connector or from three strings, and are
 * read back by getters. An optional FieldWatcher is told of every edit.
 */
package com.alvator.wizard.datasource.jdbc;

import com.alvator.data2.datasource.jdbc.JDBCConnector;
import com.alvator.data2.datasource.jdbc.JDBCDataSource;
import com.alvator.ui.wizard.FieldWatcher;

import javax.swing.JTextField;

public class JNDIPanel extends JDBCDefinitionPanel
{
	/**
	 * These field initializers run before the constructor body, so the fields exist when listeners
	 * and layout are applied.
	 */
	private JTextField m_ContextFactory = addField("cxt");
	private JTextField m_ProviderURL = addField("prov");
	private JTextField m_ResourceName = addField("res");

	public JNDIPanel(FieldWatcher fw)
	{
		// A null watcher is allowed and simply means that edits are not reported.
		if (fw != null)
		{
			m_ContextFactory.getDocument().addDocumentListener(fw);
			m_ProviderURL.getDocument().addDocumentListener(fw);
			m_ResourceName.getDocument().addDocumentListener(fw);
		}
		
		m_Layout.stickTop("cxt");
		// The fields column is placed 10 pixels to the right of all three labels, so it lines up
		// after the widest one.
		m_Layout.putRight("cxt", "cxt-label,prov-label,res-label", 10);
		m_Layout.alignBelow("prov", "cxt");
		m_Layout.alignBelow("res", "prov");
	}

	public void init(JDBCConnector absconn)
	{
		// type 2 is a JNDI connector
		if (absconn.getIntType() == JDBCDataSource.TYPE_JNDI)
		{
			// Connectors of any other type leave the three fields unchanged.
			JDBCConnector.JNDI conn = (JDBCConnector.JNDI)absconn; 
			m_ContextFactory.setText(conn.contextFactory);
			m_ProviderURL.setText(conn.url);
			m_ResourceName.setText(conn.resourceName);
		}
	}
	
	public void init(String contextFactory, String url, String resourceName)
	{
		m_ContextFactory.setText(contextFactory);
		m_ProviderURL.setText(url);
		m_ResourceName.setText(resourceName);
	}
	
	public String getContextFactory()
	{
		return m_ContextFactory.getText();
	}

	public String getProviderURL()
	{
		return m_ProviderURL.getText();
	}

	public String getResourceName()
	{
		return m_ResourceName.getText();
	}
	
	/**
	 * Only the three text fields are switched.
	 */
	public void setEnabled(boolean writable)
	{
		m_ContextFactory.setEnabled(writable);
		m_ProviderURL.setEnabled(writable);
		m_ResourceName.setEnabled(writable);
	}
}
