package com.alvator.arch.wizard;

import com.alvator.ui.ITabComponent;
import com.alvator.ui.wizard.WizardPage;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A wizard page of tabs. Switching tabs tells the old tab it was exited and the new one it was
 * entered, and shows the new tab's message; finishing the page finishes every tab.
 */
public class TabbedWizardPage extends WizardPage {
	public TabbedWizardPage(String name, String nextName) {
		super(name, nextName);
		m_Component.setLayout(new BorderLayout());
		m_Component.add(m_Tabs, BorderLayout.CENTER);
		m_Tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				tabChanged();
			}
		});
	}

	/**
	 * Adds the tab after the others; the first one added is entered.
	 */
	public void addTab(ITabComponent tab) {
		m_TabComponents.add(tab);
		m_Tabs.addTab(tab.getName(), tab.getComponent());
	}

	public boolean performFinish() {
		for (ITabComponent tab : m_TabComponents)
			tab.performFinish();
		return true;
	}

	private void tabChanged() {
		int idx = m_Tabs.getSelectedIndex();
		ITabComponent current = (idx < 0) ? null : m_TabComponents.get(idx);
		if (current == m_Current)
			return;
		if (m_Current != null)
			m_Current.exited();
		m_Current = current;
		if (current != null) {
			current.entered();
			setMessage(current.getMessage());
			if (m_Wizard != null && m_Wizard.getContainer() != null)
				m_Wizard.getContainer().updateMessage();
		}
	}

	private final JTabbedPane m_Tabs = new JTabbedPane();
	private final List<ITabComponent> m_TabComponents = new ArrayList<ITabComponent>();
	private ITabComponent m_Current;
}
