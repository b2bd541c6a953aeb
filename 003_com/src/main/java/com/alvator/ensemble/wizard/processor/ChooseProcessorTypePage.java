package com.alvator.ensemble.wizard.processor;

import com.alvator.data2.datasource.processor.IProcessorUI;
import com.alvator.data2.datasource.processor.ProcessorRegistry;
import com.alvator.ensemble.I18N;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardContainer;
import com.alvator.ui.wizard.WizardPage;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A wizard page used to choose the processor type of a new processor node: the types by name,
 * their descriptions as tooltips. The chosen type's pages follow.
 */
public class ChooseProcessorTypePage extends WizardPage implements ListSelectionListener {
    public static final String NAME = "ChooseProcessorTypePage";

    public ChooseProcessorTypePage() {
        super(NAME, null);
        I18N.ENSEMBLE_MAP.injectObject(null, this, NAME);
    }

    public void setWizard(IWizard wizard) {
        super.setWizard(wizard);
        m_Component.setLayout(new BorderLayout());
        m_Component.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        m_Types = SwingFactory.newList(ProcessorRegistry.getProcessorsUI());
        m_Types.setName("types");
        m_Types.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_Types.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                setToolTipText(((IProcessorUI) value).getDescription());
                return this;
            }
        });
        m_Types.addListSelectionListener(this);
        m_Component.add(new JScrollPane(m_Types), BorderLayout.CENTER);
    }

    /**
     * Complete once a type is chosen, so a type without pages finishes here.
     */
    public boolean isPageComplete() {
        return m_Types.getSelectedIndex() >= 0;
    }

    /**
     * The chosen type becomes the wizard's; Next leads to its first page.
     */
    public void valueChanged(ListSelectionEvent e) {
        IProcessorUI ui = (IProcessorUI) m_Types.getSelectedValue();
        if (ui != null)
            m_NextPage = ((ProcessorWizard) m_Wizard).setUI(ui);
        IWizardContainer container = m_Wizard.getContainer();
        if (container != null)
            container.updateButtons();
    }

    private JList m_Types;
}
