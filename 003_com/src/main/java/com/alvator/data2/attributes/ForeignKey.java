/*
 * Column attribute recording which table and column a key column references, its position in a
 * multi-column key, the constraint name, and the update and delete rules as JDBC DatabaseMetaData
 * codes. It serializes to XML attributes or to a six-field '|' string. The two factory methods
 * parse those forms back and fall back to sequence 0 and the no-action rule when numbers fail to
 * parse.
 */
package com.alvator.data2.attributes;

import com.alvator.data2.DataAttribute;
import org.jdom2.Element;
import com.alvator.util.StringUtil;

import java.sql.DatabaseMetaData;

public class ForeignKey extends DataAttribute
{
  public static final String NAME = "ForeignKey";

  public static DataAttribute newForeignKey(Element memento)
  {
    String table = memento.getAttributeValue("table");
    String column = memento.getAttributeValue("column");
    String constraintName = memento.getAttributeValue("constraint-name");
    int seq = 0;
    int updateRule = DatabaseMetaData.importedKeyNoAction;
    int deleteRule = DatabaseMetaData.importedKeyNoAction;
    // The three parses run in order inside one try, so a failure keeps the defaults for that field
    // and for every field after it; a bad sequence leaves both rules at no action.
    try
    {
      seq = Integer.parseInt(memento.getAttributeValue("sequence"));
      updateRule = Integer.parseInt(memento.getAttributeValue("update-rule"));
      deleteRule = Integer.parseInt(memento.getAttributeValue("delete-rule"));
    }
    catch (Throwable ignore)
    {
    }
    return new ForeignKey(table, column, seq, constraintName,
      updateRule, deleteRule);
  }

  public static DataAttribute newForeignKey(String memento)
  {
    // The layout is table|column|sequence|constraint|update|delete, and any other field count
    // returns null instead of an attribute.
    String[] ss = StringUtil.arrayOfSubstrings(memento, '|');
    if (ss.length != 6)
      return null;
    String table = ss[0];
    String column = ss[1];
    int seq = 0;
    int updateRule = DatabaseMetaData.importedKeyNoAction;
    int deleteRule = DatabaseMetaData.importedKeyNoAction;
    try
    {
      seq = Integer.parseInt(ss[2]);
      updateRule = Integer.parseInt(ss[4]);
      deleteRule = Integer.parseInt(ss[5]);
    }
    catch (Throwable ignore)
    {
    }
    String constraintName = ss[3];
    // getMemento writes a null constraint name as the text "null", so that text, in any letter
    // case, is turned back into null here.
    if ("null".equalsIgnoreCase(constraintName))
      constraintName = null;
    return new ForeignKey(table, column, seq, constraintName,
      updateRule, deleteRule);
  }

  /**
   * Without a constraint name or rules, both rules default to
   * DatabaseMetaData.importedKeyNoAction.
   */
  public ForeignKey(String table, String field, int seq)
  {
    this(table, field, seq, null, DatabaseMetaData.importedKeyNoAction,
        DatabaseMetaData.importedKeyNoAction);
  }

  public ForeignKey(String table, String field, int seq, String constraintName)
  {
    this(table, field, seq, constraintName, DatabaseMetaData.importedKeyNoAction,
        DatabaseMetaData.importedKeyNoAction);
  }

  public ForeignKey(String table, String field, int seq, String constraintName,
                    int updateRule, int deleteRule)
  {
    super(NAME);
    m_Table = table;
    m_Column = field;
    m_Sequence = seq;
    m_ConstraintName = constraintName;
    m_UpdateRule = updateRule;
    m_DeleteRule = deleteRule;
  }

  public String getTable()
  {
    return m_Table;
  }

  public String getColumn()
  {
    return m_Column;
  }

  public int getSequence()
  {
    return m_Sequence;
  }

  public String getConstraintName()
  {
    return m_ConstraintName;
  }

  public int getUpdateRule()
  {
    return m_UpdateRule;
  }

  public int getDeleteRule()
  {
    return m_DeleteRule;
  }

  @Override
  public Element getElement()
  {
    Element e = super.getElement();
    e.setAttribute("table", m_Table);
    e.setAttribute("column", m_Column);
    e.setAttribute("sequence", String.valueOf(m_Sequence));
    // A null constraint name is left out, and newForeignKey(Element) then reads it back as null.
    if (m_ConstraintName != null)
      e.setAttribute("constraint-name", String.valueOf(m_ConstraintName));
    e.setAttribute("update-rule", String.valueOf(m_UpdateRule));
    e.setAttribute("delete-rule", String.valueOf(m_DeleteRule));
    return e;
  }

  @Override
  public String getMemento()
  {
    String s = super.getMemento();
    return s + m_Table + "|" + m_Column + "|" + m_Sequence + "|" +
      m_ConstraintName + "|" + m_UpdateRule + "|" + m_DeleteRule;
  }

  @Override
  public String getRenderableName()
  {
    // For example, table ORDERS, column ID and sequence 1 render as the base name followed by
    // "-ORDERS:ID(1)".
    return super.getRenderableName() + "-" + m_Table + ":" +
      m_Column + "(" + m_Sequence + ")";
  }

  @Override
  public String getRenderableValue()
  {
    return m_Table + ":" + m_Column + "(" + m_Sequence + ")";
  }

  private final String m_Table;
  private final String m_Column;
  private final int m_Sequence;
  private final String m_ConstraintName;
  private final int m_UpdateRule;
  private final int m_DeleteRule;
}
