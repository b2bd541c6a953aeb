package com.alvator.adhoc.map.model

import scala.xml.Node

import com.alvator.arch.node2Rich

case class GeoMap(
  title:    String,
  universe: String,
  position: Position,
  layers:   List[Layer],
  controls: List[Control],
  header:   Option[Header],
  footer:   Option[Footer],
  script:   Option[Script]) {

  def xml(): Node = 
    <map version="2" title={title} universe={universe}>
      {position.xml}
      {layers.map(_.xml)}
      {controls.map(_.xml)}
      {header.toList.map(_.xml)}
      {footer.toList.map(_.xml)}
      {script.toList.map(_.xml)}
    </map>
}

object GeoMap {

  def apply(n: Node): Either[String, GeoMap] = 
    if (n.label == "map") {
      val version = n ^? "@version" getOrElse "0" toInt; 
      
      if(version < 2) Left("Invalid map version: " + version) else {
        val title = n ^ "@title"
        val universe = n ^ "@universe"
        val position = Position(n --> "position")
        val layers = (n \ "layer").map(Layer(_)).toList
        val controls = (n \ "control").map(Control(_)).toList
        val header = n -?> "header" map { x => Header(x) }
        val footer = n -?> "footer" map { x => Footer(x) }
        val script = n -?> "script" map { x => Script(x) }
        Right(GeoMap(title, universe, position, layers, controls, header, footer, script))
      }
    } else {
      Left("Not a valid map file")
    }
}
