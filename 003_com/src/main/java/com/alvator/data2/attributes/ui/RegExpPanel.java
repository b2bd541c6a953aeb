/*
 * Lets the user type a regular expression, or pick one from the catalog, and checks it live. Every
 * change to the expression field or the test field reruns updateTest, which reports syntax status
 * and whether the test text fully matches. Picking a catalog name copies its pattern into the
 * expression field, which in turn triggers the check. setAttribute works the other way, selecting
 * the catalog name whose pattern equals the loaded expression, while m_InUpdate stops that
 * selection from writing back into the field.
 */
package com.alvator.data2.attributes.ui;

import com.alvator.arch.ui.ArchLayout;
import com.alvator.data2.DataAttribute;
import com.alvator.data2.attributes.RegExp;
import com.alvator.ensemble.I18N;
import com.alvator.ui.SwingFactory;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * IDataAttributePanel implementation for displaying and editing regular expressions.
 */
public class RegExpPanel implements IDataAttributePanel
{
	public RegExpPanel() {
		buildUI();
		// Must follow buildUI, because the constraints refer to components already added under
		// these names.
		layoutContainer();
	}
	
	public String getType() { return "RegExp"; }
	
	public JComponent getComponent() { return m_Panel; }
	public void setAttribute(DataAttribute da) {
		RegExp regexp = (RegExp)da;
		String exp = regexp.getExpression();
		
		// A null expression leaves the fields and the catalog selection as they were.
		if (exp != null) {
			// Setting the text fires RegExpDL, so the syntax and pass/fail labels refresh at once.
			m_RegExpText.setText(exp);
			// Raised after the text is set, so only the catalog selection below is shielded from
			// the listener. If nothing matches, the combo box keeps its previous selection.
			m_InUpdate = true;
			
			try {
				Map catalog = RegExpCatalog.getStandardRegExps();
				Iterator it = catalog.entrySet().iterator();
				Map.Entry entry;
				
				while (it.hasNext()) {
					entry = (Map.Entry)it.next();
					
					// Exact string comparison against catalog values; if two names share a
					// pattern, the first in sorted order wins.
					if (exp.equals(entry.getValue())) {
						m_Catalog.setSelectedItem(entry.getKey());
						break;
					}
				}
			} finally {
				m_InUpdate = false;
			}
		}
	}
	public DataAttribute getAttribute() {
		return new RegExp(m_RegExpText.getText());
	}
	public void setEnabled(boolean b) {
		m_RegExpText.setEditable(b);
		m_Catalog.setEnabled(b);
	}
	
// -----------------------------------------------------------------------------------
	
	protected void buildUI() {
		m_Layout = new ArchLayout();
		m_Panel = new JPanel(m_Layout);
		m_Panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		m_RegExpText = new JTextField();
		m_RegExpText.getDocument().addDocumentListener(new RegExpDL());
		m_Panel.add(REGEXP, m_RegExpText);
		
		m_RegExpSyntaxCheck = new JLabel(SYNTAX_PREFIX);
		m_Panel.add(SYNTAX, m_RegExpSyntaxCheck);
		
		DefaultComboBoxModel cbModel = new DefaultComboBoxModel();
		// Blank first entry, ahead of the sorted catalog names.
		cbModel.addElement("");

		Map catalog = RegExpCatalog.getStandardRegExps();
		Iterator it = catalog.keySet().iterator();

		while (it.hasNext()) {
			String name = (String)it.next();
			cbModel.addElement(name);
		}

		m_Panel.add(CATALOG_LABEL, new JLabel(I18N.ENSEMBLE.getString("RegExpPanel.OrChooseFrom")));
		m_Catalog = SwingFactory.newComboBox(CATALOG, cbModel);
		m_Catalog.addItemListener(new CatalogChoiceListener());
		m_Panel.add(m_Catalog);

		m_RegExpTestField = new JTextField();
		m_RegExpTestField.getDocument().addDocumentListener(new RegExpDL());
		m_Panel.add(TEST_LABEL, new JLabel(I18N.ENSEMBLE.getString("RegExpPanel.TestHere")));
		m_Panel.add(TEST, m_RegExpTestField);
		
		m_PassFail = new JLabel(PASS);
		// Fixes the preferred size at the PASS text width plus 10 pixels, so the label keeps its
		// size as its text changes.
		Dimension sz = m_PassFail.getPreferredSize();
		sz.width += 10;
		m_PassFail.setPreferredSize(sz);
		m_Panel.add(PASSFAIL, m_PassFail);
	}
	
