/*
 * Pairs a domain with the actor serving it and an integer depth.
 */
package com.alvator.v2.webapp.domain

import akka.actor.ActorRef
import com.alvator.arch.Domain

case class Route(domain:Domain, actor:ActorRef, depth:Int)
