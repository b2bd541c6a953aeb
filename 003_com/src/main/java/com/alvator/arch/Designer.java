package com.alvator.arch;

import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.property.IMasterPropertyList;
import com.alvator.ui.SwingFactory;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The main layout for the actual design. This consists
 * of the repository explorer wrapped within a split
 */
public class Designer implements IDesigner {
    private IViewModel m_Model;
    private JSplitPane m_Splitter;
    private int m_LastSplitterLocation;
    private ViewBar m_ViewBar;
    private JPanel m_RightPanel;
    private JComponent m_CurrentView;

    /**
     * Constructor
     * @param model the view model
     * @param viewbar the view bar shown above the current view
     * @param mpl the master property list
     */
    public Designer(IViewModel model, ViewBar viewbar, IMasterPropertyList mpl) {
        m_Model = model;
        m_Model.addModelListener(this);
        m_ViewBar = viewbar;

        m_RightPanel = new JPanel(new BorderLayout());

        // m_SplashPanel is already set here, because field initializers run before the constructor
        // body even though the field is declared at the end.
        setRightPanelContents(m_SplashPanel);
        m_RightPanel.add(m_ViewBar, BorderLayout.NORTH);

        RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);

        m_Splitter = SwingFactory.newHorizontalSplit(re.getComponent(),
                                                     m_RightPanel);
        m_Splitter.setOneTouchExpandable(false);

        IUser user = Elixir.get(IUser.class);
        // The divider defaults to 180 pixels until a split has been saved.
        m_Splitter.setDividerLocation(user.getSplit("Main", 180));

        ElixirFrame frame = Elixir.get(ElixirFrame.class);
        JFrame f = frame.getFrame();
        f.getContentPane().add(m_Splitter);
        
        f.setVisible(true);
    }

    public void collapseRepositoryExplorer() {
        // A nonzero m_LastSplitterLocation means the explorer is collapsed;
        // expandRepositoryExplorer restores this value and resets it to 0.
        m_LastSplitterLocation = m_Splitter.getDividerLocation();
        m_Splitter.setLeftComponent(null);
        m_ViewBar.setCollapsedState(true);
    }

    public void expandRepositoryExplorer() {
        RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
        m_Splitter.setLeftComponent(re.getComponent());
        m_Splitter.setDividerLocation(m_LastSplitterLocation);
        m_LastSplitterLocation = 0;
        m_ViewBar.setCollapsedState(false);
    }

    public void viewChanged() {
        IPanelView view = m_Model.getCurrentView();
        JComponent component = null;
        if (view != null) {
            component = view.getComponent();
        }
        setRightPanelContents(component);
    }

    public void saveAnyChanges() {
        IUser user = Elixir.get(IUser.class);
        // While the explorer is collapsed, the remembered location is saved instead of the
        // collapsed divider position.
        int last = m_LastSplitterLocation == 0 ? m_Splitter.getDividerLocation() :
                        m_LastSplitterLocation;
        user.setSplit("Main", last);
    }

    /**
     * A null component shows the splash panel. The panel is repainted even when the component is
     * unchanged.
     */
    protected void setRightPanelContents(JComponent c) {
        if (m_CurrentView != c) {
            if (m_CurrentView != null) {
                m_RightPanel.remove(m_CurrentView);
            }
            if (c == null) c = m_SplashPanel;
            m_RightPanel.add(c);
            m_RightPanel.validate();
            m_CurrentView = c;
        }
        m_RightPanel.repaint();
    }

    private SplashPanel m_SplashPanel = new SplashPanel();
}

// END CLASS
