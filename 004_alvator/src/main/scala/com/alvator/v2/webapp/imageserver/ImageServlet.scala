package com.alvator.v2.webapp.imageserver

import java.net.{ConnectException, URI}
import javax.servlet.ServletConfig

import com.alvator.arch.Path
import com.alvator.v2.zook.TokenHelper.forDomain
import com.alvator.arch.LogMessage
import com.alvator.v2.LoggingHelper
import com.alvator.arch.security.Authentication
import com.alvator.http.client.{Http, asBytes}
import com.alvator.http.client.GET
import com.alvator.http.server._

/**
  * The image servlet is responsible for taking a snapshot of a page of this web application
  * and returning that image as a byte array.
  *
  * The servlet will communicate with the phantomjs image service to get the image.
  * The phantomjs service needs to be up and running before the image servlet could be anywhere
  * close to working.
  */
class ImageServlet extends DomainServlet with StepMethodHandler with LoggingHelper {

  // read per request: the domain is the signed-in user's
  def dk = forDomain(domain).dk
  def phanomjsUrl = dk.getText(Path("/url/imageserver/phantomjs"))
  val waitTime = 20

  // PhantomjsProcess reads its settings from the domain of the first request that starts it
  override def init(config: ServletConfig) = super.init(config)

  get("/*", {
    val url = params.get("url")
    info(s"GET: ${request.path} url=${url}")
    url match {
      case Some(url) if !servedHere(url) => ErrorResponse(400, Some("Only pages of this web application can be snapshot"))
      case Some(url) => {
        PhantomjsProcess.start()
        val waitForStart = PhantomjsProcess.waitForStart(waitTime)
        val image = waitForStart match {
          case true => {
            val w = params.get("width").getOrElse("400")
            val h = params.get("height").getOrElse("380")
            val icp = params.get("icp").getOrElse("30:m")
            getImage(ImageInfo(Authentication.username, Authentication.domain.name, url, w, h, icp))
          }
          case false => ErrorResponse(500, Some("Image Server not running"))
        }
        image
      }
      case None => ErrorResponse(400, Some("No url for image snapshot found"))
    }
  })

  /** true for an address of this web application, on the host that the request came to */
  def servedHere(url:String) = scala.util.Try(new URI(url)).toOption.exists(u => Set("http", "https")(u.getScheme) &&
    request.header("host") == Option(u.getRawAuthority) && Path(u.getPath).startsWith(request.webapp) && !Path(u.getPath).parts.contains(".."))

  def getImage(imageInfo:ImageInfo) = {
    try {
      phanomjsUrl match {
        case Some(pmUrl) => {
          val periodParam = params.get("icp").getOrElse("30:m")
          info(s"Cache icp param: $periodParam")
          def doHttp = getImageFromHttp(pmUrl, imageInfo)
          ImageByteCache.getImageBytes(imageInfo, periodParam, doHttp).fold(logError, buildImageRepsonse)
        }
        case None => ErrorResponse(400, Some("Phantomjs url not defined in zk. /url/imageserver/phantomjs/"))
      }
    } catch {
      case ce:ConnectException =>
        ErrorResponse(500, Some("Connection Problem " + ce.getMessage))
    }
  }

  def getImageFromHttp(serverUrl:String, info:ImageInfo):Either[LogMessage,Array[Byte]] = {
      val pms = Map("height" -> info.height, "width" -> info.width, "url" -> buildImageServerUrl(info.url, info.width, info.height))
      Http(GET(serverUrl+"/phantomjs").withParameters(pms))(asBytes)
  }

  def buildImageServerUrl(url:String, width:String, height:String) = {
    val u = url + {if (url.contains("?")) "&" else "?"} + s"width=$width&height=$height"
    info(s"Image Server Url: $u")
    u
  }

  def buildImageRepsonse(data:Array[Byte]) = {
    info(s"Image byte length: ${data.length}")
    ByteArrayResponse("image/png", data)
  }

  def logError(msg:LogMessage) = { msg.log(this); InternalServerErrorResponse() }
}
