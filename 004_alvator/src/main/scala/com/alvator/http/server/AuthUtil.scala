package com.alvator.http.server

import akka.util.ByteString
import com.alvator.api.IdentityAPI.Validate
import com.alvator.api.VivaceAPI.{GetData, GetDataResponse}
import com.alvator.api.VivaceSettings.DefaultTimeout
import com.alvator.api.{IdentitySettings, VivaceSettings}
import akka.actor.ActorSystem
import com.alvator.arch.{Credentials, Domain, Elixir, Path, Token}
import com.alvator.ask._

import scala.concurrent.{ExecutionContext, Future}

object AuthUtil {
  val TokenName = "elx.token"
  val AnonymousPath = Path("/session/anonymous")

  /**
   * The token of the request: the domain's cookie, the elx.token cookie, header or parameter.
   */
  def token(req: Request, domain: Option[Domain]): Option[Token] =
    (domain.flatMap(d => req.cookie(TokenName + "." + d.name)) orElse req.cookie(TokenName)
      orElse req.header(TokenName) orElse req.param(TokenName)).filter(_.nonEmpty)
      .flatMap(s => scala.util.Try(Token(s)).toOption)
      .filter(t => domain.forall(_ == t.domain))

  /**
   * The credentials of the request's token as Identity knows them; without them, anonymous
   * credentials when the domain allows anonymous sessions (/session/anonymous exists).
   */
  def buildCredentials(req: Request, domain: Domain): Future[Option[Credentials]] = {
    implicit val ec: ExecutionContext = Elixir.get(classOf[ActorSystem]).dispatcher
    validate(token(req, Some(domain))) flatMap {
      case Some(creds) => Future.successful(Some(creds))
      case None =>
        (VivaceSettings.getVivaceClient(domain) ? GetData(AnonymousPath): Future[GetDataResponse]) map { r =>
          r.optData.map(_ => Credentials(Token(domain, "anonymous"), "anonymous", Set(), false, true))
        }
    }
  }

  def validate(token: Option[Token]): Future[Option[Credentials]] = token match {
    case Some(t) => IdentitySettings.getIdentityRoot() ? Validate(t)
    case None => Future.successful(None)
  }
}
