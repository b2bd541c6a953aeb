package com.alvator.arch.repository;

import com.alvator.arch.ArchAction;
import com.alvator.arch.Elixir;
import com.alvator.arch.mime.MIMEEntry;
import com.alvator.i18n.Bundle;
import com.alvator.i18n.I18NUtil;
import com.alvator.util.RuntimeEx;
import com.alvator.util.StringUtil;
import com.alvator.v2.repository.FileObject;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.Action;

/**
 * Actions on repository files. Opening a file outside the designer copies it to a temporary
 * file and runs the MIME entry's launch command on it ("%s" is the path), else the desktop's
 * own program.
 */
public class RepositoryActions implements IRepositoryActions {
	public Action getOpenExternalAction(FileObject fo, MIMEEntry entry) {
		return openExternal(fo, entry);
	}

	public static Action openExternal(FileObject fo, MIMEEntry entry) {
		return new OpenExternal(fo, entry);
	}

	private static class OpenExternal extends ArchAction {
		private static final long serialVersionUID = 1L;

		OpenExternal(FileObject fo, MIMEEntry entry) {
			super("Repository.OpenExternal");
			m_File = fo;
			m_Entry = entry;
		}

		public void actionPerformed(ActionEvent ev) {
			String command = m_Entry.getLaunchCommand();
			try {
				File dir = Files.createTempDirectory("open").toFile();
				File f = new File(dir, m_File.getName());
				InputStream in = m_File.getInputStream();
				try {
					Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				finally {
					in.close();
				}
				if (StringUtil.notEmpty(command))
					RuntimeEx.exec(StringUtil.findAndReplace(command, "%s", f.getAbsolutePath()));
				else
					Desktop.getDesktop().open(f);
			}
			catch (Exception ex) {
				Elixir.error(I18NUtil.getString(Bundle.ARCH, "MIME_TYPE.ERROR_CANT_LAUNCH_PROGRAM", String.valueOf(command)), ex);
			}
		}

		private final FileObject m_File;
		private final MIMEEntry m_Entry;
	}
}
