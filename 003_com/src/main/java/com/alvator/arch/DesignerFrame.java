/*
 * Main application window that also serves as the application's error and progress reporter and as
 * a scripted UI driver. Every modal dialog opened through showModal is pushed on a stack while it
 * is open, and the top entry is where navigation, snapshots and cursor changes go. The post*
 * methods queue a reflective call to showUINavigator, snapshot, input or tab on the Swing event
 * thread; those methods then route a navigation path or drive a java.awt.Robot. Closing the window
 * is vetoable: registered pre-savers can refuse, and only a successful save disposes the frame and
 * exits the JVM.
 */
package com.alvator.arch;

import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.i18n.Bundle;
import com.alvator.ui.CursorUtil;
import com.alvator.v2.swing.NarrowOptionPane;
import com.alvator.ui.property.IApplyRepainter;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.WizardDialog;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.imageio.ImageIO;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

import scala.swing.Frame;

public class DesignerFrame implements ElixirFrame, IErrorHandler, IApplyRepainter {
	/**
	 * Sizes and centres the frame from the screen size, leaves closing to the WL listener and
	 * binds the view-switching shortcuts.
	 */
	public DesignerFrame(IApplication app) {
		m_ScalaFrame = new ManagedScalaFrame("MainFrame", app.getTitle());
		m_Frame = m_ScalaFrame.getFrame();
		
		// Closing must not dispose the frame directly, so that WL.windowClosing can veto the close
		// when saving is refused.
		m_Frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		
		// Screen width alone picks the size: wider than 1024 gives 1024x768, otherwise 800x600.
		int width = screen.width > 1024 ? 1024 : 800;
		int height = screen.width > 1024 ? 768 : 600;
		// Centring example: on a 1920x1080 screen, x = (1920-1024)/2 = 448 and y = (1080-768)/2 =
		// 156.
		int x = (screen.width - width) / 2;
		int y = (screen.height - height) / 2;
		m_Frame.setBounds(x, y, width, height);
		
		m_Frame.setIconImage(app.getFrameIcon());
		m_Frame.addWindowListener(new WL());
		registerAccelerators();
	}
	
	/**
	 * Returns null for every key.
	 */
	public String getFrameProperty(String key) { return null; }
	
	public void postNavigate(UINavigatorPath path) {
		// The Method comes from the static m_MethodMap, so the call runs later on the event
		// dispatch thread rather than on the caller's thread.
		SwingUtilities.invokeLater(new UINavigatorRunnable(this, m_MethodMap.get("navigate"), new Object[] {path}));
	}
	
	public void showUINavigator(UINavigatorPath path) {
		// Reads the first path segment to pick a target and passes the partly consumed path on; a
		// name with no match, or an empty path, does nothing.
		if (path.hasNext()) {
			String name = path.next();
			
			// "wizard" and "dialog" only act while a modal dialog is open, and only on the top
			// one. The top must be a WizardDialog or an IUINavigator, or the request is dropped.
			if ("wizard".equals(name) && m_WindowStack.size() > 0) {
				Object obj = m_WindowStack.peek();
				
				if (obj instanceof WizardDialog) {
					((WizardDialog) obj).getWizard().showUINavigator(path);
				}
			}
			else if ("dialog".equals(name) && m_WindowStack.size() > 0) {
				Object obj = m_WindowStack.peek();
				
				if (obj instanceof IUINavigator) {
					((IUINavigator) obj).showUINavigator(path);
				}
			}
			else if ("viewbar".equals(name)) {
				// The remaining targets are looked up in Elixir, and a missing one is skipped
				// silently.
				ViewBar vb = Elixir.get(ViewBar.class);
				
				if (vb != null) {
					vb.showUINavigator(path);
				}
			}
			else if ("view".equals(name)) {
				IViewModel model = Elixir.get(IViewModel.class);
				
				if (model != null) {
					model.showUINavigator(path);
				}
			}
			else if ("repository".equals(name)) {
				RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
				
				if (re != null) {
					re.showUINavigator(path);
				}
			}
		}
	}
	
	public void postSnapshot(String filename) {
		SwingUtilities.invokeLater(new UINavigatorRunnable(this, m_MethodMap.get("snapshot"), new Object[] {filename}));
	}
	
	/**
	 * Saves a PNG screen capture of the top modal dialog, or of the main frame if none is open.
	 * Returns false and logs if anything throws.
	 */
	public boolean snapshot(String filename) {
		try {
			// Adds the extension if it is missing, so "shots/main" becomes "shots/main.png" and
			// the shots directory is created when needed.
			if (!filename.endsWith(".png")) {
				filename += ".png";
			}
			
			File f = new File(filename);
			File parent = f.getParentFile();
			
			if (parent != null) {
				parent.mkdirs();
			}
			
			Window w = (Window) getFrame();
			
			if (m_WindowStack.size() > 0) {
				w = m_WindowStack.peek();
			}
			
			// Captures the window's on-screen rectangle, so anything overlapping it on screen
			// appears in the image too.
			Rectangle rc = w.getBounds();
			Robot r = new Robot();
			BufferedImage im = r.createScreenCapture(rc);
			ImageIO.write(im, "PNG", f);
			return true;
		}
		catch (Exception ex) {
			m_Log.error("Snapshot error: " + ex, ex);
			return false;
		}
	}
	
