/*
 * Regroups and trims the records of a parent data source, then pushes them to a DataListener as a
 * tree of groups. For a DataTable parent, pushTo takes its records and group tree directly.
 * Otherwise a GroupBuilder listens to the parent's push, and proceed picks up the table it built.
 * pushTree then runs doGrouping, which widens records for derived fields and builds the tree from
 * the GroupDefinitions in order, followed by doExtract, which keeps the top or bottom records of
 * each group at one level. pushFlat skips grouping when there are no definitions. m_Records and
 * m_Root are shared by all these steps and are replaced on every push.
 */
package com.alvator.data2.grouping;

import com.alvator.data2.AbstractDataSource;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataTable;
import com.alvator.data2.DataType;
import com.alvator.data2.GroupNode;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.SchemaBuilder;
import com.alvator.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

public class GroupDataSource2 extends AbstractDataSource
{
  /**
   * Records and groups are cached only for a DataTable parent; for other parents they stay null
   * until a push fills them.
   */
  public GroupDataSource2(String name, IDataSource src)
  {
    m_Name = name;
    m_DataSource = src;

    if (m_DataSource instanceof DataTable)
    {
      DataTable table = (DataTable)m_DataSource;
      m_Records = table.getRecords();
      m_Root = table.getGroups();
    }
  }

  public void group(GroupDefinition groupDef)
  {
    m_GroupDefinitions.add(groupDef);
  }

  public IDataSource getParent()
  {
    return m_DataSource;
  }

  public int getGroupCount()
  {
    return m_GroupDefinitions.size();
  }

  public GroupDefinition getGroup(int idx)
  {
    return m_GroupDefinitions.get(idx);
  }

  public GroupNode getGroups()
  {
    return m_Root;
  }

  /**
   * Parameters from every definition's group data and from the extract string are gathered into
   * one ArgumentMap.
   */
  public List<Parameter> getParameters()
  {
    ArgumentMap map = new ArgumentMap();

    Iterator<GroupDefinition> it = m_GroupDefinitions.iterator();
    while (it.hasNext())
    {
      GroupDefinition def = it.next();
      def.buildParameters(map);
    }

    map.extractParameters(m_Extract);

    return map.getParameters();
  }

  public void doGrouping(PushContext cxt) throws DataException
  {
    // m_Records is filled by pushTo or proceed before grouping; the assert only fires when
    // assertions are enabled.
    assert m_Records != null : "doGrouping has no records available";

    // getSchema appends one column per derived field, so the grouped schema can be wider than the
    // parent's, and the records need slots for those columns.
    DataSchema schema = getSchema();
    int newLen = schema.getColumnCount();
    int oldLen = m_DataSource.getSchema().getColumnCount();
    if (newLen > oldLen)
    {
      // schema has been enlarged so we need to enlarge the records as well
      resizeRecords(schema, oldLen, newLen);
    }

    // Each definition is resolved against the widened schema just before the TreeBuilder processes
    // it, so its column index and grouper match the records being grouped.
    TreeBuilder tb = new TreeBuilder(m_Records);
    Iterator<GroupDefinition> it = m_GroupDefinitions.iterator();

    while (it.hasNext())
    {
      GroupDefinition def = it.next();
      def.resolve(cxt, schema);
      tb.process(def);
    }

    m_Root = tb.getRoot();
  }

  public void doExtract(PushContext cxt) throws DataException
  {
    if (StringUtil.notEmpty(m_Extract))
    {
      // Context parameters are substituted first; for example "Top 10% Level 1" then gives
      // top=true, amount=10, percent=true, level=1.
      String extract = cxt.substitute(m_Extract);
      Matcher m = PATTERN.matcher(extract);
      if (m.find())
      {
        boolean top     = m.group(1).equals("Top");
        // A digit run too long for an int makes parseInt throw NumberFormatException.
        int amount      = Integer.parseInt(m.group(2));
        boolean percent = m.group(3) != null;
        int level       = Integer.parseInt(m.group(4));

        extract(top, amount, percent, level);
      }
      else
      {
        // A string that does not match leaves the records and groups unchanged.
        m_Log.error("Can't parse extract string: " + extract);
      }
    }
  }

  protected void resizeRecords(DataSchema schema, int oldLen, int newLen)
  {
    // Each record gets a new array of newLen slots; the first oldLen values are copied across and
    // the added slots start as null.
    for (int i = 0; i < m_Records.length; i++)
    {
      Object[] rec = new Object[newLen];

      System.arraycopy(m_Records[i].getData(), 0, rec, 0, oldLen);
      m_Records[i].setData(schema, rec);
    }
  }

