package com.alvator.ambience

// Stand-in for the platform's Vivace configuration server (not in this tree): it reads the
// domain's tree /<domain> straight from ZooKeeper (elixir.ambience.zookeeper).

import java.util.concurrent.CountDownLatch

import akka.actor.Actor
import akka.util.ByteString
import com.alvator.api.VivaceAPI.{GetData, GetDataResponse, NodeData}
import com.alvator.arch.Domain
import com.typesafe.config.Config
import org.apache.zookeeper.{WatchedEvent, Watcher, ZooKeeper}

class ZooKeeperVivace(config: Config, domain: Domain) extends Actor {
  lazy val zk = {
    val connected = new CountDownLatch(1)
    val zk = new ZooKeeper(config.getString("zookeeper"), 30000, new Watcher {
      def process(e: WatchedEvent): Unit = if (e.getState == Watcher.Event.KeeperState.SyncConnected) connected.countDown()
    })
    connected.await()
    zk
  }

  def receive = {
    case GetData(path) =>
      val node = "/" + domain.name + path
      sender() ! GetDataResponse(Option(zk.exists(node, false)).map(_ => NodeData(ByteString(Option(zk.getData(node, false, null)).getOrElse(Array[Byte]())))))
  }

  override def postStop(): Unit = zk.close()
}
