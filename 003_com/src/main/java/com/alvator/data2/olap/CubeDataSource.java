package com.alvator.data2.olap;

import com.alvator.data2.AbstractDataSource;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.DefaultPushContext;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.function.Function;
import com.alvator.data2.function.NestedFunction;
import com.alvator.util.StrBuffer;
import com.alvator.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <code>CubeDataSource</code> is a data source derived from a <code>Cube</code>,
 * the cube is sliced by rows, columns and measures and provided as an intersection
 * of the cube. Each column consists of two components: a column grouping and a
 * measure so that when there are two product dimensions each with several split
 * levels the result contains:
 * <pre>
 *    |&lt;--------- product1 --------&gt;|&lt;--------- product2 --------&gt;|
 *    ------------------------------------------------------------------------
 *    |   All     | food |...| fuel |   All    | food |...| fuel |
 *    ------------------------------------------------------------------------
 *  |all| meas1 etc.                  | meas1 etc.                  |
 *  |   | meas2 etc.                  | meas2 etc.                  |
 *    ------------------------------------------------------------------------
 * </pre>
 */
public class CubeDataSource extends AbstractDataSource
{
  public CubeDataSource (String name, Cube cube, IDimension[] rows, IDimension[] columns, Measure[] measures)
    throws DataException
  {
    // These checks run only when assertions are enabled.
    for (int i = 0; i < rows.length; ++i) {
      assert rows[i] != null : "Null row: " + i;
    }
    for (int i = 0; i < columns.length; ++i) {
      assert columns[i] != null : "Null column: " + i;
    }
    m_Name = name;
    m_Cube = cube;
    m_Rows = rows;
    m_Columns = columns;
    m_Measures = measures;
  }
  /**
   * Returns the name of the data source.
   * @return data source name.
   */
  @Override
  public String getName ()
  {
    return m_Name;
  }
  /**
   * Current design is for the data source to function like a data source
   * derived from a source so return "Cube".
   * @return "Cube"
   */
  @Override
  public String getType ()
  {
    return "Cube";
  }
  /**
   * Returns the source cube that is used to drive the cube data
   * source.
   */
  public Cube getCube ()
  {
    return m_Cube;
  }
  public void setDescription (String desc)
  {
    m_Description = desc;
  }
  @Override
  public String getDescription ()
  {
    return m_Description;
  }
  public void setCollapseRows (boolean value)
  {
    m_CollapseRows = value;
  }
  public boolean isCollapseRows ()
  {
    return m_CollapseRows;
  }
  public void setCollapseColumns (boolean value)
  {
    m_CollapseColumns = value;
  }
  public boolean isCollapseColumns ()
  {
    return m_CollapseColumns;
  }
  public void setKeepRowTotals (boolean value)
  {
    m_KeepRowTotals = value;
  }
  public boolean isKeepRowTotals ()
  {
    return m_KeepRowTotals;
  }
  public void setKeepColumnTotals (boolean value)
  {
    m_KeepColumnTotals = value;
  }
  public boolean isKeepColumnTotals ()
  {
    return m_KeepColumnTotals;
  }
  @Override
  public List<Parameter> getParameters ()
  {
    return m_Cube.getDataSource().getParameters();
  }
  public IDataSource getParent ()
  {
    return m_Cube.getDataSource();
  }
  public void setColumnTitle (String title)
  {
    // A null title is ignored, so the title is never null.
    if (title != null) {
      m_ColumnTitle = title;
    }
  }
  public String getColumnTitle ()
  {
    return m_ColumnTitle;
  }
  public void setRowTitle (String title)
  {
    if (title != null) {
      m_RowTitle = title;
    }
  }
  public String getRowTitle ()
  {
    return m_RowTitle;
  }
  /**
   * This method can be used to set the schema for the cube data source
   * so that it can be processed without running the initialization
   * logic.
   * @param schema schema for the source.
   */
  public void setSchema (DataSchema schema)
  {
    m_Schema = schema;
  }
  /**
   * Like getSchema() except if there is no schema set yet
   * then this method will return null rather than attempt
   * to build one.
   * @return schema or null.
   */
  public DataSchema getCachedSchema ()
  {
    return m_Schema;
  }
  @Override
  public synchronized DataSchema getSchema ()
  {
    // The schema is built lazily with a default push context when nothing has set it yet.
    if (m_Schema == null) {
      init(null);
    }
    return m_Schema;
  }
  public DataSchema getSourceSchema ()
  {
    return m_Cube.getSchema();
  }
  /**
   * See <code>Cube.getHierarchies()</code>.
   * @return array of hierarchies available.
   */
  public IDimension[] getHierarchies ()
  {
    return m_Cube.getHierarchies();
  }
  public Measure[] getMeasures ()
  {
    return m_Measures;
  }
  public IDimension[] getRows ()
  {
    return m_Rows;
  }
  public IDimension[] getColumns ()
  {
    return m_Columns;
  }
  public boolean isKeepRecords ()
  {
    return m_KeepRecords;
  }
  public void setKeepRecords (boolean value)
  {
    m_KeepRecords = value;
  }
  public DataRecord[] getRecords ()
  {
    // Without keep-records the array is cleared at the end of each push.
    assert m_KeepRecords;
    return m_Records;
  }
  public void setRowTotalsAfter (boolean value)
  {
    m_RowTotalsAfter = value;
  }
  public void setColumnTotalsAfter (boolean value)
  {
    m_ColumnTotalsAfter = value;
  }
  /*
   * Interface DataSource.
   */
  @Override
  public synchronized void pushTo (PushContext cxt, DataListener dl)
    throws DataException
  {
    // The count tracks nested pushes, so the records are released only when the outermost push
    // finishes.
    ++m_ReEntrantCount; // increment the re-entrant count.
    try {
      // Records, groupings and schema are rebuilt on every push, replacing any schema given through
      // setSchema.
      init(cxt);
      if (m_Schema == null) {
        throw new DataException("Can't build cube schema");
      }
      m_Log.info("Starting to provide records");
      dl.startData(this);
      for (TreeNode rowLeaf : m_RowLeaves) {
        processRows(cxt, rowLeaf, dl, false);
      }
      dl.endData(this);
      m_Log.info("All records complete");
    }
    finally {
      // Reset the records.
      --m_ReEntrantCount;
      // With keep-records set the array outlives the push so getRecords can return it.
      if (m_ReEntrantCount == 0 && !m_KeepRecords) {
        m_Records = null;
      }
    }
  }
  /**
   * Convenience method for accessing the row grouping. If needed this will
   * trigger the initialisation logic for the cube.
   * @param cxt push context active at the time.
   * @return CubeGrouping for the row dimensions in the data source.
   */
  public synchronized CubeGrouping getRowGrouping (PushContext cxt)
  {
    if (m_RowGrouping == null) {
      m_Log.info("Init called from getRowGrouping");
      init(cxt);
    }
    return m_RowGrouping;
  }
  /**
   * Convenience method for accessing the column grouping. If needed this will
   * trigger the initialisation logic for the cube.
   * @param cxt push context active at the time.
   * @return CubeGrouping for the column dimensions in the data source.
   */
  public synchronized CubeGrouping getColumnGrouping (PushContext cxt)
  {
    if (m_ColumnGrouping == null) {
      m_Log.info("Init called from getColumnGrouping");
      init(cxt);
    }
    return m_ColumnGrouping;
  }
  /*
   * Implementation methods.
   */
  private void init (PushContext cxtOrNull)
  {
    m_Log.info("Cube initialization");
    PushContext cxt = (cxtOrNull == null) ? new DefaultPushContext() : cxtOrNull;
    CubeData cubeData = new CubeData(m_Cube);
    try {
      cubeData.initRecords(cxt);
      m_Records = cubeData.getRecords();
    }
    catch (DataException ex) {
      m_Log.error("Can't get cube records", ex);
      // On failure an empty record array lets the groupings and schema still be built, giving a
      // result with no data.
      m_Records = new DataRecord[0];
    }
    m_Log.info("Building datasets");
    // Data sets for every row and column dimension are built before the groupings are created from
    // cubeData.
    for (int i = 0; i < m_Rows.length; ++i) {
      cubeData.buildDataSets(m_Rows[i]);
    }
    for (int i = 0; i < m_Columns.length; ++i) {
      cubeData.buildDataSets(m_Columns[i]);
    }
    m_Log.info("Defining groupings");
    CubeGroupingOptions rowOptions = CubeGroupingOptions.
      build().
      setKeepTotals(m_KeepRowTotals).
      setRemoveEmpty(m_CollapseRows).
      options();
    m_RowGrouping = new CubeGrouping(cubeData, m_Rows, rowOptions);
    m_RowGrouping.setTitle(m_RowTitle);
    m_RowLeaves = m_RowGrouping.getAugmentedLeafNodes(m_RowTotalsAfter);
    CubeGroupingOptions colOptions = CubeGroupingOptions.
      build().
      setKeepTotals(m_KeepColumnTotals).
      setRemoveEmpty(m_CollapseColumns).
      options();
    m_ColumnGrouping = new CubeGrouping(cubeData, m_Columns, colOptions);
    m_ColumnGrouping.setTitle(m_ColumnTitle);
    m_ColumnLeaves = m_ColumnGrouping.getAugmentedLeafNodes(m_ColumnTotalsAfter);
    m_Log.info("Building schema");
    try {
      buildSchema(cxt);
    }
    catch (DataException ex) {
      // The error is logged and not rethrown; the schema is cleared so an older one is not used.
      m_Log.error("Can't get build schema: " + ex, ex);
      m_Schema = null;
    }
  }
  private void buildSchema (PushContext cxt)
    throws DataException
  {
    int rowLevels = m_RowGrouping.getLevelCount();
    // The leaves are taken with the same totals-after flag as m_ColumnLeaves, so the column order
    // here matches the layout buildRecord fills.
    List<TreeNode> leaves = m_ColumnGrouping.getAugmentedLeafNodes(m_ColumnTotalsAfter);

    int groupCount = leaves.size();
    // With 2 row levels, 3 column leaves and 2 measures the schema has 2 + 3*2 = 8 columns.
    int columnCount = rowLevels + groupCount * m_Measures.length;
    String[] cols = new String[columnCount];
    DataType[] types = new DataType[columnCount];
    for (int i = 0; i < rowLevels; ++i) {
      Level level = m_RowGrouping.getLevel(i);
      cols[i] = level.getName();
      types[i] = level.getType();
    }
    VarSubCallback varSub = new VarSubCallback(cxt);
    for (int i = 0; i < groupCount; ++i) {
      //  Build the low-level column names based on the column groupings.
      String baseName = getColumnName(leaves.get(i));
      DataSchema cubeSchema = m_Cube.getSchema();
      for (int j = 0; j < m_Measures.length; ++j) {
        int idx = rowLevels + i * m_Measures.length + j;
        Measure m = m_Measures[j];
        cols[idx] = buildColumnName(varSub, baseName, m);
        //  The type is defined by the source type of the measure.
        int mIdx = m.getIndex();
        // A negative index means the measure field was not found in the cube schema; this fails
        // the schema build rather than reading a bad column type.
        if (mIdx < 0) {
          throw new DataException("Measure " + m.getName() + " not available");
        }
        types[idx] = m.getResultType(cubeSchema.getColumnType(mIdx));
      }
    }
    m_Schema = new DataSchema(true, cols, types);
  }
  private String getColumnName (TreeNode group)
  {
    // The root node is skipped and the names below it are joined with '/', so a path of root,
    // East, food gives "East/food" and the root alone gives "".
    TreeNode[] path = group.getPath();
    StrBuffer sb = new StrBuffer();
    for (int i = 1; i < path.length; ++i) {
      sb.append(path[i].getName());
      if (i < path.length - 1) {
        sb.append('/');
      }
    }
    return sb.toString();
  }
  private String buildColumnName (VarSubCallback varSub, String baseName, Measure m)
  {
    String pattern = m.getColumnNamePattern();
    // Without a pattern the name is the base name plus the result name, which starts with '/' when
    // the base name is empty.
    if (StringUtil.isEmpty(pattern)) {
      return baseName + '/' + m.getResultName();
    }
    // An empty base name (the grand total column) falls back to the column title, which
    // setColumnTitle keeps non-null.
    String name = StringUtil.isEmpty(baseName) ? m_ColumnTitle : baseName;
    String[] components = name.split("/");
    varSub.clear();
    // Each path component is exposed by its position, so for "East/food" the variable 0 is East
    // and 1 is food.
    for (int i = 0; i < components.length; ++i) {
      varSub.put(String.valueOf(i), components[i]);
    }
    String resultName = m.getResultName();
    varSub.put("hierarchy", name);
    varSub.put("field", m.getName());
    varSub.put("measure", resultName);
    varSub.put("fn", m.getFunction().getName());
    varSub.put("*", name + '/' + resultName);
    return ArgumentMap.substitute(pattern, varSub);
  }

