package com.alvator

import akka.actor.ActorRef
import akka.util.Timeout

import scala.concurrent.Future
import scala.reflect.ClassTag

/**
 * Typed asks: `ref ? msg` is a Future of the type the caller expects. A reply of another type,
 * or an akka.actor.Status.Failure, fails the Future.
 */
package object ask {
  implicit class TypedAsk(val ref: ActorRef) extends AnyVal {
    def ?[T](msg: Any)(implicit timeout: Timeout, tag: ClassTag[T]): Future[T] = {
      val reply = akka.pattern.ask(ref, msg)(timeout)
      // where no type is expected (T = Nothing), the reply is the caller's to type
      if (tag == ClassTag.Nothing) reply.asInstanceOf[Future[T]] else reply.mapTo[T]
    }
  }
}
