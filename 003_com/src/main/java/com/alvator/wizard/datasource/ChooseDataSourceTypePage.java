/*
 * Lists the data source types offered by the wizard and, on Next, makes sure the wizard holds a
 * data source of the chosen type before handing over to that type's page. setWizard builds the
 * list and fills it from the wizard, each selection change refreshes the container's buttons, and
 * getNextPage creates the source object when needed. The page never reports itself complete, so a
 * type must be chosen and Next taken.
 */
package com.alvator.wizard.datasource;

import com.alvator.arch.Elixir;
import com.alvator.data2.IDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.ImageManager;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardContainer;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.ui.wizard.WizardPage;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  A wizard page used to choose the type of datasource
 */
public class ChooseDataSourceTypePage extends WizardPage
                                      implements ListSelectionListener {

    /**
     *  create the wizard page
     */
    public ChooseDataSourceTypePage() {
        super("Choose DataSource Type", "<dynamic>");
        I18N.ENSEMBLE_MAP.injectObject(null, this, "ChooseDataSourceTypePage");
        setIcon(DatasourceIcons.DATASOURCE_IMAGE);
    }

    /**
     *  get the datasource type chosen
     */
    public String getDataSourceType() {
        DataSourceWizardRegistry.DSType e =
            (DataSourceWizardRegistry.DSType)m_Types.getSelectedValue();

        if (e != null)
            return e.getType();

        return null;
    }

    /**
     *  set the wizard
     */
    public void setWizard(IWizard wizard) {
        super.setWizard(wizard);
        m_Component.setLayout(new BorderLayout());
        m_Component.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        m_Types = SwingFactory.newList();
        // With vertical wrap and a visible row count of 0, JList fits as many 40-pixel rows as the
        // visible height allows and wraps the rest into further columns.
        m_Types.setLayoutOrientation(JList.VERTICAL_WRAP);
        m_Types.setVisibleRowCount(0);
        m_Types.setFixedCellHeight(40);
        m_Types.setCellRenderer(new Renderer());
        m_Types.addListSelectionListener(this);
        m_Component.add(new JScrollPane(m_Types), BorderLayout.CENTER);

        // buildList expects a DataSourceWizard; any other IWizard fails the cast there.
        buildList(wizard);
    }

    /**
     *  can only flip if a valid type has been chosen
     */
    public boolean canFlipToNextPage() {
        // Next is offered as soon as any entry is selected; valueChanged keeps the buttons in step
        // with the selection.
        return m_Types.getSelectedIndex() >= 0;
    }

    /**
     *  update the wizard's datasource when the next page is chosen
     */
    public IWizardPage getNextPage() {
        DataSourceWizardRegistry.DSType e = (DataSourceWizardRegistry.DSType)
            m_Types.getSelectedValue();

        if (e != null) {
            IDataSourceWizard wizard = (IDataSourceWizard)m_Wizard;
            Class<? extends IDataSource> cls = e.getDSClass();
            IDataSource src = wizard.getDataSource();
            // A new instance is made only when the wizard has no source or one of another class,
            // so choosing the same type again keeps the source already set up; newInstance needs
            // an accessible no-argument constructor.
            if (src == null || src.getClass() != cls) {
                try {
                    src = cls.newInstance();
                    wizard.setDataSource(src);
                } catch (Exception ex) {
                    String msg = I18NUtil.getString(I18N.ENSEMBLE,
                            "ChooseDataSourceTypePage.CANT_INIT_DS", cls);
                    Elixir.error(msg, ex);
                    return null;
                }
            }

            // The next page is looked up in the wizard by the type key, so each type's first page
            // has to be registered under that name.
            return m_Wizard.getPage(e.getType());
        }

        return null;
    }

    /**
     *  we're never complete
     */
    public boolean isPageComplete() {
        return false;
    }

    /**
     *  when the selection changes, update the buttons
     */
    public void valueChanged(ListSelectionEvent e) {
        // The container can be null; the update is then skipped.
        IWizardContainer container = m_Wizard.getContainer();
        if (container != null)
            container.updateButtons();
    }

    /**
     *  fill the datasource list
     */
    protected void buildList(IWizard wizard) {
        // The model is rebuilt from scratch with the types in the order the wizard returns them.
        DataSourceWizard wiz = (DataSourceWizard)wizard;
        DefaultListModel model = new DefaultListModel();

        DataSourceWizardRegistry.DSType[] types = wiz.getTypes();
        for (int i=0; i<types.length; i++) {
            model.addElement(types[i]);
        }

        m_Types.setModel(model);
    }

    /**
     * Get an image from this module
     */
    protected Icon getIconResource( String name )
    {
        // name is relative to the ensemble images folder on the resource path.
        return ImageManager.getIconResource( "com/alvator/ensemble/images/" + name );
    }


    // the renderer for the datasource type list
    private class Renderer
        extends    JLabel
        implements ListCellRenderer 
    {
        // constructors -------------------------------------------//
        public Renderer() 
        {
            setOpaque(true);
            loadUI();

            // loadUI takes both borders from the current look and feel; if it has no no-focus cell
            // border, a 1-pixel empty border is used instead.
            if (m_NoFocusBorder == null) 
                m_NoFocusBorder = new EmptyBorder(1,1,1,1);
            
            setBorder(m_NoFocusBorder);
        }
        
        // internal methods ---------------------------------------//
        protected void loadUI()
        {
            m_NoFocusBorder = UIManager.getBorder("List.cellNoFocusBorder");
            m_FocusBorder   = UIManager.getBorder("List.focusCellHighlightBorder");
        }
        
        // ListCellRenderer methods -------------------------------//
        public Component getListCellRendererComponent
            (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
        {
            setBackground( isSelected
                ? list.getSelectionBackground()
                : list.getBackground());
            
            setForeground( isSelected
                ? list.getSelectionForeground() 
                : list.getForeground());
            setFont(list.getFont());
            setEnabled(list.isEnabled());
            // The focus border marks the keyboard-focused cell separately from the selection
            // colours set above.
            setBorder(cellHasFocus
                ? m_FocusBorder
                : m_NoFocusBorder);

            // A null value shows an empty cell; any other value must be a DSType, whose name and
            // icon are shown.
            if (value == null)
            {
                setText(null);
                setIcon(null);
            }
            else
            {
                DataSourceWizardRegistry.DSType type = (DataSourceWizardRegistry.DSType)value;
                setText(type.getName());
                setIcon(type.getIcon());
            }
            
            return this;
        }

        // internals ----------------------------------------------//
        private Border m_FocusBorder;
        private Border m_NoFocusBorder;
    }

    private JList m_Types;
}
