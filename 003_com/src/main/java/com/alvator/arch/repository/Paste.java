/*
 * An action that pastes into a folder the repository files listed as text on the clipboard.
 */
package com.alvator.arch.repository;

import com.alvator.arch.ArchAction;
import com.alvator.arch.Elixir;
import com.alvator.arch.licence.LicenceUtil;
import com.alvator.repository.INotifier;
import com.alvator.repository.PasteUtil;
import com.alvator.ui.ClipboardUtil;
import com.alvator.util.StringUtil;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class Paste extends ArchAction {
	
	public Paste(FileObject fo) {
		super("Paste");
		m_Parent = fo;
		RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
		boolean hasText = StringUtil.notEmpty(ClipboardUtil.getText());
		boolean readOnly = LicenceUtil.isReadOnly();
		// Enabled only for a writable folder, without a read-only licence, with clipboard text
		// present at construction time and exactly one item selected in the explorer.
		setEnabled(m_Parent.isFolder() && !readOnly && hasText &&
				m_Parent.canWrite() && re.getSelection().size()==1);
	}
	
	public void actionPerformed(ActionEvent ev) {
		Repository r = Elixir.get(Repository.class);
		RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
		INotifier notifier = new SwingNotifier(re.getComponent());
		Set<FileObject> toCopySet = new HashSet<FileObject>();
		String text = ClipboardUtil.getText();
		try {
			BufferedReader br = new BufferedReader(new StringReader(text));
			// Only lines starting with "repository:" count; the 11-character prefix is cut off, so
			// "repository:/docs/a.txt" gives "/docs/a.txt". Paths that do not resolve are ignored,
			// and the set drops duplicates.
			for(String line=br.readLine();line!=null;line=br.readLine()) {
				if(line.startsWith("repository:")) {
					String name = line.substring(11);
					FileObject fo = r.getFile(name);
					if(fo!=null) toCopySet.add(fo);
				}
			}
		}
		catch(IOException ex) {
			m_Log.error("Error pasting files from clipboard: "+ex);
		}
		// If no line resolved to a file, the notifier beeps instead of pasting.
		if(toCopySet.size()>0) {
			PasteUtil.paste(m_Parent,toCopySet,notifier);
		}
		else notifier.beep();
	}
	
	private final FileObject m_Parent;
	
	private static final long serialVersionUID = 1L;
	
	private static final Logger m_Log = Logger.getLogger(Paste.class);
}
