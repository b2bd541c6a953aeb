/*
 * Shows three check boxes (encryption, read only, hide internals) and an info label for the
 * security settings of an entity that a subclass supplies through getSecurity. setWizard builds
 * and lays out the widgets, init copies the current ISecurity state into them, and doFinish writes
 * back only the values that differ and then calls setDirty. Once encryption is on, toggling any
 * box asks for a password through a modal PasswordDialog and puts the box back when the entry is
 * cancelled or does not match. The m_InternalChange flag keeps the item listeners quiet while the
 * code itself changes a box.
 */
package com.alvator.wizard.datasource;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.ISecurity;
import com.alvator.arch.licence.LicenceUtil;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.ensemble.I18N;
import com.alvator.icons.StandardIcons;
import com.alvator.ui.EscapableDialog;
import com.alvator.ui.InitialFocusSetter;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.util.CodeBlock;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 *  A Page to protect access to an entity.
 */
public abstract class BasicSecurityPage extends RelativeLayoutWizardPage
                                        implements IFinishPage {
    /**
     *  The name of this wizard page.
     */
    public static final String PAGE_NAME = "Security";

    // Constructors -----------------------------------------------------------

    /**
     *  create
     */
    public BasicSecurityPage() {
        super(PAGE_NAME, (String)null);
        I18N.ENSEMBLE_MAP.injectObject(null, this, "BasicSecurityPage");
        setIcon(StandardIcons.PADLOCK);
    }

    /**
     *  initialize the component
     */
    public Component getComponent() {
        // The read-only state is worked out again from the licence for the subclass's module each
        // time the component is requested, not once at construction.
        setReadOnly(!isSecurityPageEditable());
        return m_Component;
    }

    private boolean isSecurityPageEditable() {
        return LicenceUtil.isEditable(getModuleName());
    }

    /**
     *  determine if the entity should be read only
     */
    public boolean isReadOnly() {
        return m_ReadOnly.isSelected();
    }

    /**
     *  determine if this entity should hide its internals
     */
    public boolean isHideInternals() {
        return m_HideInternals.isSelected();
    }

    /**
     *  set the wizard -- builds all the widgets
     */
    public void setWizard(IWizard wizard) {
        // Every widget is created here rather than in the constructor, so init, doFinish and the
        // handlers must not run before the wizard is set; m_Component and m_Layout are inherited.
        super.setWizard(wizard);

        m_Encrypted = SwingFactory.newCheckBox("encrypt");
        // Each listener is a CodeBlock holding the name of one of the public handler methods
        // below, so renaming a handler means changing its string here as well.
        m_Encrypted.addItemListener(
            new CodeBlock(this, "encryptButton"));

        m_ReadOnly = SwingFactory.newCheckBox("readonly");
        m_ReadOnly.addItemListener(
            new CodeBlock(this, "readOnlyButton"));

        m_HideInternals = SwingFactory.newCheckBox("hide");
        m_HideInternals.addItemListener(
            new CodeBlock(this, "hideInternalsButton"));

        m_Information = SwingFactory.newLabel("info");

        m_Component.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        // add the components
        m_Component.add(m_Encrypted);
        m_Component.add(m_ReadOnly);
        m_Component.add(m_HideInternals);
        m_Component.add(m_Information);

        I18N.ENSEMBLE_MAP.injectComponents(
            "BasicSecurityPage.", m_Component);

        // set up the relative layout positioning
        m_Layout.stickTop("readonly");
        // The layout refers to widgets by the strings they were created with: read only at the top
        // left, hide internals below it, encrypt below that, and the info label 10 pixels under
        // encrypt, stretched to the left, right and bottom edges.
        m_Layout.stickLeft("readonly");

        m_Layout.alignBelow("hide", "readonly");
        
        m_Layout.alignBelow("encrypt", "hide");

        m_Layout.putBelow("info", "encrypt", 10);
        m_Layout.stickLeft("info");
        m_Layout.stickRight("info");
        m_Layout.stickBottom("info");
    }

    /**
     *  prepare the panel by initializing the widgets
     */
    public void init() {
        ISecurity sec = getSecurity();

        // set the GUI
        m_InternalChange = true;
        // The flag is raised around these calls because setSelected fires the item listeners;
        // without it, loading an encrypted entity would prompt for a password.
        m_Encrypted.setSelected(sec.isEncrypted());
        m_ReadOnly.setSelected(sec.isReadOnly());
        m_HideInternals.setSelected(sec.isHideInternals());
        m_InternalChange = false;
        
        m_Password = sec.getPassword();
    }

    /**
     *  don't flip automatically
     */
    public boolean canFlipToNextPage() {
        // Together with isPageComplete returning true, this makes the page a final step with no
        // Next.
        return false;
    }

    /**
     *  page is always complete
     */
    public boolean isPageComplete() {
        return true;
    }

    /**
     *  get the security object
     */
    protected abstract ISecurity getSecurity();

    /**
     *  set the state of the module
     */
    protected abstract void setDirty(boolean dirty);
    
    /**
     *  This method simply returns the name of the module
     */
    protected abstract String getModuleName();

    /**
     *  update your datasource
     */
    public void doFinish() {
        // Each setting is compared with the ISecurity value and written only when different, so
        // setDirty(true) happens only for a real change and finishing with nothing toggled leaves
        // the module clean.
        ISecurity sec = getSecurity();

        // update the state of the datasource
        boolean changed = false;

        // handle encryption & password
        if (sec.isEncrypted() != m_Encrypted.isSelected()) {
            sec.setEncrypted(m_Encrypted.isSelected());
            changed = true;
        }
        // With encryption on, the entered password replaces the stored one only if it differs;
        // with encryption off any stored password is cleared, so after this method an unencrypted
        // entity keeps none.
        if (m_Encrypted.isSelected()) {
            if (changed(sec.getPassword(), m_Password)) {
                sec.setPassword(m_Password);
                changed = true;
            }
        } else {
            if (sec.getPassword() != null) {
                sec.setPassword(null);
                changed = true;
            }
        }

        // read only
        if (sec.isReadOnly() != m_ReadOnly.isSelected()) {
            sec.setReadOnly(m_ReadOnly.isSelected());
            changed = true;
        }

        // hide internals
        if (sec.isHideInternals() != m_HideInternals.isSelected()) {
            sec.setHideInternals(m_HideInternals.isSelected());
            changed = true;
        }
        
        // tell the module it is dirty if something changed
        if (changed) setDirty(true);
    }

    /**
     * Null-safe inequality: changed(null, null) is false, changed(null, "x") and changed("x",
     * null) are true, otherwise equals decides.
     */
    private boolean changed(Object o1, Object o2) {
        if (o1 == null) return o2 != null;
        return !o1.equals(o2);
    }

    /**
     *  This method is invoked when the state of the "Encrypt" button changes.
     */
    public void encryptButton() {
        // Skips events caused by init or by the reverting setSelected calls in the Runnable below.
        if (m_InternalChange) return;

        // The prompts run later on the event thread, after this item event finishes; the flag is
        // checked again inside because it may be raised by then, and it stays raised during the
        // run so the reverting setSelected calls do not schedule another prompt.
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    if (m_InternalChange) return;
                    m_InternalChange = true;

                    // Turning encryption on asks for a new password twice; cancelling the first
                    // prompt unticks the box, and a mismatch, including a cancelled second prompt
                    // that yields null, shows an error, discards the password and unticks the box.
                    if (m_Encrypted.isSelected()) {
                        m_Password = getPassword("BasicSecurityPage.CHOOSE_PASSWORD");
                        if (m_Password != null) {
                            String check = getPassword("BasicSecurityPage.REENTER_PASSWORD");
                            if (!m_Password.equals(check)) {
                                Elixir.error(
                                    I18N.ENSEMBLE.getString("BasicSecurityPage.INCORRECT_PASSWORD"));
                                m_Password = null;
                                m_Encrypted.setSelected(false);
                            }
                        } else
                            m_Encrypted.setSelected(false);
                    } else {
                        // turning encryption off needs the current password, otherwise it is re-selected
                        String pass = getPassword("BasicSecurityPage.ENTER_PASSWORD");
                        if (pass != null) {
                            if (!pass.equals(m_Password)) {
                                Elixir.error(
                                    I18N.ENSEMBLE.getString("BasicSecurityPage.PASSWORDS_DONT_MATCH"));
                                m_Encrypted.setSelected(true);
                            }
                        } else
                            // cancel
                            m_Encrypted.setSelected(true);

                    }
                    m_InternalChange = false;
                }
            });
    }

    /**
     *  update the read only button
     */
    public void readOnlyButton() {
        if (m_InternalChange) return;

        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    if (m_InternalChange) return;
                    m_InternalChange = true;

                    // Only an encrypted entity guards this box: the stored password must be
                    // entered, and a wrong entry or cancel flips the box back to its previous
                    // state; without encryption the change is accepted silently.
                    if (m_Encrypted.isSelected()) {
                        String pass = getPassword("BasicSecurityPage.ENTER_PASSWORD");
                        if (pass != null) {
                            if (!pass.equals(m_Password)) {
                                Elixir.error(
                                      I18N.ENSEMBLE.getString("BasicSecurityPage.INCORRECT_PASSWORD"));
                                m_ReadOnly.setSelected(!m_ReadOnly.isSelected());
                            }
                        } else
                            m_ReadOnly.setSelected(!m_ReadOnly.isSelected());
                    }
                    m_InternalChange = false;
                }
            });

    }

    /**
     *  handle the update to the hide internals button
     */
    public void hideInternalsButton() {
        if (m_InternalChange) return;

        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    if (m_InternalChange) return;
                    m_InternalChange = true;

                    // Same password check as readOnlyButton, flipping the hide internals box back
                    // on a wrong entry or cancel.
                    if (m_Encrypted.isSelected()) {
                        String pass = getPassword("BasicSecurityPage.ENTER_PASSWORD");
                        if (pass != null) {
                            if (!pass.equals(m_Password)) {
                                Elixir.error(
                                    I18N.ENSEMBLE.getString("BasicSecurityPage.INCORRECT_PASSWORD"));
                                m_HideInternals.setSelected(!m_HideInternals.isSelected());
                            }
                        } else
                            m_HideInternals.setSelected(!m_HideInternals.isSelected());
                    }
                    m_InternalChange = false;
                }
            });
    }

    /**
     *  pop up a dialog box to get a password
     */
    private static String getPassword(String msg) {
        // Blocks on the modal dialog over the application frame and returns the typed text only if
        // OK was pressed, otherwise null; OK on an empty field gives an empty string, not null.
        ElixirFrame f = Elixir.get(ElixirFrame.class);
        PasswordDialog dlg = new PasswordDialog(f.getFrame(), msg);
        f.showModal(dlg);
        if (dlg.isOk())
            return dlg.getPassword();
        return null;
    }

    /**
     *  get the previous page to this
     */
    public IWizardPage getPreviousPage() {
        // While internals are hidden the previous page becomes the wizard's starting page, falling
        // back to the normal previous page if the wizard has none.
        if (m_HideInternals.isSelected()) {
            IWizardPage page = m_Wizard.getStartingPage();
            if (page != null)
                return page;
        }

        return m_PreviousPage;
    }

    // Inner Classes ----------------------------------------------------------

    /**
     *  dialog asking for a password
     */
    public static class PasswordDialog extends EscapableDialog {

        /**
         *  create
         */
        public PasswordDialog(JFrame parent, String msg) {
            super(parent, true);

            setTitle(I18N.ENSEMBLE.getString("BasicSecurityPage.PasswordDialog.TITLE"));
            Container c = getContentPane();

            JPanel panel = new JPanel(new BorderLayout());
            panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
            c.add(panel);

            // msg is a resource key looked up in the ensemble bundle, not display text.
            panel.add(new JLabel(I18N.ENSEMBLE.getString(msg)), BorderLayout.NORTH);
            panel.add(m_Password, BorderLayout.CENTER);

            CodeBlock doOk = new CodeBlock(this, "ok");
            // Pressing Enter in the password field triggers the same ok handler as the OK button.
            m_Password.addActionListener(doOk);

            JPanel south = new JPanel(new FlowLayout());
            JButton ok = SwingFactory.newOkButton(doOk);
            JButton cancel = SwingFactory.newCancelButton(
                new CodeBlock(this, "cancel"));
            south.add(ok);
            south.add(cancel);
            panel.add(south, BorderLayout.SOUTH);

            InitialFocusSetter.setInitialFocus(this, m_Password);
            I18N.ENSEMBLE_MAP.injectComponents("BasicSecurityPage.", this);
            pack();
            setLocationRelativeTo(parent);
        }

        /**
         *  was ok pressed
         */
        public boolean isOk() {
            return m_IsOk;
        }

        /**
         *  get the password
         */
        public String getPassword() {
            return new String(m_Password.getPassword());
        }

        /**
         *  call this when ok is pressed
         */
        public void ok() {
            // Only ok sets the flag; cancel and any other close leave it false, which the page's
            // getPassword treats as cancelled.
            m_IsOk = true;
            dispose();
        }

        /**
         *  call this when cancel is pressed
         */
        public void cancel() {
            dispose();
        }

        private JPasswordField m_Password = new JPasswordField();
        private boolean m_IsOk;
    }

    protected JCheckBox m_Encrypted;
    protected JCheckBox m_ReadOnly;
    protected JCheckBox m_HideInternals;
    protected JLabel m_Information;
    /**
     * Password chosen or loaded on this page, compared against entries in the toggle handlers and
     * written to ISecurity by doFinish; null when none is set.
     */
    protected String m_Password;
    /**
     * True while code, not the user, changes a check box; every handler returns early while it is
     * set.
     */
    protected boolean m_InternalChange;
}