	private void layoutContainer() {
		m_Layout.stickTop(REGEXP);
		m_Layout.stickLeft(REGEXP);
		m_Layout.stickRight(REGEXP);
		
		m_Layout.alignBelow(SYNTAX, REGEXP, 5);
		m_Layout.stickRight(SYNTAX);
		
		m_Layout.stickLeft(CATALOG_LABEL);
		m_Layout.putBelow(CATALOG, SYNTAX, 10);
		m_Layout.vCenter(CATALOG_LABEL, CATALOG);
		m_Layout.putRight(CATALOG, CATALOG_LABEL, 10);
		m_Layout.stickRight(CATALOG);
		
		m_Layout.putBelow(TEST, CATALOG, 20);
		m_Layout.putRight(TEST, TEST_LABEL, 10);
		m_Layout.stickRight(PASSFAIL);
		m_Layout.vCenter(PASSFAIL, TEST);
		m_Layout.putLeft(TEST, PASSFAIL, -5);
		m_Layout.stickLeft(TEST_LABEL);
		m_Layout.vCenter(TEST_LABEL, TEST);
	}
	
	public void updateTest() {
		try {
			// Cleared first, so a blank expression or blank test text leaves no stale verdict.
			m_PassFail.setText("");
			String regexp = m_RegExpText.getText();
			String test = m_RegExpTestField.getText();

			// A blank expression is not compiled and still reports syntax Ok.
			if (regexp.trim().length() > 0) {
				Pattern p = Pattern.compile(regexp);

				if (test.trim().length() > 0) {
					// matches() requires the whole test text to match; for example, pattern \d+
					// passes "123" but fails "123a".
					if (p.matcher(test).matches())
						m_PassFail.setText(PASS);
					else m_PassFail.setText(FAIL);
				}
			}

			m_RegExpSyntaxCheck.setText(SYNTAX_PREFIX+"Ok");
		} catch(PatternSyntaxException ex) {
			m_RegExpSyntaxCheck.setText(SYNTAX_PREFIX+ex.getMessage());
			// A bad pattern marks the test as failed even when the test field is empty.
			m_PassFail.setText(FAIL);
		}
	}
	
// INSTANCE VARIABLES
// -----------------------------------------------------------------------------------
	private static final String SYNTAX_PREFIX = I18N.ENSEMBLE.getString("RegExpPanel.Syntax");
	private static final String PASS = I18N.ENSEMBLE.getString("RegExpPanel.Pass");
	private static final String FAIL = I18N.ENSEMBLE.getString("RegExpPanel.Fail");
	
	// Layout component names
	private static final String REGEXP = "regexp";
	private static final String SYNTAX = "syntax";
	private static final String CATALOG_LABEL = "catalog-label";
	private static final String CATALOG = "catalog";
	private static final String TEST_LABEL = "test-label";
	private static final String TEST = "test";
	private static final String PASSFAIL = "passfail";
	
	private class CatalogChoiceListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			// Ignores selections made by setAttribute, so loading an attribute never rewrites the
			// expression field.
			if (!m_InUpdate) {
				JComboBox cb = (JComboBox)e.getSource();
				String key = (String)cb.getSelectedItem();
				String value = RegExpCatalog.getStandardRegExps().get(key);

				// Null when the selected name has no catalog entry, which leaves the text
				// untouched.
				if (value != null)
					m_RegExpText.setText(value);
			}
		}
	}
	
	private class RegExpDL implements DocumentListener {
		/**
		 * All three document events rerun the check, so typing, deleting and programmatic text
		 * changes all refresh the labels.
		 */
		public void changedUpdate(DocumentEvent e) { updateTest(); }
		public void insertUpdate(DocumentEvent e) { updateTest(); }
		public void removeUpdate(DocumentEvent e) { updateTest(); }
	}
	
	private ArchLayout m_Layout;
	private JPanel m_Panel;
	private JTextField m_RegExpText;
	private JLabel m_RegExpSyntaxCheck;
	private JComboBox m_Catalog;
	private JTextField m_RegExpTestField;
	private JLabel m_PassFail;
	/**
	 * True only while setAttribute adjusts the combo box; checked by CatalogChoiceListener.
	 */
	private boolean m_InUpdate;
}
