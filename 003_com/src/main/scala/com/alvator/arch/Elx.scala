/*
 * Adds pipeline operators on Either: --> chains a step that itself returns Either, -|> maps the
 * Right value, and merge unwraps an Either whose sides share one type.
 */
package com.alvator.arch

object Elx {
  implicit def richEither[L, R](e: Either[L, R]) = new RichEither(e)

  class RichEither[L, R](e: Either[L, R]) {
    def --> [Q](e1: R => Either[L, Q]): Either[L, Q] = 
      e.right.flatMap(e1)

    def -|> [Q](e1: R => Q): Either[L, Q] = e.right.map(e1)
  }

  def merge[R](e: Either[R, R]) = e match {
    case Left(a) => a
    case Right(b) => b
  }
}
