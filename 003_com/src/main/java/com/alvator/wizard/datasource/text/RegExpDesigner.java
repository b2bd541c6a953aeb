/*
 * Dialog for trying out a regular expression against a text source before accepting it. Every edit
 * of the expression field recompiles it through testSyntax and shows the outcome in the status
 * label. test reads the source at m_URL line by line and fills m_Result, which the table model TM
 * displays with one row per matching line and one column per group. ok records acceptance and
 * closes; callers then read isOk and getRegExp, and should call setURL before test runs.
 */
package com.alvator.wizard.datasource.text;

import com.alvator.arch.Elixir;
import com.alvator.arch.ManagedDialog;
import com.alvator.ensemble.I18N;
import com.alvator.ui.SwingFactory;
import com.alvator.util.CodeBlock;
import com.alvator.util.FileUtil;
import com.alvator.util.URLLoader;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;

public class RegExpDesigner extends ManagedDialog
{
    public RegExpDesigner(JFrame parent)
    {
        // The dialog is created modal (last argument true), so a caller showing it blocks until ok
        // or cancel disposes it.
        super("RegExpDesigner", parent, I18N.ENSEMBLE.getString("RegExpDesigner.TITLE"), true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Contents must exist before sizing and centering, and before setRegExp is called, since
        // that method writes into m_RegExp.
        buildContents();
        setSize(400,400);
        setLocationRelativeTo(parent);
    }

    protected void buildContents()
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        m_RegExp = new JTextField();
        m_RegExp.setFont(new Font("Monospaced", Font.PLAIN, 14));
        // Syntax is checked on every keystroke through DL, while reading the source only happens
        // on an explicit test.
        m_RegExp.getDocument().addDocumentListener(new DL());
        // Pressing Enter in the expression field runs the same "test" code block as the test
        // button.
        m_RegExp.addActionListener(new CodeBlock(this, "test"));

        m_Test = SwingFactory.newButton("test");
        m_Test.addActionListener(new CodeBlock(this, "test"));
        m_Error = SwingFactory.newLabel("status-label");

        JPanel north = new JPanel(new BorderLayout());
        north.add(SwingFactory.newLabel("regexp-label"), BorderLayout.WEST);
        north.add(m_RegExp, BorderLayout.CENTER);
        north.add(m_Test, BorderLayout.EAST);
        north.add(m_Error, BorderLayout.SOUTH);

        panel.add(north, BorderLayout.NORTH);

        m_TableModel = new TM();
        JTable table = SwingFactory.newTable();
        table.setModel(m_TableModel);
        panel.add(new JScrollPane(table));


        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        m_Ok = SwingFactory.newOkButton(new CodeBlock(this, "ok"));
        south.add(m_Ok);

        m_Cancel = SwingFactory.newCancelButton(new CodeBlock(this, "cancel"));
        south.add(m_Cancel);

        panel.add(south, BorderLayout.SOUTH);

        getContentPane().add(panel);

        // Injection runs last so that every component created above already exists when localized
        // settings are applied.
        I18N.ENSEMBLE_MAP.injectComponents("RegExpDesigner.", this);
    }

    /**
     * Returns the compiled pattern, or null when the text is not a valid expression, and in both
     * cases updates the status label.
     */
    public Pattern testSyntax()
    {
        String prefix = I18N.ENSEMBLE.getString("RegExpDesigner.SYNTAX_STATUS");
        try
        {
            Pattern p = Pattern.compile(m_RegExp.getText());
            m_Error.setText(prefix);
            return p;
        }
        catch(PatternSyntaxException ex)
        {
            // PatternSyntaxException messages span several lines, the pattern and a caret marker
            // following the description, so only the first line is kept to fit the one-line label.
            m_Error.setText(prefix + " " + ex.getMessage().split("\n")[0]);
            return null;
        }
    }

    public void test()
    {
        // Old rows are cleared and the table refreshed first, so a syntax error or read failure
        // leaves an empty table rather than stale results.
        m_Result.clear();
        m_TableModel.fireTableStructureChanged();
        Pattern pattern = testSyntax();
        if (pattern == null) return;
        InputStream is = null;
        try
        {
            is = URLLoader.getInputStream(m_URL);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            while(true)
            {
                String line = br.readLine();
                if (line == null) break;
                Matcher matcher = pattern.matcher(line);
                // find takes only the first match on each line; lines without a match add no row.
                // For pattern "(\d+)-(\w+)" and line "id 12-ab", groupCount is 2 and the row is
                // {"12-ab", "12", "ab"}.
                if (matcher.find())
                {
                    int count = matcher.groupCount();
                    String data[] = new String[count+1];
                    for(int i=0; i <= count; ++i)
                    {
                        // Group 0 is the whole match, so column 1 shows it and later columns show
                        // the capture groups; an unmatched optional group yields null.
                        data[i] = matcher.group(i);
                    }
                    m_Result.add(data);
                }
            }
            // Structure rather than data is refreshed because the column count depends on the
            // pattern's group count.
            m_TableModel.fireTableStructureChanged();
        }
        catch(Exception ex)
        {
            Elixir.error(I18N.ENSEMBLE.getString("RegExpDesigner.ERROR_READING"), ex);
        }
        finally
        {
            // The stream is closed whether reading succeeded or threw.
            FileUtil.close(is);
        }
    }


    public void ok()
    {
        m_IsOk = true;
        dispose();
    }

    public void cancel()
    {
        dispose();
    }

    public boolean isOk()
    {
        return m_IsOk;
    }

    public String getRegExp()
    {
        return m_RegExp.getText();
    }

    public void setRegExp(String regExp)
    {
        m_RegExp.setText(regExp);
        testSyntax();
    }

    public void setURL(String url)
    {
        m_URL = url;
    }

    /**
     * Set only by ok, so closing the window or cancelling leaves it false.
     */
    private boolean m_IsOk;
    private JTextField m_RegExp;
    private JButton m_Test;
    private JLabel m_Error;
    private TM m_TableModel;
    private JButton m_Ok;
    private JButton m_Cancel;
    /**
     * Source read by test; set through setURL before testing.
     */
    private String m_URL;

    /**
     * Each element is one matched line; all rows come from one pattern and so have the same
     * length.
     */
    List<String[]> m_Result = new ArrayList<String[]>();

    private class TM extends AbstractTableModel
    {

        @Override
        public int getColumnCount()
        {
            // Column count comes from the first row, which is valid for every row because they
            // share one group count; with no rows the table has no columns.
            if (m_Result.size() > 0)
            {
                return m_Result.get(0).length;
            }
            return 0;
        }

        @Override
        public int getRowCount()
        {
            return m_Result.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            return m_Result.get(rowIndex)[columnIndex];
        }

        public String getColumnName(int column)
        {
            // Headers are 1-based, so group 0 appears under "1".
            return String.valueOf(column+1);
        }
    }

    /**
     * All three document events recheck syntax so the status label follows every insert, removal
     * or attribute change.
     */
    private class DL implements DocumentListener
    {

        @Override
        public void changedUpdate(DocumentEvent e)
        {
            testSyntax();
        }

        @Override
        public void insertUpdate(DocumentEvent e)
        {
            testSyntax();
        }

        @Override
        public void removeUpdate(DocumentEvent e)
        {
            testSyntax();
        }
    }
}
