/*
 * Builds the Swing actions of the repository explorer's menus. Most are anonymous Act subclasses
 * whose run method does the work and whose failures Act reports through Elixir.error; they look up
 * the explorer and main frame through Elixir when they run. Changes to a file take its FileLock
 * first and release it in a finally block, then refresh or reselect in the explorer.
 */
package com.alvator.arch.repository;

import com.alvator.arch.ArchAction;
import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.mime.MIMEEntry;
import com.alvator.i18n.Bundle;
import com.alvator.i18n.I18NUtil;
import com.alvator.repository.ERRepository;
import com.alvator.repository.local.LocalFileSystem;
import com.alvator.ui.ClipboardUtil;
import com.alvator.util.RuntimeEx;
import com.alvator.util.StringUtil;
import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileSystem;
import com.alvator.v2.repository.Repository;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.Action;
import javax.swing.JOptionPane;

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

	/**
	 * Asks for a name and creates that folder in fo.
	 */
	public static Action getAddFolder(final FileObject fo) {
		// Enabled only when the folder can be written; selecting the new folder also re-reads the
		// tree.
		return new Act("Repository.AddFolder", fo.canWrite()) {
			void run() throws Exception {
				String name = ask("Repository.AddFolder", "");
				if (name != null)
					explorer().select(fo.createFolder(name));
			}
		};
	}

	/**
	 * Asks for a new name of the folder and renames it.
	 */
	public static Action getRenameFolder(final FileObject fo) {
		return new Act("Repository.RenameFolder", fo.canWrite()) {
			void run() throws Exception {
				String name = ask("Repository.RenameFolder", fo.getName());
				// A blank or cancelled answer, or the unchanged name, does nothing and takes no
				// lock.
				if (name == null || name.equals(fo.getName()))
					return;
				FileLock lock = fo.lock();
				try {
					fo.rename(lock, name);
				}
				finally {
					// Released even when rename throws; the exception then reaches Act, which
					// reports it.
					lock.releaseLock();
				}
				explorer().select(fo);
			}
		};
	}

	/**
	 * Puts the explorer's selection on the clipboard, one "repository:" path a line, as Paste
	 * reads it.
	 */
	public static Action getCopy() {
		return new Act("Repository.Copy", true) {
			void run() {
				StringBuilder sb = new StringBuilder();
				// Each path ends with a newline, so two files give
				// "repository:/fs/a\nrepository:/fs/b\n".
				for (FileObject fo : explorer().getSelection())
					sb.append("repository:").append(fo.getPath()).append('\n');
				ClipboardUtil.setText(sb.toString());
			}
		};
	}

	public static Action getPaste(FileObject fo) {
		return new Paste(fo);
	}

	/**
	 * Deletes the explorer's selection once the user confirms.
	 */
	public static Action getDelete() {
		return new Act("Repository.Delete", true) {
			void run() throws Exception {
				if (!confirm("Repository.Delete.Confirm"))
					return;
				// Files are deleted one by one; a failure stops the loop with the remaining files
				// left in place, skips the refresh, and is reported by Act.
				for (FileObject fo : explorer().getSelection()) {
					FileLock lock = fo.lock();
					try {
						fo.delete(lock);
					}
					finally {
						lock.releaseLock();
					}
				}
				explorer().refresh();
			}
		};
	}

	public static Action getImportAction(final FileObject fo) {
		return new Act("Repository.Import", fo.canWrite()) {
			void run() {
				Elixir.get(ElixirFrame.class).showWizard(new ImportWizard(fo));
			}
		};
	}

	public static Action getBuildJar(final FileSystem fs) {
		return new Act("Repository.BuildJar", true) {
			void run() {
				Elixir.get(ElixirFrame.class).showWizard(new BuildJarWizard(fs));
			}
		};
	}

	public static Action getFileSystemProperties(Repository r, final FileSystem fs) {
		return new Act("Repository.FileSystemProperties", true) {
			void run() {
				// Shows the file system's name and its root path, titled with the action's name.
				JOptionPane.showMessageDialog(frame(), fs.getName() + "\n" + fs.getRoot().getPath(),
						getName(), JOptionPane.INFORMATION_MESSAGE);
			}
		};
	}

	public static Action getRefreshFileSystem(final FileSystem fs) {
		return new Act("Repository.Refresh", true) {
			void run() {
				fs.getRoot().refresh();
				explorer().refresh();
			}
		};
	}

	/**
	 * Deletes the compactable files of a local file system.
	 */
	public static Action getCompactFileSystem(final FileSystem fs) {
		// Enabled only for a LocalFileSystem, the type that run casts to.
		return new Act("Repository.Compact", fs instanceof LocalFileSystem) {
			void run() {
				((LocalFileSystem) fs).compact();
				explorer().refresh();
			}
		};
	}

	public static Action getRemoveFileSystem(final Repository r, final FileSystem fs) {
		// Enabled only when the repository is an ERRepository, the type that run casts to; nothing
		// is removed unless the user confirms.
		return new Act("Repository.RemoveFileSystem", r instanceof ERRepository) {
			void run() {
				if (confirm("Repository.RemoveFileSystem.Confirm")) {
					((ERRepository) r).removeFileSystem(fs);
					explorer().refresh();
				}
			}
		};
	}

	/**
	 * An action that reports its failure as an error.
	 */
	private abstract static class Act extends ArchAction {
		private static final long serialVersionUID = 1L;

		Act(String key, boolean enabled) {
			super(key);
			setEnabled(enabled);
		}

		abstract void run() throws Exception;

		String getName() {
			return (String) getValue(NAME);
		}

		/**
		 * Any Exception from run, checked or not, becomes an error titled with the action's name.
		 */
		public void actionPerformed(ActionEvent ev) {
			try {
				run();
			}
			catch (Exception ex) {
				Elixir.error(getName(), ex);
			}
		}
	}

	private static RepositoryExplorer explorer() {
		return Elixir.get(RepositoryExplorer.class);
	}

	private static java.awt.Component frame() {
		ElixirFrame f = Elixir.get(ElixirFrame.class);
		// Null without a main frame; JOptionPane then uses its default parent.
		return (f == null) ? null : f.getFrame();
	}

	private static String ask(String key, String value) {
		String s = (String) JOptionPane.showInputDialog(frame(), I18NUtil.getStringOrElse(Bundle.ARCH, key, key),
				null, JOptionPane.QUESTION_MESSAGE, null, null, value);
		// An answer that StringUtil.isEmpty rejects gives null, which callers treat as cancel; a
		// kept answer is trimmed, so " docs " becomes "docs".
		return StringUtil.isEmpty(s) ? null : s.trim();
	}

	private static boolean confirm(String key) {
		// True only for Yes; No or closing the dialog gives false.
		return JOptionPane.showConfirmDialog(frame(), I18NUtil.getStringOrElse(Bundle.ARCH, key, key), null,
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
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
				// Each open gets a new temporary directory, and the copy keeps the repository
				// file's name and extension, so opening the same file twice makes two copies.
				File dir = Files.createTempDirectory("open").toFile();
				File f = new File(dir, m_File.getName());
				InputStream in = m_File.getInputStream();
				try {
					// The stream is closed in finally even when the copy fails.
					Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				finally {
					in.close();
				}
				// With a command such as "viewer %s", the copy's absolute path takes the place of
				// %s; with no command, the desktop opens the copy itself.
				if (StringUtil.notEmpty(command))
					RuntimeEx.exec(StringUtil.findAndReplace(command, "%s", f.getAbsolutePath()));
				else
					Desktop.getDesktop().open(f);
			}
			catch (Exception ex) {
				// String.valueOf shows a missing command as "null" in the message.
				Elixir.error(I18NUtil.getString(Bundle.ARCH, "MIME_TYPE.ERROR_CANT_LAUNCH_PROGRAM", String.valueOf(command)), ex);
			}
		}

		private final FileObject m_File;
		private final MIMEEntry m_Entry;
	}
}
