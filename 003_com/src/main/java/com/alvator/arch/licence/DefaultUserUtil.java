package com.alvator.arch.licence;

import com.alvator.arch.Elixir;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Installs a licence text given by the user.
 */
public class DefaultUserUtil {
	/**
	 * A licence that does not pass its check is refused, and nothing is written. A valid one goes
	 * to the licence file and every LicenceChangeListener is told.
	 */
	public static void saveLicence(String text) throws LicenceException {
		new Licence(text).ensureValid();
		File f = LicenceHolder.getLicenceFile();
		if (f == null)
			throw new LicenceException("No product registered");
		try {
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException ex) {
			throw new LicenceException("Cannot save licence " + f, ex);
		}
		for (LicenceChangeListener l : Elixir.getAll(LicenceChangeListener.class))
			l.licenceChanged();
	}
}
