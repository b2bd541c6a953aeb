/*
 * Builds a wizard tab that edits the map file's legend: location, sort order, background and
 * border colours, text font, text colour, number format, and two range checkboxes. The constructor
 * lays out two columns, localises them, then loads the legend's current values into the controls
 * and into the m_Font and m_Format fields. The three button actions change only those two fields.
 * performFinish writes every control and both fields back into the Legend and the MapFile.
 * entered() re-checks the config page each time the tab is shown and enables or disables the two
 * checkboxes to match.
 */
package com.alvator.map.wizard;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.ui.ArchLayout;
import com.alvator.i18n.I18NComboBox;
import com.alvator.i18n.I18NName;
import com.alvator.map.I18N;
import com.alvator.map.MapAction;
import com.alvator.map.MapConstants;
import com.alvator.map.model.Font;
import com.alvator.map.model.Format;
import com.alvator.map.model.Legend;
import com.alvator.map.model.MapFile;
import com.alvator.ui.ColorViewPanel;
import com.alvator.ui.FontChooserDialog;
import com.alvator.ui.FormatDialog;
import com.alvator.ui.ITabComponent;
import com.alvator.ui.JColorChooserEx;
import com.alvator.ui.LabelledPanel;
import com.alvator.ui.StandardColor;
import com.alvator.ui.SwingFactory;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class LegendTab implements ITabComponent {

	public LegendTab(MapWizard wiz, ConfigPage page) 	{
		m_MapWizard = wiz;
		m_MapFile = m_MapWizard.m_MapFile;
		m_Page = page;
		
		// Two equal columns with a 10-pixel gap between them; the left panel is added first, so it
		// takes the first column.
		m_Component = new JPanel(new GridLayout(1, 2, 10, 0));
		m_Component.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		m_Component.add(buildLeftPanel());
		m_Component.add(buildRightPanel());
		
		// Runs after both panels are added, so it receives the whole tree, including the names set
		// on each control.
		I18N.MAP_MAP.injectComponents("LegendTab.", m_Component);
		// Must come after the build steps, because it fills in controls that only exist once
		// buildLeftPanel and buildRightPanel have run.
		initComponents();
	}
	
	/**
	 * Returns false for any name.
	 */
	public boolean containsProperty(String name)
	{
		return false;
	}
	
	public void entered() {
		// Only the enabled state changes here; a box that was checked keeps its checked state, and
		// performFinish still reads it.
		boolean cont = m_Page.isContinuousRangeSupported();
		m_ContinuousRange.setEnabled(cont);
		m_StartAtZero.setEnabled(cont);
	}
	
	public void exited() {
		// nothing to do
	}
	
	public String getName() {
		return I18N.MAP.getString("LegendTab.TITLE");
	}
	
	public String getMessage() {
		return I18N.MAP.getString("LegendTab.MESSAGE");
	}
	
	public JComponent getComponent() {
		return m_Component;
	}
	
	/**
	 * Colours go back as names through StandardColor.getColorName, the reverse of the lookup in
	 * initComponents; start-at-zero is stored on the MapFile itself, not on the Legend.
	 */
	public void performFinish() {
		Legend legend = m_MapFile.getLegend();
		legend.setLocation(m_Location.getSelectedId());
		legend.setSort(m_Sort.getSelectedId());
		legend.setBackgroundColor(StandardColor.getColorName(m_Background.getColor()));
		legend.setBorderColor(StandardColor.getColorName(m_Border.getColor()));
		legend.setFont(m_Font);
		legend.setFormat(m_Format);		
		legend.setContinuousRange(m_ContinuousRange.isSelected());
		m_MapFile.setStartAtZero(m_StartAtZero.isSelected());
	}
	
	/*
	 * Private
	 */
	
	private JPanel buildLeftPanel()
	{
		LabelledPanel panel = new LabelledPanel(4);

		// LOC_IDS and LOC_KEYS are paired by index: the selected id is what gets stored, and the
		// key supplies the shown text.
		I18NName[] locModel = I18NComboBox.buildModel(MapConstants.LOC_IDS, I18N.MAP, MapConstants.LOC_KEYS);
		m_Location = new I18NComboBox(locModel);
		m_Location.setName("pos");
		panel.addItem(SwingFactory.newLabel("pos-label"), m_Location);

		// The stored sort value is the id at the chosen index, for example "Descending" for the
		// second entry.
		m_Sort = new I18NComboBox(I18NComboBox.buildModel(SORT_IDS, I18N.MAP, SORT_KEYS));
		m_Sort.setName("sort");
		panel.addItem(SwingFactory.newLabel("sort-label"), m_Sort);

		m_Background = new ColorViewPanel();
		m_Background.setName("bg");
		panel.addItem(SwingFactory.newLabel("bg-label"), m_Background);

		m_Border = new ColorViewPanel();
		m_Border.setName("border");
		panel.addItem(SwingFactory.newLabel("border-label"), m_Border);

		// The font, colour and format buttons sit in one row and share the single "text-label"
		// label.
		JPanel grid = new JPanel(new GridLayout(1, 3));
		grid.setName("text");
		grid.add(button(new FontAction()));
		grid.add(button(new ColorAction()));
		grid.add(button(new FormatAction()));
		panel.addItem(SwingFactory.newLabel("text-label"), grid);
		
		return panel;
	}
	
	private JPanel buildRightPanel()
	{
		// The layout refers to the checkboxes by the strings passed to newCheckBox ("continuous",
		// "zero").
		ArchLayout layout = new ArchLayout();
		JPanel panel = new JPanel(layout);
		
		m_ContinuousRange = SwingFactory.newCheckBox("continuous");
		m_StartAtZero = SwingFactory.newCheckBox("zero");
		
		panel.add(m_ContinuousRange);
		panel.add(m_StartAtZero);
		
		// "continuous" is pinned to the top-left corner, and "zero" is placed directly below it.
		layout.stickTop("continuous");
		layout.stickLeft("continuous");
		layout.alignBelow("zero", "continuous");
		
		return panel;
	}
	
	/**
	 * Mirrors performFinish: colour names from the legend are turned back into Color values with
	 * StandardColor.lookup.
	 */
	private void initComponents() {
		Legend legend = m_MapFile.getLegend();
		m_Location.setSelectedId(legend.getLocation());
		m_Sort.setSelectedId(legend.getSort());
		m_Background.setColor(StandardColor.lookup(legend.getBackgroundColor()));
		m_Border.setColor(StandardColor.lookup(legend.getBorderColor()));

		// These fields are the working values; the actions below replace or modify them, and
		// performFinish stores them back into the legend.
		m_Font = legend.getFont().deepCopy();
		m_Format = legend.getFormat().deepCopy();
		
		m_ContinuousRange.setSelected(legend.isContinuousRange());
		m_StartAtZero.setSelected(m_MapFile.isStartAtZero());
	}
	
	private JButton button(MapAction a)
	{
		JButton b = new JButton(a);
		// Zero insets keep each of the three buttons compact inside its grid cell.
		b.setMargin(new Insets(0, 0, 0, 0));
		return b;
	}
	
	private class FontAction extends MapAction {
		public FontAction() {
			super("Legend.Font");
		}

		public void actionPerformed(ActionEvent ev) {
			ElixirFrame f = Elixir.get(ElixirFrame.class);
			java.awt.Font font = null;
			// With no font yet, the chooser opens on plain SansSerif at size 10.
			if (m_Font != null)
				font = m_Font.getAWTFont();
			else
				font = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10);
			FontChooserDialog dlg = new FontChooserDialog(f.getFrame(), font);
			dlg.setTitle(I18N.MAP.getString("LegendTab.Font"));
			dlg.pack();
			dlg.setLocationRelativeTo(f.getFrame());
			f.showModal(dlg);
			if (dlg.isOk()) {
				font = dlg.getSelectedFont();
				
				// A java.awt.Font carries no colour, so the previous colour name is copied onto
				// the new Font; if there was no font before, the colour is set to null.
				String oldColor = null;
				if (m_Font != null)
					oldColor = m_Font.getColor();
				
				m_Font = new Font(font);
				m_Font.setColor(oldColor);
			}
		}
	}
	
	private class ColorAction extends MapAction {
		public ColorAction() {
			super("Legend.Color");
		}

		public void actionPerformed(ActionEvent ev) {
			ElixirFrame f = Elixir.get(ElixirFrame.class);
			// With no font yet, the colour dialog starts at "Black"; the result is kept as a
			// colour name, not as a Color.
			String name = (m_Font != null) ? m_Font.getColor() : "Black";
			Color color = StandardColor.lookup(name);
			
			color = JColorChooserEx.showDialog(f.getFrame(),
					I18N.MAP.getString("LegendTab.FontColor"),
					color);
			// A null result means the dialog was cancelled, so the font is left unchanged.
			if (color == null)
				return;

			// Creates an empty Font, so a colour can be chosen before any font has been picked.
			if (m_Font == null)
				m_Font = new Font();
			
			m_Font.setColor(StandardColor.getColorName(color));
		}
	}
	
	private class FormatAction extends MapAction {
		public FormatAction() {
			super("Legend.Format");
		}

		public void actionPerformed(ActionEvent ev) {
			ElixirFrame f = Elixir.get(ElixirFrame.class);
			String title = I18N.MAP.getString("LegendTab.FormatTitle");
			// The dialog starts from the current m_Format; on OK its result is cast back to
			// Format.
			FormatDialog dlg = new FormatDialog(f.getFrame(), title, m_Format, Format.class);
			dlg.setLocationRelativeTo(f.getFrame());
			f.showModal(dlg);
			if (dlg.isOk()) {
				m_Format = (Format) dlg.getFormat();
			}
		}
	}
	
	private final JPanel m_Component;
	private final MapWizard m_MapWizard;
	private final MapFile m_MapFile;
	private final ConfigPage m_Page;
	
	private I18NComboBox m_Location;
	private I18NComboBox m_Sort;
	private ColorViewPanel m_Background;
	private ColorViewPanel m_Border;
	private Font m_Font;
	private Format m_Format;
	private JCheckBox m_ContinuousRange;
	private JCheckBox m_StartAtZero;
	
	/**
	 * SORT_IDS and SORT_KEYS are paired by index and must stay the same length.
	 */
	private static final String SORT_IDS[] = { "Ascending", "Descending", "None" };
	private static final String SORT_KEYS[] = {
		"Legend.SORT_ASCENDING",
		"Legend.SORT_DESCENDING",
		"Legend.SORT_NONE"
	};
}
