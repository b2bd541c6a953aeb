package com.alvator.ambience

// Stand-in for the platform's Vivace configuration server (not in this tree): it reads the
// domain's ZooKeeper tree through the domain keeper (~/.alvator/zookeeper.properties names the
// server and the domains).

import akka.actor.Actor
import akka.util.ByteString
import com.alvator.api.VivaceAPI.{GetData, GetDataResponse, NodeData}
import com.alvator.arch.Domain
import com.alvator.v2.zook.TokenHelper
import com.typesafe.config.Config

class ZooKeeperVivace(config: Config, domain: Domain) extends Actor {
  def receive = {
    case GetData(path) =>
      sender() ! GetDataResponse(TokenHelper.forDomain(domain.name).dk.getData(path.toString).map(d => NodeData(ByteString(d))))
  }
}
