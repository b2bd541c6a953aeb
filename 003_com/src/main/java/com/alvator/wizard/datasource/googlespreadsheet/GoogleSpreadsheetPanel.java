/*
 * Builds a two-tab form for a Google spreadsheet connection, with user and password on one tab and
 * the spreadsheet and document URLs on the other, above a detail area where a spreadsheet and a
 * worksheet are picked from editable combo boxes. Each action first copies the current field
 * values into the shared IGoogleSpreadsheetAccess through setConnection and then calls it, so
 * every remote call works from what is on screen at that moment. Filling the spreadsheet list,
 * choosing a spreadsheet to load its worksheets, testing the connection and, in data-store mode,
 * creating a spreadsheet all go through that object. The worksheet-refresh listener is detached
 * around some selection changes made in code so they do not start a remote lookup.
 */
package com.alvator.wizard.datasource.googlespreadsheet;

import com.alvator.arch.Elixir;
import com.alvator.arch.ui.ArchLayout;
import com.alvator.data2.google.data.spreadsheet.IGoogleSpreadsheetAccess;
import com.alvator.ensemble.I18N;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class GoogleSpreadsheetPanel extends JPanel
{
	/**
	 * Used by the listeners to record failed remote lookups instead of showing a dialog.
	 */
	Logger Log = Logger.getLogger(GoogleSpreadsheetPanel.class);
	/**
	 * Kept in a field so this exact instance can be removed and re-added when the spreadsheet
	 * selection is changed in code; it is assigned in buildPanels.
	 */
	private RefreshWorksheetListener m_RefreshWorksheetListener;
	
	/**
	 * isDataStore adds the document URL field, create button and append check box, and is passed
	 * as the last setConnection argument by the create and test actions.
	 */
	public GoogleSpreadsheetPanel(boolean isDataStore){
		setLayout(new BorderLayout());
		
		// Looked up once here and shared by every listener; the asserts in the listeners only
		// check it when assertions are enabled.
		m_SpreadsheetInfo = Elixir.get(IGoogleSpreadsheetAccess.class);
		assert(m_SpreadsheetInfo != null);
		
		// The control fields are declared at the end of the class, but their initializers run
		// before this body, so all controls already exist here. Editable combos let a name be
		// typed that is not in the list, which is the name CreateSpreadsheetAL sends.
		m_Spreadsheet.setEditable(true);
		m_Worksheet.setEditable(true);
		m_TestConnection.addActionListener(new TestConnectionAL());
		m_RefreshSpreadsheetCombo.addActionListener(new RefreshSpreadSheetAL());
		
		m_IsEnableCreateSpreadsheet = isDataStore;
		// Sizes the combo from this sample text, so its width does not follow the length of the
		// loaded names.
		m_Spreadsheet.setPrototypeDisplayValue("Google Spreadsheet Name Google ");
		// Must run after m_IsEnableCreateSpreadsheet is set, because the layout branches on it.
		buildPanels();
	}
	
	/**
	 * ArchLayout places components by the names given to them in SwingFactory, so each name used
	 * in a layout call must match a component added to the same panel.
	 */
	protected void buildPanels()
	{
		JTabbedPane info = new JTabbedPane();
		info.setBorder(BorderFactory.createEtchedBorder());
		JPanel userInfo = new JPanel();
	
		m_SpreadSheetURL.setLineWrap(true);
		m_DocumentURL.setLineWrap(true);
		
        userInfo.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		final ArchLayout userInfoLayout = new ArchLayout();
        userInfo.setLayout(userInfoLayout);
		userInfo.add(SwingFactory.newLabel("user-label"));
        userInfo.add(m_User);
        userInfo.add(SwingFactory.newLabel("password-label"));
        userInfo.add(m_Password);
        
        userInfoLayout.putRight("user", "user-label,password-label", 10);
        layoutLabelledTopField(userInfoLayout, "user-label", "user");
        // layoutLabelledField looks for a label named "password-label", which is added above.
        layoutLabelledField(userInfoLayout, "password", "user");
        
        userInfo.add(m_TestConnection);
        userInfoLayout.putBelow("test-connection", "password", 1);
        userInfoLayout.stickRight("test-connection");

		JPanel urlInfo = new JPanel();     
        urlInfo.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        final ArchLayout urlLayout = new ArchLayout();
        urlInfo.setLayout(urlLayout);
        
        urlInfo.add(SwingFactory.newLabel("spreadsheeturl-label"));
        urlInfo.add(m_SpreadSheetURL);
        // Only data-store mode shows the document URL; otherwise the spreadsheet URL area is
        // stretched to the bottom of the tab.
        if (m_IsEnableCreateSpreadsheet)
        {
	        urlInfo.add(SwingFactory.newLabel("docurl-label"));
	        urlInfo.add(m_DocumentURL);
	        
	        urlLayout.putRight("spreadsheeturl", "spreadsheeturl-label,docurl-label", 10);
	        layoutLabelledTopField(urlLayout, "spreadsheeturl-label", "spreadsheeturl");
	        layoutLabelledField(urlLayout, "docurl", "spreadsheeturl");
        }
        else {
        	urlLayout.putRight("spreadsheeturl", "spreadsheeturl-label", 10);
	        layoutLabelledTopField(urlLayout, "spreadsheeturl-label", "spreadsheeturl");
	        urlLayout.stickBottom("spreadsheeturl");
        }

        info.addTab(I18N.ENSEMBLE.getString("DS.GoogleSpreadsheet.USER"), userInfo);
		info.addTab(I18N.ENSEMBLE.getString("DS.GoogleSpreadsheet.URL"), urlInfo);

		add(BorderLayout.NORTH, info);
		
		JPanel detail = new JPanel();
		detail.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		ArchLayout detailLayout = new ArchLayout();
		detail.setLayout(detailLayout);
		
		detail.add(m_Spreadsheet);
		detail.add(SwingFactory.newLabel("spreadsheet-label"));
		detail.add(m_Worksheet);
		detail.add(SwingFactory.newLabel("worksheet-label"));
		// The create button and append check box are added only in data-store mode, and the layout
		// refers to them by name only in the matching branch below.
		if (m_IsEnableCreateSpreadsheet)
		{
			detail.add(m_CreateSpreadsheet);
			detail.add(m_Append);
		}
		detail.add(m_RefreshSpreadsheetCombo);
		// Assigned to the field in the same step it is registered, so other code can later detach
		// this same instance.
		m_Spreadsheet.addItemListener(m_RefreshWorksheetListener = new RefreshWorksheetListener());
	
		detailLayout.putRight("spreadsheet", "spreadsheet-label,worksheet-label", 10);
		if (m_IsEnableCreateSpreadsheet)
		{
			m_CreateSpreadsheet.addActionListener(new CreateSpreadsheetAL());
			detailLayout.stickTop("spreadsheet");
			detailLayout.stickLeft("spreadsheet-label");
			detailLayout.vCenter("spreadsheet-label", "spreadsheet");
			detailLayout.putRight("create-spreadsheet", "spreadsheet", 10);
			detailLayout.stickTop("create-spreadsheet");
			detailLayout.vCenter("spreadsheet", "create-spreadsheet");
			detailLayout.stickRight("create-spreadsheet");
	        layoutLabelledField(detailLayout, "worksheet", "spreadsheet");
	        detailLayout.alignBelow("append", "worksheet", 1);
	        // The fill button sits below append in data-store mode and below the worksheet combo
	        // otherwise.
	        detailLayout.putBelow("fill", "append", 1);
		}
		else {
			layoutLabelledTopField(detailLayout, "spreadsheet-label", "spreadsheet");
	        layoutLabelledField(detailLayout, "worksheet", "spreadsheet");
			detailLayout.putBelow("fill", "worksheet", 1);
		}
		
		detailLayout.stickRight("fill");
		add(BorderLayout.CENTER, detail);
	}
	
	/**
	 * Loads the worksheet names of the spreadsheet chosen in the combo whenever its selection
	 * changes.
	 */
	final class RefreshWorksheetListener implements ItemListener
	{
		int count = 0;
		
		@Override
		public void itemStateChanged(ItemEvent e) 
		{
			assert(m_SpreadsheetInfo != null);
			
			// only every other item event is handled
			count = count + 1;
			// A selection change fires a DESELECTED and then a SELECTED event; starting from 0,
			// the first event raises count to 1 and is handled, the second raises it to 2, resets
			// it to 0 and returns.
			if(count > 1)
			{
				count = 0;
				return;
			}
			
            // The selected item is read from the combo rather than from the event.
            Object item = m_Spreadsheet.getSelectedItem();
            if (item == null)
            	return;

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try
        	{
            	m_SpreadsheetInfo.setConnection(
        			getUserName(), getPassword(), getSpreadsheetUrl(), getDocumentUrl(), false);
            	updateWorksheetSheetCombo(m_SpreadsheetInfo.getWorksheetNames(item.toString()));
        	}
            catch(Exception ex){
    			Log.warn("Unable to get worksheet " + item);
            }finally{
            	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
		}
	}
	
	final class TestConnectionAL implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			assert(m_SpreadsheetInfo != null);
			testConnection(true);
		}
	}
	
	/**
	 * Fills the spreadsheet combo from the account's list; unlike testConnection it always passes
	 * false as the last setConnection argument.
	 */
	final class RefreshSpreadSheetAL implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			assert(m_SpreadsheetInfo != null);
			
			try
			{
				m_SpreadsheetInfo.setConnection(
        			getUserName(), getPassword(), getSpreadsheetUrl(), getDocumentUrl(), false);
				updateSpreadsheetCombos(m_SpreadsheetInfo.getSpreadsheetNames());
			} 
			catch (IOException e1) {
				Log.error("Unable to refresh worksheet combobox, " + e1.getMessage());
			}
		}
	}
	
	final class CreateSpreadsheetAL implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			assert(m_SpreadsheetInfo != null);
			boolean test = false;
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Detached for the duration of the create call so selection events do not start a
			// worksheet lookup; both exit paths below re-attach it.
			m_Spreadsheet.removeItemListener(m_RefreshWorksheetListener);
            Object obj = m_Spreadsheet.getSelectedItem(); 
            if (obj == null)
            {
            	// This return happens before the try, so the finally block does not run and the
            	// cursor and listener are restored here by hand.
            	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            	m_Spreadsheet.addItemListener(m_RefreshWorksheetListener);
            	return;
            }
            
            try {
				m_SpreadsheetInfo.setConnection(
					getUserName(), getPassword(), getSpreadsheetUrl(), getDocumentUrl(), m_IsEnableCreateSpreadsheet);
				
				// With an empty name createSpreadSheet is not called, test stays false and the
				// error dialog is shown.
				if (!StringUtil.isEmpty(obj.toString()))
					test = m_SpreadsheetInfo.createSpreadSheet(obj.toString());
				
				if (test)
				{
					JOptionPane.showMessageDialog(null,
							I18N.ENSEMBLE.getString("DS.GoogleSpreadsheet.CREATE.message"),	
							I18N.ENSEMBLE.getString("DS.GoogleSpreadsheet.CREATE.title"), 
							JOptionPane.INFORMATION_MESSAGE);
				}
				else
				{
					JOptionPane.showMessageDialog(null,
							I18N.ENSEMBLE.getString("DS.GoogleSpreadsheet.CREATE_ERROR.message"),	
							I18N.ENSEMBLE.getString("DS.GoogleSpreadsheet.CREATE_ERROR.title"), 
							JOptionPane.ERROR_MESSAGE);
				}
            } catch (IOException e1) {
            	JOptionPane.showMessageDialog(null,
						I18N.ENSEMBLE.getString("DS.GoogleSpreadsheet.CREATE_ERROR.message"),	
						I18N.ENSEMBLE.getString("DS.GoogleSpreadsheet.CREATE_ERROR.title"), 
						JOptionPane.ERROR_MESSAGE);
			}finally{
            	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            	m_Spreadsheet.addItemListener(m_RefreshWorksheetListener);
            }
		}
	}
	
	public void setUser(final String user)
	{
		m_User.setText(user);
	}
	
	public String getUserName()
	{
		return m_User.getText();
	}
	
	public void setPassword(final String pass)
	{
		m_Password.setText(pass);
	}
	
	public String getPassword()
	{
		return m_Password.getText();
	}
	
	/**
	 * Detaching the listener keeps this selection, including the one made by
	 * updateSpreadsheetCombos, from starting a worksheet lookup.
	 */
	public void setSpreadsheetName(String name)
	{
		m_Spreadsheet.removeItemListener(m_RefreshWorksheetListener);
		m_Spreadsheet.setSelectedItem(name);
		m_Spreadsheet.addItemListener(m_RefreshWorksheetListener);
	}
	
	/**
	 * Returns "" rather than null when nothing is selected, so callers always get text.
	 */
	public String getSpreadsheetName()
	{
		Object item = m_Spreadsheet.getSelectedItem();
		if (item == null)
			return "";
		return item.toString();
	}
	
	public String getWorksheetName()
	{
		Object item = m_Worksheet.getSelectedItem();
		if (item == null)
			return "";
		return item.toString();
	}
	
	public void setWorksheetName(String name)
	{
		m_Worksheet.setSelectedItem(name);
	}
	
	public String getSpreadsheetUrl()
	{
		return m_SpreadSheetURL.getText();
	}
	
	public void setSpreadsheetUrl(String url){
		m_SpreadSheetURL.setText(url);
	}
	
	public String getDocumentUrl()
	{
		return m_DocumentURL.getText();
	}
	
	public void setDocumentUrl(String url){
		m_DocumentURL.setText(url);
	}
	
	public void setAppend(boolean bAppend)
	{
		m_Append.setSelected(bAppend);
	}
	
	public boolean isAppend()
	{
		return m_Append.isSelected();
	}
	
	/**
	 * The current choice is read before setModel, because the new DefaultComboBoxModel selects its
	 * own first entry, and is then restored through setSpreadsheetName. Since the combo is
	 * editable, a name missing from the new list is still restored.
	 */
	public void updateSpreadsheetCombos(Set<String> listOfSpreadsheets)
	{
		m_Worksheet.removeItemListener(m_RefreshWorksheetListener);
		Object item = m_Spreadsheet.getSelectedItem();
		m_Spreadsheet.setModel(new DefaultComboBoxModel<>(listOfSpreadsheets.toArray(
								new String[listOfSpreadsheets.size()])));
		
		if(item != null)
			setSpreadsheetName(item.toString());
		
		item = m_Worksheet.getSelectedItem();
		if (item != null)
			m_Worksheet.setSelectedItem(item);
		m_Worksheet.removeItemListener(m_RefreshWorksheetListener);
	}
	
	/**
	 * The previous worksheet stays selected only if the new list contains it. For example,
	 * "Sheet2" with the new list {Sheet1, Sheet2} stays selected, while with {Data} the model's
	 * first entry, Data, is selected.
	 */
	public void updateWorksheetSheetCombo(Set<String> listOfWorksheets)
	{
		Object item = m_Worksheet.getSelectedItem(); 
		m_Worksheet.removeAllItems();
		m_Worksheet.setModel(new DefaultComboBoxModel<>(listOfWorksheets.toArray(
						new String[listOfWorksheets.size()])));
		if (item != null && listOfWorksheets.contains(item))
			m_Worksheet.setSelectedItem(item);
	}
	
	/**
	 * The same watcher receives text edits from the four text fields and selection changes from
	 * both combos.
	 */
	public void addFieldWatcher(FieldWatcher watcher)
	{
		m_User.getDocument().addDocumentListener(watcher);
		m_Password.getDocument().addDocumentListener(watcher);
		m_SpreadSheetURL.getDocument().addDocumentListener(watcher);
		m_DocumentURL.getDocument().addDocumentListener(watcher);
		m_Spreadsheet.addItemListener(watcher);
		m_Worksheet.addItemListener(watcher);
	}
	
	/**
	 * An IOException always produces an error dialog, while success is reported only when
	 * showConnectionResult is true.
	 */
	protected void testConnection(boolean showConnectionResult)
	{
		try {
        		m_SpreadsheetInfo.setConnection(
            			getUserName(), getPassword(), getSpreadsheetUrl(), getDocumentUrl(), m_IsEnableCreateSpreadsheet);
					m_SpreadsheetInfo.connect();
					if (showConnectionResult)
					{
						JOptionPane.showMessageDialog(null,
									I18N.ENSEMBLE.getString("DS.GoogleSpreadsheet.CONNECT.message"),	
									I18N.ENSEMBLE.getString("DS.GoogleSpreadsheet.CONNECT.title"), 
									JOptionPane.INFORMATION_MESSAGE);
					}
        	} catch (IOException e1) {
        		JOptionPane.showMessageDialog(null,
								I18N.ENSEMBLE.getString("DS.GoogleSpreadsheet.CONNECT_ERROR.message"),	
								I18N.ENSEMBLE.getString("DS.GoogleSpreadsheet.CONNECT_ERROR.title"), 
								JOptionPane.ERROR_MESSAGE);
			}
	}

    /**
     * Puts the field at the top, stretched to the right edge, with its label at the left edge and
     * centered vertically on the field.
     */
    private void layoutLabelledTopField(ArchLayout myLayout, String labelName, String fieldName) {
        myLayout.stickTop(fieldName);
        myLayout.stickLeft(labelName);
        myLayout.vCenter(labelName, fieldName);
        myLayout.stickRight(fieldName);
    }
    
    /**
     * Aligns the field below topName and stretches it right; its label must be named fieldName +
     * "-label".
     */
    private void layoutLabelledField(ArchLayout myLayout, String fieldName, String topName) {
        myLayout.alignBelow(fieldName, topName, 1);
        myLayout.stickLeft(fieldName + "-label");
        myLayout.vCenter(fieldName + "-label", fieldName);
        myLayout.stickRight(fieldName);
    }
	
	// controls
    private JTextField m_User = SwingFactory.newTextField("user");
    private JTextField m_Password = SwingFactory.newPasswordField("password");
    /**
     * Raw combo whose items are set from String arrays in the update methods and read back through
     * toString.
     */
    private JComboBox m_Spreadsheet = SwingFactory.newComboBox("spreadsheet");
    private JComboBox m_Worksheet = SwingFactory.newComboBox("worksheet");
    private JCheckBox m_Append = SwingFactory.newCheckBox("append");
    private JTextArea m_SpreadSheetURL = SwingFactory.newTextArea("spreadsheeturl", 3);
    private JTextArea m_DocumentURL = SwingFactory.newTextArea("docurl", 3);

    private IGoogleSpreadsheetAccess m_SpreadsheetInfo;
    private boolean m_IsEnableCreateSpreadsheet;
    
    private final JButton m_TestConnection = SwingFactory.newButton("test-connection");
    /**
     * Named "fill" for the layout; RefreshSpreadSheetAL handles its clicks.
     */
    private final JButton m_RefreshSpreadsheetCombo = SwingFactory.newButton("fill");
    private final JButton m_CreateSpreadsheet = SwingFactory.newButton("create-spreadsheet");
}
