/*
 * Covers separate edge cases across the data2 package: parameter names, attribute mementos, number
 * formatting, averages, pushing with groups, string sizes, groupers, column profiles, range
 * filters and derived selections. Most tests build on the Sales table from OutputStoresTest. That
 * table has records named apple and pear across three columns, and its column 1 holds numbers from
 * 3 to 7.
 */
package com.alvator.data2

import com.alvator.data2.attributes.ColumnSecurity
import com.alvator.data2.datasource.derivative.{DerivedDataSource, SelectDerivative}
import com.alvator.data2.datasource.filter.InRangeFilter
import com.alvator.data2.function.DateAverage
import com.alvator.data2.grouping.{CountGrouper, GrouperFactory}
import com.alvator.data2.output.OutputStoresTest
import com.alvator.data2.types.StringDataType
import com.alvator.data2.values.InfoBuilder
import java.io.{ByteArrayOutputStream, DataOutputStream}
import java.util.{BitSet, Date}
import org.junit.Test
import org.junit.Assert._

class Data2EdgeCasesTest {
  @Test def dependentParameterIsKeyedByItsOwnName() {
    val am = new ArgumentMap()
    // The name inside the braces is stored without its dependency list, so setting "country" fills
    // the same placeholder.
    am.extractParameters("${country<region,city>}")
    am.setArgument("country", "NZ")
    assertEquals("in NZ", am.getString("in ${country<region,city>}"))
  }

  @Test def columnSecurityMementoReadsBack() {
    // Rebuilds the attribute from the memento alone; the cast works only if it comes back as a
    // ColumnSecurity.
    val attr = DataAttribute.newDataAttribute(new ColumnSecurity("admins").getMemento)
    assertEquals("admins", attr.asInstanceOf[ColumnSecurity].getPrincipals)
  }

  @Test def doubleColumnFormatsNaNAndFloats() {
    val s = OutputStoresTest.table().getSchema
    assertEquals("NaN", s.format(DataType.DOUBLE, java.lang.Double.valueOf(Double.NaN)))
    // The Float must print as 1.1, not as the longer digits of its widened double; 1e10 prints
    // with no exponent.
    assertEquals("1.1", s.format(DataType.DOUBLE, java.lang.Float.valueOf(1.1f)))
    assertEquals("10000000000", s.format(DataType.DOUBLE, java.lang.Double.valueOf(1e10)))
  }

  @Test def dateAverageOfNothingIsNullAndEpochCounts() {
    val fn = new DateAverage()
    assertNull(fn.getResult)
    // The epoch date 0 counts as a real value, so the mean of 0 and 2000 milliseconds is 1000.
    fn.update(new Date(0)); fn.update(new Date(2000))
    assertEquals(new Date(1000), fn.getResult)
  }

  @Test def pushStopsAtTheFirstGroupWhenTheListenerStops() {
    val t = OutputStoresTest.table()
    val root = new GroupNode()
    new GroupNode(root, "a", 0, 0)
    new GroupNode(root, "b", 1, 1)
    t.setGroups(root)
    var groups = 0
    // Returning false from processRecord stops the push, so startGroup runs for group a only.
    t.pushTo(new DefaultPushContext(), new NullDataListener {
      override def startGroup(g: DataGroup) { groups += 1 }
      override def processRecord(r: DataRecord) = false
    })
    assertEquals(1, groups)
  }

  @Test def stringWriteLengthIsTheBytesWritten() {
    val t = new StringDataType()
    // Covers the empty string, a short one and one of 50000 characters; the assertion message
    // names the length of a failing case.
    for (s <- Seq("", "abc", "x" * 50000)) {
      val bytes = new ByteArrayOutputStream()
      t.write(new DataOutputStream(bytes), s)
      assertEquals(s.length.toString, bytes.size, t.writeLength(s: AnyRef))
    }
  }

  @Test def tableBuilderAndIndexedSourceWork() {
    val tb = new TableBuilder("T", OutputStoresTest.table().getSchema)
    // A record must be appended before put has a row to write into.
    tb.appendRecord()
    tb.put("Name", "fig")
    assertEquals("Sales", new IndexedDataSource(OutputStoresTest.table()).getName)
  }

  @Test def groupersResolveWithoutAContext() {
    // Both the context and the second argument are null; the parameter "2" becomes the chunk size.
    val g = GrouperFactory.getInstance(null, null, DataType.LONG, GrouperFactory.GROUP_COUNT, "2")
    assertEquals(2, g.asInstanceOf[CountGrouper].getChunkSize)
  }

  @Test def aSubstringGroupTakesItsRangeFromTheContextAndAnEndBeforeItsStartGivesNothing() {
    val cxt = new DefaultPushContext()
    cxt.setParameters(java.util.Collections.singletonMap("to", "2"))
    // The range end comes from ${to} in the context, giving characters 0 to 2, which is "ab"; with
    // no context, the range 3,1 ends before it starts and yields the empty string.
    assertEquals("ab", GrouperFactory.getInstance(cxt, null, DataType.STRING, GrouperFactory.GROUP_SUBSTRING, "0,${to}").getGroup("abcd"))
    assertEquals("", GrouperFactory.getInstance(null, null, DataType.STRING, GrouperFactory.GROUP_SUBSTRING, "3,1").getGroup("abcdef"))
  }

  @Test def profileOfAColumnWithoutStringsHasNoLength() {
    // Profiles column 1, which holds only numbers, so no string length is seen and the minimum
    // length stays 0.
    val info = new InfoBuilder(OutputStoresTest.table(), 1)
    OutputStoresTest.table().pushTo(new DefaultPushContext(), info)
    assertEquals(0, info.getMinLength)
    assertEquals("3", info.getMin)
    assertEquals("7", info.getMax)
  }

  @Test def anInRangeFilterRejectsAnEmptyCellAndAMissingColumn() {
    val s = OutputStoresTest.table().getSchema
    val qty = new InRangeFilter("Qty", "1~5")
    qty.setSchema(new DefaultPushContext(), s)
    // A null Qty cell is rejected rather than passed.
    assertFalse(qty.accept(new DataRecord(s, Array[AnyRef]("fig", null, null))))
    val weight = new InRangeFilter("Weight", "1~5")
    weight.setSchema(new DefaultPushContext(), s)
    // Qty 3 is in range, yet a filter on Weight, a column the schema lacks, still rejects the
    // record.
    assertFalse(weight.accept(new DataRecord(s, Array[AnyRef]("fig", java.lang.Long.valueOf(3), null))))
  }

  @Test def aSelectDerivativeWritesItsYesAndNoNames() {
    val rows = new BitSet(); rows.set(1)
    // Bit 1 marks the second record; the derived column is added as column 3, after the three
    // source columns.
    val t = DataTable.build(new DerivedDataSource("d", OutputStoresTest.table(), new SelectDerivative(rows)))
    assertEquals(List("Unselected", "Selected"), t.getRecords.map(_.getData(3)).toList)
  }
}