	public void postInput(String text) {
		SwingUtilities.invokeLater(new UINavigatorRunnable(this, m_MethodMap.get("input"), new Object[] {text}));
	}
	
	public void input(String s) {
		try {
			// Converts the text into key actions and replays them through one Robot, in order.
			UINavigatorUtil.Key[] keys = UINavigatorUtil.stringToKeycodes(s);
			Robot r = new Robot();
			
			for (int i = 0; i < keys.length; i++) {
				keys[i].apply(r);
			}
		}
		catch (AWTException ex) {
			m_Log.error("Can't run Robot");
		}
	}
	
	public void postTab() {
		SwingUtilities.invokeLater(new UINavigatorRunnable(this, m_MethodMap.get("tab"), new Object[0]));
	}
	
	public void tab() {
		try {
			Robot r = new Robot();
			r.keyPress(KeyEvent.VK_TAB);
			r.keyRelease(KeyEvent.VK_TAB);
			// The 100 ms pause gives the Tab focus change time to be processed before the next
			// scripted step.
			r.delay(100);
		}
		catch (AWTException ex) {
			m_Log.error("Can't run Robot");
		}
	}
	
	/**
	 * error, warn and info log the message and then show a message box over the main frame.
	 * userError shows the box without logging.
	 */
	public void error(String msg) {
		m_Log.error(msg);
		JFrame frame = getFrame();
		NarrowOptionPane.showMessageDialog(frame, msg, m_Error, JOptionPane.ERROR_MESSAGE);
	}
	
	public void userError(String msg) {
		JFrame frame = getFrame();
		NarrowOptionPane.showMessageDialog(frame, msg, m_Error, JOptionPane.ERROR_MESSAGE);
	}
	
	public void warn(String msg) {
		m_Log.warn(msg);
		JFrame frame = getFrame();
		NarrowOptionPane.showMessageDialog(frame, msg, m_Warning, JOptionPane.WARNING_MESSAGE);
	}
	
	public void info(String msg) {
		m_Log.info(msg);
		JFrame frame = getFrame();
		NarrowOptionPane.showMessageDialog(frame, msg, m_Information, JOptionPane.INFORMATION_MESSAGE);
	}
	
	public void error(String msg, Throwable t) {
		m_Log.error(msg, t);
		JFrame frame = getFrame();
		NarrowOptionPane.showMessageDialog(frame, msg, m_Error, JOptionPane.ERROR_MESSAGE);
	}
	
	public void setProgressDisplayer(IProgressDisplayer pd) {
		m_ProgressDisplayer = pd;
	}
	
	/**
	 * Progress text is dropped until setProgressDisplayer has supplied a displayer.
	 */
	public void setProgress(String s) {
		if (m_ProgressDisplayer != null) {
			m_ProgressDisplayer.setProgress(s);
		}
	}
	
	/**
	 * The busy cursor goes on the top modal dialog when one is open, otherwise on the main frame.
	 */
	public void setWaitCursor() {
		if (m_WindowStack.size() > 0) {
			JDialog dlg = m_WindowStack.peek();
			CursorUtil.startWaitCursor(dlg.getRootPane());
		}
		else {
			JFrame frame = getFrame();
			CursorUtil.startWaitCursor(frame.getRootPane());
		}
	}
	
	public void setArrowCursor() {
		if (m_WindowStack.size() > 0) {
			JDialog dlg = m_WindowStack.peek();
			CursorUtil.stopWaitCursor(dlg.getRootPane());
		}
		else {
			JFrame frame = getFrame();
			CursorUtil.stopWaitCursor(frame.getRootPane());
		}
		
		// Wakes every thread blocked in waitForArrowCursor after the cursor has been restored.
		synchronized (m_ArrowCursorSignal) {
			m_ArrowCursorSignal.notifyAll();
		}
	}
	
	/**
	 * Blocks until the next setArrowCursor call. A call made before the wait begins does not
	 * release it.
	 */
	public void waitForArrowCursor() {
		synchronized (m_ArrowCursorSignal) {
			try {
				m_ArrowCursorSignal.wait();
			}
			catch (InterruptedException ex) {
				// Re-asserts the interrupt flag so that callers further up can still see the
				// interruption.
				m_Log.debug("waitForArrowCursor interrupted");
				Thread.currentThread().interrupt();			// Restore the interrupted status
			}
		}
	}
	
	public void showWizard(IWizard wiz) {
		WizardDialog dlg = new WizardDialog(getFrame(), wiz);
		showModal(dlg);
	}
	
