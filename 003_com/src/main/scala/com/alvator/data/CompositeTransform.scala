package com.alvator.data

import com.alvator.data2.{DataSchema, PushContext}
import com.alvator.v2.ARM
import com.alvator.v2.XMLUtil._
import com.alvator.v2.param.Parameter
import scala.xml.{Elem, Node}

object CompositeTransform {
  def apply(xml: Node): CompositeTransform = {
    require(xml.label == "transform" && textOrElse(xml, "@type", "") == "composite")
    new CompositeTransform((xml \ "transform").map(Transform.load).toList)
  }
}

/**
 * A chain of transforms, each fed the output of the one before it.
 */
class CompositeTransform(val seq: List[Transform]) {

  def canWorkWith(in: DataSchema): Boolean =
    seq.foldLeft(Option(in)) { (s, t) => s.filter(t.canWorkWith).map(t.schema) }.isDefined

  def schema(in: DataSchema): DataSchema = seq.foldLeft(in) { (s, t) => t.schema(s) }

  def parameters: List[Parameter] = seq.flatMap(_.parameters)

  def xml(): Elem = <transform type="composite">{seq.map(_.xml)}</transform>

  def transformer(arm: ARM, in: DataSchema, cxt: PushContext): Transformer = {
    val stages = seq.foldLeft(List.empty[Transformer]) { (acc, t) =>
      t.transformer(arm, acc.headOption.map(_.schema).getOrElse(in), cxt) :: acc
    }.reverse.toVector

    new Transformer {
      val schema = stages.lastOption.map(_.schema).getOrElse(in)

      // Records from stage i onwards go through the processRecord of every later stage.
      private def through(from: Int, dms: List[DataMap]): List[DataMap] =
        if (from == stages.size || dms.isEmpty) dms
        else through(from + 1, dms.flatMap(dm => stages(from).processRecord(dm).iterator.toList))

      // A stage starts before the stages after it, which then take its start output.
      private def startFrom(i: Int): List[DataMap] =
        if (i == stages.size) Nil
        else {
          val out = stages(i).startData().iterator.toList
          val later = startFrom(i + 1)
          later ++ through(i + 1, out)
        }

      // A stage's end output reaches the later stages before they end.
      private def endFrom(i: Int): List[DataMap] =
        if (i == stages.size) Nil
        else {
          val out = through(i + 1, stages(i).endData().iterator.toList)
          out ++ endFrom(i + 1)
        }

      def startData(): TransformOut = ListOut(startFrom(0))
      def processRecord(dm: DataMap): TransformOut = ListOut(through(0, List(dm)))
      def endData(): TransformOut = ListOut(endFrom(0))
    }
  }
}
