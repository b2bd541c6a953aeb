/*
 * An ObjectDataSource that holds EJB lookup settings (JNDI name, home class name and JNDI
 * environment properties) and turns them into JavaScript text. That script uses the
 * importClass/Packages Java bridge to look up a home object and narrow it with
 * PortableRemoteObject. The user name, password and context factory accessors read and write
 * standard javax.naming keys in the shared m_JNDIProperties.
 */
package com.alvator.data2.datasource.ejb;

import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.object.ObjectDataSource;
import com.alvator.util.StrBuffer;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class EJBDataSource extends ObjectDataSource {
	public EJBDataSource() {
	}

	public EJBDataSource(String name, DataSchema schema) {
		super(name, schema);
	}

	public static String genEJBHomeCode(Properties prop, String jndiName,
			String homeClassName) {
		StrBuffer jsStrBuffer = new StrBuffer();
		jsStrBuffer.append("importClass(Packages.javax.naming.InitialContext)")
				.append('\n');
		// A null or empty Properties makes the script use the no-argument InitialContext.
		// Otherwise every entry, including any credentials set by setPassword, becomes an ht.put
		// line. Entries appear in Hashtable iteration order.
		if ((prop != null) && (!prop.isEmpty())) {
			jsStrBuffer.append("var ht = new java.util.Hashtable()").append(
					'\n');
			Map.Entry mapEntry = null;
			Iterator iter = prop.entrySet().iterator();
			while (iter.hasNext()) {
				mapEntry = (Map.Entry) iter.next();
				jsStrBuffer.append(
						"ht.put(\"" + mapEntry.getKey() + "\",\""
								+ mapEntry.getValue() + "\")").append("\n");
			}
			jsStrBuffer.append(
					"var ref = new InitialContext(ht).lookup(\"" + jndiName
							+ "\")").append('\n');
		} else {
			jsStrBuffer.append(
					"var ref = new InitialContext().lookup(\"" + jndiName
							+ "\")").append('\n');
		}
		// With no properties, jndiName "x/Home" and class "a.B", the script imports
		// InitialContext, looks up "x/Home", imports Packages.a.B, loads the class with
		// Class.forName("a.B"), and narrows ref to it as home.
		jsStrBuffer.append("importClass(Packages." + homeClassName + ")")
				.append("\n");
		jsStrBuffer
				.append(
						"var homeClass = java.lang.Class.forName(\""
								+ homeClassName + "\")").append('\n');
		jsStrBuffer
				.append("var home = Packages.javax.rmi.PortableRemoteObject.narrow(ref,homeClass)\n");
		return jsStrBuffer.toString();
	}

	public String genEJBHomeCode() {
		return genEJBHomeCode(this.m_JNDIProperties, this.m_JNDIName,
				this.m_HomeClass);
	}

	public String getHomeclass() {
		return this.m_HomeClass;
	}

	public void setHomeclass(String homeclass) {
		this.m_HomeClass = homeclass;
	}

	public String getJNDIContextFty() {
		// "java.naming.factory.initial" is the standard javax.naming key for the initial context
		// factory class, which InitialContext reads from the environment table.
		return (String) this.m_JNDIProperties.get("java.naming.factory.initial");
	}

	public void setJNDIContextFty(String contextFty) {
		this.m_JNDIProperties.put("java.naming.factory.initial", contextFty);
	}

	public String getJNDIName() {
		return this.m_JNDIName;
	}

	public void setJNDIName(String name) {
		this.m_JNDIName = name;
	}

	public void setPassword(String password) {
		this.m_JNDIProperties.put("java.naming.security.credentials", password);
	}

	public String getUserName() {
		return (String) this.m_JNDIProperties
				.get("java.naming.security.principal");
	}

	public void setUserName(String userName) {
		this.m_JNDIProperties.put("java.naming.security.principal", userName);
	}

	protected String m_JNDIName;

	protected String m_HomeClass;

	/**
	 * Created per instance, so these accessors never see a null table. getUserName and
	 * getJNDIContextFty return null until their setters run.
	 */
	protected Properties m_JNDIProperties = new Properties();
}
