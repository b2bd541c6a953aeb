/*
 * Tabbed wizard page holding the coloring, title and legend tabs. The tabs are built only in
 * setWizard because each needs the MapWizard, so isContinuousRangeSupported must not be called
 * before setWizard.
 */
package com.alvator.map.wizard;

import com.alvator.arch.wizard.TabbedWizardPage;
import com.alvator.map.I18N;
import com.alvator.ui.wizard.IWizard;

public class ConfigPage extends TabbedWizardPage
{
  public static final String PAGE_NAME = "Config";
  private ColoringTab m_ColoringTab;

  public ConfigPage()
  {
    super(PAGE_NAME, LayerPage.PAGE_NAME);
    setTitle(I18N.MAP.getString("ConfigPage.TITLE"));
  }

  public void setWizard(IWizard wizard)
  {
    super.setWizard(wizard);
    m_ColoringTab = new ColoringTab((MapWizard)wizard);
    addTab(m_ColoringTab);
    addTab(new TitleTab((MapWizard)wizard));
    // The legend tab also gets this page, unlike the other two.
    addTab(new LegendTab((MapWizard)wizard, this));
  }

  public boolean isContinuousRangeSupported()
  {
    return m_ColoringTab.isContinuousRangeSupported();
  }
  
  @Override
  public boolean isPageComplete()
  {
    return true;
  }

  
  @Override
  public boolean performFinish()
  {
    return super.performFinish();
  }
}
