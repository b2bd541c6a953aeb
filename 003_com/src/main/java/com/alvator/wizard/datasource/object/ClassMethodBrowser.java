/*
 * Panel with a disabled class-name field above a method browser. Selecting a node in the browser's
 * class tree copies that node's class name into the field through valueChanged. The tree is filled
 * only when loadTree is called.
 */
package com.alvator.wizard.datasource.object;

import com.alvator.arch.ext.ExtUtil;
import com.alvator.arch.ui.ArchLayout;
import com.alvator.ui.SwingFactory;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class ClassMethodBrowser extends JPanel implements TreeSelectionListener {
	public ClassMethodBrowser() {
		ArchLayout al = new ArchLayout();
		setLayout(al);
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		// selected class
		add(SwingFactory.newLabel("class-label"));
		// The field comes from its initializer, which runs before the constructor body, so it
		// already exists here.
		add("class", m_SelectedClass);

		al.stickLeft("class-label");
		al.vCenter("class-label", "class");
		al.stickRight("class");

		// Keeps the field 10 pixels right of its label, top-aligned and stretched to the right
		// edge.
		al.putRight("class", "class-label", 10);
		al.stickTop("class");

		// method browser panel below the class field
		m_MethodBrowserPane = new MethodBrowserPane();
		// This panel listens to the browser's tree, so every class selection updates the field.
		m_MethodBrowserPane.getClassTree().addTreeSelectionListener(this);
		
		add("methodBrowser", m_MethodBrowserPane);
		al.putBelow("methodBrowser", "class", 5);
		al.stickLeft("methodBrowser");
		al.stickRight("methodBrowser");
		al.stickBottom("methodBrowser");
		
		// field is read only; it follows the tree selection
		m_SelectedClass.setEnabled(false);		
	}

	public void loadTree() {		
		// delegate to MethodBrowserPane
		m_MethodBrowserPane.loadTree();
	}
	
	public void valueChanged(TreeSelectionEvent evt) {
		m_SelectedClass.setText(ExtUtil.getSelectedClass(evt));
	}

	private MethodBrowserPane m_MethodBrowserPane;
	private JTextField m_SelectedClass = new JTextField();
}
