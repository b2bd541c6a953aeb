package com.alvator.arch;

import com.alvator.arch.licence.ILicence;
import com.alvator.arch.licence.ILicenceHolder;
import com.alvator.arch.licence.LicenceException;
import com.alvator.arch.log.LogModel;
import com.alvator.i18n.Bundle;
import com.alvator.js.JavaScriptEngine;
import com.alvator.js.ScriptException;
import com.alvator.ui.FileSaveDialog;
import com.alvator.ui.SwingFactory;
import com.alvator.util.StrBuffer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.apache.log4j.spi.LoggingEvent;

/**
 * The panel for viewing a log for elixir
 */
public class ConsolePanel extends JPanel
                          implements ItemListener, ActionListener {
	/**
	 * Text that starts the line holding a log's checksum; getSystemInfo writes it and verifyLogID
	 * looks for it.
	 */
	private static final String LOG_ID_PREFIX = "Log ID: ";

    /**
     * Double-clicking a table row opens a non-modal dialog with the full details of that event.
     * The dialog is disposed when closed.
     */
    private class ML extends MouseAdapter {
        public void mouseClicked(MouseEvent ev) {
            if (ev.getClickCount() == 2) {
                // rowAtPoint returns -1 below the last row, so clicks on empty space are ignored.
                int row = m_Table.rowAtPoint(ev.getPoint());
                if (row >= 0) {
                    LoggingEvent le = ((LogModel)m_Table.getModel())
                                        .getLoggingEvent(row);
                    JFrame f = getFrame();
                    JDialog dlg = new JDialog(f, le.getLoggerName(), false);
                    dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                    dlg.getContentPane().add(getContent(le));
                    dlg.setSize(500, 400);
                    dlg.setLocationRelativeTo(f);
                    dlg.setVisible(true);
                }
            }
        }
    }

    private class SaveAction extends ArchAction {
		private static final long serialVersionUID = 1L;

		public SaveAction() {
            super("Console.Save");
        }
        public void actionPerformed(ActionEvent ev) {
            try {
                FileSaveDialog dlg = new FileSaveDialog();
                // Saves every log model, not only the selected one, with the system info header
                // first.
                dlg.setFilter("log", Bundle.ARCH.getString(
                                "ConsolePanel.FILE_TYPE"));
                if (dlg.showSaveDialog(ConsolePanel.this) ==
                                    JFileChooser.APPROVE_OPTION) {
                    File f = dlg.getSelectedFile();
                    // Appends ".log" only when the chosen name has no dot at all. For example,
                    // "console" becomes "console.log", while "console.txt" and "run.1" are kept as
                    // typed.
                    if (f.getName().indexOf('.') < 0) {
                        f = new File(f.getAbsolutePath() + ".log");
                    }
                    serialize(f);
                }
            } catch (IOException ex) {
                Elixir.error(Bundle.ARCH.getString(
                        "ConsolePanel.ERROR_SAVING_CONSOLE"), ex);
            }
        }
    }

    private class ClearAction extends ArchAction {
		private static final long serialVersionUID = 1L;

		public ClearAction() {
            super("Console.Clear");
        }
        public void actionPerformed(ActionEvent ev) {
            ((LogModel)m_Table.getModel()).clear();
        }
    }

    /**
     * Copies the same text the detail dialog shows, including the system info header, to the
     * system clipboard.
     */
    private class CopyAction extends ArchAction {
		private LoggingEvent m_Event;

		private static final long serialVersionUID = 1L;

		public CopyAction(LoggingEvent ev) {
    		super("Console.Copy");
    		m_Event = ev;
    	}
    	public void actionPerformed(ActionEvent ev) {
            try {
// Create the selection of text, using the putted "String" object
	    		StringSelection stringSelection = new StringSelection(getText(m_Event));

// Obtain the system-specific clipboard instance
	            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

// Here we put all we need in clipboard for later paste
	            clipboard.setContents(stringSelection, null);
	            
            } catch (Exception ex) {
            	// Any failure, for example a clipboard that cannot be reached, only beeps and
            	// shows no error dialog.
            	Toolkit.getDefaultToolkit().beep();
            }    		
    	}
    }
    
    ManagedTable m_Table;
    private JComboBox m_ComboBox;
    private JTextField m_CommandLine;
    private LogModel[] m_Models;

    private static final long serialVersionUID = 1L;

    public ConsolePanel() {
        setLayout(new BorderLayout());

        JPanel north = new JPanel(new BorderLayout());

        // Column headers are looked up as "LogModel." plus each column key and given to every
        // model, so switching models keeps the headers localized.
        String[] cols = new String[LogModel.COLUMNS.length];
        for (int i = 0; i < cols.length; ++i) {
            cols[i] = Bundle.ARCH.getString("LogModel." + LogModel.COLUMNS[i]);
        }
        
        m_Models = LogModel.getLogModels();
        for (int i = 0; i < m_Models.length; ++i) {
            m_Models[i].setColumns(cols);
        }

        m_ComboBox = new JComboBox<LogModel>(new DefaultComboBoxModel<LogModel>(m_Models));
        // The listener is added only after this initial selection, because m_Table does not exist
        // yet. The refreshList call at the end of the constructor applies the selection instead.
        if (m_ComboBox.getItemCount() > 0) {
            m_ComboBox.setSelectedIndex(0);
        }
        m_ComboBox.addItemListener(this);
        north.add(m_ComboBox, BorderLayout.WEST);

        m_CommandLine = new JTextField();
        m_CommandLine.addActionListener(this);
        north.add(m_CommandLine, BorderLayout.CENTER);

        JToolBar tb = SwingFactory.newToolBar();
        tb.add(new SaveAction());
        tb.add(new ClearAction());
        north.add(tb, BorderLayout.EAST);

        add(north, BorderLayout.NORTH);

        m_Table = new ManagedTable("ConsolePanel");
        m_Table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        m_Table.addMouseListener(new ML());
        add(new JScrollPane(m_Table), BorderLayout.CENTER);
        refreshList();
    }
    
    /**
     * Checks a saved log file. Every line before the first "Log ID: " line is hashed, and the
     * result must equal that line. Line breaks are dropped before hashing, so LF and CRLF files
     * give the same ID. Lines after the ID line are not covered. Throws RuntimeException when no
     * ID line exists or the ID does not match. Text is read and encoded with the platform default
     * charset, the same as digest uses.
     */
    public static void verifyLogID(File f) throws IOException, NoSuchAlgorithmException {
    	MessageDigest md5 = MessageDigest.getInstance("MD5");
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	OutputStreamWriter osw = new OutputStreamWriter(baos);
    	BufferedReader br = new BufferedReader(new FileReader(f));
    	try {
    	while (true) {
    		String line = br.readLine();
    		if (line == null) {
				 throw new RuntimeException("No Log ID found");
			 }
			 if (line.startsWith(LOG_ID_PREFIX)) {
				 osw.close();
				 StrBuffer sb = new StrBuffer();
				 sb.append(LOG_ID_PREFIX);
				 byte[] digest = md5.digest(baos.toByteArray());
				 for (int i = 0; i < digest.length; ++i) {
					 sb.append(hex(digest[i]));
				 }
				 if (!sb.toString().equals(line)) {
					 throw new RuntimeException("Bad Log ID");
				 }
				 System.out.println("Log ID Ok");
			 	 return;
			 }
			 osw.write(line);
	     }    	
    	} finally {
    		br.close();
    	}
    }

    /**
     * Persists the table's column layout; only does so once columns have been loaded.
     */
    public void dispose() {
        if (m_Table.columnsLoaded()) {
            m_Table.saveColumns();
        }
    }

    public void itemStateChanged(ItemEvent ev) {
        // A selection change also fires DESELECTED for the old item, so only SELECTED triggers a
        // refresh.
        if (ev.getStateChange() == ItemEvent.SELECTED) {
            refreshList();
        }
    }

    /**
     * Enter in the command line runs its text as a script named "Console" and logs the result
     * through the engine's log. Script errors are reported, and the text is left in the field.
     */
    public void actionPerformed(ActionEvent ev) {
        String command = m_CommandLine.getText();
        JavaScriptEngine engine = JavaScriptEngine.getInstance();
        try {
            Object value = engine.evaluate("Console", command);
            engine.getLog().info(value);
        } catch (ScriptException ex) {
            Elixir.error(Bundle.ARCH.getString("ConsolePanel.CONSOLE_SCRIPT_ERROR"), ex);
        }
    }

    /**
     * The writer is closed in finally, even when a model fails to serialize part way.
     */
    public void serialize(File f) throws IOException {
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(new FileWriter(f));
            pw.println(getSystemInfo());
            for (int i = 0; i < m_Models.length; ++i) {
                m_Models[i].serialize(pw);
            }
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    private void refreshList() {
        // The outgoing model's column layout is saved before the table switches models, then the
        // saved layout is loaded for the new one. With no models, idx is -1 and the table keeps
        // its current model.
        if (m_Table.columnsLoaded()) {
            m_Table.saveColumns();
        }
        int idx = m_ComboBox.getSelectedIndex();
        if (idx >= 0) {
            m_Table.setModel(m_Models[idx]);
            m_Table.loadColumns();
        }
    }
    
    JFrame getFrame() {
        for (Component c = this; ; c = c.getParent()) {
            if (c instanceof JFrame) {
                return (JFrame)c;
            }
        }
    }

    /**
     * The header ends with a blank line and then the Log ID line. That ID is computed over
     * everything above it, which is what verifyLogID later checks. Properties that are not set
     * print as "null".
     */
    private String getSystemInfo() {
        IApplication app = Elixir.get(IApplication.class);
        StrBuffer sb = new StrBuffer();
        String LF = System.getProperty("line.separator");
        sb.append("Elixir Log ver 1.0" + LF);
        sb.append("Time: " + new Date() + LF);
        sb.append("Application: " + app.getTitle() + LF);
        sb.append("Build: " + app.getBuild() + LF);
        sb.append("Operating System: " + System.getProperty("os.name") +
                    " arch=" + System.getProperty("os.arch") +
                    " version=" + System.getProperty("os.version") + LF);
        sb.append("Java Version: " + System.getProperty("java.version") + LF);
        sb.append("Java Vendor: " + System.getProperty("java.vendor") + LF);
        sb.append("User Home: " + System.getProperty("user.home") + LF);
        sb.append("User: " + licenceProperty("user") + LF);
        sb.append("Expiry: " + licenceProperty("expiry") + LF);
        sb.append("Elixir.Home: " + Elixir.getHomeDir().getAbsolutePath() + LF);
        sb.append("Elixir.Config: " + Elixir.getConfigDir().getAbsolutePath() + LF);
        sb.append("Java ClassPath" + LF);
        String cp = System.getProperty("java.class.path");
        String[] ss = cp.split(File.pathSeparator);
        for (int i = 0; i < ss.length; ++i) {
            sb.append(ss[i] + LF);
        }
        sb.append(LF);
        // Must stay the last line of the header; anything added after it would fall outside the
        // checksum.
        sb.append(digest(sb.toString()) + LF);
        return sb.toString();
    }
    
    /**
     * A property of the installed licence; null when there is none.
     */
    private static String licenceProperty(String key) {
        ILicenceHolder holder = Elixir.get(ILicenceHolder.class);
        ILicence licence = (holder == null) ? null : holder.getLicence();
        try {
            return (licence == null) ? null : licence.getProperty(key);
        } catch (LicenceException ex) {
            return null;
        }
    }

    /**
     * Hashes the lines of the input with the line breaks removed, matching verifyLogID. On any
     * failure it returns "Log ID Error", which verifyLogID will not accept as a valid ID.
     */
    private String digest(String in) {
	    	StrBuffer sb = new StrBuffer();
	    	try {
	    	MessageDigest md5 = MessageDigest.getInstance("MD5");
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	OutputStreamWriter osw = new OutputStreamWriter(baos);
	    	BufferedReader br = new BufferedReader(new StringReader(in));
	    	while (true) {
	    		String line = br.readLine();
	    		if (line == null) {
				 osw.close();
				 byte[] digest = md5.digest(baos.toByteArray());
				 sb.append(LOG_ID_PREFIX);
				 for (int i = 0; i < digest.length; ++i) {
					 sb.append(hex(digest[i]));
				 }
				 break;
			 }
			 osw.write(line);
	    	}
	    } catch (Exception ex) {
	    		sb.append("Log ID Error");
	    }
	    return sb.toString();
    }

    /**
     * Uses "\n" between its own fields, while the header it includes uses the platform line
     * separator. Stack trace lines are added only when the event carries a throwable.
     */
    String getText(LoggingEvent ev) {
        StrBuffer sb = new StrBuffer();
        sb.append(getSystemInfo());
        sb.append("Logger: " + ev.getLoggerName() + "\n");
        sb.append("Message: " + ev.getRenderedMessage() + "\n");
        sb.append("NDC: " + ev.getNDC() + "\n");
        sb.append("Thread: " + ev.getThreadName() + "\n");
        String[] ss = ev.getThrowableStrRep();
        if (ss != null) {
            for (int i = 0; i < ss.length; ++i) {
                sb.append(ss[i] + "\n");
            }
        }
        return sb.toString();
    }
    
    /**
     * verifyLogID and digest both format each digest byte through this method; changing it changes
     * every ID, and logs saved earlier will then fail verification.
     */
    private static String hex(byte b) {
    	int i = b;
    	if (i < 0) i += 128;
    	return Integer.toHexString(i);
    }

    JComponent getContent(LoggingEvent le) {
        JToolBar tb = SwingFactory.newToolBar();
        tb.add(new CopyAction(le));
        // Glue keeps the copy button at the left end of the toolbar.
        tb.add(Box.createHorizontalGlue());
        JTextArea text = new JTextArea(getText(le));
        JPanel ret = new JPanel(new BorderLayout());
        ret.add(tb, BorderLayout.NORTH);
        ret.add(new JScrollPane(text), BorderLayout.CENTER);
        return ret;
    }
}

// END CLASS
