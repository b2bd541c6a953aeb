/*
 * Builds the right-click menus the repository explorer shows for three kinds of node: ordinary
 * folders, data files and file-system roots. Folder and root menus start with an add submenu. On a
 * local file system they also get an external-open entry when the MIME manager knows
 * "application/x-folder". Data-file menus take their actions from the file's registered type and
 * otherwise fall back to an external opener chosen by extension. Every menu ends with a separator
 * and the jar-building action for the node's file system.
 */
package com.alvator.arch.repository;

import com.alvator.arch.Elixir;
import com.alvator.arch.mime.IMIMEManager;
import com.alvator.arch.mime.MIMEEntry;
import com.alvator.i18n.Bundle;
import com.alvator.repository.local.LocalFileSystem;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class PopupActions implements IRepositoryPopupActions {
    
	/**
	 * Type-specific add actions appear only for writable targets, sorted by the file types'
	 * natural order, and types returning null are skipped; the add-folder action is appended in
	 * every case.
	 */
	private JMenu buildAddMenu(RepositoryExplorer re, FileObject fo) {
		JMenu addMenu = new JMenu(Bundle.ARCH.getString("PopupActions.ADD"));
		if(fo.canWrite()) {
			List<FileType> list = new ArrayList<FileType>();
			list.addAll(re.getFileTypes());
			Collections.sort(list);
			Iterator<FileType> it = list.iterator();
			while(it.hasNext()) {
				FileType type = it.next();
				Action a = type.getAddAction(fo);
				if(a != null) addMenu.add(a);
			}
		}
		addMenu.add(RepositoryActions.getAddFolder(fo));
		return addMenu;
	}
	
	public JPopupMenu getFolderPopupActions(RepositoryExplorer re, FileObject fo) {
		JPopupMenu pm = new JPopupMenu();
		JMenu   addMenu = buildAddMenu(re,fo);
		pm.add(addMenu);
		if(fo.getFileSystem() instanceof LocalFileSystem) {
			IMIMEManager mgr = Elixir.get(IMIMEManager.class);
			MIMEEntry entry = mgr.getEntryForMIMEType("application/x-folder");
			if(entry!=null) pm.add(RepositoryActions.openExternal(fo,entry));
		}
		pm.add(RepositoryActions.getCopy());
		pm.add(RepositoryActions.getPaste(fo));
		pm. add(RepositoryActions.getImportAction(fo));
		pm. add(RepositoryActions.getRenameFolder(fo));
		pm. add(RepositoryActions.getDelete());
		pm.addSeparator();
		pm. add(RepositoryActions.getBuildJar(fo.getFileSystem()));
		return pm;
	}
	
	public JPopupMenu getDataPopupActions(RepositoryExplorer re, FileObject fo) {
		JPopupMenu pm = new JPopupMenu();
		FileType type = re.getFileType(fo);
		if(type != null) {
			Action[] actions = type.getPopupActions(fo);
			for(int i=0;i<actions.length;i++) pm.add(actions[i]);
		}
		else {
			// Without a registered file type, only the extension is passed to the MIME lookup;
			// when no entry matches, just the copy, delete and jar actions remain.
			String ext = fo.getExtension();
			IMIMEManager mgr = Elixir.get(IMIMEManager.class);
			MIMEEntry entry = mgr.getEntryForFilename(ext);
			if(entry != null) {
				pm.add(RepositoryActions.openExternal(fo,entry));
			}
		}
		pm.add(RepositoryActions.getCopy());
		pm. add(RepositoryActions.getDelete());
		pm.addSeparator();
		pm. add(RepositoryActions.getBuildJar(fo.getFileSystem()));
		return pm;
	}
	
	public JPopupMenu getRootPopupActions(RepositoryExplorer re, FileObject fo) {
		JPopupMenu pm = new JPopupMenu();
		JMenu   addMenu = buildAddMenu(re,fo);
		pm.add(addMenu);
		if(fo.getFileSystem() instanceof LocalFileSystem) {
			IMIMEManager mgr = Elixir.get(IMIMEManager.class);
			MIMEEntry entry = mgr.getEntryForMIMEType("application/x-folder");
			if(entry!=null) pm.add(RepositoryActions.openExternal(fo,entry));
		}
		pm. add(RepositoryActions.getImportAction(fo));
		// Root menus add actions at the file-system level (properties, refresh, compact, remove)
		// alongside copy and paste, all bound to this node's file system.
		FileSystem fs = fo.getFileSystem();
		pm. add(RepositoryActions.getFileSystemProperties(re.getRepository(),fs));
		pm.add(RepositoryActions.getCopy());
		pm.add(RepositoryActions.getPaste(fo));
	    pm.add(RepositoryActions.getRefreshFileSystem(fs));
		pm.add(RepositoryActions.getCompactFileSystem(fs));		
		pm.add(RepositoryActions.getRemoveFileSystem(re.getRepository(),fs));
		pm.addSeparator();
		pm.add(RepositoryActions.getBuildJar(fs));
		return pm;
	}
}
