/*
 * Edits a column value expression in one of three forms: auto-increment with optional start and
 * step, range(first,last), or values(list). The three radio buttons share a ButtonGroup, and each
 * selection change runs checkEnabled so only the text fields of the chosen form accept input.
 * setValue parses an existing expression into the fields by its prefix. getValue rebuilds the
 * string from whichever form is selected, escaping commas in start, step, first and last through
 * RndSchemaPanel.escape.
 */
package com.alvator.wizard.datasource.rnd;

import com.alvator.arch.ui.ArchLayout;
import com.alvator.data2.datasource.rnd.RndDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ui.SwingFactory;
import com.alvator.util.StringUtil;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

class ExpressionPanel extends JPanel implements ItemListener
{
   public ExpressionPanel()
   {
      setLayout(m_Layout);
      
      // The group makes the three radio buttons mutually exclusive, so once one is chosen getValue
      // sees a single selected form.
      ButtonGroup group = new ButtonGroup();
      group.add(m_Auto);
      
      // Auto-increment
      
      add(SwingFactory.newLabel("start-label"));
      add(m_Start);
      add(SwingFactory.newLabel("step-label"));
      add(m_Step);
      
      // Range
      
      group.add(m_Range);
      
      // Values
      
      group.add(m_Values);

      // Layout
      
      add(m_Auto);
      add(m_Range);
      add(m_Values);
      add(m_First);
      add(SwingFactory.newLabel("to-label"));
      add(m_Last);
      add(m_Choices);
      
      I18N.ENSEMBLE_MAP.injectComponents("ExpressionPanel.", this);
      
      // Runs after every component has been added, since the layout rules refer to the components
      // by the names they were created with.
      positionComponents();
      
      m_Auto.addItemListener(this);
      m_Range.addItemListener(this);
      m_Values.addItemListener(this);
      
      // Selected after the listeners are attached, so the resulting item event runs checkEnabled
      // and disables the auto-increment and values fields; range is the default form.
      m_Range.setSelected(true);
   }
   
   private void positionComponents()
   {
      m_Layout.stickTop("auto");
      m_Layout.stickLeft("auto");
      m_Layout.vCenter("start-label", "auto");
      m_Layout.vCenter("start", "auto");
      m_Layout.vCenter("step-label", "auto");
      m_Layout.vCenter("step", "auto");
      m_Layout.putRight("start-label", "auto", 10);
      m_Layout.putRight("start", "start-label", 5);
      m_Layout.putRight("step-label", "start", 5);
      m_Layout.putRight("step", "step-label", 5);
      
      m_Layout.putBelow("range", "auto", 5);
      m_Layout.stickLeft("range");
      m_Layout.vCenter("first", "range");
      m_Layout.putRight("first", "range,values", 10);
      m_Layout.stickRight("first");
      m_Layout.alignBelow("last", "first");
      m_Layout.putLeft("to-label", "last", -10);
      m_Layout.vCenter("to-label", "last");
      m_Layout.stickRight("last");
      
      m_Layout.stickLeft("values");
      m_Layout.putBelow("values", "last", 5);
      m_Layout.vCenter("choices", "values");
      m_Layout.putRight("choices", "range,values", 10);
      m_Layout.stickRight("choices");
   }

   /* (non-Javadoc)
    * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
    */
   @Override
   public void itemStateChanged(ItemEvent e)
   {
      checkEnabled();
   }
   
   public void setValue(String value)
   {
      // Prefix checks decide the form, and the value must not be null. Text matching none of the
      // three prefixes leaves the selection and fields unchanged, though checkEnabled still runs.
      if(value.startsWith("auto-increment"))
      {
         m_Auto.setSelected(true);
         // The first and second entries of the parsed result fill start and step.
         String[] startStep = RndDataSource.getStartStep(value);
         m_Start.setText(startStep[0]);
         m_Step.setText(startStep[1]);
      }
      else if(value.startsWith("range("))
      {
         m_Range.setSelected(true);
         String[] firstLast = RndDataSource.getFirstLast(value);
         m_First.setText(firstLast[0]);
         m_Last.setText(firstLast[1]);
      }
      else if(value.startsWith("values("))
      {
         m_Values.setSelected(true);
         // Seven characters is the length of values(; for example values(a,b,c) becomes a,b,c) and
         // then a,b,c once the closing parenthesis is dropped.
         String newValue = value.substring(7);
         if(newValue.endsWith(")"))
         {
            newValue = newValue.substring(0, newValue.length()-1);
         }
         m_Choices.setText(newValue);
      }
      checkEnabled();
   }
   
   public String getValue()
   {
      if(m_Auto.isSelected())
      {
         String start = m_Start.getText();
         String step = m_Step.getText();
         // With both fields empty the bare keyword is returned; otherwise both parts are written
         // even if one is empty, e.g. start 1 and an empty step give auto-increment(1,).
         if(StringUtil.isEmpty(start) && StringUtil.isEmpty(step))
         {
            return "auto-increment";
         }
         else
         {
            // Escaping puts a backslash before each comma, so a start of 1,5 is written as 1\,5
            // and does not split the pair.
            return "auto-increment(" + RndSchemaPanel.escape(start) 
                  + "," + RndSchemaPanel.escape(step) + ")";
         }
      }
      else if(m_Range.isSelected())
      {
         return "range(" 
               + RndSchemaPanel.escape(m_First.getText())
               + "," + RndSchemaPanel.escape(m_Last.getText())
               + ")";
      }
      else if(m_Values.isSelected())
      {
         // The choices text is written as typed, without escaping its commas.
         return "values(" + m_Choices.getText() + ")";
      }
      // Reached only when no radio button is selected.
      return "";
   }
   
   private void checkEnabled()
   {
      boolean isAuto = m_Auto.isSelected();
      boolean isRange = m_Range.isSelected();
      boolean isValues = m_Values.isSelected();
      
      m_Start.setEnabled(isAuto);
      m_Step.setEnabled(isAuto);
      m_First.setEnabled(isRange);
      m_Last.setEnabled(isRange);
      m_Choices.setEnabled(isValues);
   }
   
   ArchLayout m_Layout = new ArchLayout();
   
   JRadioButton m_Auto = SwingFactory.newRadioButton("auto");
   JTextField m_Start = SwingFactory.newTextField("start", 5);
   JTextField m_Step =  SwingFactory.newTextField("step", 5);
   
   JRadioButton m_Range = SwingFactory.newRadioButton("range");
   JTextField m_First = SwingFactory.newTextField("first", 15);
   JTextField m_Last = SwingFactory.newTextField("last", 15);

   JRadioButton m_Values = SwingFactory.newRadioButton("values");
   JTextField m_Choices = SwingFactory.newTextField("choices");
}