  private boolean processRows (PushContext cxt, TreeNode group, DataListener dl, boolean outputGroup)
    throws DataException
  {
    Index rowIndex = group.getTreeIndex();
    // With collapse rows on, an empty row is dropped but still reported as handled (true).
    if (m_CollapseRows && rowIndex.isEmpty()) {
      return true; // nothing in this section trim the empty space
    }
    DataRecord rec = buildRecord(group.getPath(), rowIndex);
    cxt.throb();
    return dl.processRecord(rec);
  }
  /**
   * Builds a data record based on index intersection.
   * @param path node path for the row component of the output record.
   * @param idx row index for the selection.
   * @return data record for the intersection.
   */
  private DataRecord buildRecord (TreeNode[] path, Index idx)
  {
    int rowCount = m_RowGrouping.getLevelCount();
    int colCount = m_ColumnLeaves.size();
    //  Build the row data.
    //
    Object[] data = new Object[m_Schema.getColumnCount()];
    // path[0] is the grouping root and carries no value, so row level i takes its key from path[i
    // + 1]. A shorter path (a total row) leaves the deeper row levels null.
    for (int i = 0; i < path.length - 1; ++i) {
      data[i] = path[i + 1].getDataSet().getKey();
    }
    for (int i = 0; i < colCount; ++i) {
      for (int j = 0; j < m_Measures.length; ++j) {
        TreeNode col = m_ColumnLeaves.get(i);
        Index colIndex = col.getTreeIndex();
        Index intersection = idx.intersection(colIndex);
        //  Intersection of the measure.
        Function mfn = m_Measures[j].getFunction();
        int midx = m_Measures[j].getIndex();
        if (mfn instanceof NestedFunction) {
          //  Establishes the range for the nested function - it needs to have the range of the parent divisions.
          Index parentSet;
          // A nested function is given the values of the parent row division within the same
          // column leaf, so it can relate this cell to its enclosing group.
          if (path.length > 1) {
            Index parentIndex = path[path.length - 2].getTreeIndex();
            parentSet = parentIndex.intersection(colIndex);
          }
          else {
            // At the top level (path holds only the root) there is no parent division, so the
            // range covers every record.
            parentSet = new AllDataSet(m_Records.length);
          }
          Object[] obj = parentSet.collect(m_Records, m_Measures[j].getIndex());
          ((NestedFunction) mfn).setRange(obj);
        }
        //  Apply the intersection using the selected function.
        intersection.apply(mfn, m_Records, midx);
        // Cells follow the schema layout: row level values first, then one block of measures per
        // column leaf. With 2 row levels and 2 measures, leaf 1 measure 1 lands at 2 + 1*2 + 1 =
        // 5.
        data[rowCount + i * m_Measures.length + j] = mfn.getResult();
        // The same function object is reused for every cell, so it must be reset here or the next
        // cell would add on to this result.
        mfn.reset();
      }
    }
    return new DataRecord(m_Schema, data);
  }

