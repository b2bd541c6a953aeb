/*
 * Splits the records of a parent data source among several output listeners by running an ordered
 * list of JavaScript tests against each record. Listeners are keyed by the name of the data source
 * they adapt to, and a record goes to the listener named after the first test it passes. Each push
 * wraps the listeners in a ChoiceProcessor, which the parent drives through start, group, record
 * and end callbacks. In normal mode every pushTo call runs the parent once for all registered
 * listeners; in push-through mode pushTo only registers listeners, and a single pushThrough call
 * runs the parent.
 */
package com.alvator.data2.datasource.composite;

import com.alvator.data2.AbstractDataSource;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataListener2;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.data2.RecordScope;
import com.alvator.js.CompiledScript;
import com.alvator.js.JavaScriptEngine;
import com.alvator.js.ScriptException;
import com.alvator.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The definition of an Input Processor
 */
public class InputDataSource extends AbstractDataSource {

	public InputDataSource(String name, IDataSource parent) {
		m_Name = name;
		m_Parent = parent;
	}

	public String getName() {
		return m_Name;
	}

	public String getDescription() {
		return m_Description;
	}

	public String getType() {
		return "Input";
	}

	public DataSchema getSchema() {
		// The schema is the parent's, since records pass through unchanged.
		return m_Parent.getSchema();
	}

	public IDataSource getParent() {
		return m_Parent;
	}

	public void addTest(String name, String test) {
		// Order matters: the first passing test decides where a record goes.
		m_TestList.add(new Test(name, test));
	}

	public List<Test> getTests() {
		return Collections.unmodifiableList(m_TestList);
	}

	public String addListener(DataListener listener) {
		// Only a DataListener2 that adapts to an IDataSource can be registered; a second listener
		// for a data source of the same name replaces the first.
		if (listener instanceof DataListener2) {
			IDataSource src = ((DataListener2) listener).getAdapter(IDataSource.class);
			if (src != null) {
				String name = src.getName();
				m_ListenerMap.put(name, listener);
				return name;
			}
			m_Log.error("DataListener2 " + listener.getClass().getName() + " has no IDataSource");
		} else {
			m_Log.error("DataListener " + listener.getClass().getName() + " is not a DataListener2");
		}
		return null;
	}

	public void pushTo(PushContext cxt, DataListener dl) throws DataException {
		// Register the listener under the name of its data source
		String key = addListener(dl);
		// In normal mode the parent runs at once and the listener is removed afterward, so it sees
		// only this run; in push-through mode it stays registered for the later pushThrough call.
		if (!m_IsPushThrough) {
			// No output listener here: dl gets records only when a test routes them to its data
			// source's name.
			m_Parent.pushTo(cxt, new ChoiceProcessor(cxt, null));
			if (key != null) {
				m_ListenerMap.remove(key);
			}
		}
	}

	public void pushThrough(PushContext cxt, DataListener dl) throws DataException {
		assert m_IsPushThrough;
		if (m_Log.isDebugEnabled()) {
			dumpDebugInfo();
		}
		// Here dl receives the start, group and end events alongside the registered listeners, but
		// never records, which go only to routed listeners.
		m_Parent.pushTo(cxt, new ChoiceProcessor(cxt, dl));
	}

	public void enablePushThrough(boolean b) {
		m_IsPushThrough = b;
		// Switching mode discards every registered listener, so call this before registering
		// listeners through pushTo.
		m_ListenerMap.clear();
	}

	// -- private

	private void dumpDebugInfo() {
		m_Log.debug( "---- Input Processor: " + m_Name + " ----");
		m_Log.debug("Listener Map");
		int count = 0;
		for (Map.Entry<String, DataListener> entry : m_ListenerMap.entrySet()) {
			m_Log.debug(count++ + "/ " + entry.getKey() + "->" + entry.getValue());
		}
		m_Log.debug("--");
		count = 0;
		m_Log.debug("Test List");
		for (Test test : m_TestList) {
			m_Log.debug(count++ + "/ " + test.name + " " + test.test);
		}
	}

	private class ChoiceProcessor implements DataListener2 {

		// These are set every time a new input / output pair runs
		private PushContext m_Context;
		private DataListener m_OutputDL;

		private JavaScriptEngine m_Engine;
		private RecordScope m_RecordScope;
		private boolean m_WarnedAlready;

		/**
		 * Compiled scripts are cached on the shared Test objects, so only the first processor
		 * compiles them; a test with empty text is left without a script.
		 */
		public ChoiceProcessor(PushContext cxt, DataListener dl) {
			m_Context = cxt;
			m_OutputDL = dl;
			m_Engine = JavaScriptEngine.getInstance();

			// Compile tests if we haven't already done so.
			int len = m_TestList.size();
			for (int i = 0; i < len; ++i) {
				Test test = m_TestList.get(i);
				if (test.script == null && StringUtil.notEmpty(test.test)) {
					test.script = m_Engine.compile("Input " + test.name, test.test);
				}
			}
		}

