/*
 * Opens index.html from the help directory in an outside browser instead of an in-app window. show
 * tries three launchers in turn: the AWT Desktop browse action, the JNLP BasicService looked up by
 * reflection, and the command registered for text/html. Each launcher falls through to the next
 * when it returns false. No window is kept, so hide does nothing and isShowing always reports
 * false.
 */
package com.alvator.help;

import com.alvator.arch.Elixir;
import com.alvator.arch.GlobalPropertiesAction;
import com.alvator.arch.IHelpManager;
import com.alvator.arch.mime.IMIMEManager;
import com.alvator.arch.mime.MIMEEntry;
import com.alvator.i18n.Bundle;
import com.alvator.i18n.I18NUtil;
import com.alvator.util.ClassUtil;
import com.alvator.util.RuntimeEx;
import com.alvator.util.StringUtil;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class HTMLHelpManager implements IHelpManager
	{
	@Override
	public boolean isHelpAvailable()
		{
		return true;
		}

	@Override
	public void hide()
		{
		}

	@Override
	public boolean isShowing()
		{
		return false;
		}

	@Override
	public void show()
		{
		if(!showDesktop())
			{
			if(!showJNLP())
				showMimeType();
			}
		}

	public boolean showDesktop()
		{
		Desktop desktop = null;
		if(Desktop.isDesktopSupported())
			desktop = Desktop.getDesktop();
		else
			{
			m_Log.info("No Desktop support");
			return false;
			}

		if(desktop.isSupported(Desktop.Action.BROWSE))
			{
			try
				{
				// The leading slash is resolved as a child path, giving index.html inside the help
				// directory.
				File index = new File(Elixir.getHelpDir(), "/index.html");
				URI uri = index.toURI();
				desktop.browse(uri);
				return true;
				}
			catch(Exception ex)
				{
				m_Log.info("Failed to launch HTML using Desktop: " + ex);
				return false;
				}
			}
		else
			{
			m_Log.info("No Desktop Open support");
			return false;
			}
		}

	public boolean showJNLP()
		{
		// Looking the class up by name keeps JNLP optional: a null result skips this launcher.
		Class<?> basicService = ClassUtil.getClassSilent("javax.jnlp.BasicService");
		if(basicService == null)
			{
			m_Log.info("No JNLP support");
			return false;
			}
		else
			{
			try
				{
				File index = new File(Elixir.getHelpDir(), "/index.html");
				URL url = (index).toURI().toURL();
				Method method = basicService.getMethod("showDocument", URL.class);
				Object service = Class.forName("javax.jnlp.ServiceManager").getMethod("lookup", String.class).invoke(null, "javax.jnlp.BasicService");
				// The boolean from showDocument decides whether show falls through to the MIME
				// launcher.
				return (Boolean) method.invoke(service, url);
				}
			catch(Exception ex)
				{
				m_Log.info("Failed to launch HTML using JNLP: " + ex);
				return false;
				}
			}
		}

	public void showMimeType()
		{
		IMIMEManager mm = Elixir.get(IMIMEManager.class);
		MIMEEntry entry = mm.getEntryForMIMEType("text/html");
		if(entry != null)
			{
			String command = entry.getLaunchCommand();
			if(StringUtil.notEmpty(command))
				{
				String url = new File(Elixir.getHelpDir(), "/index.html").getAbsolutePath();
				// The %s placeholder in the registered command is replaced with the absolute path
				// of index.html.
				command = StringUtil.findAndReplace(command, "%s", url);
				m_Log.info("Activating text/html using " + command);
				exec(command, "text/html");
				}
			else
				{
				// With no usable command, the user is told and is taken to the text/html
				// properties so one can be set.
				Elixir.userError(I18NUtil.getString(Bundle.ARCH, "MIME_TYPE.ERROR_UNKNOWN_MIME_TYPE", "text/html"));
				openMIMEEditor("text/html");
				}
			}
		else
			{
			Elixir.userError(I18NUtil.getString(Bundle.ARCH, "MIME_TYPE.ERROR_UNKNOWN_MIME_TYPE", "text/html"));
			openMIMEEditor("text/html");
			}
		}

	protected void exec(String s, String mimeType)
		{
		try
			{
			RuntimeEx.exec(s);
			}
		catch(IOException ex)
			{
			String msg = I18NUtil.getString(Bundle.ARCH, "MIME_TYPE.ERROR_CANT_LAUNCH_PROGRAM", s);
			Elixir.error(msg, ex);
			// A failed launch is reported and opens the same editor so the command can be
			// corrected.
			openMIMEEditor(mimeType);
			}
		}

	public static void openMIMEEditor(String id)
		{
		final String mimeType = id != null ? "MIMEType:" + id : null;
		Runnable run = new Runnable()
			{
			@Override
			public void run()
				{
				GlobalPropertiesAction.showProperties(mimeType);
				}
			};
		// The properties UI always runs on the event dispatch thread: directly when already on it,
		// otherwise queued.
		if(SwingUtilities.isEventDispatchThread())
			run.run();
		else
			SwingUtilities.invokeLater(run);
		}

	private static final Logger m_Log = Logger.getLogger(HTMLHelpManager.class);
	}
