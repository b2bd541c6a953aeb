package com.alvator.arch.safe;

import com.alvator.arch.Elixir;
import com.alvator.arch.IPanelView;
import com.alvator.arch.IViewModel;
import com.alvator.arch.UINavigatorPath;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileUtil;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The view of an open Safe: its text, unlocked with the password it was opened with. Save locks
 * the text again with the current password and writes it back to the file.
 */
public class SafePanel implements IPanelView, DocumentListener {

	/**
	 * Throws when the file cannot be read or the password does not unlock it.
	 */
	public SafePanel(FileObject fo, String password) throws IOException {
		m_FileObject = fo;
		m_Password = password;
		Safe safe = new Safe(FileUtil.getBytes(fo));
		safe.unlock(password);
		m_Text = new JTextArea(safe.getText());
		m_Text.setEditable(SafeFileType.isEditable());
		m_Text.getDocument().addDocumentListener(this);
		m_Component = new JScrollPane(m_Text);
	}

	public String getPassword() {
		return m_Password;
	}

	/**
	 * The password the next save locks the Safe with.
	 */
	public void setPassword(String password) {
		m_Password = password;
	}

	public void save() throws IOException {
		Safe safe = new Safe();
		safe.setText(m_Text.getText());
		safe.lock(m_Password);
		FileUtil.putBytes(m_FileObject, safe.getBytes());
		setDirty(false);
	}

	public void saveAs(FileObject fo) throws IOException {
		m_FileObject = fo;
		save();
	}

	public boolean canSave() {
		return m_Dirty;
	}

	public boolean canSaveAs() {
		return SafeFileType.isEditable();
	}

	public JComponent getComponent() {
		return m_Component;
	}

	public FileObject getFileObject() {
		return m_FileObject;
	}

	public String getName() {
		return m_FileObject.getPath();
	}

	public Icon getIcon() {
		return Icons.SAFE;
	}

	public void setCurrent(boolean b) {
	}

	public void dispose() {
	}

	public void showUINavigator(UINavigatorPath path) {
	}

	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		m_PCS.addPropertyChangeListener(pcl);
	}

	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		m_PCS.removePropertyChangeListener(pcl);
	}

	public void insertUpdate(DocumentEvent e) {
		setDirty(true);
	}

	public void removeUpdate(DocumentEvent e) {
		setDirty(true);
	}

	public void changedUpdate(DocumentEvent e) {
		setDirty(true);
	}

	/**
	 * A change of the dirty state refreshes the view model, so Save follows it.
	 */
	private void setDirty(boolean dirty) {
		if (m_Dirty != dirty) {
			m_Dirty = dirty;
			IViewModel model = Elixir.get(IViewModel.class);
			if (model != null) {
				model.refreshView();
			}
		}
	}

	private FileObject m_FileObject;
	private String m_Password;
	private boolean m_Dirty;
	private final JTextArea m_Text;
	private final JScrollPane m_Component;
	private final PropertyChangeSupport m_PCS = new PropertyChangeSupport(this);
}
