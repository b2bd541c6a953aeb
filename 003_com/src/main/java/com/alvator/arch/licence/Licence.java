package com.alvator.arch.licence;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * A licence text: key=value lines, then the signature as Base64 lines each starting with '+'.
 * The properties can be read, but the licence is valid only when its signature verifies against
 * the maker's key. That key is not part of this project, so no licence is ever valid here.
 */
public class Licence implements ILicence, LicenceConstants {
	public Licence(String text) throws LicenceException {
		if (text == null)
			throw new LicenceException("No licence text");
		StringBuilder props = new StringBuilder();
		StringBuilder sig = new StringBuilder();
		for (String line : text.split("\r?\n")) {
			if (line.startsWith("+"))
				sig.append(line.substring(1));
			else
				props.append(line).append('\n');
		}
		m_Text = props.toString();
		m_Signature = sig.toString();
		try {
			m_Properties.load(new StringReader(m_Text));
		}
		catch (IOException ex) {
			throw new LicenceException("Unreadable licence", ex);
		}
	}

	public String getProperty(String key) {
		return m_Properties.getProperty(key);
	}

	public String[] getKeys() {
		return m_Properties.stringPropertyNames().toArray(new String[0]);
	}

	public void ensureValid() throws LicenceException {
		if (m_Signature.length() == 0)
			throw new LicenceException("Licence is not signed");
		throw new LicenceException("Licence signature cannot be verified");
	}

	/**
	 * True when the licence is valid and names the module.
	 */
	public boolean covers(String module) {
		try {
			ensureValid();
		}
		catch (LicenceException ex) {
			return false;
		}
		String modules = getProperty(MODULES);
		if (modules != null) {
			for (String m : modules.split(",")) {
				if (m.trim().equalsIgnoreCase(module))
					return true;
			}
		}
		return false;
	}

	private final String m_Text;
	private final String m_Signature;
	private final Properties m_Properties = new Properties();
}
