/*
 * Wraps a parent data source and passes on only the records that all of its filters accept,
 * reusing the parent's schema and description. pushTo binds every filter to the parent schema,
 * then has the parent push through a listener that drops rejected records. At the start and end of
 * data that listener reports this source, not the parent. When the source is disabled or has no
 * filters, every record is forwarded unchanged. Filters combine as AND, tested in the order they
 * were added.
 */
package com.alvator.data2.datasource.filter;

import com.alvator.data2.AbstractDataSource;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataListener2;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilteredDataSource extends AbstractDataSource
    implements ICompositeFilter {

  public FilteredDataSource(String name, IDataSource parent) {
    m_Name = name;
    m_Parent = parent;
  }

  public FilteredDataSource(String name, IDataSource parent, Filter f) {
    this(name, parent);
    addFilter(f);
  }

  public IDataSource getParent() {
    return m_Parent;
  }

  public void setParent(IDataSource parent) {
    m_Parent = parent;
  }

  public void addFilter(Filter f) {
    // The list is created lazily, so null means no filter was ever added. getFilterCount reports
    // zero in that case, while getFilter and setFilter need at least one add first.
    if (m_Filters == null) {
      m_Filters = new ArrayList<Filter>();
    }
    m_Filters.add(f);
  }

  public int getFilterCount() {
    if (m_Filters == null) {
      return 0;
    }
    return m_Filters.size();
  }

  public Filter getFilter(int idx) {
    return m_Filters.get(idx);
  }

  public void setFilter(int idx, Filter f) {
    m_Filters.set(idx, f);
  }

  public String getName() {
    return m_Name;
  }

  public String getType() {
    return "Filter";
  }

  public List<Parameter> getParameters() {
    // A disabled source asks for no parameters, since pushTo then ignores its filters.
    if (m_Disabled) {
      return Collections.emptyList();
    }
    ArgumentMap map = new ArgumentMap();
    if (m_Filters != null) {
      for (Filter f : m_Filters) {
        f.buildParameters(map);
      }
    }
    return map.getParameters();
  }

  public String getDescription() {
    return m_Parent.getDescription();
  }

  public DataSchema getSchema() {
    return m_Parent.getSchema();
  }

  public void pushTo(PushContext cxt, DataListener dl)
    throws DataException {

    if (m_Disabled) {
      m_Parent.pushTo(cxt, new PassThrough(dl));
    }
    else if (m_Parent != null) {
      if (m_Filters == null) {
        m_Parent.pushTo(cxt, new PassThrough(dl));
      }
      else {
        // Filters are bound again on every push, so they pick up the current context's substituted
        // values and column indexes.
        DataSchema schema = m_Parent.getSchema();
        if (schema == null) {
          throw new DataException("Parent schema is null");
        }
        for (Filter f : m_Filters) {
          f.setSchema(cxt, schema);
        }
        m_Parent.pushTo(cxt, new Rejecter(dl));
      }
    }
  }

  private class PassThrough implements DataListener2 {

    public PassThrough(DataListener dl) {
      m_DataListener = dl;
    }

    /**
     * Lets downstream code look up the filtered source itself rather than the parent.
     */
    public <T> T getAdapter(Class<T> cls) {
      if (cls == IDataSource.class) {
        return cls.cast(FilteredDataSource.this);
      }
      return null;
    }

    public void startData(IDataSource src)
      throws DataException {
      // The listener is told about this wrapper, not the src the parent passed in.
      m_DataListener.startData(FilteredDataSource.this);
    }

    public void startGroup(DataGroup group)
      throws DataException {
      m_DataListener.startGroup(group);
    }

    public boolean processRecord(DataRecord rec)
      throws DataException {
      return m_DataListener.processRecord(rec);
    }

    public void endGroup(DataGroup group)
      throws DataException {
      m_DataListener.endGroup(group);
    }

    public void endData(IDataSource src)
      throws DataException {
      m_DataListener.endData(FilteredDataSource.this);
    }

    private final DataListener m_DataListener;
  }

  private class Rejecter extends PassThrough {

    public Rejecter(DataListener dl) {
      super(dl);
    }

    public boolean processRecord(DataRecord rec)
      throws DataException {
      for (Filter f : m_Filters) {
        if (! f.accept(rec)) {
          // A rejected record returns true without reaching the downstream listener; only accepted
          // records get the downstream listener's own answer.
          return true;
        }
      }
      return super.processRecord(rec);
    }
  }

  protected String m_Name;
  protected IDataSource m_Parent;
  protected List<Filter> m_Filters;
  protected boolean m_Disabled;
}
