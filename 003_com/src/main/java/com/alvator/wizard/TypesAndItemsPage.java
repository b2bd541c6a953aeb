/*
 * Shows two side-by-side lists of config Elements: the types from ConfigWizard.getTypes on the
 * left, and items for the selected type on the right. One listener, this page, receives selection
 * changes from both lists and dispatches to typeSelected, which subclasses implement to fill
 * m_Items, or to itemSelected. The page counts as complete only when both lists have a selection.
 * One Renderer class labels every cell through its Element's bundle, name and icon attributes.
 */
package com.alvator.wizard;

import com.alvator.i18n.UIFactory;
import org.jdom2.Element;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.WizardPage;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A wizard page where you select one of the different TYPES for the target object,
 * and then choose a certain item of that TYPE.
 */
public abstract class TypesAndItemsPage extends WizardPage implements ListSelectionListener {
    public TypesAndItemsPage(String name, String next) {
        super(name, next);
    }

    public void setWizard(IWizard wizard) {
        super.setWizard(wizard);
        // The component is built here, not in the constructor, because buildTypes needs m_Wizard,
        // which must be a ConfigWizard or the cast fails.
        buildComponent();
    }

    protected void buildComponent() {
        m_Component.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        m_Component.setLayout(new GridLayout(1, 2, 5, 5));
        m_Component.add(new JScrollPane(m_Types));
        m_Component.add(new JScrollPane(m_Items));

        m_Types.addListSelectionListener(this);
        m_Items.addListSelectionListener(this);

        m_Types.setCellRenderer(new Renderer());
        m_Items.setCellRenderer(new Renderer());

        buildTypes();

        // Selecting the first type fires valueChanged, so typeSelected runs and the item list gets
        // filled without any user action; with no types, nothing is selected and the page stays
        // incomplete.
        if (m_Types.getModel().getSize() > 0)
            m_Types.setSelectedIndex(0);
    }

    protected void buildTypes() {
        ConfigWizard wiz = (ConfigWizard) m_Wizard;
        Element[] types = wiz.getTypes();

        DefaultListModel typeModel = new DefaultListModel();
        for (int i = 0; i < types.length; i++) {
            typeModel.addElement(types[i]);
        }
        m_Types.setModel(typeModel);
    }

    public boolean canFlipToNextPage() {
        return isPageComplete();
    }

    public boolean isPageComplete() {
        return (m_Types.getSelectedValue() != null) && (m_Items.getSelectedValue() != null);
    }

    /**
     * Both lists share this listener, so the event source decides which handler runs; the selected
     * value may be null when a selection is cleared.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (e.getSource() == m_Types)
            typeSelected((Element) m_Types.getSelectedValue());
        else if (e.getSource() == m_Items)
            itemSelected((Element) m_Items.getSelectedValue());
    }

    public abstract void typeSelected(Element element);

    /**
     * Does nothing by default; subclasses override it to react to an item choice.
     */
    public void itemSelected(Element item) {
    }

    protected JList m_Types = SwingFactory.newList();
    protected JList m_Items = SwingFactory.newList();

    /**
     * Draws each cell as a label: selection colors come from the list, the text is the name
     * attribute resolved in the bundle named by the bundle attribute, and the icon comes from the
     * wizard.
     */
    protected class Renderer extends JLabel implements ListCellRenderer {
        public Renderer() {
            setOpaque(true);
            setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        }

        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            setBackground(isSelected ? list.getSelectionBackground()
                    : list.getBackground());
            setForeground(isSelected ? list.getSelectionForeground()
                    : list.getForeground());

            Element e = (Element) value;
            String bundle = e.getAttributeValue("bundle");
            ResourceBundle rb = UIFactory.getBundle(bundle);
            String name = e.getAttributeValue("name");
            // ResourceBundle.getString throws MissingResourceException if the name key is absent
            // from the bundle.
            String text = rb.getString(name);
            setText(text);
            ConfigWizard wiz = (ConfigWizard) TypesAndItemsPage.this.getWizard();
            setIcon(wiz.getIconResource(e.getAttributeValue("icon")));

            return this;
        }
    }
}
