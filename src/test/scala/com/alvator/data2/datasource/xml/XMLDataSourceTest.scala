/*
 * Covers the XML source's column reading in both its tree-based and element-by-element ("huge")
 * modes: attribute columns, a grouped last column, and a namespace prefix declared late in a large
 * document. It also checks that variable substitution leaves an unclosed placeholder as literal
 * text.
 */
package com.alvator.data2.datasource.xml

import com.alvator.data2.{DataSchema, DataTable, DataType, DefaultPushContext}
import com.alvator.data2.output.OutputStoresTest._
import java.nio.file.Files
import org.junit.Test
import org.junit.Assert._

class XMLDataSourceTest {
  /** A huge source (read element by element) takes a column from an attribute of the record element. */
  @Test def aHugeSourceReadsAttributeColumns() {
    val in = tmp("people.xml")
    Files.write(in.toPath, """<people><person id="1"><name>Ann</name></person><person id="2"><name>Bob</name></person></people>""".getBytes("UTF-8"))
    val src = new XMLDataSource("People", new DataSchema(true, Array("Id", "Name"), Array(DataType.LONG, DataType.STRING)))
    src.setURL(url(in))
    src.setRootXPath("/people/person")
    src.setHuge(true)
    // "@id" and "name" are read relative to each /people/person node the root XPath selects.
    src.setColumn(0, new XMLDataSource.Column("@id", null))
    src.setColumn(1, new XMLDataSource.Column("name", null))
    val t = DataTable.build(new DefaultPushContext(), src)
    assertEquals(List("1 Ann", "2 Bob"), t.getRecords.map(r => r.getData(0) + " " + r.getData(1)).toList)
  }

  /** A last column grouped on its nodes gives one record a node, with its position, in both kinds of source. */
  @Test def aGroupedLastColumnGivesARecordForEachNode() {
    val in = tmp("pets.xml")
    Files.write(in.toPath, """<people><person><name>Ann</name><pet/><pet/></person><person><name>Bob</name><pet/></person></people>""".getBytes("UTF-8"))
    for (huge <- Seq(false, true)) {
      val src = new XMLDataSource("Pets", new DataSchema(true, Array("Name", "Pet"), Array(DataType.STRING, DataType.LONG)))
      src.setURL(url(in))
      src.setRootXPath("/people/person")
      src.setHuge(huge)
      src.setColumn(0, new XMLDataSource.Column("name", null))
      // Grouping the Pet column yields one record for each pet node, holding its position: Ann's
      // two pets give 0 and 1 and Bob's one pet gives 0, so a person without pets would yield no
      // row here.
      src.setColumn(1, new XMLDataSource.Column("pet", Merge.GROUP))
      val t = DataTable.build(new DefaultPushContext(), src)
      assertEquals("huge " + huge, List("Ann 0", "Ann 1", "Bob 0"), t.getRecords.map(r => r.getData(0) + " " + r.getData(1)).toList)
    }
  }

  /** A prefix declared after a long run of sibling elements still resolves. */
  @Test def aPrefixDeclaredAfterManySiblingsResolves() {
    val src = new XMLDataSource("Tail", new DataSchema(true, Array("Value"), Array(DataType.STRING)))
    // 200000 empty siblings come before the element whose own xmlns declares p, which the root
    // XPath /r/p:b must then resolve.
    src.setXML("<r>" + "<a/>" * 200000 + """<p:b xmlns:p="urn:p">v</p:b></r>""")
    src.setRootXPath("/r/p:b")
    src.setColumn(0, new XMLDataSource.Column(".", null))
    assertEquals(List[AnyRef]("v"), DataTable.build(new DefaultPushContext(), src).getRecords.map(_.getData(0)).toList)
  }

  /**
   * The timeout fails the test if substitution loops forever on "${" with no closing brace; the
   * input must come back unchanged.
   */
  @Test(timeout = 5000) def anUnclosedPlaceholderIsLeftAsText() {
    val vs = new VariableSubstitution(new VariableSubstitutionCallback(new java.util.HashMap()))
    assertEquals("a ${b", vs.substitute("a ${b"))
  }
}
