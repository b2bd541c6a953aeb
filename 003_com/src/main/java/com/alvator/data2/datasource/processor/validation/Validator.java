/*
 * Builds a validation pipeline from the column attributes of a data source's schema, then runs
 * records through it. build visits each column in order and turns four attribute kinds into
 * IValidator steps: Nullable when it is false, RegExp, Range and Enumeration. An attribute whose
 * pattern, range or choices cannot be compiled or parsed is logged and gets no step. The
 * constructor widens the source schema through a ValidationNode so it has a fail-count column and
 * a fail-messages column. validate copies each record into that wider shape and hands the
 * validator and the new record to every step; addError counts a failure and appends its message.
 */
package com.alvator.data2.datasource.processor.validation;

import com.alvator.data2.DataAttribute;
import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import com.alvator.data2.attributes.Enumeration;
import com.alvator.data2.attributes.Nullable;
import com.alvator.data2.attributes.Range;
import com.alvator.data2.attributes.RegExp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

public class Validator
{
  /**
   * Steps are added column by column and, within a column, in the order the attributes iterate, so
   * they run in that order.
   */
  public static Validator build(IDataSource src)
  {
    DataSchema schema = src.getSchema();
    List<IValidator> steps = new ArrayList<IValidator>();

    int count = schema.getColumnCount();
    for (int i = 0; i < count; i++)
    {
      Iterator<DataAttribute> it = schema.getAttributes(i).getAttributes().iterator();
      while (it.hasNext())
      {
        DataAttribute da = it.next();
        buildValidator(steps, da, i, schema);
      }
    }

    return new Validator(schema, steps);
  }

  /**
   * Attributes are matched by name and then cast to their class, so a name must match its class;
   * any other name adds no step.
   */
  private static void buildValidator(List<IValidator> steps, DataAttribute da, int idx, DataSchema schema)
  {
    String colName = schema.getColumnName(idx);
    String daName = da.getName();

    if ("Nullable".equals(daName))
    {
      // A Nullable attribute that allows nulls adds nothing, so only an explicit non-nullable
      // column is checked.
      if (!((Nullable)da).isNullable())
        steps.add(new NotNullValidator(idx, colName));
    }
    else if ("RegExp".equals(daName))
    {
      String regexp = ((RegExp)da).getExpression();
      DataType type = schema.getColumnType(idx);
      // A PatternSyntaxException thrown while building either regexp step is logged, and the
      // column gets no regexp check instead of failing the whole build.
      try
      {
        if (type == DataType.STRING)
          steps.add(new StringRegExpValidator(idx, colName, regexp));
        else
          steps.add(new GenericRegExpValidator(idx, colName, regexp, type));
      }
      catch (PatternSyntaxException ex)
      {
        m_Log.error("Unable to compile regexp \"" + regexp + "\": ", ex);
      }
    }
    else if ("Range".equals(daName))
    {
      DataType type = schema.getColumnType(idx);
      Range range = (Range)da;
      try
      {
        // Both bounds are parsed as the column's own type so they compare against values of that
        // type; if either bound fails to parse, no range step is added.
        Comparable<?> start = (Comparable<?>)schema.parse(type, range.getStart());
        Comparable<?> stop = (Comparable<?>)schema.parse(type, range.getStop());
        steps.add(new RangeValidator(idx, colName, start, stop));
      }
      catch (DataException ex)
      {
        m_Log.error("Unable to parse range as " + type.getTypeName() + ": " + ex);
      }
    }
    else if ("Enumeration".equals(daName))
    {
      DataType type = schema.getColumnType(idx);
      List<String> choices = ((Enumeration)da).getChoices();
      // String columns keep the raw choice strings, while other types parse each choice so set
      // lookups compare values of the column's type.
      if (type == DataType.STRING)
      {
        Set<Object> values = new HashSet<Object>(choices);
        steps.add(new EnumerationValidator(idx, colName, values));
      }
      else
      {
        Set<Object> values = new HashSet<Object>(choices.size());
        for (String choice : choices)
        {
          try
          {
            values.add(schema.parse(type, choice));
          }
          catch (DataException ex)
          {
            m_Log.warn("Ignoring enumeration - can't parse " + choice + " as " + type.getTypeName());
            // One unparsable choice drops the whole enumeration because the method returns before
            // any step is added, so a partial set is never used.
            return;
          }
        }
        steps.add(new EnumerationValidator(idx, colName, values));
      }
    }
  }

  public Validator(DataSchema schema, List<IValidator> steps)
  {
    m_Steps = steps;

    ValidationNode node = new ValidationNode();
    m_SourceLength = schema.getColumnCount();
    // The widened schema must contain both the fail-count and fail-messages columns, or the
    // constructor throws IllegalStateException.
    m_Schema = node.getSchema(schema);
    m_SchemaLength = m_Schema.getColumnCount();

    m_CountIdx = m_Schema.getColumnIndex("elx.validation.FailCount");
    if (m_CountIdx < 0)
      throw new IllegalStateException("No Fail Count");

    m_MessagesIdx = m_Schema.getColumnIndex("elx.validation.FailMessages");
    if (m_MessagesIdx < 0)
      throw new IllegalStateException("No Fail Messages");
  }

  public DataRecord validate(DataRecord rec)
  {
    Object[] data = new Object[m_SchemaLength];
    // Only the first m_SourceLength values are copied, so the trailing slots start as null. For
    // example, with 3 source columns and a 5-column schema, slots 3 and 4 are filled below.
    System.arraycopy(rec.getData(), 0, data, 0, m_SourceLength);

    // Ensure we have count & msg objects
    if (data[m_CountIdx] == null)
      data[m_CountIdx] = new Long(0);
    if (data[m_MessagesIdx] == null)
      data[m_MessagesIdx] = "";

    // addError reads and updates the array that this record's getData returns, so the steps record
    // their failures on out.
    DataRecord out = new DataRecord(m_Schema, data);

    Iterator<IValidator> it = m_Steps.iterator();
    while (it.hasNext())
    {
      IValidator step = it.next();
      step.validate(this, out);
    }

    return out;
  }

  /**
   * The count must already be a Long, which validate ensures. Starting from 0 and "", errors "a"
   * and then "b" leave a count of 2 and the messages "a,b".
   */
  protected void addError(String msg, DataRecord rec)
  {
    Object[] data = rec.getData();
    Long count = (Long)data[m_CountIdx];
    data[m_CountIdx] = new Long(count.longValue() + 1);

    if ("".equals(data[m_MessagesIdx]))
      data[m_MessagesIdx] = msg;
    else
      data[m_MessagesIdx] = data[m_MessagesIdx] + "," + msg;
  }

  private List<IValidator> m_Steps;
  private DataSchema m_Schema;
  /**
   * m_SourceLength is the number of values copied from each input record, and m_SchemaLength is
   * the length of each output record.
   */
  private int m_SourceLength;
  private int m_SchemaLength;
  private int m_CountIdx;
  private int m_MessagesIdx;

  private static final Logger m_Log = Logger.getLogger(Validator.class);

} // class Validator
