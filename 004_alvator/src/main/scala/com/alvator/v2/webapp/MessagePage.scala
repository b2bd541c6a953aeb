package com.alvator.v2.webapp

import com.alvator.arch._
import com.alvator.http.server._
import com.alvator.v2.param.Template
import com.alvator.v2.webapp.domain.DomainController

import scala.xml._

object MessagePage {
  def show(domain: Domain, contents: String, returnUrl: Option[String]): Response = {
    val path = WebTree.getDomainPath(domain, "message.html")
    val message = Template(WebTree.text(path.toString))
    val root = DomainController.webapp.toString
    val lookup = Map[String, String]("root" -> root, "domain" -> domain.name, "contents" -> contents,
                                     "return" -> buildReturn(returnUrl))
    val html = message.substitute(lookup)
    StringResponse("text/html", html, 200)
  }

  def buildReturn(returnUrl: Option[String]): String = returnUrl match {
    case Some(url) if linkable(url) => <div class="return-url">
          <a href={url}>{WebTree.i18n.getString("Return")}</a>
        </div>.toString

    case _         => <div/>.toString
  }

  private def linkable(url: String): Boolean = {
    val u = url.filter(_ > ' ').toLowerCase
    val end = u.indexWhere(c => c == ':' || c == '/' || c == '?' || c == '#')
    end < 0 || u.charAt(end) != ':' || {
      val scheme = u.substring(0, end)
      scheme == "http" || scheme == "https"
    }
  }
}
