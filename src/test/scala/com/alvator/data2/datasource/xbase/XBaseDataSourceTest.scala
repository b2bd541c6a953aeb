/*
 * Writes a three-record dBase file with javadbf and flags its second record as deleted at the byte
 * level. It checks that the xBase source skips that record, and that a DataException thrown by a
 * listener surfaces from pushTo with its message.
 */
package com.alvator.data2.datasource.xbase

import com.alvator.data2._
import com.linuxense.javadbf.{DBFField, DBFWriter}
import java.io.{File, FileOutputStream, RandomAccessFile}
import org.junit.Test
import org.junit.Assert._

class XBaseDataSourceTest {
  @Test def aFailingListenerFailsThePushWhileDeletedRecordsAreSkipped() {
    val f = File.createTempFile("names", ".dbf")
    val name = new DBFField(); name.setName("NAME"); name.setDataType(DBFField.FIELD_TYPE_C); name.setFieldLength(10)
    val w = new DBFWriter(); w.setFields(Array(name))
    Seq("Ann", "Bob", "Cy").foreach(n => w.addRecord(Array[AnyRef](n)))
    val out = new FileOutputStream(f); w.write(out); out.close()
    val raf = new RandomAccessFile(f, "rw") // marks Bob deleted
    // dBase keeps the little-endian header length at bytes 8–9 and the record length at 10–11; the
    // second record starts at header + record length, and writing '*' into its first byte flags it
    // deleted.
    raf.seek(8); val header = raf.read() | (raf.read() << 8); raf.seek(header + (raf.read() | (raf.read() << 8))); raf.write('*'); raf.close()
    val src = new XBaseDataSource("Names", new DataSchema(true, Array("NAME"), Array(DataType.STRING)))
    src.setURL(f.toURI.toString)
    assertEquals(List("Ann", "Cy"), DataTable.build(new DefaultPushContext(), src).getRecords.map(_.getData()(0)).toList)
    try {
      // This listener throws on the first record; reaching fail() would mean pushTo swallowed the
      // exception.
      src.pushTo(new DefaultPushContext(), new DataListener {
        def startData(s: IDataSource) {}
        def startGroup(g: DataGroup) {}
        def processRecord(r: DataRecord): Boolean = throw new DataException("disk full")
        def endGroup(g: DataGroup) {}
        def endData(s: IDataSource) {}
      })
      fail("the listener's failure was dropped")
    } catch { case e: DataException => assertTrue(e.getMessage, e.getMessage.contains("disk full")) }
  }
}
