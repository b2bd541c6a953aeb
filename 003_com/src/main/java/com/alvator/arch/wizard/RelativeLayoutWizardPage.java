package com.alvator.arch.wizard;

import com.alvator.arch.ui.ArchLayout;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.SwingUtil;
import com.alvator.ui.wizard.WizardPage;

import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * A wizard page whose component is laid out by an ArchLayout. The add methods name what they
 * add (a field "x" gets the label "x-label") and tie labels to the left edge, centred on their
 * field, and fields to the right edge; the page places the rest.
 */
public class RelativeLayoutWizardPage extends WizardPage {
	public RelativeLayoutWizardPage(String name) {
		this(name, null);
	}

	public RelativeLayoutWizardPage(String name, String nextName) {
		super(name, nextName);
		m_Component.setLayout(m_Layout);
		m_Component.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Adds the label at the left edge, centred on the component named as the label without its
	 * "-label" ending.
	 */
	protected JLabel addLabel(JLabel label) {
		String name = label.getName();
		m_Component.add(label);
		stickLeft(name);
		if (name.endsWith("-label"))
			vCenter(name, name.substring(0, name.length() - 6));
		return label;
	}

	/**
	 * The given label, then the text field called name beside it.
	 */
	protected JTextField addField(String name, JLabel label) {
		addLabel(label);
		return addField(name);
	}

	/**
	 * The given label (called name-label), then the text field called name beside it.
	 */
	protected JTextField addFieldForLabel(JLabel label) {
		String name = label.getName();
		return addField(name.substring(0, name.length() - "-label".length()), label);
	}

	/**
	 * A read-only page shows its fields but lets nothing be changed.
	 */
	public void setReadOnly(boolean readOnly) {
		SwingUtil.setEnabled(m_Component, !readOnly);
	}

	/**
	 * A text field stretched to the right edge.
	 */
	protected JTextField addField(String name) {
		JTextField field = SwingFactory.newTextField(name);
		m_Component.add(field);
		stickRight(name);
		return field;
	}

	protected JTextField addLabelledField(String name) {
		addLabel(SwingFactory.newLabel(name + "-label"));
		return addField(name);
	}

	protected JPasswordField addLabelledPassword(String name) {
		addLabel(SwingFactory.newLabel(name + "-label"));
		JPasswordField field = new JPasswordField();
		field.setName(name);
		m_Component.add(field);
		stickRight(name);
		return field;
	}

	/**
	 * As addLabelledField, with a dots button (name-dots) at the right edge that calls al.
	 */
	protected JTextField addLabelledFieldWithDots(String name, ActionListener al) {
		return m_Layout.addLabelledFieldWithDots(m_Component, name, al);
	}

	protected JButton addButton(String name, ActionListener al) {
		JButton b = SwingFactory.newButton(name, al);
		m_Component.add(b);
		return b;
	}

	public void stickLeft(String name) { m_Layout.stickLeft(name); }

	public void stickRight(String name) { m_Layout.stickRight(name); }

	public void stickTop(String name) { m_Layout.stickTop(name); }

	public void stickBottom(String name) { m_Layout.stickBottom(name); }

	public void putRight(String name, String anchor) { m_Layout.putRight(name, anchor); }

	public void putRight(String name, String anchor, int gap) { m_Layout.putRight(name, anchor, gap); }

	public void putLeft(String name, String anchor) { m_Layout.putLeft(name, anchor); }

	public void putLeft(String name, String anchor, int offset) { m_Layout.putLeft(name, anchor, offset); }

	public void putBelow(String name, String anchor) { m_Layout.putBelow(name, anchor); }

	public void putBelow(String name, String anchor, int gap) { m_Layout.putBelow(name, anchor, gap); }

	public void putAbove(String name, String anchor) { m_Layout.putAbove(name, anchor); }

	public void putAbove(String name, String anchor, int gap) { m_Layout.putAbove(name, anchor, gap); }

	public void alignBelow(String name, String anchor) { m_Layout.alignBelow(name, anchor); }

	public void alignBelow(String name, String anchor, int gap) { m_Layout.alignBelow(name, anchor, gap); }

	public void vCenter(String name, String anchor) { m_Layout.vCenter(name, anchor); }

	public void hCenter(String name) { m_Layout.hCenter(name); }

	public void setHeight(String name, String anchor) { m_Layout.setHeight(name, anchor); }

	protected ArchLayout m_Layout = new ArchLayout();
}
