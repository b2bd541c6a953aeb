/*
 * Processor that drops repeated records from its parent's pushed stream, comparing only the
 * configured test columns, and can route the dropped records to a separate data store. pushTo
 * wraps the downstream listener in one of two inner listeners. For sorted input each record is
 * compared with the last kept one; for unsorted input the key of every kept record is remembered
 * in a hash set. Both share BasicDL2, which opens the optional discard store at startData based on
 * the node's DataStore_Type property. Settings live on a DuplicateNode, set by setProcessorNode or
 * loadFrom, which must be present before pushTo.
 */
package com.alvator.data2.datasource.processor.remdup;

import com.alvator.arch.IAdaptable;
import com.alvator.data2.Data2Constants;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataListener2;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.data2.datasource.composite.DataStoreRegistry;
import com.alvator.data2.datasource.processor.BasicProcessor;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.data2.output.IDataStore;
import org.jdom2.Element;
import com.alvator.util.BitSetIterator;
import com.alvator.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class RemoveDuplicatesProcessor extends BasicProcessor
{
  public String getName()
  {return "RemoveDuplicates";}

  public String getDescription()
  {return null;}

  public String getType()
  {return "RemoveDuplicates";}

  public void pushTo(PushContext cxt, DataListener dl) throws DataException
  {
      // The sorted path keeps only one previous record in memory, while the unsorted path grows
      // with the number of distinct keys seen.
      if (m_Node.isInputSorted())
          m_Parent.pushTo(cxt, new SortedDL2(cxt, dl));
      else
          m_Parent.pushTo(cxt, new UnsortedDL2(cxt, dl));
  }

  public <T> T getAdapter(Class<T> cls)
  {
      // Only IAdaptable and IDataSource resolve to this processor; any other class gives null.
      if (cls == IAdaptable.class)
          return cls.cast(this);
      if (cls == IDataSource.class)
          return cls.cast(this);
      return null;
  }

  public void loadFrom(Element proc) throws IOException
  {
      String type = proc.getAttributeValue("type");
      // A missing type attribute also fails here, since null never equals the processor type.
      if (!getType().equals(type))
          throw new IOException("Type " + getType() + " expected. Got " + type);
      Element id = proc.getChild("remove-duplicates", Data2Constants.NS_DATASOURCE);
      // Anything other than exactly "Yes", including a missing attribute, means unsorted.
      boolean inputSorted = "Yes".equals(id.getAttributeValue("input-sorted"));

      List<String> fs = new ArrayList<String>();
      List<Element> list = id.getChildren("test", Data2Constants.NS_DATASOURCE);
      for (Element e: list) {
          String name = e.getAttributeValue("name");
          // Empty or missing test names are skipped.
          if (StringUtil.notEmpty(name))
              fs.add(name);
      }
      String[] ss = new String[fs.size()];
      fs.toArray(ss);
      m_Node = new DuplicateNode(inputSorted, ss);
      // Property elements are applied after the node is built, so a saved property whose key
      // matches one the constructor set overwrites that value.
      List<Element> list1 = id.getChildren("property", Data2Constants.NS_DATASOURCE);
      for(Element p: list1){
    	  String key = p.getAttributeValue("key");
    	  String value = p.getText();    	  
    	  m_Node.setUserProperty(key, value);
      }
  }

  public void saveTo(Element proc)
  {
      proc.setAttribute("type", getType());
      Element id = new Element("remove-duplicates", Data2Constants.NS_DATASOURCE);
      // Without a node, an empty remove-duplicates element is written.
      if (m_Node != null) {
          id.setAttribute("input-sorted", m_Node.isInputSorted() ? "Yes" : "No");
          String[] fs = m_Node.getTests();
          for (int i = 0; i < fs.length; i++)
              if (StringUtil.notEmpty(fs[i])) {
                  Element f = new Element("field", Data2Constants.NS_DATASOURCE);
                  f.setAttribute("name", fs[i]);
                  id.addContent(f);
              }
          
          // Every user property of the node is written as a keyed property element, which loadFrom
          // copies back onto the node.
          Map<String, String>	map = m_Node.getUserProperties();
    	  Set<Map.Entry<String,String>> setOfEntryValues = map.entrySet();  
    	  for (Map.Entry<String, String> entry : setOfEntryValues) {  
    		    String  key = entry.getKey();  
    		    String  value = entry.getValue();
    		    
    		    Element  p = new Element("property", Data2Constants.NS_DATASOURCE);
                p.setAttribute("key", key);
                p.setText(value);
                id.addContent(p);    		             		    
    		}
      }
      proc.addContent(id);
  }

  public void setProcessorNode(ProcessorNode node)
  {m_Node = (DuplicateNode) node;}

  public ProcessorNode getProcessorNode()
  {return m_Node;}

  static final Logger m_Log = Logger.getLogger(RemoveDuplicatesProcessor.class);

  /**
   * Shared wrapper around the downstream listener. It forwards data and group boundaries and sends
   * dropped records to the optional discard listener. The discard listener sees only startData,
   * records and endData, never group events.
   */
  private abstract class BasicDL2 implements DataListener2
  {
      public BasicDL2(PushContext cxt, DataListener dl)
      {
          m_Context = cxt;
          m_DataListener = dl;
      }

      public <T> T getAdapter(Class<T> cls)
      {
          if (cls == IAdaptable.class)
              return cls.cast(this);
          if (cls == IDataSource.class)
              return cls.cast(getOwner());
          return null;
      }

      public void startData(IDataSource src) throws DataException
      {
          // The discard store is only built when DataStore_Type is set and is not "None";
          // otherwise discard() does nothing with the record.
          String type = m_Node.getUserProperty("DataStore_Type");
          if (StringUtil.notEmpty(type) && !"None".equals(type)) {
              DataStore store = DataStoreRegistry.buildDataStore(m_Node);
              m_DiscardListener = DataStoreRegistry.getDataListener(m_Context, store);
              // Store listeners get the push context and this processor's name before they start.
              if (m_DiscardListener instanceof IDataStore) {
                  IDataStore ds = (IDataStore) m_DiscardListener;
                  ds.setContext(m_Context);
                  ds.setName(getName());
              }
          }
          // Both listeners are told the source is this processor, not the parent src passed in.
          // The downstream listener starts first and, in endData, also ends first.
          m_DataListener.startData(RemoveDuplicatesProcessor.this);
          if (m_DiscardListener != null)
              m_DiscardListener.startData(RemoveDuplicatesProcessor.this);
      }

      public void startGroup(DataGroup group) throws DataException
      {m_DataListener.startGroup(group);}

      public void endGroup(DataGroup group) throws DataException
      {m_DataListener.endGroup(group);}

      public void endData(IDataSource src) throws DataException
      {
          m_DataListener.endData(RemoveDuplicatesProcessor.this);
          if (m_DiscardListener != null)
              m_DiscardListener.endData(RemoveDuplicatesProcessor.this);
      }

      protected void discard(DataRecord record) throws DataException
      {
          if (m_DiscardListener != null)
              m_DiscardListener.processRecord(record);
      }

      protected PushContext m_Context;
      protected DataListener m_DataListener;
      protected DataListener m_DiscardListener;
  }

  private class SortedDL2 extends BasicDL2
  {
      public SortedDL2(PushContext cxt, DataListener dl)
      {super(cxt, dl);}

      public void startData(IDataSource src) throws DataException
      {
          // The comparator needs the source schema to turn test names into column indices, so it
          // is built before any record arrives.
          buildComparator(src);
          super.startData(src);
      }

      public boolean processRecord(DataRecord record) throws DataException
      {
          // Records are compared only with the last kept record, so duplicates are caught only
          // when they are adjacent: A, A, B, A keeps A, B and the final A.
          if (m_LastRecord == null || m_Comparator.compare(m_LastRecord, record) != 0) {
              boolean ret = m_DataListener.processRecord(record);
              // m_LastRecord only advances on kept records. The downstream return value is passed
              // back for kept records, while discarded records always report true.
              m_LastRecord = record;
              return ret;
          }
          discard(record);
          return true;
      }

      private void buildComparator(IDataSource src)
      {
          DataSchema schema = src.getSchema();
          String[] tests = m_Node.getTests();

          BitSet bits = new BitSet();
          for (int i = 0; i < tests.length; i++)
              if (StringUtil.notEmpty(tests[i])) {
                  int pos = schema.getColumnIndex(tests[i]);
                  // A test name missing from the schema is logged and ignored. If no name matches,
                  // the empty bit set means the comparator never returns 0, so every record is
                  // kept.
                  if (pos < 0)
                      m_Log.warn("Test Column not found: " + tests[i]);
                  else
                      bits.set(pos);
              }
          m_Comparator = new RecordComparator(bits);
      }

      private DataRecord m_LastRecord;
      private Comparator<DataRecord> m_Comparator;
  }

  private class UnsortedDL2 extends BasicDL2
  {
      public UnsortedDL2(PushContext cxt, DataListener dl)
      {super(cxt, dl);}

      public void startData(IDataSource src) throws DataException
      {
          buildBits(src);
          // The set is rebuilt on every startData, so duplicates are only detected within one
          // push.
          m_Records = new HashSet<RecordWrapper>();
          super.startData(src);
      }

      public boolean processRecord(DataRecord record) throws DataException
      {
          // The wrapper supplies equality and hashing over just the test columns, which lets the
          // hash set find an earlier record with the same key.
          RecordWrapper w = new RecordWrapper(record, m_Bits);
          if (!m_Records.contains(w)) {
              m_Records.add(w);
              return m_DataListener.processRecord(record);
          }
          discard(record);
          return true;
      }

      private void buildBits(IDataSource src)
      {
          DataSchema schema = src.getSchema();
          String[] tests = m_Node.getTests();

          // Unlike the sorted path, an empty bit set here falls back to whole-record equality in
          // RecordWrapper rather than keeping every record.
          m_Bits = new BitSet();
          for (int i = 0; i < tests.length; i++)
              if (StringUtil.notEmpty(tests[i])) {
                  int pos = schema.getColumnIndex(tests[i]);
                  if (pos < 0)
                      m_Log.warn("Test Column not found: " + tests[i]);
                  else
                      m_Bits.set(pos);
              }
      }

      private BitSet m_Bits;
      private Set<RecordWrapper> m_Records;
  }

  /**
   * Hash-set key for the unsorted path: equality and hash cover only the marked columns, or the
   * whole record when none are marked.
   */
  private static class RecordWrapper
  {
      public RecordWrapper(DataRecord rec, BitSet bits)
      {
          m_Record = rec;
          m_Bits = bits;
      }

      public boolean equals(Object obj)
      {
          //$TODO: Handle record length & type mismatch exceptions.

          if (m_Bits.isEmpty())
              return m_Record.equals(((RecordWrapper) obj).m_Record);

          RecordWrapper rec2 = (RecordWrapper) obj;
          BitSetIterator it = new BitSetIterator(m_Bits);
          while (it.hasNext()) {
              int idx = it.next();
              if (!equal(m_Record.getData(idx), rec2.m_Record.getData(idx)))
                  return false;
          }
          return true;
      }

      public int hashCode()
      {
          if (m_Bits.isEmpty())
              return m_Record.hashCode();

          // Each marked column shifts the running hash left by one bit and ORs in the value's
          // hash, with nulls adding nothing. For example, values hashing to 3 and then 5 give
          // (3<<1)|5 = 7. Records equal on the marked columns always get equal hashes.
          int hashCode = 0;
          BitSetIterator it = new BitSetIterator(m_Bits);
          while (it.hasNext()) {
              hashCode <<= 1;
              Object data = m_Record.getData(it.next());
              if (data != null)
                  hashCode |= data.hashCode();
          }
          return hashCode;
      }

      private boolean equal(Object o1, Object o2)
      {
          if (o1 == null)
              return (o2 == null);
          return o1.equals(o2);
      }

      private DataRecord m_Record;
      private BitSet m_Bits;
  }

  /**
   * Set by setProcessorNode or loadFrom; pushTo reads it without a null check.
   */
  private DuplicateNode m_Node;
}
