package com.alvator.ui.print;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.print.attribute.standard.PageRanges;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Modal dialog that asks which pages to print: all of them or a range from..to.
 */
public class PrintDialog extends JDialog {
    /**
     * Shows the dialog for a document of pageCount pages.
     * @return true if the user chose OK; the pages are then in getPages().
     */
    public static boolean showPrintDialog(Frame frame, int pageCount) {
        PrintDialog dlg = new PrintDialog(frame, Math.max(pageCount, 1));
        dlg.setVisible(true);
        s_Pages = dlg.m_Pages;
        return s_Pages != null;
    }

    /**
     * The pages chosen in the last dialog, or null if it was cancelled.
     */
    public static PageRanges getPages() {
        return s_Pages;
    }

    private PrintDialog(Frame frame, final int pageCount) {
        super(frame, "Print", true);
        final JRadioButton all = new JRadioButton("All pages", true);
        JRadioButton some = new JRadioButton("Pages");
        ButtonGroup group = new ButtonGroup();
        group.add(all);
        group.add(some);
        final JSpinner from = new JSpinner(new SpinnerNumberModel(1, 1, pageCount, 1));
        final JSpinner to = new JSpinner(new SpinnerNumberModel(pageCount, 1, pageCount, 1));

        JPanel range = new JPanel(new FlowLayout(FlowLayout.LEFT));
        range.add(some);
        range.add(from);
        range.add(new JLabel("to"));
        range.add(to);
        JPanel choice = new JPanel(new GridLayout(2, 1));
        choice.add(all);
        choice.add(range);

        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            int a = (Integer) from.getValue();
            int b = (Integer) to.getValue();
            m_Pages = all.isSelected() ? new PageRanges(1, pageCount)
                                       : new PageRanges(Math.min(a, b), Math.max(a, b));
            dispose();
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);

        getContentPane().add(choice, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(frame);
    }

    private PageRanges m_Pages;

    private static PageRanges s_Pages;
}
