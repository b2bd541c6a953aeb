/*
 * Tab panel for editing a composite data source's script with an editor and a toolbar. Text moves
 * between the source and the editor when tabs switch: the editor reloads from the source when the
 * tab becomes current, and writes its text back when the tab is left. The editor also serves as
 * the panel's dirty state.
 */
package com.alvator.ensemble.ds;

import com.alvator.arch.IAdaptable;
import com.alvator.arch.IDirtyState;
import com.alvator.arch.ISecurity;
import com.alvator.arch.IUINavigator;
import com.alvator.arch.UINavigatorPath;
import com.alvator.arch.UINavigatorUtil;
import com.alvator.arch.js.JSToolBar;
import com.alvator.arch.js.ScriptEditor;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.editor.JEditor;
import com.alvator.ui.CurrentTab;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ScriptPanel extends JPanel implements CurrentTab, IAdaptable, IUINavigator
{
  public ScriptPanel (CompositeDataSource src)
  {
    setLayout (new BorderLayout ());
    m_DataSource = src;

    m_ScriptEditor = new ScriptEditor ();
    m_Editor = m_ScriptEditor.getEditor ();
    m_Editor.setText (m_DataSource.getJavaScript ());
    // Loading the stored script must not count as an edit.
    m_Editor.setDirty (false);

    ISecurity sec = m_DataSource.getAdapter (ISecurity.class);
    // Editing is disabled when the source's security reports read-only.
    m_Editor.setEditable (!sec.isReadOnly ());

    m_ToolBar = new JSToolBar (m_Editor);
    add (m_ToolBar, BorderLayout.NORTH);
    add (m_ScriptEditor.getComponent (), BorderLayout.CENTER);
  }

  @Override
  public void showUINavigator (UINavigatorPath path)
  {
    if (path.hasNext ())
    {
      String name = path.next ();

      // Only bracketed path segments are handled, as toolbar actions; other names are ignored.
      if (name.startsWith ("["))
        UINavigatorUtil.processAction (m_ToolBar, name);
    }
  }

  @Override
  public <T> T getAdapter (Class<T> cls)
  {
    if (cls == IAdaptable.class)
      return cls.cast (this);

    if (cls == IDirtyState.class)
      return cls.cast (m_Editor);

    return null;
  }

  public void setScript (String script)
  {
    boolean isDirty = m_Editor.isDirty ();
    m_Editor.setText (script);
    // The previous dirty flag is restored so that replacing the text does not itself mark the
    // editor dirty.
    m_Editor.setDirty (isDirty);
  }

  public String getScript ()
  {
    return m_Editor.getText ();
  }

  public JComponent getComponent ()
  {
    return this;
  }

  @Override
  public void setCurrent (boolean b)
  {
    if (b)
    {
      setScript (m_DataSource.getJavaScript ());
      m_ScriptEditor.refresh ();
    }
    else
    {
      m_DataSource.setJavaScript (getScript ());
    }
  }

  public void dispose ()
  {
    m_ToolBar.dispose ();
  }


  private CompositeDataSource m_DataSource;
  private ScriptEditor m_ScriptEditor;
  private JEditor m_Editor;
  private JSToolBar m_ToolBar;
}
