package com.alvator.arch.licence;

import com.alvator.arch.Elixir;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Logger;

/**
 * Reads the licence file of the registered Product from the config folder, on each call.
 */
public class LicenceHolder implements ILicenceHolder {
	public ILicence getLicence() {
		File f = getLicenceFile();
		if (f == null || !f.isFile())
			return null;
		try {
			return new Licence(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		}
		catch (IOException ex) {
			m_Log.warn("Cannot read licence " + f + ": " + ex);
		}
		catch (LicenceException ex) {
			m_Log.warn("Cannot read licence " + f + ": " + ex.getMessage());
		}
		return null;
	}

	/**
	 * config/<licence name of the registered Product>; null when no Product is registered.
	 */
	public static File getLicenceFile() {
		Product p = Elixir.get(Product.class);
		return (p == null) ? null : new File(Elixir.getConfigDir(), p.getLicenceName());
	}

	private static final Logger m_Log = Logger.getLogger(LicenceHolder.class);
}
