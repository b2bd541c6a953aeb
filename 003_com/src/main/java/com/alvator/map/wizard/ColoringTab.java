/*
 * Wraps a ColoringPanel as a wizard tab. The constructor loads the panel from the map file's
 * coloring algorithm, and performFinish writes the panel's config back to the same map file. The
 * panel is stuck to all four sides of the tab's ArchLayout.
 */
package com.alvator.map.wizard;

import com.alvator.arch.ui.ArchLayout;
import com.alvator.map.I18N;
import com.alvator.map.wizard.color.ColoringPanel;
import com.alvator.ui.ITabComponent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

class ColoringTab implements ITabComponent
{
  public static final String PAGE_NAME = "Coloring";
  
  private final MapWizard m_MapWizard;

  public ColoringTab(MapWizard wiz)
  {
    m_MapWizard = wiz;
    m_Component = new JPanel(m_Layout);
    m_Component.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    m_ColoringPanel = new ColoringPanel();
    m_ColoringPanel.setConfig(m_MapWizard.m_MapFile.getColoringAlgorithm());
    // "panel" is the key the four stick calls below use to find this component in the layout, so
    // the name and those calls must change together.
    m_ColoringPanel.getComponent().setName("panel");
    m_Component.add(m_ColoringPanel.getComponent());
    m_Layout.stickLeft("panel");
    m_Layout.stickTop("panel");
    m_Layout.stickRight("panel");
    m_Layout.stickBottom("panel");
  }

  @Override
  public boolean containsProperty(String name)
  {
    return false;
  }

  @Override
  public void entered()
  {
  }

  @Override
  public void exited()
  {
  }

  @Override
  public JComponent getComponent()
  {
    return m_Component;
  }

  @Override
  public String getName()
  {
    return I18N.MAP.getString("ColoringTab.TITLE");
  }

  @Override
  public String getMessage()
  {
    return I18N.MAP.getString("ColoringTab.MESSAGE");
  }

  public boolean isContinuousRangeSupported()
  {
    // Passed through unchanged from the panel, which ConfigPage queries for the wizard.
    return m_ColoringPanel.isContinuousRangeSupported();
  }

  /**
   * Edits stay in the panel until this runs; only then does the map file receive the new coloring
   * config.
   */
  public void performFinish()
  {
    m_MapWizard.m_MapFile.setColoringAlgorithm(m_ColoringPanel.getConfig());
  }
  
  private final ArchLayout m_Layout = new ArchLayout();
  private final JPanel m_Component;
  private ColoringPanel m_ColoringPanel;
}
