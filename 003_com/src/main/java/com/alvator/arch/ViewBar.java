/*
 * Builds the toolbar above the panel views: a west group with collapse, save, save-as, properties
 * and global-properties actions plus optional help and console, an address bar in the centre, and
 * a close button with an optional throbber on the east. It listens to the IViewModel, and each
 * viewChanged re-checks the enabled state of the save, save-as, properties and close actions
 * against the current view. Actions look up their collaborators through Elixir.get when they run.
 * Close actions show a SaveChanges dialog for views that can save before removing them, and the
 * close button's popup builds fresh close-this, close-others and close-all actions each time it
 * opens.
 */
package com.alvator.arch;

import com.alvator.arch.repository.FileType;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.arch.repository.RepositorySaveWizard;
import com.alvator.i18n.Bundle;
import com.alvator.v2.repository.FileObject;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class ViewBar extends JToolBar implements IViewModel.ModelListener, IUINavigator
{
  private static final long serialVersionUID = 1L;

  /**
   * Frame property key; any non-null value hides the collapse button and its following separator.
   */
  public static final String HIDE_COLLAPSE = "ViewBar.HideCollapse";

  /**
   * Shared with the inner action classes, which read the current view and the view list from it.
   */
  IViewModel m_Model;
  private CollapseAction m_CollapseAction;
  private SaveViewAction m_SaveViewAction;
  private SaveViewAsAction m_SaveViewAsAction;
  private PropertiesAction m_PropertiesAction;
  private GlobalPropertiesAction m_GlobalPropertiesAction;
  private HelpAction m_HelpAction;
  private ConsoleAction m_ConsoleAction;
  private CloseViewAction m_CloseViewAction;

  public ViewBar(ElixirFrame f, IViewModel model) {
    setLayout(new BorderLayout());
    setFloatable(false);
    setMargin(new Insets(2, 2, 3, 2));
    // Must be assigned before the actions are built, because their constructors call checkEnabled,
    // which reads the current view through this model.
    m_Model = model;

    JToolBar west = new JToolBar();
    west.setRollover(true);
    west.setFloatable(false);
    west.setBorderPainted(false);
    m_CollapseAction = new CollapseAction();
    m_SaveViewAction = new SaveViewAction();
    m_SaveViewAsAction = new SaveViewAsAction();
    m_PropertiesAction = new PropertiesAction();
    IHelpManager hm = Elixir.get(IHelpManager.class);
    // The help action exists only when a help manager is registered and reports help available;
    // otherwise the field stays null and is skipped below.
    if(hm != null && hm.isHelpAvailable() == true) {
      m_HelpAction = new HelpAction();
    }
    IConsoleManager cm = Elixir.get(IConsoleManager.class);
    if(cm != null) {
      m_ConsoleAction = new ConsoleAction();
    }
    m_CloseViewAction = new CloseViewAction();

    String hideCollapse = f.getFrameProperty(HIDE_COLLAPSE);
    if(hideCollapse == null) {
      west.add(m_CollapseAction);
      west.addSeparator();
    }
    west.add(m_SaveViewAction);
    west.add(m_SaveViewAsAction);
    west.add(m_PropertiesAction);
    west.addSeparator();
    m_GlobalPropertiesAction = new GlobalPropertiesAction();
    west.add(m_GlobalPropertiesAction);
    if(m_HelpAction != null) {
      west.add(m_HelpAction);
    }
    if(m_ConsoleAction != null) {
      west.add(m_ConsoleAction);
    }
    add(west, BorderLayout.WEST);

    add(new AddressBar(model), BorderLayout.CENTER);

    JToolBar east = new JToolBar();
    east.setRollover(true);
    east.setFloatable(false);
    east.setBorderPainted(false);
    // add returns the created button, which gets the listener that offers the close popup menu.
    JButton closeButton = east.add(m_CloseViewAction);
    closeButton.addMouseListener(new ClosePopupListener());
    east.addSeparator();
    IThrobber throbber = Elixir.get(IThrobber.class);
    if(throbber != null) {
      // The registered throbber is cast to JComponent, so its implementation must be a Swing
      // component.
      east.add((JComponent)throbber);
    }
    add(east, BorderLayout.EAST);

    m_Model.addModelListener(this);
    // Ctrl+S saves the current view anywhere in the frame
    JComponent frame = (JComponent)f.getFrame().getContentPane();
    KeyStroke save = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK);
    // The action object itself is the action-map key, so the input-map entry below must use the
    // same object to resolve to it.
    frame.getActionMap().put(m_SaveViewAction, m_SaveViewAction);
    frame.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
          put(save, m_SaveViewAction);
  }

  /**
   * Only the first path element is consumed and handed to UINavigatorUtil; an empty path does
   * nothing.
   */
  public void showUINavigator(UINavigatorPath path) {
    if(path.hasNext() == true) {
      String name = path.next();
      UINavigatorUtil.processAction(this, name);
    }
  }

  /**
   * Collapse, global-properties, help and console actions are not re-checked here.
   */
  public void viewChanged() {
    m_SaveViewAction.checkEnabled();
    m_SaveViewAsAction.checkEnabled();
    m_PropertiesAction.checkEnabled();
    m_CloseViewAction.checkEnabled();
  }

  public void setCollapsedState(boolean b) {
    m_CollapseAction.setCollapsedState(b);
  }

  protected IPanelView getView() {
    return m_Model.getCurrentView();
  }

  private static class CollapseAction extends ArchAction
  {
    private static final long serialVersionUID = 1L;

    /**
     * Starts false, so the first icon and tooltip are the collapse ones.
     */
    private boolean m_Collapsed;

    public CollapseAction() {
      super("Repository.Collapse");
      updateState();
    }

    public void setCollapsedState(boolean b) {
      m_Collapsed = b;
      updateState();
    }

    /**
     * Only asks the designer to expand or collapse; m_Collapsed changes solely through
     * setCollapsedState, which the owner must call to flip the icon.
     */
    public void actionPerformed(ActionEvent ev) {
      if(m_Collapsed == true) {
        IDesigner d = Elixir.get(IDesigner.class);
        d.expandRepositoryExplorer();
      }
      else {
        IDesigner d = Elixir.get(IDesigner.class);
        d.collapseRepositoryExplorer();
      }
    }

    protected void updateState() {
      if(m_Collapsed == true) {
        putValue(Action.SMALL_ICON, getIcon(Bundle.ARCH, "Repository.Expand"));
        setTip(Bundle.ARCH, "Repository.Expand");
      }
      else {
        putValue(Action.SMALL_ICON, getIcon(Bundle.ARCH, "Repository.Collapse"));
        setTip(Bundle.ARCH, "Repository.Collapse");
      }
    }
  }

  private class SaveViewAction extends ArchAction
  {
    private static final long serialVersionUID = 1L;

    public SaveViewAction() {
      super("File.Save");
      checkEnabled();
    }

    public void actionPerformed(ActionEvent ev) {
      try {
        IPanelView pv = getView();
        // Saves only when the view reports it can, and refreshes only if that view is still the
        // current one after saving.
        if(pv.canSave() == true) {
          pv.save();
          IViewModel em = Elixir.get(IViewModel.class);
          if(em.getCurrentView() == pv) {
            em.refreshView();
          }
        }
      }
      catch (IOException ex) {
        Elixir.error(Bundle.ARCH.getString("ViewBar.SAVE_ERROR"), ex);
      }
    }

    protected void checkEnabled() {
      IPanelView pv = getView();
      setEnabled(pv != null && pv.canSave());
    }
  }

  private class SaveViewAsAction extends ArchAction
  {
    private static final long serialVersionUID = 1L;

    public SaveViewAsAction() {
      super("File.SaveAs");
      checkEnabled();
    }

    public void actionPerformed(ActionEvent ev) {
      try {
        IPanelView pv = getView();
        ElixirFrame f = Elixir.get(ElixirFrame.class);
        // The wizard title reuses the action's tooltip text.
        String title = (String)getValue(Action.SHORT_DESCRIPTION);
        FileObject oldFO = pv.getFileObject();
        RepositorySaveWizard chooser = new RepositorySaveWizard(title, oldFO);
        f.showWizard(chooser);
        // If the wizard is not finished, nothing is changed.
        if(chooser.isFinished() == true) {
          // The "PanelView" attribute links a file object to its open view; it is cleared on the
          // old file before saveAs and set on the new file after it succeeds.
          oldFO.setAttribute("PanelView", null);
          FileObject fo = chooser.getSelection();
          pv.saveAs(fo);
          fo.setAttribute("PanelView", pv);
          IViewModel em = Elixir.get(IViewModel.class);
          em.refreshView();
          RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
          re.select(fo);
        }
      }
      catch (IOException ex) {
        Elixir.error(Bundle.ARCH.getString("ViewBar.SAVE_ERROR"), ex);
      }
    }

    protected void checkEnabled() {
      IPanelView pv = getView();
      setEnabled(pv != null && pv.canSaveAs());
    }
  }

  private class PropertiesAction extends ArchAction
  {
    private static final long serialVersionUID = 1L;

    public PropertiesAction() {
      super("File.Properties");
      checkEnabled();
    }

    public void actionPerformed(ActionEvent ev) {
      Action a = getAction();
      if(a != null && a.isEnabled() == true) {
        a.actionPerformed(ev);
      }
    }

    protected void checkEnabled() {
      boolean ok = false;
      IPanelView pv = getView();
      if(pv != null) {
        Action a = getAction();
        // Enabled state mirrors the enabled state of the file type's own properties action, and is
        // false when there is no view or no such action.
        ok = (a != null) && a.isEnabled();
      }
      setEnabled(ok);
    }

    /**
     * Returns null when the view has no file object or its file type is unknown; it reads the view
     * without a null check, so a current view must exist.
     */
    protected Action getAction() {
      IPanelView pv = getView();
      FileObject fo = pv.getFileObject();
      if(fo != null) {
        RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
        FileType ft = re.getFileType(fo);
        if(ft != null) {
          return ft.getPropertiesAction(fo);
        }
      }
      return null;
    }
  }

  private static class HelpAction extends ArchAction
  {
    private static final long serialVersionUID = 1L;

    public HelpAction() {
      super("Help.Open");
    }

    public void actionPerformed(ActionEvent ev) {
      IHelpManager hm = Elixir.get(IHelpManager.class);
      hm.show();
    }
  }

  private static class ConsoleAction extends ArchAction
  {
    private static final long serialVersionUID = 1L;

    public ConsoleAction() {
      super("Console.Open");
    }

    public void actionPerformed(ActionEvent ev) {
      IConsoleManager cm = Elixir.get(IConsoleManager.class);
      cm.show();
    }
  }

  private class CloseViewAction extends ElixirAction
  {
    private static final long serialVersionUID = 1L;

    /**
     * Protected so a subclass can reuse the close behaviour under another bundle key, as
     * CloseThisViewAction does.
     */
    protected CloseViewAction(ResourceBundle base, String name) {
      super(base, name);
      checkEnabled();
    }

    public CloseViewAction() {
      this(Bundle.ARCH, "File.Close");
    }

    public void actionPerformed(ActionEvent ev) {
      // A dialog appears only if the view can save; cancelling leaves the view open, and any other
      // outcome removes it.
      IPanelView pv = m_Model.getCurrentView();
      if(pv.canSave() == true) {
        ElixirFrame frame = Elixir.get(ElixirFrame.class);
        List<IPanelView> pvs = new ArrayList<IPanelView>();
        pvs.add(pv);
        SaveChanges dlg = new SaveChanges(frame.getFrame(), pvs);
        dlg.setLocationRelativeTo(frame.getFrame());
        frame.showModal(dlg);
        if(dlg.isCancelled() == true) {
          return;
        }
      }
      m_Model.removeView(pv);
    }

    public void checkEnabled() {
      setEnabled(getView() != null);
    }
  }

  private class CloseThisViewAction extends CloseViewAction
  {
    public CloseThisViewAction() {
      super(Bundle.ARCH, "File.CloseThis");
    }
  }

  private class CloseOtherViewsAction extends ArchAction
  {
    private static final long serialVersionUID = 1L;

    public CloseOtherViewsAction() {
      super("File.CloseOthers");
      checkEnabled();
    }

    public void actionPerformed(ActionEvent ev) {
      // Works on a copy so removing the current view from the list leaves the model's own list
      // untouched.
      List<IPanelView> allViews = new ArrayList<IPanelView>();
      allViews.addAll(m_Model.getPanelViews());
      IPanelView currentView = m_Model.getCurrentView();
      allViews.remove(currentView);
      Iterator<IPanelView> it = allViews.iterator();
      List<IPanelView> dirtyViews = new ArrayList<IPanelView>();
      while(it.hasNext()) {
        IPanelView pv = it.next();
        if(pv.canSave() == true) {
          dirtyViews.add(pv);
        }
      }
      if(dirtyViews.size() > 0) {
        ElixirFrame frame = Elixir.get(ElixirFrame.class);
        SaveChanges dlg = new SaveChanges(frame.getFrame(), dirtyViews);
        dlg.setLocationRelativeTo(frame.getFrame());
        frame.showModal(dlg);
        if(dlg.isCancelled() == true) {
          return;
        }
      }
      // After the other views are removed, the kept view is made current again.
      m_Model.removeViews(allViews);
      m_Model.setCurrentView(currentView);
    }

    public void checkEnabled() {
      // Enabled only with more than one open view.
      setEnabled(m_Model.getPanelViews().size() > 1);
    }
  }

  private class CloseAllViewsAction extends ArchAction
  {
    private static final long serialVersionUID = 1L;

    public CloseAllViewsAction() {
      super("File.CloseAll");
      checkEnabled();
    }

    public void actionPerformed(ActionEvent ev) {
      List<IPanelView> allViews = new ArrayList<IPanelView>();
      allViews.addAll(m_Model.getPanelViews());
      Iterator<IPanelView> it = allViews.iterator();
      List<IPanelView> dirtyViews = new ArrayList<IPanelView>();
      while(it.hasNext()) {
        IPanelView pv = it.next();
        if(pv.canSave() == true) {
          dirtyViews.add(pv);
        }
      }
      if(dirtyViews.size() > 0) {
        ElixirFrame frame = Elixir.get(ElixirFrame.class);
        SaveChanges dlg = new SaveChanges(frame.getFrame(), dirtyViews);
        dlg.setLocationRelativeTo(frame.getFrame());
        frame.showModal(dlg);
        if(dlg.isCancelled() == true) {
          return;
        }
      }
      m_Model.removeViews(allViews);
    }

    public void checkEnabled() {
      // Uses the same test as close-others, so close-all is disabled when just one view is open.
      setEnabled(m_Model.getPanelViews().size() > 1);
    }
  }

  private class ClosePopupListener extends MouseAdapter
  {
    /**
     * Both press and release are checked because platforms differ on which mouse event is the
     * popup trigger.
     */
    public void mousePressed(MouseEvent e) {
      if(e.isPopupTrigger()) {
        doPopup(e);
      }
    }

    public void mouseReleased(MouseEvent e) {
      if(e.isPopupTrigger()) {
        doPopup(e);
      }
    }

    /**
     * New action instances are built each time so their constructors run checkEnabled against the
     * views open at that moment.
     */
    protected void doPopup(MouseEvent e){
      JPopupMenu pm = new JPopupMenu();
      pm.add(new CloseThisViewAction());
      pm.add(new CloseOtherViewsAction());
      pm.add(new CloseAllViewsAction());
      pm.show(e.getComponent(), e.getX(), e.getY());
    }
  }
}