  protected void extract(boolean top, int amount, boolean percent, int level)
  {
    // exit immediately if nothing gets removed
    if (amount == 100 && percent)
    {
      return;
    }

    // An amount of 0 falls to the else branch, which empties both the records and the tree.
    if (amount > 0)
    {
      // Level 0 is the root itself and level 1 its children; the result holds start and stop
      // pairs, so a level with no nodes gives an empty array and nothing is removed.
      int[] groups = getGroups(level);
      if (groups.length > 0)
      {
        Worker worker = new Worker(top, amount, percent);
        for (int i = 0; i < groups.length; i += 2)
        {
          extract(groups[i], groups[i+1], worker);
        }

        // we don't need all those records any more
        // so throw them away
        DataRecord[] temp = new DataRecord[worker.writePos];
        // Only the records compacted below writePos survive; everything after that point is
        // dropped.
        System.arraycopy(m_Records, 0, temp, 0, worker.writePos);
        m_Records = temp;

        // now delete affected nodes from the group tree
        List<GroupNode> allGroups = new ArrayList<GroupNode>();
        // The whole tree is flattened into a list first, so removing a node from its parent inside
        // the loop does not disturb the walk.
        getGroups(m_Root, allGroups);

        Iterator<GroupNode> it = allGroups.iterator();
        while (it.hasNext())
        {
          GroupNode gn = it.next();

          // Each range is inserted at index 0, so ranges come back in reverse order of the groups.
          // When groups are visited in ascending position, the highest range is applied first, and
          // shifting the nodes after it never moves the indexes of the ranges still to come.
          Iterator<Range> it2 = worker.removedRanges.iterator();
          while (it2.hasNext())
          {
            Range r = it2.next();
            removeFromGroups(gn, r.start, r.stop);
          }
        }
      }
    }
    else
    {
      m_Records = new DataRecord[0];
      // A start of 0 and a stop of -1 give the root a length of zero, so any loop from start to
      // stop runs no times.
      m_Root = new GroupNode();
      m_Root.setStart(0);
      m_Root.setStop(-1); // An empty record list

      // we could try to update the groups but I think it's just as easy
      // to simply indicate that the root group is empty

      m_Root.setName("");
    }
  }

  protected int[] getGroups(int level)
  {
    List<GroupNode> children = new ArrayList<GroupNode>();
    buildChildren(m_Root, level, children);

    int[] ret = new int[children.size() * 2]; // start & stop

    Iterator<GroupNode> it = children.iterator();
    for (int i = 0; it.hasNext(); )
    {
      GroupNode n = it.next();
      ret[i++] = n.getStart();
      ret[i++] = n.getStop();
    }

    return ret;
  }

  protected void getGroups(GroupNode n, List<GroupNode> groups)
  {
    groups.add(n);
    if (n.hasChildren())
    {
      Iterator<GroupNode> it = n.getChildIterator();
      while (it.hasNext())
      {
        getGroups(it.next(), groups);
      }
    }
  }

  /**
   * A node above the requested level that has no children adds nothing, so such leaves are not
   * extracted from.
   */
  protected void buildChildren(GroupNode n, int level, List<GroupNode> children)
  {
    if (level == 0)
    {
      children.add(n);
    }
    else if (n.hasChildren())
    {
      Iterator<GroupNode> it = n.getChildIterator();
      while (it.hasNext())
      {
        buildChildren(it.next(), level - 1, children);
      }
    }
  }

  /**
   * For a group 10..19 (len 10), Top 3 copies records 10..12 to writePos and records 13..19 as
   * removed, while Bottom 3 copies 17..19 and records 10..16. With percent, 25 gives 25*10/100 = 2
   * records, and 5 gives 0, which is raised to 1, so a non-empty group keeps at least one record.
   */
  protected void extract(int gstart, int gstop, Worker worker)
  {
    // A group whose stop is below its start has len 0, so it keeps nothing and records no range.
    int len = gstop - gstart + 1;
    if (len > 0)
    {
      int amount = worker.amount;
      if (worker.percent)
      {
        amount = Math.max(1, (amount * len) / 100);
      }

      if (len <= amount)
      {
        // keep the whole group, moving it down to the write position
        System.arraycopy(m_Records, gstart, m_Records, worker.writePos, len);
        worker.writePos += len;
      }
      else
      {
        // keep part of the group and remember the range that was dropped
        int start = 0;
        int stop = 0;

        if (worker.top)
        {
          // records need to be deleted at the end of the group
          // so keep the first ones and lop off the last things
          int offset = gstart;
          // System.arraycopy copies correctly even though source and target overlap within
          // m_Records.
          System.arraycopy(m_Records, offset, m_Records, worker.writePos, amount);
          start = offset + amount;
          stop  = gstop;
        }
        else // bottom
        {
          // records need to be deleted at the start of the group
          // so we keep the end
          int offset = gstop - amount + 1;
          System.arraycopy(m_Records, offset, m_Records, worker.writePos, amount);
          start = gstart;
          stop  = offset - 1;
        }
        worker.removedRanges.add(0, new Range(start, stop));
        worker.writePos += amount;
      }
    }
  }

