/*
 * Bootstraps the report runtime and holds its render and queue limits. The constructor first fills
 * any unset config slot with a default class. It then binds interfaces to implementations through
 * the inherited register calls and picks a server or runtime Product, depending on whether a
 * server main class can be loaded. Last, it checks the licence and reads the render and queue
 * limits from it. Those limits live in static fields shared with Throttle, which blocks a render
 * once the active count reaches MAX_RENDER_COUNT. The setters clamp requested maxima to the
 * licence values, so until the constructor has run they clamp against the defaults 1 and 5.
 */
package com.alvator.report2.runtime.impl;

import com.alvator.arch.Elixir;
import com.alvator.arch.IApplication;
import com.alvator.arch.IErrorHandler;
import com.alvator.arch.licence.ILicence;
import com.alvator.arch.licence.ILicenceHolder;
import com.alvator.arch.licence.LicenceHolder;
import com.alvator.arch.licence.Product;
import com.alvator.arch.mime.DefaultMIMEManager;
import com.alvator.arch.mime.IMIMEManager;
import com.alvator.arch.resource.Handler;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.function.IFunctionFactory;
import com.alvator.data2.function.LocalFunctionFactory;
import com.alvator.data2.pool.C3POPoolFactory;
import com.alvator.data2.pool.IPoolFactory;
import com.alvator.data2.runtime.IDataEngine;
import com.alvator.data2.runtime.impl.DataEngineImpl;
import com.alvator.data2.validator.DSValidator;
import com.alvator.ensemble.Configuration;
import com.alvator.ensemble.EnsembleDSM;
import com.alvator.js.JavaScriptEngine;
import com.alvator.property.IMasterPropertyList;
import com.alvator.report2.raw.property.HeadlessPropertyTypeList;
import com.alvator.report2.raw.property.IPropertyTypeList;
import com.alvator.report2.raw.property.MasterPropertyList;
import com.alvator.report2.runtime.IConfigurator;
import com.alvator.report2.runtime.IRuntimeConfigurator;
import com.alvator.repository.BasicRepository;
import com.alvator.v2.repository.Repository;
import com.alvator.v2.repository.Validator;

import org.apache.log4j.Logger;

public class ReportRuntime extends Elixir implements IConfigurator, IRuntimeConfigurator
{
	/**
	 * Limits read from the licence in the constructor. They stay at 1 and 5 when the licence lacks
	 * the property or it is not a number. They act as ceilings for the MAX values below.
	 */
	protected static int LICENSE_RENDER_COUNT = 1;
	protected static int LICENSE_QUEUE_COUNT = 5;

	/**
	 * Effective limits. Throttle.acquire reads the render maximum, and both are exposed through
	 * the configurator getters. The setters never let them exceed the licence values.
	 */
	protected static int MAX_RENDER_COUNT = 1;
	protected static int MAX_QUEUE_COUNT = 5;

	protected static String m_RepositoryFileConfigPath;

	public ReportRuntime(IErrorHandler ef)
	{
		// An empty config, so every slot takes its default below.
		this(ef, new ReportRuntimeConfig());
	}

	public ReportRuntime(IErrorHandler ef, ReportRuntimeConfig config)
	{
		// Null slots are filled in place, so the caller's config object is changed and holds the
		// defaults afterwards.
		if(config.application == null)
		{
			config.application = Application.class;
		}

		if(config.repository == null)
		{
			config.repository = BasicRepository.class;
		}

		if(config.dsm == null)
		{
			config.dsm = EnsembleDSM.class;
		}

		// registerSelf is overridable, so a subclass can change how the configurator instance is
		// published.
		registerSelf();
		registerInstance(IErrorHandler.class, ef);

		// A Product that is already registered is kept. Only when none exists is one chosen, by
		// probing for the server main class, and then registered.
		Product product = get(Product.class);
		if(product == null)
		{
			if(classExists("com.alvator.ers2.Main"))
			{
				product = newServerProduct();
			}
			else
			{
				product = newRuntimeProduct();
			}
			registerInstance(Product.class, product);
		}

		register(ILicenceHolder.class, LicenceHolder.class);
		register(IApplication.class, config.application);
		register(Repository.class, config.repository);
		register(DataSourceManager.class, config.dsm);

		register(IPropertyTypeList.class, HeadlessPropertyTypeList.class);
		register(IMasterPropertyList.class, MasterPropertyList.class);
		register(JavaScriptEngine.class, JavaScriptEngine.class);
		register(IMIMEManager.class, DefaultMIMEManager.class);
		register(IFunctionFactory.class, LocalFunctionFactory.class);
		register(IPoolFactory.class, C3POPoolFactory.class);
		register(IDataEngine.class, DataEngineImpl.class);

		// Asks for the DataSourceManager right after its binding and discards the result. This
		// happens before the data source definitions are registered and the validators are set up.
		Elixir.get(DataSourceManager.class);
		Configuration.registerDataSourceDefinitions();
		// .ds files in the repository are checked by the DSValidator the Validator holds.
		register(Validator.class, Validator.class);
		new DSValidator();

		// The returned list is discarded; only the call itself matters here.
		Elixir.get(IMasterPropertyList.class);

		Handler.init();
		com.alvator.arch.repository.Handler.init();
		com.alvator.arch.data.Handler.init();

		// Test for valid licence
		ILicence licence = null;
		// Any failure to get or check the licence, including a null holder or licence, is logged
		// and exits the JVM with -1. So the code after this block only runs with a licence that
		// passed ensureValid.
		try
		{
			ILicenceHolder holder = get(ILicenceHolder.class);
			licence = holder.getLicence();
			licence.ensureValid();
		}
		catch(Exception ex)
		{
			error("License Error", ex.toString());
			System.exit(-1);
		}

		// Designer mode only silences the default-value warnings below; it does not change the
		// limits.
		boolean isERDMode = "Elixir Report Designer".equals(product.getProductName());

		try
		{
			// A missing or non-numeric property makes parseInt throw, which leaves the default of
			// 1. Example: an engines value of "4" sets the licence render ceiling to 4.
			LICENSE_RENDER_COUNT = Integer.parseInt(licence.getProperty("engines"));
		}
		catch(Exception e)
		{
			if(!isERDMode)
			{
				m_Log.warn("Using default render count setting.");
			}
		}

		try
		{
			// Same pattern for the queue ceiling; a missing or non-numeric value keeps 5.
			LICENSE_QUEUE_COUNT = Integer.parseInt(licence.getProperty("queue"));
		}
		catch(Exception e)
		{
			if(!isERDMode)
			{
				m_Log.warn("Using default queue count setting.");
			}
		}
	}

