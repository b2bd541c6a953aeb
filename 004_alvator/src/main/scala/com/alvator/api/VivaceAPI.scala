package com.alvator.api

import java.util.concurrent.TimeUnit

import akka.actor.{ActorRef, ActorSystem}
import akka.util.{ByteString, Timeout}
import com.alvator.arch.{Domain, Path}

import scala.concurrent.{Await, Future}

/**
 * Vivace: the configuration data of a domain (its ZooKeeper tree).
 */
object VivaceAPI {
  case class GetData(path: Path)
  case class NodeData(data: ByteString)
  /** None when the node does not exist */
  case class GetDataResponse(optData: Option[NodeData])
}

object VivaceSettings {
  implicit val DefaultTimeout: Timeout = Timeout(30, TimeUnit.SECONDS)

  private val clients = new java.util.concurrent.ConcurrentHashMap[Domain, ActorRef]

  def register(domain: Domain, client: ActorRef): Unit = clients.put(domain, client)

  /**
   * The Vivace client of a domain; an unknown domain throws IllegalArgumentException.
   */
  def getVivaceClient(domain: Domain): ActorRef =
    Option(clients.get(domain)).getOrElse(throw new IllegalArgumentException(s"Unknown domain: $domain"))

  def getVivaceClients(): Map[Domain, ActorRef] = {
    import scala.collection.JavaConverters._
    clients.asScala.toMap
  }

  /** the result of the Future, waiting at most DefaultTimeout */
  def waitFor[T](f: Future[T]): T = Await.result(f, DefaultTimeout.duration)
}