  /**
   * Shifts, trims or removes one node for a removed range start..stop given in the old record
   * indexes. With range 13..19 (7 records), node 20..30 becomes 13..23, node 13..19 is removed
   * from its parent, node 0..30 becomes 0..23, and node 15..30 becomes 13..23.
   */
  protected void removeFromGroups(GroupNode n, int start, int stop)
  {
    if (n.getStop() < start)
    {
      // unaffected entries that stop before 'start'
      // untouched
    }
    else if (n.getStart() > stop)
    {
      // unaffected entries that start after 'stop'
      // re-index only
      int diff = stop - start + 1;
      n.setStart(n.getStart() - diff);
      n.setStop(n.getStop() - diff);
    }
    else if (n.getStart() >= start && n.getStop() <= stop)
    {
      // affected entries that are entirely within the range
      // are removed from their parent
      n.getParent().removeGroup(n);
    }
    else if (n.getStart() <= start)
    {
      // group that starts at or before 'start' and overlaps the range
      // so only the endpoint needs adjusting
      int diff = Math.min(n.getStop(), stop) - start + 1;
      n.setStop(n.getStop() - diff);
    }
    else if (n.getStop() >= stop)
    {
      // group that needs to have some entries removed
      // but starts after 'start' so now starts at 'start'
      int diff = stop - start + 1;
      n.setStart(start);
      n.setStop(n.getStop() - diff);
    }
    else
    {
      m_Log.warn("Should never happen: removeFromGroups(" + start + "," + stop + ") where node start = " + n.getStart() + " stop = " + n.getStop());
    }
  }

  public String getName()
  {
    return m_Name;
  }

  public void setDescription(String desc)
  {
    m_Description = desc;
  }

  public String getDescription()
  {
    return m_Description;
  }

  public String getType()
  {
    return "Group";
  }

  public void setExtract(String s)
  {
    m_Extract = s;
  }

  /**
  Get the extract string
  @return extract string may be null
  **/
  public String getExtract()
  {
    return m_Extract;
  }

  public DataSchema getSchema()
  {
    // One column is appended for each definition that has a non-empty derived field name and whose
    // source column exists. Its type comes from the grouping kind and the source column's type;
    // definitions whose column is missing add nothing.
    DataSchema inSchema = m_DataSource.getSchema();
    SchemaBuilder sb = new SchemaBuilder(inSchema);

    Iterator<GroupDefinition> it = m_GroupDefinitions.iterator();
    while (it.hasNext())
    {
      GroupDefinition gd = it.next();

      String field = gd.getDerivedFieldName();
      if (StringUtil.notEmpty(field))
      {
        int idx = inSchema.getColumnIndex(gd.getName());
        if (idx >= 0)
        {
          DataType type = inSchema.getColumnType(idx);
          DataType inf = GrouperFactory.getGroupType(gd.getGroupOn(), type);
          sb.add(field, inf, new DataAttributes());
        }
      }
    }

    return sb.getSchema();
  }

  public void pushTo(PushContext cxt, DataListener dl) throws DataException
  {
    if (m_DataSource instanceof DataTable)
    {
      DataTable table = (DataTable)m_DataSource;

      // refresh records and groups from the table
      m_Records = table.getRecords();
      m_Root = table.getGroups();

      // With no definitions, records are pushed without group events, but an extract still works
      // on the table's own group tree held in m_Root.
      if (m_GroupDefinitions.size() == 0)
      {
        pushFlat(cxt, dl);
      }
      else
      {
        pushTree(cxt, dl);
      }
    }
    else
    {
      // The GroupBuilder receives the parent's push in place of the caller's listener and is
      // handed that listener and context.
      GroupBuilder gb = new GroupBuilder(this, cxt, dl);
      m_DataSource.pushTo(cxt, gb);
    }
  }

