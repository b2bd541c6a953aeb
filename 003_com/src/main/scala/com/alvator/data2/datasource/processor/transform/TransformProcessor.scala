/*
 * Runs a configured transform over records that a parent data source pushes. pushTo either passes
 * the parent's stream straight to the listener or wraps that listener in TransformListener, which
 * sends each record through the Transformer and forwards what it emits. The TransformNode field
 * holds the configuration: loadFrom, saveTo and setProcessorNode replace or persist it, and
 * getSchema derives the output schema from the input schema.
 */
package com.alvator.data2.datasource.processor.transform

import com.alvator.arch.IAdaptable
import com.alvator.data.{CompositeTransform, DataMap, DataMapOut, IteratorOut, ListOut, NothingOut, TransformOut, Transformer}
import com.alvator.data2._
import com.alvator.data2.datasource.processor.{BasicProcessor, ProcessorNode}
import org.jdom2.Element
import com.alvator.v2.{ARM, LoggingHelper}

import collection.JavaConversions._

//
// TransformProcessor - Process Transform nodes
//
class TransformProcessor extends BasicProcessor with LoggingHelper {
  private var node = new TransformNode()

  def getName(): String = "Transform"

  def getDescription(): String = null

  def getType(): String = "Transform"

  override def getParameters(): java.util.List[Parameter] = {
    val list = new java.util.ArrayList[Parameter]()
    list.addAll(node.getParameters.map(p => new Parameter(p.name, p.paramType, p.defaultValue)))
    list
  }

  override def getSchema(): DataSchema = node.getSchema(getInputSchema)

  override def pushTo(cxt: PushContext, dl: DataListener): Unit =
    node.getTransform match {
      case Some(tf) =>
        // The transformer is built inside ARM.run with that arm, so the whole parent push runs
        // within its scope.
        ARM.run { arm =>
          getParent.pushTo(cxt, new TransformListener(tf.transformer(arm, getInputSchema, cxt), dl))
        }
      case None =>
        // With no transform configured, records reach the listener unchanged.
        getParent.pushTo(cxt, dl)
    }

  def getAdapter[T](cls: Class[T]): T =
    if (cls == classOf[IAdaptable])
      cls.cast(this)
    else if (cls == classOf[IDataSource])
      cls.cast(this)
    else
      null.asInstanceOf[T]

  def loadFrom(proc: Element): Unit = {
    val ttype = proc.getAttributeValue("type")
    // The type attribute must read "Transform"; any other value stops the load with an
    // IOException.
    if (getType != ttype) throw new java.io.IOException(s"Type $getType expected. Got $ttype")
    node = new TransformNode()
    node.loadFrom(proc)
  }

  def saveTo(proc: Element): Unit = {
    proc.setAttribute("type", getType)
    node.saveTo(proc)
  }

  def setProcessorNode(n: ProcessorNode): Unit = node = n.asInstanceOf[TransformNode]

  def getProcessorNode(): ProcessorNode = node

  def getTransformNode(): TransformNode = node

  class TransformListener(tf: Transformer, dl: DataListener) extends DataListener2 {
    def getAdapter[T](cls: Class[T]): T = {
      if (cls == classOf[IAdaptable])
        return cls.cast(this)
      else if (cls == classOf[IDataSource])
        return cls.cast(getOwner)
      null.asInstanceOf[T]
    }

    def startData(src: IDataSource): Unit = {
      val out = tf.startData()
      // Downstream's startData comes before any records the transformer emits on start, and it
      // names this processor as the source.
      dl.startData(TransformProcessor.this)
      forward(out)
    }

    /**
     * Group boundaries are not passed on.
     */
    def startGroup(group: DataGroup): Unit = ()

    def processRecord(record: DataRecord): Boolean = forward(tf.processRecord(DataMap(record)))

    def endGroup(group: DataGroup): Unit = ()

    def endData(src: IDataSource): Unit = {
      // Output emitted at the end goes downstream before downstream's endData.
      forward(tf.endData())
      dl.endData(TransformProcessor.this)
    }

    /**
     * Returns false as soon as downstream rejects a record; for lists and iterators the search
     * stops there, so later records are not sent, and NothingOut counts as accepted.
     */
    private def forward(to: TransformOut): Boolean = {
      to match {
        case NothingOut =>
          true
        case DataMapOut(dm) =>
          dl.processRecord(dm.toRecord(tf.schema))
        case ListOut(list) =>
          list.find(dm => !dl.processRecord(dm.toRecord(tf.schema))).isEmpty
        case IteratorOut(itr) =>
          itr.find(dm => !dl.processRecord(dm.toRecord(tf.schema))).isEmpty
      }
    }
  }
}
