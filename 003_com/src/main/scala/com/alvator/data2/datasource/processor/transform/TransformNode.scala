/*
 * A processor node that optionally holds a CompositeTransform and delegates to it. Its output
 * schema and parameters come from the transform, falling back to the input schema and no
 * parameters when none is set. The transform is written as a child of the node's annotation
 * element and read back from a child named "transform".
 */
package com.alvator.data2.datasource
package processor
package transform

import org.jdom2.Element
import com.alvator.data._
import com.alvator.data2._
import com.alvator.v2.xml.XMLContent

class TransformNode extends ProcessorNode {
  private var transform:Option[CompositeTransform] = None
  
  override def getProcessorType() = "Transform"
  
  override
  def getSchema(in:DataSchema):DataSchema = {
    transform.map(_.schema(in)).getOrElse(in)
  } 
  
  override def buildParameters(map:ArgumentMap) {
    getParameters foreach (p => { map.addParameter(new Parameter(p.name, p.paramType, p.defaultValue))})
  }
  
  def getParameters(): List[com.alvator.v2.param.Parameter] = transform.map(_.parameters).getOrElse(Nil)
  
  def setTransform(tf:CompositeTransform) {transform = Some(tf)}
  def getTransform() = transform
  
  override
  def readXMLAnnotations(e:Element) { loadFrom(e) }
  
  override
  def writeXMLAnnotations(e:Element) { saveTo(e) }
  
  def saveTo(e:Element) {
    // JDOM rejects content that already has a parent, so the converted element is detached first.
    transform foreach ( tf => e.addContent(XMLContent(tf.xml()).jdom().detach()))
  }
  
  def loadFrom(e:Element) {
    // A missing transform child keeps any transform already set instead of clearing it.
    Option(e.getChild("transform")) foreach ( tf => {
      transform = Some(CompositeTransform(XMLContent(tf).xml()))  
    })
  }    
}
