package com.alvator.data.universe.repository

import com.alvator.data.CompositeTransform
import com.alvator.data.universe.{DataAttributes, Rows, Table, TableAttributes, TableFactory, TableSaver}
import com.alvator.data2.{DataSchema, IDataSource}
import com.alvator.data2.datasource.DataSourceDefinition
import com.alvator.v2.param.Parameter
import com.alvator.v2.xml.XMLContent
import com.alvator.v2.XMLUtil
import scala.collection.JavaConversions._
import scala.xml.{Elem, Node}

object RepositoryTable extends TableFactory with TableSaver {
  def apply(xml: Node): RepositoryTable = {
    require(xml.label == "table")

    val dsXML = XMLContent(XMLUtil.childOrFail(xml, "datasource").asInstanceOf[Elem])
    val ds = DataSourceDefinition.load(RepositoryUniverse.dsm, dsXML.jdom)
    val transformXml = XMLUtil.childOrElse(xml, "transform", <transform type="composite"/>)
    val transform = CompositeTransform(transformXml)

    val dataAttributes = Map.empty ++ (xml \ "attributes").map(x => buildAttributes(x))
    val attributes = TableAttributes(XMLUtil.childOrFail(xml, "table-attributes").asInstanceOf[Elem])

    new RepositoryTable(ds, transform, dataAttributes, attributes)
  }

  def buildAttributes(n : Node) : Tuple2[String, DataAttributes] = {
    val das = DataAttributes(n.asInstanceOf[Elem])
    (das.name -> das)
  }

  override def load(xml: Node) : Table = RepositoryTable(xml)
  override def save(t: Table) : Node = t.asInstanceOf[RepositoryTable].xml
}

class RepositoryTable(val ds: IDataSource,
                      val transform: CompositeTransform = new CompositeTransform(Nil),
                      val dataAttributes: Map[String, DataAttributes] = Map.empty,
                      val attributes: TableAttributes = new TableAttributes()) extends Table with Comparable[RepositoryTable] {
  val name = ds.getName

  override val schema: DataSchema =
    AttributeMerger.addDataAttributes(transform.schema(ds.getSchema), dataAttributes)

  override def rows(context: Map[String, String]): Rows = new RepositoryRows(this, context)
  override val parameters: Seq[Parameter] =
    transform.parameters ++ ds.getParameters.map(x => new Parameter(x.getName(), x.getType(), x.getDefaultValue())).toList

  def withDataAttributes(newDataAttrs: Map[String, DataAttributes]): RepositoryTable =
    new RepositoryTable(ds, transform, newDataAttrs, attributes)

  def withTableAttributes(newTableAttrs: TableAttributes): RepositoryTable =
    new RepositoryTable(ds, transform, dataAttributes, newTableAttrs)

  def withTransform(newTransform: CompositeTransform): RepositoryTable =
    new RepositoryTable(ds, newTransform, dataAttributes, attributes)

  def xml(): Elem =
    <table>
      {XMLContent(DataSourceDefinition.save(ds)).xml}
      {transform.xml}
      {dataAttributes.map { case (name, da) => da.xml }}
      {attributes.xml}
      </table>

  override def compareTo(other: RepositoryTable): Int = name.compareTo(other.name)
  override def toString() = name
}