		public <T> T getAdapter(Class<T> cls) {
			if (cls == IDataSource.class) {
				// Adapts to the enclosing input data source, not to its parent.
				return cls.cast(InputDataSource.this);
			}
			return null;
		}

		private DataListener getTarget(String testName) {
			// Example: for test "Bad" with no listener named "Bad", a listener registered as
			// "Bad_discard" gets the records instead; a null result means they are dropped.
			DataListener dl = m_ListenerMap.get(testName);
			if (dl == null) {
				dl = m_ListenerMap.get(testName + "_discard");
			}
			return dl;
		}

		public void startData(IDataSource src) throws DataException {

			// The scope pushed here is popped in endData, so startData and endData must arrive in
			// pairs.
			m_RecordScope = new RecordScope(getSchema());
			m_RecordScope.setContext(m_Context);
			m_Engine.pushScope(m_RecordScope);

			// Listeners see this input data source as the source
			Iterator<DataListener> it = m_ListenerMap.values().iterator();
			while (it.hasNext()) {
				DataListener dl = it.next();
				dl.startData(InputDataSource.this);
			}
			if (m_OutputDL != null) {
				m_OutputDL.startData(InputDataSource.this);
			}
		}

		public void startGroup(DataGroup group) throws DataException {
			Iterator<DataListener> it = m_ListenerMap.values().iterator();
			while (it.hasNext()) {
				DataListener dl = it.next();
				dl.startGroup(group);
			}
			if (m_OutputDL != null) {
				m_OutputDL.startGroup(group);
			}
		}

		public boolean processRecord(DataRecord record) throws DataException {

			int len = m_TestList.size();
			// Every test reads the current record through this shared scope.
			m_RecordScope.setData(record.getData());

			for (int i = 0; i < len; ++i) {
				Test test = m_TestList.get(i);
				// A test without a script acts as a catch-all: it takes every record that reaches
				// it, and later tests are never tried.
				if (test.script == null) {
					DataListener dl = getTarget(test.name);
					if (dl != null) {
						return dl.processRecord(record);
					}
					return true;
				}
				try {
					// Only a result equal to Boolean.TRUE selects the test; any other result falls
					// through to the next test.
					if (test.script.eval(m_RecordScope).equals(Boolean.TRUE)) {
						DataListener dl = getTarget(test.name);
						if (dl != null) {
							if (m_Log.isDebugEnabled()) {
								m_Log.debug("Record following flow " + i);
							}
							return dl.processRecord(record);
						}
						if (m_Log.isDebugEnabled()) {
							m_Log.debug("Record matches no tests");
						}
						// A passing test with no listener drops the record; later tests are not
						// tried.
						return true;
					}
				} catch (ScriptException ex) {
					// A failing script counts as a non-match; only the first script error per
					// processor is logged, whichever test raised it.
					if (!m_WarnedAlready) {
						m_JSLog.error("ScriptException: (" + test.name + ") \"" + test.test + "\" : " + ex, ex);
						m_WarnedAlready = true;
					}
				}
			}

			// No test passed, so the record reaches no listener.
			return true;
		}

		public void endGroup(DataGroup group) throws DataException {
			Iterator<DataListener> it = m_ListenerMap.values().iterator();
			while (it.hasNext()) {
				DataListener dl = it.next();
				dl.endGroup(group);
			}
			if (m_OutputDL != null) {
				m_OutputDL.endGroup(group);
			}
		}

		public void endData(IDataSource src) throws DataException {
			Iterator<DataListener> it = m_ListenerMap.values().iterator();
			while (it.hasNext()) {
				DataListener dl = it.next();
				dl.endData(InputDataSource.this);
			}
			if (m_OutputDL != null) {
				m_OutputDL.endData(InputDataSource.this);
			}
			// Popped after every listener's endData, so the record scope stays on the engine until
			// all have finished.
			m_Engine.popScope();
		}
	}

	/**
	 * A Test is a component of the input process choice and consists
	 * of a name and a JavaScript condition.
	 */
	public static class Test {
		public String name;
		public String test;
		/**
		 * Compiled form of test, filled in lazily by ChoiceProcessor; it stays null when the test
		 * text is empty.
		 */
		public CompiledScript script;

		public Test(String name, String test) {
			this.name = name;
			this.test = test;
		}
	}

	String m_Name;
	String m_Description;
	DataSchema m_Schema;
	IDataSource m_Parent;
	/**
	 * Keyed by data source name; a test name, or that name plus "_discard", selects the entry.
	 */
	Map<String, DataListener> m_ListenerMap = new HashMap<String, DataListener>();
	List<Test> m_TestList = new ArrayList<Test>();
	/**
	 * False by default, so a new instance runs in normal pushTo mode.
	 */
	boolean m_IsPushThrough;

	static final Logger m_Log = Logger.getLogger(InputDataSource.class);
	static final Logger m_JSLog = Logger.getLogger("JavaScript");
}
