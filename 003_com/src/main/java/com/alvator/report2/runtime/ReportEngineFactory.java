/*
 * Static entry point to the report runtime. init builds the single ReportRuntime with an error
 * handler that wraps the host, and registers the pipeline and render factories with Elixir. After
 * that, newEngineInstance and newAdminInstance hand out fresh engine and admin objects. Both
 * factory methods throw IllegalStateException before init, and only the first init call takes
 * effect.
 */
package com.alvator.report2.runtime;

import com.alvator.arch.Elixir;
import com.alvator.arch.IErrorHandler;
import com.alvator.report2.IPipelineFactory;
import com.alvator.report2.IRenderFactory;
import com.alvator.report2.PipelineFactory;
import com.alvator.report2.RenderFactory;
import com.alvator.report2.runtime.impl.ReportAdminImpl;
import com.alvator.report2.runtime.impl.ReportEngineImpl;
import com.alvator.report2.runtime.impl.ReportRuntime;
import com.alvator.report2.runtime.impl.ReportRuntimeConfig;
import com.alvator.report2.runtime.impl.RuntimeErrorHandler;

import java.util.Map;

import org.apache.log4j.Logger;

public class ReportEngineFactory
{
  public static void init (IReportHost rh)
  {
		init(rh, new ReportRuntimeConfig());
  }
  
	/**
	 * Initialises with the default config, then overrides the queue and render limits through the
	 * IRuntimeConfigurator looked up from Elixir. These overrides apply even if the runtime
	 * already existed. A value that is not a number only logs a warning: queueCount "abc" leaves
	 * the default limit.
	 */
	public static void init (IReportHost rh, Map<String, String> engineProperties) 
	{
		  init(rh, new ReportRuntimeConfig());
		  String queueCount = engineProperties.get("queueCount");
		  String rendererCount = engineProperties.get("rendererCount");
		  if (queueCount != null) { 
			  try { 
				  Elixir.get(IRuntimeConfigurator.class).setMaxQueueCount(Integer.parseInt(queueCount));
			  } catch (NumberFormatException ex) {
				  m_Log.warn("Unable to set queue count=" + queueCount);
			  }
		  }
		  if (rendererCount != null) { 
			  try { 
				  Elixir.get(IRuntimeConfigurator.class).setMaxRenderCount(Integer.parseInt(rendererCount));
			  } catch (Exception ex) {
				  m_Log.warn("Unable to set renderer count=" + rendererCount);
			  }
		  }
	}
	  
	/**
	 * Later calls are ignored, whatever config they pass.
	 */
	public synchronized static void init (IReportHost rh, ReportRuntimeConfig config)
	{
	  if (!m_Initialized) {
	    IErrorHandler ef = new RuntimeErrorHandler(rh);
	    m_Runtime = new ReportRuntime(ef, config);
	    Elixir.register(IPipelineFactory.class, PipelineFactory.class);
	    Elixir.registerInstance(IRenderFactory.class, new RenderFactory());
	    m_Initialized = true;
	  }
	}
	
 	public static IReportEngine newEngineInstance()
 	{
 	  if (m_Initialized) return new ReportEngineImpl();
 	  throw new IllegalStateException("init must be called first");
 	}
 	
  public static IReportAdmin newAdminInstance()
  {
    if (m_Initialized) return new ReportAdminImpl();
    throw new IllegalStateException("init must be called first");
  }
  
  /**
   * Returns null until init has run.
   */
  public static IConfigurator getConfigurator()
  {
    return m_Runtime;
  }
  
  public static boolean isInitialized()
  {
    return m_Initialized;
  }
  
  private static ReportRuntime m_Runtime;
  /**
   * Volatile so readers without the lock see the flag that init sets.
   */
  private static volatile boolean m_Initialized;
  private final static Logger m_Log = Logger.getLogger(ReportEngineFactory.class);
}
