/*
 * Acts as the container of one wizard. It registers itself with the wizard, adds each page's
 * component to a card layout the first time that page is shown, and switches cards on Back and
 * Next. Every page switch calls updateButtons and updateMessage, which read the current page and
 * the wizard afresh; pages can also call them directly. Moving forward records the current page as
 * the target's previous page, so Back retraces the path taken. Finish or Cancel, when accepted,
 * hides and disposes the dialog and then disposes the wizard.
 */
package com.alvator.ui.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import com.alvator.ui.EscapableDialog;

/**
 * Shows a wizard's pages one at a time with Back, Next, Finish and Cancel. Finish marks the
 * wizard finished when its performFinish succeeds.
 */
public class WizardDialog extends EscapableDialog implements IWizardContainer {
    private final IWizard m_Wizard;
    private final WizardMessageBar m_Bar = new WizardMessageBar();
    private final CardLayout m_Cards = new CardLayout();
    private final JPanel m_PagePanel = new JPanel(m_Cards);
    /**
     * Keyed by identity rather than equals, so pages that compare equal still get separate cards.
     * The value is the card name: "page0", "page1" and so on, in order of first display.
     */
    private final Map<IWizardPage, String> m_Shown = new IdentityHashMap<IWizardPage, String>();
    private final JButton m_Back = new JButton("< Back");
    private final JButton m_Next = new JButton("Next >");
    private final JButton m_Finish = new JButton("Finish");
    /**
     * The Cancel text comes from the look and feel's option-pane resources.
     */
    private final JButton m_Cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
    private IWizardPage m_Current;

    public WizardDialog(JFrame frame, IWizard wizard) {
        super(frame, true);
        m_Wizard = wizard;
        wizard.setContainer(this);
        setTitle(wizard.getWindowTitle());
        // The window's close box goes through cancel, so performCancel can refuse and keep the
        // dialog open.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });

        m_Back.setName("back");
        m_Next.setName("next");
        m_Finish.setName("finish");
        m_Cancel.setName("cancel");
        m_Back.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                back();
            }
        });
        m_Next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                next();
            }
        });
        m_Finish.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                finish();
            }
        });
        m_Cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, java.awt.Color.GRAY));
        buttons.add(m_Back);
        buttons.add(m_Next);
        buttons.add(m_Finish);
        buttons.add(m_Cancel);

        m_PagePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(m_Bar, BorderLayout.NORTH);
        getContentPane().add(m_PagePanel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        // The starting page is shown before sizing so the preferred size includes its component. A
        // null starting page leaves the card panel empty and the buttons untouched.
        showPage(wizard.getStartingPage());
        // The insets as pack() adds them, but one size only: the X server may report an earlier one back.
        addNotify();
        // This preferred size becomes the base of the size set below.
        Dimension d = getPreferredSize();
        // No wider or taller than the screen, so the buttons stay on it.
        Rectangle screen = getGraphicsConfiguration().getBounds();
        // Example: a preferred size of 500x700 on a 1280x600 screen gives 600x600; the width is
        // raised to the 600 minimum and the height is capped at the screen height.
        setSize(Math.min(Math.max(d.width, 600), screen.width), Math.min(Math.max(d.height, 460), screen.height));
        setLocationRelativeTo(frame);
    }

    public IWizard getWizard() {
        return m_Wizard;
    }

    public IWizardPage getCurrentPage() {
        return m_Current;
    }

    /**
     * Hides the current page and shows the given one.
     */
    protected void showPage(IWizardPage page) {
        if (page == null) {
            return;
        }
        // A card name is made only at a page's first showing. The map size before insertion is the
        // next index, and entries are never removed, so names never repeat.
        String key = m_Shown.get(page);
        if (key == null) {
            key = "page" + m_Shown.size();
            m_Shown.put(page, key);
            Component c = page.getComponent();
            m_PagePanel.add(c, key);
        }
        // Hiding is skipped when the same page is shown again, for example when getNextPage
        // returns the current page, so the page is not set invisible and then visible again.
        if (m_Current != null && m_Current != page) {
            m_Current.setVisible(false);
        }
        m_Current = page;
        m_Cards.show(m_PagePanel, key);
        page.setVisible(true);
        updateButtons();
        updateMessage();
    }

    public void updateButtons() {
        if (m_Current == null) {
            return;
        }
        m_Back.setEnabled(m_Current.getPreviousPage() != null);
        m_Next.setEnabled(m_Current.canFlipToNextPage());
        m_Finish.setEnabled(m_Wizard.canFinish());
        // Enter goes to the next page while Next is enabled; otherwise it presses Finish, which
        // has no effect while Finish is disabled.
        getRootPane().setDefaultButton(m_Next.isEnabled() ? m_Next : m_Finish);
    }

    public void updateMessage() {
        if (m_Current == null) {
            return;
        }
        String title = m_Current.getTitle();
        m_Bar.setTitle(title != null ? title : m_Wizard.getWindowTitle());
        m_Bar.setIcon(m_Current.getIcon());
        // An error takes the place of the message, so the bar shows one or the other.
        if (m_Current.getError() != null) {
            m_Bar.setError(m_Current.getError());
        } else {
            m_Bar.setMessage(m_Current.getMessage());
        }
    }

    protected void next() {
        // A null next page makes showPage return with nothing changed.
        IWizardPage next = m_Current.getNextPage();
        // A page may return itself to stay (after showing the user something).
        if (next != null && next != m_Current) {
            // This is skipped when staying on the same page; otherwise the page would become its
            // own previous page and Back would loop on it.
            next.setPreviousPage(m_Current);
        }
        showPage(next);
    }

    protected void back() {
        // On a page with no previous page this shows nothing and changes nothing; Back is disabled
        // then.
        showPage(m_Current.getPreviousPage());
    }

    protected void finish() {
        // If performFinish returns false, the dialog stays open and the wizard stays unfinished.
        if (m_Wizard.performFinish()) {
            m_Wizard.setFinished(true);
            close();
        }
    }

    public void cancel() {
        if (m_Wizard.performCancel()) {
            close();
        }
    }

    private void close() {
        setVisible(false);
        dispose();
        // The wizard is disposed only after an accepted Finish or Cancel, and after the window.
        m_Wizard.dispose();
    }
}
