/*
 * Carries the id that ActorAppender sends first to the remote actor.
 */
package com.alvator.v2.log

case class LoggingIdentifier(val procName: String)
