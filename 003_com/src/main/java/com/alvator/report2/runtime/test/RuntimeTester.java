/*
 * Drives the report engine from XML test scripts. main sets up log4j and runs each argument
 * through test, which either pauses for Enter or parses the file, clears the registered file
 * systems and walks the root's children. processElement dispatches on the element name to file
 * system setup, loops, renders, data generation, background threads and configurator reads and
 * writes, recursing into nested children. A render collects properties and render details
 * inherited from ancestor elements, then writes its output under the target directory or discards
 * it when no target exists. Once set, the target directory carries over to later scripts.
 */
package com.alvator.report2.runtime.test;

import com.alvator.data2.DataException;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import com.alvator.report2.raw.model.Parameter;
import com.alvator.report2.raw.model.RawReport;
import com.alvator.report2.raw.model.RenderDetails;
import com.alvator.report2.runtime.BasicReportHost;
import com.alvator.report2.runtime.IReportAdmin;
import com.alvator.report2.runtime.IReportEngine;
import com.alvator.report2.runtime.IRuntimeConfigurator;
import com.alvator.report2.runtime.ReportEngineFactory;
import com.alvator.util.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class RuntimeTester
{
	/**
	 * Parallel arrays: MIME_TYPES[i] is written with EXTENSIONS[i], both by getExt and by "all"
	 * renders. The two arrays must keep the same length and order.
	 */
	public static final String[] MIME_TYPES    ={"application/x-glint",
	                                             "application/pdf",
	                                             "application/rtf",
	                                             "application/x-xhtml-zip",
	                                             "application/x-html-zip",
	                                             "application/vnd.ms-excel",
	                                             "application/x-svg-zip",
	                                             "text/csv",
	                                             "text/xml",
                                                 "text/x-lpt",
                                                 "application/x-jpeg-zip",
                                                 "application/x-png-zip"};
	public static final String[] EXTENSIONS  = {".glint",
		                                         ".pdf",
		                                         ".rtf",
		                                         ".xhtml.zip",
		                                         ".html.zip",
		                                         ".xls",
		                                         "-svg.zip",
		                                         ".csv",
		                                         ".xml",
	                                             ".lpt",
	                                             ".jpeg.zip",
	                                             ".png.zip"
	                                             };	

	public static void main(String[] args) throws Exception
	{
		// With no arguments, falls back to testsuite.xml in the working directory; otherwise
		// prints usage and exits with -1.
		if(args.length == 0)
		{
			if(new File("testsuite.xml").exists())
			{
				args = new String[]{"testsuite.xml"};
			}
			else
			{
				System.out.println("Usage: Runtime testsuite.xml");
				System.exit(-1);
			}
		}
		BasicConfigurator.configure();
		// Root logging is raised to WARN while this class logs at DEBUG, so its own info messages
		// still appear.
		Logger.getRootLogger().setLevel(Level.WARN);
		m_Log.setLevel(Level.DEBUG);
		RuntimeTester runtime = new RuntimeTester();
		
		for(int i = 0; i < args.length; ++i)
		{
			runtime.test(args[i]);
		}		
	}
	
	public RuntimeTester()
	{
		// The factory is initialized once with a basic host. The one engine and one admin taken
		// here are reused for every script.
		ReportEngineFactory.init(new BasicReportHost());
		m_ReportEngine = ReportEngineFactory.newEngineInstance();
		m_ReportAdmin = ReportEngineFactory.newAdminInstance();
	}
		
	public void test(String arg) throws Exception
	{
		m_Log.info("test " + arg);
		// The argument "pause" waits for Enter instead of naming a script, so arguments can mix
		// scripts and pauses, e.g. "a.xml pause b.xml".
		if("pause".equals(arg))
		{
			System.out.println("Press Enter to continue");
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
			br.readLine();
			return;
		}
		
		// Each script starts with no file systems, so those declared by an earlier script do not
		// carry over.
		removeAllFileSystems();
		
		SAXBuilder sb = new SAXBuilder();
		Document doc = sb.build(new File(arg));
		
		Element root = doc.getRootElement();
		
		String targetDir = root.getAttributeValue("target-dir");
		// Without a target-dir attribute, the previous script's directory, or null, stays in
		// effect.
		if(targetDir != null)
		{
			m_TargetDir = new File(targetDir);
			m_TargetDir.mkdirs();
		}
		
		for(Element e : root.getChildren())
		{
			processElement(e);
		}
	}
	
	public void processElement(Element e) throws Exception
	{
		if("filesystem".equals(e.getName()))
		{
			String name = e.getAttributeValue("name");
			String location = e.getAttributeValue("location");
			
			if(name != null && location != null)
			{
				// Both slash kinds become the platform separator before the location is passed to
				// the admin.
				location = location.replace('/',  File.separatorChar);
				location = location.replace('\\', File.separatorChar);				
				m_ReportAdmin.addLocalFileSystem(name, location);
			}
			else
			{
				m_Log.error("Error in filesystem, name=" + name + ", location=" + location);
			}
		}
		else
		if("loop".equals(e.getName()))
		{
			// A missing or non-numeric count logs an error and runs the body once; a negative
			// count runs it zero times.
			int count = 1;
			
			try
			{
				count = Integer.parseInt(e.getAttributeValue("count"));
			}
			catch(Exception ex)
			{
				m_Log.error("Error in loop, count=" + count);
			}
			
			// The whole child list is replayed on each pass. For example, count=3 with two
			// children runs six elements in order.
			for(int i = 0; i < count; ++i)
			{
				for(Element c : e.getChildren())
				{
					processElement(c);
				}
			}
		}
		else
		if("render".equals(e.getName()))
		{
			render(e);
		}
		else
		if("generate".equals(e.getName()))
		{
			generate(e);
		}
		else
		if("parallel".equals(e.getName()))
		{
			final Element fe = e;
			// The children of a parallel element run one after another on a single new thread
			// while the caller moves on. The thread is never joined, so later elements can overlap
			// with it, and its exceptions are only logged.
			Thread t = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						for(Element e : fe.getChildren())
						{
							processElement(e);
						}
					}
					catch(Exception ex)
					{
						m_Log.error("Error in parallel: " + ex, ex);
					}
				}
			});
			t.start();
		}
		else
		if("get-configuration".equals(e.getName()))
		{
			// The cast assumes the factory's configurator implements IRuntimeConfigurator.
			IRuntimeConfigurator conf = (IRuntimeConfigurator)ReportEngineFactory.getConfigurator();
			m_Log.info("Current Queue Count: " + conf.getCurrentQueueCount());
			m_Log.info("Current Render Count: " + conf.getCurrentRenderCount());
			m_Log.info("Max Queue Count: " + conf.getMaxQueueCount());
			m_Log.info("Max Render Count: " + conf.getMaxRenderCount());
		}		
		else
		if("set-configuration".equals(e.getName()))
		{
			IRuntimeConfigurator conf = (IRuntimeConfigurator)ReportEngineFactory.getConfigurator();
			String maxQueue = e.getAttributeValue("max-queue");
			// Empty or missing attributes are skipped, and non-numeric values only log a warning.
			// The log line echoes the raw attribute text.
			if(StringUtil.notEmpty(maxQueue))
			{
				try
				{
					conf.setMaxQueueCount(Integer.parseInt(maxQueue));
					m_Log.info("Set max queue: " + maxQueue);
				}
				catch(NumberFormatException ex)
				{
					m_Log.warn("Can't set max queue: " + ex);
				}
			}
			String maxRenderer = e.getAttributeValue("max-renderer");
			if(StringUtil.notEmpty(maxRenderer))
			{
				try
				{
					conf.setMaxRenderCount(Integer.parseInt(maxRenderer));
					m_Log.info("Set max renderer: " + maxRenderer);
				}
				catch(NumberFormatException ex)
				{
					m_Log.warn("Can't set max renderer: " + ex);
				}
			}
		}		
		
		// Yields after every element, giving threads started by parallel a chance to run.
		Thread.yield();
	}
	
	private void render(Element e) throws Exception
	{
		String report = e.getAttributeValue("report");
		String mimeType = e.getAttributeValue("mime-type");
		
		if(report == null || mimeType == null)
		{
			m_Log.error("Error rendering report=" + report + ", mime-type=" + mimeType);
			return;
		}
		
		String target = e.getAttributeValue("target");
		Map<String,String> props = getProperties(e);
	    Map<String,RenderDetails> rd = new HashMap<String,RenderDetails>();
	    // Details come from this element and all its ancestors; getRenderDetails decides which one
	    // wins.
	    getRenderDetails(e, rd);
		
		String[] mimeTypes = null;
		String[] exts = null;
		
		// "all" renders every known type with its extension. Otherwise one type is rendered: with
		// an explicit target, no extension is added; without one, the extension mapped from the
		// type is used, or an empty one for unknown types.
		if("all".equals(mimeType))
		{
			mimeTypes = MIME_TYPES;
			exts = EXTENSIONS;
		}
		else
		{
			mimeTypes = new String[]{mimeType};
			if(target != null)
			{
				exts = new String[] {""};
			}
			else
			{
				exts = new String[] {getExt(mimeType)};
			}
		}
		
		for(int i = 0; i < mimeTypes.length; ++i)
		{
			OutputStream os = null;

			// With neither a directory nor a target, output goes to an in-memory buffer that is
			// dropped, which still exercises the renderer.
			if(m_TargetDir == null && target == null)
			{
				m_Log.info("Output is thrown away");
				os = new ByteArrayOutputStream();
			}
			else
			{
				// The default name is the report path minus .rml. Once set, it is reused for the
				// later types of an "all" loop, each with its own extension. Example: sales/q1.rml
				// as application/pdf writes sales/q1.pdf.
				if(target == null)
				{
					target = fileName(report);
				}
				
				// A null m_TargetDir makes File resolve the target against the working directory.
				File f = new File(m_TargetDir, target + exts[i]);
				m_Log.info("Output is sent to "+f.getAbsolutePath());
				File parent = f.getParentFile();
				if(parent != null)
				{
					parent.mkdirs();
				}
				
				os = new FileOutputStream(f);
			}
			
			// The report is reloaded for each type, and any Throwable is logged so that one
			// failing type does not stop the rest. finally closes the stream whether or not
			// rendering succeeded.
			try
			{
				m_Log.info("load report " + report);
				RawReport raw = m_ReportEngine.getRawReport(report);
				raw.setRenderDetailsMap(rd);
			
				m_Log.info("start rendering as " + mimeTypes[i]);
				m_ReportEngine.renderReport(raw, mimeTypes[i], os, props);
				os.close();
				m_Log.info("stop rendering");
			}
			catch(Throwable t)
			{
				m_Log.error("Render error: " + t, t);
			}
			finally
			{
				try
				{
					os.close();
				}
				catch(Exception ex)
				{
					m_Log.warn("Can't close output: " + ex);
				}
			}
		}
	}
	
	private void generate(Element e) throws Exception
	{
		String ds = e.getAttributeValue("datasource");
		String store = e.getAttributeValue("datastore");
		
		// Both attributes are required; otherwise the element is logged and skipped.
		if(ds == null || store == null)
		{
			m_Log.error("Error generating data datasource=" + ds + ", datastore=" + store);
			return;
		}
		
		Map<String,String> props = getProperties(e);
		
		try
		{
			// Only DataException is handled here; other exceptions propagate out of
			// processElement.
			m_ReportEngine.generateData(ds, store, props);
		}
		catch(DataException ex)
		{
			m_Log.error("Generate error:" + ex, ex);
		}
	}
	
	private Map<String,String> getProperties(Element e)
	{
		// Only direct property children that have both a name and a value count; a repeated name
		// keeps its last value.
		Map<String,String> p = new HashMap<String,String>();
		
		Iterator<Element> i = e.getChildren("property").iterator();
		while(i.hasNext())
		{
			Element c = i.next();
			String name = c.getAttributeValue("name");
			String value = c.getAttributeValue("value");
			if(name != null && value != null)
			{
				p.put(name, value);
			}
		}
		
		return p;
	}
	
	private void removeAllFileSystems()
	{
		String[] fs = m_ReportAdmin.getFileSystems();
		for(int i = 0; i < fs.length; ++i)
		{
			m_ReportAdmin.removeFileSystem(fs[i]);
		}
	}
	
	/**
	 * Turns both slash kinds into the platform separator and strips a trailing .rml. Example:
	 * reports/a.rml becomes reports/a on Unix.
	 */
	private String fileName(String name)
	{
		if('/' != File.separatorChar)
		{
			name = name.replace('/', File.separatorChar);
		}
		if('\\' != File.separatorChar)
		{
			name = name.replace('\\', File.separatorChar);
		}
		if(name.endsWith(".rml"))
		{
			name = name.substring(0, name.length() - 4);
		}
		return name;
	}
	
	private String getExt(String mimeType)
	{
		// Linear search of MIME_TYPES; an unknown type yields an empty extension.
		for(int i = 0; i < MIME_TYPES.length; ++i)
		{
			if(mimeType.equals(MIME_TYPES[i]))
			{
				return EXTENSIONS[i];
			}
		}
		return "";
	}
	
	private void getRenderDetails(Element e, Map<String,RenderDetails> map)
	{
	    // Parents first
	    Element parent = e.getParentElement();
	    // The recursion reaches the document root first, so outer render-details claim a mime type
	    // before inner ones. Because existing keys are never overwritten, the outermost definition
	    // wins: if both the root and a render element give application/pdf details, the root's are
	    // used.
	    if(parent != null)
	    {
	        getRenderDetails(parent, map);
	    }
	    
		Iterator<Element> it = e.getChildren("render-details").iterator();
		while(it.hasNext())
		{
		    Element rde = it.next();

		    String mimeType = rde.getAttributeValue("mime-type");
			if(StringUtil.notEmpty(mimeType) && !map.containsKey(mimeType))
			{
			    RenderDetails rd = new RenderDetails();
			    rd.setMimeType(mimeType);
			    
			    Iterator<Element> ps = rde.getChildren("param").iterator();
			    while(ps.hasNext())
			    {
			        Element p = ps.next();
			        String key = p.getAttributeValue("key");
			        // getText returns the element's text, so an empty param element adds an empty
			        // value; only a missing key causes a skip.
			        String value = p.getText();
			        if(key != null && value != null)
			        {
			            rd.addParameter(new Parameter(key, value));
			        }
			    }
				map.put(mimeType, rd);
			}
		}
	}
		
	private IReportEngine m_ReportEngine;
	private IReportAdmin m_ReportAdmin;
	/**
	 * Set by a script's target-dir attribute and kept for later scripts. While it is null, outputs
	 * go relative to the working directory or are discarded.
	 */
	private File m_TargetDir;
	private static final Logger m_Log = Logger.getLogger(RuntimeTester.class);
}
