/*
 * Serves a per-domain licence deployment form and accepts a posted licence text for that domain.
 * The POST route sends DeployLicence to the licence root actor and waits for LicenceProperties: on
 * success it redirects to the domain's logon page, and otherwise it re-renders the form flagged as
 * failed. All pages are rendered by sendHtml, which fills template placeholders from a chain of
 * lookups.
 */
package com.alvator.v2.webapp.domain

import akka.actor.ActorSystem
import com.alvator.api.AuditAPI.{Component, ComponentAuditMessage}
import com.alvator.api.LicenceAPI.{DeployLicence, LicenceProperties}
import com.alvator.api.LicenceSettings.getLicenceRoot
import com.alvator.http.server.{RedirectResponse, Response, StepMethodHandler, StringResponse, WebServlet}
import com.alvator.arch._
import com.alvator.v2.ARM
import com.alvator.v2.webapp.Reply
import com.alvator.v2.webapp.WebTree.{getDomainPath, i18nLookup, text}
import com.alvator.v2.webapp.domain.DomainController.getLogonPage
import com.alvator.api.VivaceSettings.{DefaultTimeout, waitFor}
import com.alvator.ask._

import scala.collection.mutable.ListBuffer
import scala.concurrent.ExecutionContextExecutor

class LicenceDeployer extends WebServlet with StepMethodHandler with LoggingHelper2 {

  val system = Elixir.get(classOf[ActorSystem])
  /**
   * Read once at construction; config getBoolean throws if the key is absent, so the servlet
   * cannot be built without it.
   */
  val allowDeploy = system.settings.config.getBoolean("elixir.web.licence.allow-deploy")
  if (allowDeploy) {
    log.warn("elixir.web.licence.allow-deploy is true, turn it off once licence is validated")
  }

  implicit val exeCxt: ExecutionContextExecutor = system.dispatcher
  val CAM = new ComponentAuditMessage(new Component("WebApps", "LicenceDeployer"))

  get("/:domain") {
    val domain = new Domain(params(":domain"))
    send(domain, false)
  }

  get("/:domain/error") {
    val domain = new Domain(params(":domain"))
    sendError(domain)
  }

  post("/:domain") {
    val domain = new Domain(params(":domain"))

    val response: Response = if (allowDeploy) {

      val root = getLicenceRoot()

      val response = params.get("licence") match {
        case Some(licText) => {

          // Blocks this request until the licence root replies.
          val licProps = waitFor[LicenceProperties](root ? DeployLicence(domain, licText))

          // LogMessage.None marks success; any other message is logged and shown as a failure.
          val response = if (licProps.msg == LogMessage.None) {
            log.info(s"Deploy to $domain successful. isValid = ${LicenceWatcher.isValid(domain)}")
            log.debug(licProps.map)
            RedirectResponse(getLogonPage(domain).toString)
          } else {
            log.info(s"Deploy to $domain failed: " + licProps.msg.msg)
            log.debug("Licence: \n" + licText)
            send(domain, true)
          }
          response
        }
        case None =>
          log.error("Missing licence parameter")
          send(domain, true)

      }
      response

    } else {
      log.error(s"Attempt to post a licence to $domain when allow-deploy is false")
      log.info(params.get("licence"))
      // A refused post does not set FAIL; the form learns deploy is off through NODEPLOY.
      send(domain, false)
    }
    response
  }

  /**
   * A failed post with deploy on yields {domain, FAIL}; with deploy off, NODEPLOY is added. Keys
   * missing here fall through to WebConfiguration.lookup.
   */
  def send(domain: Domain, fail: Boolean): Response = {

    val lb = ListBuffer[(String, String)]()
    lb += ("domain" -> domain.name)
    if (fail) {
      lb += ("FAIL" -> "true")
    }
    if (allowDeploy) {
    } else {
      lb += ("NODEPLOY" -> "true")
    }
    sendHtml(domain, "deploy-licence.html", lb.toMap orElse WebConfiguration.lookup)
  }

  def sendError(domain: Domain): Response = {

    val lb = ListBuffer[(String, String)]()
    lb += ("domain" -> domain.name)
    sendHtml(domain, "licence-error.html", lb.toMap orElse WebConfiguration.lookup)
  }

  def sendHtml(domain: Domain, page: String, map: PartialFunction[String, String]): Response = {
    val filepath = getDomainPath(domain, page)
    ARM.run { arm =>
      // orElse order sets precedence: i18n strings first, then page values, then
      // DomainController.lookup, then zkLookup.
      val lookup = i18nLookup orElse map orElse DomainController.lookup(domain) orElse DomainController.zkLookup(domain)

      StringResponse("text/html", Reply.process(text(filepath.toString), lookup))

    }
  }
}
