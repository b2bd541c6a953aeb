package com.alvator.adhoc.map.model

import scala.xml.Node

import com.alvator.arch.node2Rich

trait Position {
  def xml(): Node
}

object Position {
  def apply(n: Node): Position =
    if("latlong".equals(n ^ "@type")) {
      val latitude = (n ^ "@latitude").toDouble
      val longitude = (n ^ "@longitude").toDouble
      val zoom = (n ^ "@zoom").toInt
      LatLongPosition(latitude, longitude, zoom)
    } else {
      throw new IllegalArgumentException("Unknown position type: " + (n ^ "@type"))
    }
}

case class LatLongPosition(latitude: Double, longitude: Double, zoom: Int) extends Position {
  def xml(): Node =
    <position type="latlong" latitude={latitude.toString}
      longitude={longitude.toString} zoom={zoom.toString}/>
}
