/*
 * Dialog for editing one source-to-target field mapping. The source combo lists input columns that
 * are not already mapped, and the target combo lists output columns not already used as a target.
 * When val holds an existing mapping, its own source stays selectable and its target is appended
 * back to the target list and selected. After OK with both combos set, getResult returns the
 * chosen {source, target} pair; Cancel, closing the window or an empty combo leaves it null.
 */
package com.alvator.data2.datasource.processor.map;

import com.alvator.data2.DataSchema;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.Bundle;
import com.alvator.ui.SpringUtilities;
import com.alvator.ui.SwingFactory;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class MapFieldDialog extends JDialog implements ActionListener
{
    /*
     *  INTERNAL DATA
     */
    private String[]      m_Result;

    /**
     * Constructor for the Map Field Dialog
     * @param frame   the owning frame
     * @param maps    the list of existing field mappings
     * @param inSchema  the schema of the input data source
     * @param outSchema  the schema of the output data source
     * @param val  the mapping being edited, or null
     * @param list  the list of mappings, or null
     */
    public              MapFieldDialog(JFrame frame, List<String[]> maps, 
        DataSchema inSchema, DataSchema outSchema, String[] val, 
            List<String[]> list)
    {
        super(frame, I18N.ENSEMBLE.getString("MapFieldDialog.TITLE"));
        // Stored before addCombos, which reads it to filter both combos.
        m_ListOfMapFields = maps;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        m_OK = SwingFactory.newOkButton(this);
        m_Cancel = SwingFactory.newCancelButton(this);
        
        JPanel      south = new JPanel();

        south.add(m_OK);
        south.add(m_Cancel);
        Bundle.ARCH_MAP.injectComponents("MapFieldDialog.", south);
        add("South", south);
        // The combos are built after the buttons exist, because updateCombo may disable OK.
        addCombos(inSchema, outSchema, val, list);
        pack();
    }
    public void         addCombos(DataSchema source, DataSchema target,
                                    String[] vals, List<String[]> list)
    {
        int sz;
        m_SourceDS = source;
        m_TargetDS = target;

        sz = m_SourceDS.getColumnCount();
        for (int i = 0; i < sz; i++)
           m_SourceValues.add(m_SourceDS.getColumnName(i));
        if ( vals != null)
        {
            // When editing, every mapped source except the edited one is dropped. Example: with
            // mappings a->x and b->y, editing a->x over columns a, b, c leaves a and c.
            for (String[] val : m_ListOfMapFields)
            {
                if (!val[0].equals(vals[0]))
                {
                    m_SourceValues.remove(val[0]);
                }
            }
        }
        if (list != null)
        {
            // With list given, every mapped source is removed, including the edited one when vals
            // is also given.
            for (String[] val : m_ListOfMapFields)
            {
                m_SourceValues.remove(val[0]);
            }
        }
        m_Source = new JComboBox(m_SourceValues);
        // Starts empty; updateCombo fills it from the target schema.
        m_Target = new JComboBox(m_TargetValues);
        if (vals != null)
           m_Source.setSelectedItem(vals[0]);
        JLabel lblMapField = new JLabel(
                I18N.ENSEMBLE.getString("MapFieldDialog.MAP_FIELD"));
         JLabel lblSrc = new JLabel(I18N.ENSEMBLE.getString("MapFieldDialog.SOURCE"));
         JLabel lblTrg = new JLabel(I18N.ENSEMBLE.getString("MapFieldDialog.TARGET"));
         JPanel pnlMessage = new JPanel(new FlowLayout(FlowLayout.LEFT));
         JPanel panelEntry = new JPanel(new SpringLayout());
         pnlMessage.add(lblMapField);
         panelEntry.add(lblSrc);
         panelEntry.add(m_Source);
         panelEntry.add(lblTrg);
         panelEntry.add(m_Target);
         SpringUtilities.makeCompactGrid(panelEntry, 
                                  2, 2,        //rows, cols
                                  5, 5,        //initX, initY
                                  5, 5);       //xPad, yPad
         add("North", pnlMessage);
         add("Center", panelEntry);
         // Fills the targets for the selected source, so it must follow the creation of both
         // combos and of OK.
         updateCombo();
         if (vals != null)
         {
            // updateCombo removed every mapped target, this one's included, so it is added back at
            // the end and selected. Example: targets x, y, z with x and y mapped gives z, then x
            // appended gives z, x.
            m_Target.addItem(vals[1]);
            m_Target.setSelectedItem(vals[1]);
            m_OK.setEnabled(true);
         }
    }
    public void         updateCombo()
    {
        String      name;
        int sz;
        name = (String) m_Source.getSelectedItem();
        // With no source column left to map, the target combo is not filled.
        if (name == null)
        {
            return;
        }
        m_Target.removeAllItems();
        sz = m_TargetDS.getColumnCount();
        for (int i = 0; i < sz; i++)
           m_Target.addItem(m_TargetDS.getColumnName(i));
        // Each target already used by any mapping is taken out of the choices.
        for (String[] value : m_ListOfMapFields)
        {  
            m_Target.removeItem(value[1]);
        }
        // With no free target, OK is disabled; addCombos enables it again when an edited target is appended back.
        if (m_Target.getItemCount() == 0)
        {
            m_OK.setEnabled(false);
        }
    }
    @Override
    public void         actionPerformed(ActionEvent e)
    {
        if (e.getSource() == m_OK)
        {
            Object      src, trg;

            src = m_Source.getSelectedItem();
            trg = m_Target.getSelectedItem();
            // Either combo being empty leaves m_Result null, so callers see the same result as
            // Cancel.
            if (src != null && trg != null)
            {
                m_Result = new String[]{(String) src, (String) trg};
            }
        }
        // Every button press, OK or Cancel, closes the dialog.
        dispose();
    }
    public String[]         getResult()
    {
        return m_Result;
    }

    /*
     * PRIVATE SCOPE
     */
    private Vector<String>  m_SourceValues = new Vector<>();
    private Vector<String>  m_TargetValues = new Vector<>();
    private List<String[]>  m_ListOfMapFields;
    private DataSchema		m_SourceDS;
    private DataSchema		m_TargetDS;
    private JComboBox       m_Source;
    private JComboBox       m_Target;
    private JButton			m_OK;
    private JButton			m_Cancel;
}