	/**
	 * While the dialog is open, the current view is marked not current and the dialog is the top
	 * of the window stack. setVisible on a modal dialog blocks until the dialog closes.
	 */
	public void showModal(javax.swing.JDialog dlg) {
		IViewModel model = Elixir.get(IViewModel.class);
		IPanelView view = model.getCurrentView();
		
		if (view != null) {
			view.setCurrent(false);
		}
		
		m_WindowStack.push(dlg);
		
		try {
			dlg.setModal(true);
			dlg.setVisible(true);
			
			if (dlg instanceof WizardDialog) {
				IWizard wiz = ((WizardDialog) dlg).getWizard();
				
				if (!wiz.isFinished()) {
					// A wizard closed without finishing leaves the previous view not current.
					view = null;
				}
			}
		}
		finally {
			// The finally block pops the stack and refreshes even if showing the dialog throws, so
			// the stack stays matched to the dialogs that are actually open.
			m_WindowStack.pop();
			
			if (view != null) {
				view.setCurrent(true);
			}
			
			model.refreshView();
		}
	}
	
	public boolean isModalShowing() {
		return !m_WindowStack.isEmpty();
	}
	
	public void applyRepaint() {
		IViewModel model = Elixir.get(IViewModel.class);
		model.refreshView();
	}
	
	public javax.swing.JFrame getFrame() {
		return m_Frame;
	}
	
	public scala.swing.Frame getScalaFrame() { return m_ScalaFrame; }
	
	/**
	 * Any IPreSaver returning false aborts the save before any state holder is touched and keeps
	 * the window open. State holders cannot veto.
	 */
	protected boolean saveAnyChanges() {
		for (IPreSaver ps : Elixir.getAll(IPreSaver.class)) {
			if (!ps.preSaveAnyChanges()) {
				return false;
			}
		}
		
		// Save the changed objects for each registered state holder.
		for (IStateHolder holder : Elixir.getAll(IStateHolder.class)) {
			holder.saveAnyChanges();
		}
		
		return true;
	}
	
	protected void registerAccelerators() {
		// The char literals widen to int and select the key-code overload; ']' and '[' equal
		// VK_CLOSE_BRACKET and VK_OPEN_BRACKET.
		final KeyStroke closeView = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F4, KeyEvent.CTRL_DOWN_MASK);
		final KeyStroke nextView = KeyStroke.getKeyStroke(']', KeyEvent.CTRL_DOWN_MASK);
		final KeyStroke prevView = KeyStroke.getKeyStroke('[', KeyEvent.CTRL_DOWN_MASK);
		
		JComponent container = (JComponent) this.m_Frame.getContentPane();
		// WHEN_IN_FOCUSED_WINDOW fires these shortcuts whichever component inside the frame has
		// focus.
		InputMap inputMap = container.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionMap = container.getActionMap();
		
		inputMap.put(closeView, "CloseViewAction");
		actionMap.put("CloseViewAction", new CloseViewAction());
		
		inputMap.put(nextView, "NextViewAction");
		actionMap.put("NextViewAction", new NextViewAction());
		
		inputMap.put(prevView, "PrevViewAction");
		actionMap.put("PrevViewAction", new PrevViewAction());
	}
	
	JFrame m_Frame;
	ManagedScalaFrame m_ScalaFrame;
	private IProgressDisplayer m_ProgressDisplayer;
	/**
	 * Dialogs currently open through showModal, innermost on top.
	 */
	private Stack<JDialog> m_WindowStack = new Stack<JDialog>();
	/**
	 * Lock and wait/notify monitor that pairs setArrowCursor with waitForArrowCursor.
	 */
	private String m_ArrowCursorSignal = "ArrowCursorSignal";
	private String m_Error = Bundle.ARCH.getString("Error");
	private String m_Warning = Bundle.ARCH.getString("Warning");
	private String m_Information = Bundle.ARCH.getString("Information");
	
	private static final org.apache.log4j.Logger m_Log = org.apache.log4j.Logger.getLogger(DesignerFrame.class);
	/**
	 * Maps the keys used by the post* methods to public methods of this class. If any lookup
	 * fails, that entry and every later one stay unset.
	 */
	private static final Map<String, Method> m_MethodMap = new HashMap<String, Method>();
	
	static {
		try {
			m_MethodMap.put("navigate", DesignerFrame.class.getMethod("showUINavigator", UINavigatorPath.class));
			m_MethodMap.put("snapshot", DesignerFrame.class.getMethod("snapshot", String.class));
			m_MethodMap.put("input", DesignerFrame.class.getMethod("input", String.class));
			m_MethodMap.put("tab", DesignerFrame.class.getMethod("tab"));
		}
		catch (Throwable t) {
			org.apache.log4j.Logger.getLogger(DesignerFrame.class).error("Can't load method map");
		}
	}
	
	private class WL extends WindowAdapter {
		/**
		 * Hides the console and disposes the frame only when saveAnyChanges succeeds; otherwise
		 * the window stays open.
		 */
		public void windowClosing(WindowEvent ev) {
			if (saveAnyChanges()) {
				IConsoleManager cm = Elixir.get(IConsoleManager.class);
				
				if (cm != null) {
					cm.hide();
				}
				
				m_Frame.dispose();
			}
		}
		
		public void windowClosed(WindowEvent ev) {
			// Disposing the frame triggers this event, so a successful close ends the process.
			System.exit(0);
		}
	}
}