  private class VarSubCallback implements ArgumentMap.ICallback
  {
    public VarSubCallback (PushContext cxt)
    {
      m_Context = cxt;
    }
    @Override
    public String getValue (String variable, String type)
    {
      Object value = m_Map.get(variable);
      if (value != null) {
        return (String) value;
      }
      // Names not set for this column fall back to the parameters of the push context.
      return m_Context.getParameter(variable);
    }
    public void clear ()
    {
      m_Map.clear();
    }
    public void put (String name, String value)
    {
      m_Map.put(name, value);
    }
    private PushContext m_Context;
    private Map<String,String> m_Map = new HashMap<String,String>();
  }

  private final String m_Name;
  private final Cube m_Cube;
  private final IDimension[] m_Rows;
  private final IDimension[] m_Columns;
  private final Measure[] m_Measures;
  private String m_Description;
  private DataSchema m_Schema;
  private String m_ColumnTitle = "All";
  private String m_RowTitle = "All";
  private boolean m_CollapseRows;
  private boolean m_CollapseColumns;
  private boolean m_KeepRowTotals;
  private boolean m_KeepColumnTotals;
  private CubeGrouping m_RowGrouping;
  private List<TreeNode> m_RowLeaves;
  private CubeGrouping m_ColumnGrouping;
  private List<TreeNode> m_ColumnLeaves;
  private int m_ReEntrantCount;
  private DataRecord[] m_Records;
  private boolean m_KeepRecords;
  private boolean m_RowTotalsAfter = true;
  private boolean m_ColumnTotalsAfter = true;

  private static final Logger m_Log = Logger.getLogger(CubeDataSource.class);
}
