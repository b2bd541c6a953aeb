package com.alvator.data2.datasource.processor.transform

import java.io.StringReader

import com.alvator.data._
import com.alvator.data2.{DataSchema, DataSourceManager, DataTable, IDataSource, PushContext}
import com.alvator.data2.datasource.DataSourceDefinition
import com.alvator.data2.datasource.processor.ProcessorDefinition
import com.alvator.data2.output.OutputStoresTest
import com.alvator.v2.ARM
import com.alvator.v2.xml.XMLContent
import org.jdom2.input.SAXBuilder
import org.junit.Assert._
import org.junit.Test

/** Upper-cases one text column. */
class Upper(val field: String) extends Transform {
  def label = "Upper"
  def description = ""
  def destination = field
  def canWorkWith(in: DataSchema) = in.getColumnIndex(field) >= 0
  def schema(in: DataSchema) = in
  def parameters = Nil
  def xml() = <transform type="upper" field={field}/>
  def transformer(arm: ARM, in: DataSchema, cxt: PushContext) = new Transformer {
    val schema = in
    def startData() = NothingOut
    def processRecord(dm: DataMap) = DataMapOut(DataMap(dm.values.updated(field, dm(field).toString.toUpperCase)))
    def endData() = NothingOut
  }
}

class TransformProcessorTest {
  @Test def aSavedTransformProcessorLoadsThroughTheRegistryAndTransformsItsParentsRecords() {
    Transform.register("upper", x => new Upper((x \ "@field").text))
    DataSourceDefinition.registerDefinition("Processor", classOf[ProcessorDefinition])
    val dsm = new DataSourceManager {
      def getDataSource(dsm: DataSourceManager, id: String): IDataSource =
        if (id == "/Sales.ds") OutputStoresTest.table() else null
    }
    val e = new SAXBuilder().build(new StringReader(
      """<ds:datasource xmlns:ds="http://www.alvator.com/DataSource" type="Processor" name="Loud">
        |<ds:processor type="Transform" parent="/Sales.ds">
        |<transform type="composite"><transform type="upper" field="Name"/></transform>
        |</ds:processor></ds:datasource>""".stripMargin)).getRootElement

    val src = DataSourceDefinition.load(dsm, e)
    val out = DataTable.build(src)
    assertEquals(List("APPLE", "PEAR"), out.getRecords.toList.map(_.getData(0)))
    assertEquals(java.lang.Long.valueOf(7), out.getRecord(1).getData(1))

    val saved = XMLContent(DataSourceDefinition.save(src)).xml()
    assertEquals("Name", (saved \\ "transform" \ "transform" \ "@field").text)
  }
}