	protected Product newServerProduct()
	{
		m_Log.debug("Use ERS License");
		return new Product("ElixirRepertoire8-Server-license.txt", "Elixir Repertoire Server", 8);
	}

	protected Product newRuntimeProduct()
	{
		m_Log.debug("Use Runtime License");
		return new Product("ElixirRepertoire8-Runtime-license.txt", "Elixir Repertoire Runtime", 8);
	}

	protected void registerSelf()
	{
		Elixir.registerInstance(IRuntimeConfigurator.class, this);
	}

	/**
	 * Loads and initializes the class through the thread's context class loader. Only
	 * ClassNotFoundException maps to false; other loading errors propagate.
	 */
	private boolean classExists(String clsName)
	{
		try
		{
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			Class.forName(clsName, true, cl);
			return true;
		}
		catch(ClassNotFoundException ex)
		{
			return false;
		}
	}

	/**
	 * Logs the error and then terminates the process, so callers never regain control.
	 */
	private void error(String title, String msg)
	{
		m_Log.error(title + " : " + msg);
		System.exit(-1);
	}

	/////////////////////////////
	// IRuntimeConfigurator implementation
	/////////////////////////////////////////////////////////////////////////

	public long getStartTime()
	{
		// Captured when the class is loaded, not when the constructor runs.
		return m_TimeSinceStart;
	}

	public int getCurrentQueueCount()
	{
		return m_RenderThrottle.getQueueCount();
	}

	public int getCurrentRenderCount()
	{
		return m_RenderThrottle.getRenderCount();
	}

	/**
	 * Lowers the maximum to the licence value when it is above it, and never raises it. Example:
	 * with a licence of 4, a request of 10 becomes 4, while a request of 2 stays 2.
	 */
	static void capRenderCount()
	{
		if(MAX_RENDER_COUNT > LICENSE_RENDER_COUNT)
		{
			MAX_RENDER_COUNT = LICENSE_RENDER_COUNT;
		}
	}

	static void capQueueCount()
	{
		if(MAX_QUEUE_COUNT > LICENSE_QUEUE_COUNT)
		{
			MAX_QUEUE_COUNT = LICENSE_QUEUE_COUNT;
		}
	}

	/**
	 * Stores the value, then clamps it. Only the licence ceiling is applied; there is no lower
	 * bound.
	 */
	public void setMaxRenderCount(int count)
	{
		MAX_RENDER_COUNT = count;
		capRenderCount();
	}

	public void setMaxQueueCount(int count)
	{
		MAX_QUEUE_COUNT = count;
		capQueueCount();
	}

	public int getMaxQueueCount()
	{
		return MAX_QUEUE_COUNT;
	}

	public int getMaxRenderCount()
	{
		return MAX_RENDER_COUNT;
	}

	public static String getRepositoryFilePath()
	{
		return m_RepositoryFileConfigPath;
	}

	public void setNotifyMaxQueueCountExceeded(boolean enabled)
	{
		m_NotifyMaxQueueCountExceeded = enabled;
	}

	public boolean isNotifyMaxQueueCountExceeded()
	{
		return m_NotifyMaxQueueCountExceeded;
	}

	/**
	 * Stored without a range check; -1 is the initial value.
	 */
	public void setNotifyThresholdQueueCountExceededPercentage(int percentage)
	{
		m_PercentageMaxNotifyQueueCountExceeded = percentage;
	}

	public int getNotifyThresholdQueueCountExceededPercentage()
	{
		return m_PercentageMaxNotifyQueueCountExceeded;
	}

	/////////////////////////////
	// Members
	/////////////////////////////////////////////////////////////////////////

	protected static long m_TimeSinceStart = System.currentTimeMillis();
	/**
	 * Static, so one throttle is shared by every instance; the current queue and render counts
	 * above come from it.
	 */
	protected static Throttle m_RenderThrottle = new Throttle();
	protected static boolean m_NotifyMaxQueueCountExceeded = false;
	protected static int m_PercentageMaxNotifyQueueCountExceeded = -1;
	protected static final Logger m_Log = Logger.getLogger(ReportRuntime.class);
}
