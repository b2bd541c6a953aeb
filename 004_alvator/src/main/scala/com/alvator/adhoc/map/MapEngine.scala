/*
 * Serves map documents over HTTP at the wildcard path. GET picks a mode from the query or the
 * path's extension and either sends the file as a resource or loads it as XML into a GeoMap and
 * renders an HTML template for design or display. POST turns the request body into a map, converts
 * it to XML and saves it at the same path. Both page modes build a template state from fixed keys
 * chained with orElse onto mapLookup. That state passes through staticRoute.lookup with the
 * caller's credentials.
 */
package com.alvator.adhoc.map

import com.alvator.adhoc.map.MapUtil._
import com.alvator.adhoc.map.model.GeoMap
import com.alvator.api.ServiceSettings
import com.alvator.arch._
import com.alvator.v2.LoggingHelper
import com.alvator.v2.RichIO._
import com.alvator.v2.param.Template
import com.alvator.arch.security._
import com.alvator.http.server._
import com.alvator.v2.webapp.Reply
import scala.xml.Node

class MapEngine extends DomainServlet 
    with StepMethodHandler 
    with LoggingHelper {
  lazy val staticRoute = ServiceSettings.getStaticRoute
  
  get ("/*") {
    // Without a mode parameter the splat's extension decides: "maps/city.map" becomes "file" and
    // "img/logo.png" becomes "resource".
    val mode = params.get("mode").getOrElse(if (params(":splat").endsWith(".map")) "file" else "resource")
    info("GET: " + request.path + " mode=" + mode)
    mode match {
      case "file" =>
        toFo(mapPath) --> 
        ResponseHelper.loadXML --> getMap -|> 
        designMode
      case "display" =>
        toFo(mapPath) --> 
        ResponseHelper.loadXML --> getMap -|> 
        displayMode
      case "resource" =>
        toFo(mapPath) -|> sendResource
      case _ =>
        // Any other mode value gets a 400 reply.
        ErrorResponse(400, Some("Unknown mode"))
    }
  }
  
  post ("/*") {
    // POST defaults to "file", its only handled mode.
    val mode = params.get("mode").getOrElse("file")
    info("POST: " + request.path + " mode=" + mode)
    mode match {
      case "file" =>
        // The explicit Either type shows that each chained step yields either a Response or the
        // next value.
        val xml : Either[Response, Node] = getMap(request.bodyText) --> toXML
        xml --> saveXML(mapPath) -|> okResponse
      case _ =>
        ErrorResponse(400, Some("Unknown mode"))
    }
  }
  
  /**
   * Puts back the leading slash the splat drops, so "maps/city.map" becomes "/maps/city.map".
   */
  def mapPath() = "/" + params(":splat")
  
  def designMode(map: GeoMap) : Response = {
    val file = realFile("/adhoc/template/map.html")
    
    if (file.exists) {
      val u = universeJson(map) match {
        case Right(u) => u
        case Left(msg) => 
          msg.log("displayMode", this)
          // The return leaves designMode from inside the match, so no page is rendered without a
          // universe.
          return TextResponse("Unable to load universe: " + msg.msg, 404)
      }
	    // orElse tries the "mode" key first, and every other key falls through to mapLookup.
	    val state = Map("mode" -> "design").orElse(mapLookup(map, u)) 
	    val lookup = staticRoute.lookup(Authentication.credentials(), state) 
	    StringResponse("text/html", Template(file.text).substitute(lookup), 200)
    } else {
      error("Can't load /adhoc/template/map.html")
      NotFoundResponse()        
    }
  }
  
  def displayMode(map: GeoMap) : Response = {
    // "true" when any layer name mentions the given provider
    def uses(name: String) = map.layers.exists(_.name.contains(name)).toString

    val file = realFile("/adhoc/template/map-display.html")
    if (file.exists) {
      val features = List(
        "GOOGLE" -> uses("google"), 
        "YAHOO" -> uses("yahoo"), 
        "BING" -> uses("virtualEarth")
      ).filter(_._2 == "true").toMap
      
      val u = universeJson(map) match {
        case Right(u) => u
        case Left(msg) => 
          msg.log("displayMode", this)
          return TextResponse("Unable to load universe: " + msg.msg, 404)
      }
      val state = Map("mode" -> "display").orElse(features).orElse(mapLookup(map, u)) 
      val lookup = staticRoute.lookup(Authentication.credentials(), state) 
      StringResponse("text/html", Reply.process(file.text, lookup), 200)
    } else {
      error("Can't load /adhoc/template/map-display.html")
      NotFoundResponse()        
    }
  }
  
  // Template variables supplied for the map pages
  private def mapLookup(map: GeoMap, u: String) : PartialFunction[String, String] = {
    case "map" => escape(mapToJson(map))
    case "universe" => escape(u)
    case "mapPath" => escape(mapPath)
    case "mapName" => escape(Path(mapPath).name)
    case "resources" => (request.webapp / "adhoc").toString
    case "servletPath" => (request.webapp / request.servlet).toString
  }
  
  private def realFile(name: String) = {
	  // Maps a path inside the web application to a file on disk, which is checked with exists
	  // before reading.
	  new java.io.File(getServletContext.getRealPath(name))    
  }
}
