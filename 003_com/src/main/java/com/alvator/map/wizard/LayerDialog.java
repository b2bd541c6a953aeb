/*
 * Dialog that edits one Layer in place: its name, map source config, fill and line colors and
 * cache flag. The fields are filled from the layer on construction. Each edit of the name or
 * config text re-runs checkEnabled, which enables OK only for a non-blank name and a valid config.
 * ok writes the fields back to the layer, choosing the source type from the config text, and sets
 * the flag callers read through isOk. cancel only disposes, so the layer keeps its old values.
 */
package com.alvator.map.wizard;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.repository.FileType;
import com.alvator.arch.repository.RepositoryChooser;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.arch.ui.ArchLayout;
import com.alvator.map.I18N;
import com.alvator.map.model.DSMapSource;
import com.alvator.map.model.Layer;
import com.alvator.map.model.MapSource;
import com.alvator.map.model.Shapefile;
import com.alvator.ui.ColorViewPanel;
import com.alvator.ui.EscapableDialog;
import com.alvator.ui.StandardColor;
import com.alvator.ui.SwingFactory;
import com.alvator.util.CodeBlock;
import com.alvator.util.StringUtil;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

class LayerDialog extends EscapableDialog
{
  public LayerDialog(JFrame f, Layer layer)
  {
    super(f);
    m_Layer = layer;
    setTitle(I18N.MAP.getString("LayerDialog.TITLE"));
    // buildSouth must run first because the document listeners added in buildCenter call
    // checkEnabled, which uses m_Ok, and initComponents sets text that can fire them.
    buildSouth();
    buildCenter();
    pack();
    Dimension sz = getPreferredSize();
    // The first pack finds the natural height, the width is then fixed at 400, and the second pack
    // applies that size.
    sz.width = 400;
    setPreferredSize(sz);
    pack();
    // Sets the OK state once even when filling the fields fired no document event, for example
    // when they were left empty.
    checkEnabled();
  }

  private void buildCenter()
  {
    JPanel center = new JPanel(m_Layout);
    center.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    CodeBlock checkEnabled = new CodeBlock(this, "checkEnabled");
    m_Name = m_Layout.addLabelledField(center, "name");
    m_Name.getDocument().addDocumentListener(checkEnabled);
    m_Config = m_Layout.addLabelledFieldWithDots(center, "config", new CodeBlock(this, "chooseMap"));
    m_Config.getDocument().addDocumentListener(checkEnabled);
    center.add(SwingFactory.newLabel("fill-label"));
    center.add(SwingFactory.newLabel("line-label"));
    m_Fill = new ColorViewPanel("fill");
    m_Line = new ColorViewPanel("line");
    center.add(m_Fill);
    center.add(m_Line);
    m_Cache = SwingFactory.newCheckBox("cache");
    center.add(m_Cache);
    I18N.MAP_MAP.injectComponents("LayerDialog.", center);
    positionComponents();
    initComponents();
    add(center, BorderLayout.CENTER);
  }

  private void buildSouth()
  {
    JPanel south = new JPanel();
    m_Ok = SwingFactory.newOkButton(new CodeBlock(this, "ok"));
    south.add(m_Ok);
    south.add(SwingFactory.newCancelButton(new CodeBlock(this, "cancel")));
    add(south, BorderLayout.SOUTH);
  }

  private void positionComponents()
  {
    m_Layout.stickTop("name");
    m_Layout.putRight("name", "name-label,config-label,fill-label,line-label", 10);
    m_Layout.alignBelow("config", "name", 4);
    m_Layout.alignBelow("fill", "config", 4);
    m_Layout.alignBelow("line", "fill", 4);
    m_Layout.alignBelow("cache", "line", 4);
    m_Layout.stickLeft("fill-label");
    m_Layout.stickLeft("line-label");
    m_Layout.vCenter("fill-label", "fill");
    m_Layout.vCenter("line-label", "line");
    m_Layout.stickRight("fill");
    m_Layout.stickRight("line");
  }