  protected void pushFlat(PushContext cxt, DataListener dl) throws DataException
  {
    // Extract runs before startData, so the listener only ever sees the kept records.
    doExtract(cxt);

    dl.startData(this);

    // A false return from processRecord ends the push early, but endData is still sent.
    for (int i = 0; i < m_Records.length; i++)
    {
      if (!dl.processRecord(m_Records[i]))
      {
        break;
      }
    }

    dl.endData(this);
  }

  protected void pushTree(PushContext cxt, DataListener dl) throws DataException
  {
    // Grouping must come before extract, because extract trims the groups of the tree that
    // grouping has just built.
    doGrouping(cxt);
    doExtract(cxt);

    dl.startData(this);

    // If grouping produced no child groups, the records are pushed flat between startData and
    // endData.
    if (m_Root.hasChildren())
    {
      Iterator<GroupNode> it = m_Root.getChildIterator();
      while (it.hasNext())
      {
        if (!processNode(it.next(), dl))
        {
          break;
        }
      }
    }
    else
    {
      for (int i = 0; i < m_Records.length; i++)
      {
        if (!dl.processRecord(m_Records[i]))
        {
          break;
        }
      }
    }

    dl.endData(this);
  }

  protected void proceed(GroupBuilder gb) throws DataException
  {
    // if we get to here then data source is not a DataTable so
    // we need to pick up the result from the group builder

    DataTable table = gb.getTable();
    // The builder's table replaces the cached records and tree before the same flat or tree push
    // runs.
    m_Records = table.getRecords();
    m_Root = table.getGroups();

    PushContext cxt = gb.getPushContext();
    DataListener dl = gb.getDataListener();

    if (m_GroupDefinitions.size() == 0)
    {
      pushFlat(cxt, dl);
    }
    else
    {
      pushTree(cxt, dl);
    }
  }

  /**
   * Sends startGroup, then either the child groups or the node's records start..stop inclusive,
   * then endGroup. endGroup is sent even when the listener stops, and false is returned so callers
   * skip the remaining siblings.
   */
  protected boolean processNode(GroupNode group, DataListener dl) throws DataException
  {
    boolean continueOk = true;

    dl.startGroup(group);
    if (group.hasChildren())
    {
      Iterator<GroupNode> it = group.getChildIterator();
      while (it.hasNext())
      {
        if (!processNode(it.next(), dl))
        {
          continueOk = false;
          break;
        }
      }
    }
    else
    {
      for (int i = group.getStart(); i <= group.getStop(); i++)
      {
        if (!dl.processRecord(m_Records[i]))
        {
          continueOk = false;
          break;
        }
      }
    }

    dl.endGroup(group);

    return continueOk;
  }

  private String m_Name;
  private IDataSource m_DataSource;
  private String m_Description;
  private DataRecord[] m_Records;
  private String m_Extract;
  private GroupNode m_Root;

  private List<GroupDefinition> m_GroupDefinitions = new ArrayList<GroupDefinition>();

  /**
   * State for one extract pass: writePos is the next free slot in m_Records, and removedRanges
   * holds the ranges that were dropped.
   */
  private static class Worker
  {
    public int writePos;
    public boolean top;
    public int amount;
    public boolean percent;

    public Worker(boolean top, int amount, boolean percent)
    {
      this.top     = top;
      this.amount  = amount;
      this.percent = percent;
    }

    public List<Range> removedRanges = new ArrayList<Range>();
  }

  private static class Range
  {
    public int start;
    public int stop;

    public Range(int start, int stop)
    {
      this.start = start;
      this.stop = stop;
    }
  }

  /**
   * Compiles the extract pattern; a PatternSyntaxException is logged and yields null.
   */
  static Pattern buildPattern(String patternString)
  {
    try
    {
      return Pattern.compile("^(Top|Bottom) ([0-9]+)(%)? Level ([0-9]+)$");
    }
    catch (PatternSyntaxException ex)
    {
      m_Log.error("Can't initialize extract pattern");
      return null;
    }
  }

  /**
   * Static fields are initialised in textual order, so m_Log is ready before PATTERN's initialiser
   * calls buildPattern.
   */
  private static final Logger m_Log     = Logger.getLogger(GroupDataSource2.class);
  private static final String EXTRACT   = "^(Top|Bottom) ([0-9]+)(%)? Level ([0-9]+)$";
  private static final Pattern PATTERN = buildPattern(GroupDataSource2.EXTRACT);
}
