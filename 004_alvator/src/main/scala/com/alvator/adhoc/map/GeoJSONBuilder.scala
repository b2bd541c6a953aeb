/*
 * Builds a GeoJSON FeatureCollection as a json4s tree. Point, multipoint, line string and polygon
 * features are queued in a builder, whose toJSON wraps each feature's own JSON in the features
 * array. Each feature emits type, geometry, properties and id fields, and takes its coordinates
 * from GeoPoint as an [x, y] pair.
 */
package com.alvator.adhoc.map

import org.json4s._

import scala.collection.mutable.ListBuffer

class GeoJSONBuilder {
    /**
     * Holds features in insertion order; toJSON copies the buffer to a list, so later adds don't
     * change a value already returned.
     */
    private val features = new ListBuffer[GeoJSONFeature]

    def add(feature: GeoJSONFeature) {
        features += feature
    }

    def toJSON(): JValue =
        JObject(List(
            JField("type", JString("FeatureCollection")),
            JField("features", JArray(features.toList.map(_.toJSON)))
        ))
}

case class GeoPoint(x: Double, y: Double) {
    /**
     * Computed once per point; x comes first, so GeoPoint(10.5, 52.0) gives [10.5, 52.0], and
     * GeoJSON reads the first value as longitude.
     */
    lazy val toJSON: JArray =
        JArray(List(JDouble(x), JDouble(y)))
}

trait GeoJSONFeature {
    def id(): String

    def toJSON(): JValue
}

object GeoJSONFeature {
    /**
     * Shared empty object, rendered as "properties": {}.
     */
    val NoProperties: JObject = JObject(Nil)
}

case class GeoJSONPoint(id: String, xy: GeoPoint, properties: JObject = GeoJSONFeature.NoProperties) extends GeoJSONFeature {
    def toJSON(): JValue =
        JObject(List(
            JField("type", JString("Feature")),
            JField("geometry", JObject(List(
                JField("type", JString("Point")),
                JField("coordinates", xy.toJSON)
            ))),
            JField("properties", properties),
            JField("id", JString(id))
        ))
}

case class GeoJSONMultiPoint(id: String, xy: List[GeoPoint], properties: JObject = GeoJSONFeature.NoProperties) extends GeoJSONFeature {
    def toJSON(): JValue =
        JObject(List(
            JField("type", JString("Feature")),
            JField("geometry", JObject(List(
                JField("type", JString("MultiPoint")),
                JField("coordinates", JArray(xy.map(_.toJSON)))
            ))),
            JField("properties", properties),
            JField("id", JString(id))
        ))
}

case class GeoJSONPolyline(id: String, xy: List[GeoPoint], properties: JObject = GeoJSONFeature.NoProperties) extends GeoJSONFeature {
    def toJSON(): JValue =
        // LineString coordinates are a flat array of pairs, one level shallower than Polygon's
        // below.
        JObject(List(
            JField("type", JString("Feature")),
            JField("geometry", JObject(List(
                JField("type", JString("LineString")),
                JField("coordinates", JArray(xy.map(_.toJSON)))
            ))),
            JField("properties", properties),
            JField("id", JString(id))
        ))
}

case class GeoJSONPolygon(id: String, xy: List[GeoPoint], properties: JObject = GeoJSONFeature.NoProperties) extends GeoJSONFeature {
    def toJSON(): JValue =
        // Wraps the points as a single ring with no holes; they pass through as given, so
        // repeating the first point at the end to close the ring is left to the caller.
        JObject(List(
            JField("type", JString("Feature")),
            JField("geometry", JObject(List(
                JField("type", JString("Polygon")),
                JField("coordinates", JArray(List(JArray(xy.map(_.toJSON)))))
            ))),
            JField("properties", properties),
            JField("id", JString(id))
        ))
}