  private void initComponents()
  {
    m_Name.setText(m_Layer.getName());
    MapSource src = m_Layer.getMapSource();
    if (src != null)
    {
      m_Config.setText(src.getConfig());
    }
    m_Fill.setColor(StandardColor.lookup(m_Layer.getFillColor()));
    m_Line.setColor(StandardColor.lookup(m_Layer.getLineColor()));
    m_Cache.setSelected(m_Layer.isCache());
  }

  public void checkEnabled()
  {
    boolean nameOk = m_Name.getText().trim().length() > 0;
    String config = m_Config.getText();
    boolean configOk;
    // The 11-character "repository:" prefix is stripped, so "repository:maps/a.shp" looks up
    // "maps/a.shp" and the text turns red when no such file exists. Any other non-empty text is
    // accepted.
    if (config.startsWith("repository:"))
    {
      Repository r = Elixir.get(Repository.class);
      String name = config.substring(11);
      configOk = r.getFile(name) != null;
    }
    else
    {
      configOk = config.length() > 0;
    }
    m_Config.setForeground(configOk ? Color.BLACK : Color.RED);
    m_Ok.setEnabled(nameOk && configOk);
  }

  public boolean isOk()
  {
    return m_IsOk;
  }

  public void chooseMap()
  {
    ElixirFrame f = Elixir.get(ElixirFrame.class);
    Repository r = Elixir.get(Repository.class);
    RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
    FileType type = re.getFileType("application/x-esri-shapefile");
    String title = I18N.MAP.getString("MapWizard.ChooseShapefile");
    RepositoryChooser fc = new RepositoryChooser(f.getFrame(), title, type);
    String config = m_Config.getText();
    // A config naming an existing repository file is preselected in the chooser, with or without
    // the prefix.
    if (StringUtil.notEmpty(config))
    {
      if (config.startsWith("repository:"))
      {
        config = config.substring(11);
      }
      FileObject oldFO = r.getFile(config);
      if (oldFO != null)
      {
        fc.setSelection(oldFO);
      }
    }
    fc.setLocationRelativeTo(this);
    f.showModal(fc);
    if (fc.isOk())
    {
      FileObject fo = fc.getSelection();
      // The prefix written here is what checkEnabled and ok use to recognize repository files.
      // Setting the text also re-runs checkEnabled.
      m_Config.setText("repository:" + fo.getPath());
    }
  }

  public void ok()
  {
    m_IsOk = true;
    m_Layer.setName(m_Name.getText().trim());
    String config = m_Config.getText().trim();
    MapSource src = m_Layer.getMapSource();
    // "repository:a.shp" gives a Shapefile, while "repository:a.ds" or any text without the prefix
    // gives a DSMapSource. An existing source of the right type is reused; otherwise a new one
    // replaces it.
    boolean isRepository = config.startsWith("repository:");
    boolean isDS = config.endsWith(".ds");
    if (isRepository && !isDS)
    {
      // is shape file
      if (!(src instanceof Shapefile))
      {
        src = new Shapefile();
        m_Layer.setMapSource(src);
      }
    }
    else
    {
      if (!(src instanceof DSMapSource))
      {
        src = new DSMapSource();
        m_Layer.setMapSource(src);
      }
    }
    src.setConfig(config);
    // Colors are stored by name through StandardColor, the reverse of the lookup in
    // initComponents.
    m_Layer.setFillColor(StandardColor.getColorName(m_Fill.getColor()));
    m_Layer.setLineColor(StandardColor.getColorName(m_Line.getColor()));
    m_Layer.setCache(m_Cache.isSelected());
    this.dispose();
  }

  public void cancel()
  {
    dispose();
  }

  private final ArchLayout m_Layout = new ArchLayout();
  private final Layer m_Layer;
  private JTextField m_Config;
  private JTextField m_Name;
  private ColorViewPanel m_Fill;
  private ColorViewPanel m_Line;
  private JCheckBox m_Cache;
  private JButton m_Ok;
  private boolean m_IsOk;
}
