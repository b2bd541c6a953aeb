/*
 * Lets the user choose a Substance look and feel, showing one sorted list that holds every theme
 * and every skin, plus an Apply button. The constructor builds the list from a name-keyed map,
 * lays it out, and reinstalls the look already saved under SUBSTANCE_THEME in the user settings.
 * apply and performFinish install the selected entry through setTheme or setSkin and store its
 * name. Both install methods load the class by name, install a new SubstanceLookAndFeel, set the
 * theme or skin, and then refresh the windows that are already showing.
 */
package com.alvator.arch.laf;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.IGlobalTabComponent;
import com.alvator.arch.IUser;
import com.alvator.arch.ui.ArchLayout;
import com.alvator.i18n.Bundle;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.TabComponent;
import com.alvator.util.CodeBlock;
import com.alvator.util.StringUtil;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jvnet.substance.SubstanceLookAndFeel;
import org.jvnet.substance.skin.SkinInfo;
import org.jvnet.substance.skin.SubstanceSkin;
import org.jvnet.substance.theme.SubstanceTheme;
import org.jvnet.substance.theme.ThemeInfo;
import org.jvnet.substance.utils.AbstractTraitInfo;

public class LAFGlobalProperties extends TabComponent implements IGlobalTabComponent
{
  public static final String SUBSTANCE_THEME = "SubstanceTheme";
  
  private IUser m_User = Elixir.get(IUser.class);
  private ArchLayout m_Layout = new ArchLayout();
  private JList m_List;
  private JButton m_Apply;
  /**
   * Maps display names to theme or skin descriptors. Because it is a TreeMap, the list built from
   * its keys is in alphabetical order.
   */
  private Map<String, AbstractTraitInfo> m_LAFMap;
  
  public LAFGlobalProperties()
  {
    setLayout(m_Layout);
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    
    m_LAFMap = new TreeMap<String, AbstractTraitInfo>();
    m_LAFMap.putAll(SubstanceLookAndFeel.getAllThemes());
    // Skins are added after themes, so a skin with the same name as a theme replaces it, and the
    // list shows that name only once.
    m_LAFMap.putAll(SubstanceLookAndFeel.getAllSkins());

    List<String> names = new ArrayList<String>();
    names.addAll(m_LAFMap.keySet());
    String model[] = new String[names.size()];
    names.toArray(model);
    
    m_List = SwingFactory.newList(model);
    m_Apply = SwingFactory.newApplyButton(new CodeBlock(this, "apply"));
    
    add("list", new JScrollPane(m_List));
    add("apply", m_Apply);
    
    m_Layout.stickTop("list");
    m_Layout.stickLeft("list");
    m_Layout.stickRight("list");
    m_Layout.putAbove("list", "apply", 10);
    m_Layout.stickBottom("apply");
    m_Layout.hCenter("apply");
    
    // Constructing this tab reinstalls the saved look. The saved name is also selected in the list
    // so that apply can compare against it.
    String themeName = m_User.getString(SUBSTANCE_THEME, null);
    if (themeName != null)
    {
      m_List.setSelectedValue(themeName, true);
      // If the saved name is in neither map, info is null and neither branch runs, so the look is
      // left unchanged.
      AbstractTraitInfo info = m_LAFMap.get(themeName);
      if (info instanceof ThemeInfo)
      {
        setTheme(((ThemeInfo)info).getClassName());
      }
      else if (info instanceof SkinInfo)
      {
        setSkin(((SkinInfo)info).getClassName());
      }
    }


  }
  
  public String getName()
  {
    return Bundle.ARCH.getString("SubstanceLAF.TITLE");
  }

  public String getMessage()
  {
    return Bundle.ARCH.getString("SubstanceLAF.MESSAGE");
  }

  /**
   * Does nothing when the selection is empty or equals the stored name. For example, with "A"
   * stored and "A" selected, nothing is installed.
   */
  public void apply()
  {
    // The default of "" means that, when nothing is stored yet, any non-empty selection counts as
    // a change.
    String current = m_User.getString(SUBSTANCE_THEME, "");
    String themeName = (String)m_List.getSelectedValue();
    if (StringUtil.notEmpty(themeName) && !themeName.equals(current))
    {
      ElixirFrame f = Elixir.get(ElixirFrame.class);
      f.setWaitCursor();
      // The finally block restores the arrow cursor even if the install throws an unchecked
      // exception.
      try
      {
        AbstractTraitInfo info = m_LAFMap.get(themeName);
        if (info instanceof ThemeInfo)
        {
          setTheme(((ThemeInfo)info).getClassName());
        }
        else if (info instanceof SkinInfo)
        {
          setSkin(((SkinInfo)info).getClassName());
        }
        
        // setTheme and setSkin catch and report their own errors, so this line runs whether or not
        // the new look was installed.
        m_User.setString(SUBSTANCE_THEME, themeName);
      }
      finally
      {
        f.setArrowCursor();
      }
    }
  }

  /**
   * Finishing the dialog commits the current selection, just as the Apply button does.
   */
  public void performFinish()
  {
    apply();
  }

  /**
   * Loads the theme class through the thread's context class loader and creates it with its
   * no-argument constructor. Any failure in loading, casting or installing is reported through
   * Elixir.error instead of being thrown.
   */
  private void setTheme(String themeClassName)
  {
    try
    {
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      Class<?> themeClass = Class.forName(themeClassName, true, cl);

      SubstanceTheme theme = (SubstanceTheme)themeClass.newInstance();
      // The Substance look and feel is installed first, the theme is set after it, and updateTree
      // then runs so that existing components pick up the new look.
      UIManager.setLookAndFeel(new SubstanceLookAndFeel());

      SubstanceLookAndFeel.setCurrentTheme(theme);
      updateTree();
    }
    catch (Exception ex)
    {
      Elixir.error(Bundle.ARCH.getString("SubstanceLAF.ERROR_UNABLE_TO_CHANGE_THEME"), ex);
    }
  }

  private void setSkin(String skinClassName)
  {
    try
    {
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      Class<?> skinClass = Class.forName(skinClassName, true, cl);

      SubstanceSkin skin = (SubstanceSkin)skinClass.newInstance();
      UIManager.setLookAndFeel(new SubstanceLookAndFeel());

      SubstanceLookAndFeel.setSkin(skin);
      updateTree();
    }
    catch (Exception ex)
    {
      Elixir.error(Bundle.ARCH.getString("SubstanceLAF.ERROR_UNABLE_TO_CHANGE_SKIN"), ex);
    }
  }
  
  /**
   * Refreshes the window that contains this tab and then every Frame the application has created.
   * If the tab is not inside a window yet, only the frames are refreshed.
   */
  private void updateTree()
  {
    Component parent = getWindow(this);
    if (parent != null)
    {
      SwingUtilities.updateComponentTreeUI(parent);
      parent.repaint();
    }
    Frame[] fs = Frame.getFrames();
    for (int i = 0; i < fs.length; i++)
    {
      SwingUtilities.updateComponentTreeUI(fs[i]);
    }
  }
  
  /**
   * Walks up the parent chain until it finds a Window. It returns null if the chain ends without
   * one, for example when the component is detached.
   */
  private Window getWindow(Component c)
  {
    if (c == null)
      return null;
    if (c instanceof Window)
      return (Window)c;
    return getWindow(c.getParent());
  }
}
