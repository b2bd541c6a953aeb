package com.alvator.data

import com.alvator.data2.{DataSchema, PushContext}
import com.alvator.v2.ARM
import com.alvator.v2.XMLUtil._
import com.alvator.v2.param.Parameter
import scala.xml.{Elem, Node}

/**
 * One step of a transform chain. Its xml is a <transform type="..."> element that
 * Transform.load reads back through the loader registered for that type.
 */
trait Transform {
  def field: String
  def label: String
  def description: String
  def destination: String

  def canWorkWith(in: DataSchema): Boolean

  def schema(in: DataSchema): DataSchema

  def parameters: List[Parameter]

  def transformer(arm: ARM, in: DataSchema, cxt: PushContext): Transformer

  def xml(): Elem
}

object Transform {
  private val loaders = scala.collection.mutable.Map.empty[String, Node => Transform]

  def register(ttype: String, loader: Node => Transform): Unit =
    loaders.synchronized { loaders(ttype) = loader }

  def load(xml: Node): Transform = {
    val ttype = textOrFail(xml, "@type")
    val loader = loaders.synchronized { loaders.get(ttype) }
    loader.getOrElse(throw new IllegalArgumentException("Unknown transform type " + ttype))(xml)
  }
}

/**
 * Runs one transform over a stream: startData, processRecord for every record, then endData.
 */
trait Transformer {
  def schema: DataSchema
  def startData(): TransformOut
  def processRecord(dm: DataMap): TransformOut
  def endData(): TransformOut
}

sealed trait TransformOut {
  def iterator: Iterator[DataMap]
}

case object NothingOut extends TransformOut {
  def iterator = Iterator.empty
}

case class DataMapOut(dm: DataMap) extends TransformOut {
  def iterator = Iterator.single(dm)
}

case class ListOut(list: List[DataMap]) extends TransformOut {
  def iterator = list.iterator
}

case class IteratorOut(itr: Iterator[DataMap]) extends TransformOut {
  def iterator = itr
}
