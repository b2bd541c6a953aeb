/*
 * Keeps a recent-files list of up to five repository paths in user settings under keys
 * "recentfiles/<name>/<index>". It converts between those keys and a list model of file objects.
 */
package com.alvator.arch.repository;

import com.alvator.arch.Elixir;
import com.alvator.arch.IUser;
import com.alvator.util.StringUtil;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import javax.swing.DefaultListModel;

public class LocalRecentFiles implements IRecentFiles {
	
	public LocalRecentFiles(String name) {
		m_Name = name; 
	}
	
	public void load(DefaultListModel model) {
		model.removeAllElements();
		IUser user = Elixir.get(IUser.class);
		Repository r = Elixir.get(Repository.class);
		for(int i=0;i<COUNT;++i) {
			String value = user.getString(name(i),"");
			// Empty slots and paths the repository no longer resolves are skipped, so a loaded
			// list can be shorter than five.
			if(StringUtil.notEmpty(value)) {
				FileObject fo = r.getFile(value);
				if(fo != null) model.addElement(fo);
			}
		}
	}
	
	public void save(DefaultListModel model) {
		IUser user = Elixir.get(IUser.class);
		int used = model.size(); 
		for(int i=0;i<used;++i) {
			FileObject fo = (FileObject)model.get(i);
			user.setString(name(i),fo.getPath());
		}
		// The remaining slots are blanked so that entries from a longer earlier list do not return
		// on the next load.
		for(int i=used;i<COUNT;++i) {
			user.setString(name(i),"");
		}
	}
	
	protected String name(int idx) {
		return "recentfiles/" + m_Name + "/" + idx;
	}
	
	protected String m_Name;
	
	private static final int COUNT = 5;
}
