/*
 * Opens a modal dialog that shows a link's description and lets the user pick its join type from a
 * combo box. Choices come from the model's driver factory when a driver key is set and resolves to
 * a driver, otherwise only "Inner Join" is offered. Any exception while building or showing the
 * dialog is logged, not rethrown.
 */
package com.alvator.qb.ui.action;

import com.alvator.ensemble.I18N;
import static com.alvator.i18n.I18NUtil.getString;
import com.alvator.qb.QBAction;
import com.alvator.qb.model.QBDriver;
import com.alvator.qb.model.QBLink;
import com.alvator.qb.ui.LabelLayoutEx;
import com.alvator.qb.ui.QBFrame;
import com.alvator.ui.SwingFactory;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class ShowLinkProperties extends QBAction {
	public ShowLinkProperties(QBFrame frame, QBLink link) {
		super("QB.ShowLinkProperties");
		m_Frame = frame;
		m_Link = link;
	}

	public void actionPerformed(ActionEvent ev) {
		show(m_Frame, m_Link);
	}

	/**
	 * Static so a dialog can be shown for any frame and link without building an action.
	 */
	public static void show(final QBFrame frame, final QBLink link) {
		try {
			final JDialog dlg = 
					new JDialog(frame.getDialog(),
							getString(I18N.ENSEMBLE, "QB.Properties"), true);
			Container c = dlg.getContentPane();
			
			JLabel north = new JLabel("  " + link.toString() + "  ");
			c.add(north, "North");
			
			JPanel center = new JPanel(new LabelLayoutEx());
			center.add(new JLabel(getString(I18N.ENSEMBLE, "QB.Join-Type")));
			// Fallback used when the model has no driver key or QBDriver.get finds no driver for
			// it.
			String[] joinTypes = {"Inner Join"};
			String driverKey = frame.getModel().getDriverKey();
			if(driverKey != null) {
				QBDriver driver = QBDriver.get(driverKey);
				if(driver != null)
					joinTypes = driver.getFactory().getJoinTypes();
			}
			final JComboBox box = new JComboBox(joinTypes);
			// If the link's current join type is not among the choices, the combo box keeps its
			// existing selection.
			box.setSelectedItem(link.getJoinType());
			center.add(box);
			c.add(center, "Center");
			
			JPanel south = new JPanel();
			JButton ok = SwingFactory.newOkButton();
			I18N.ENSEMBLE_MAP.injectComponents("QB.", ok);
			ok.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					String join = (String)box.getSelectedItem();
					link.setJoinType(join);
					// OK also fires "link.join" so model listeners see the change. Closing the
					// window sets the join type and fires the same event.
					frame.getModel().firePropertyChange(
						"link.join", null, join);
					dlg.dispose();
				}
			});
			south.add(ok);
			c.add(south, "South");
			
			dlg.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent ev) {
					String join = (String)box.getSelectedItem();
					link.setJoinType(join);
					frame.getModel().firePropertyChange(
						"link.join", null, join);
					dlg.dispose();
				}
			});
			dlg.pack();
			dlg.setLocationRelativeTo(frame.getDialog());
			// Because the dialog is modal, this call blocks until OK or closing the window
			// disposes it.
			dlg.setVisible(true);
		} catch(Exception ex) {
			// Only the exception's string form is logged, without a stack trace.
			m_Log.error("Exception: " + ex);
		}
	}

	private QBFrame m_Frame;
	private QBLink m_Link;
	private static final Logger m_Log = 
			Logger.getLogger(ShowLinkProperties.class);
}
