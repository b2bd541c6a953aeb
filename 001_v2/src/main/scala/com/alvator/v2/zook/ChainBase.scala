/*
 * Opens a ZooKeeper session for one domain through DomainKeeper and makes construction block until
 * the watcher reports SyncConnected. After that it passes the watcher events that DomainKeeper
 * turns into DKEvents down the ChainLink list, head first. A Disconnected or Expired state ends
 * the whole process.
 */
package com.alvator.v2.zook

import java.io.IOException
import java.lang.Long.toHexString
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.MILLISECONDS

import org.apache.zookeeper.{WatchedEvent, Watcher}

import scala.collection.mutable.ListBuffer

import com.alvator.v2._

class ChainBase (val domain : String) 
extends Watcher with LoggingHelper {
    // evaluated for its side effects only; the result is not kept
    ZKProperties.key(domain)
    private var closing = false
    private var connected = false
    private val latch = new CountDownLatch(1)
    val reconnectLimit = 3
    val links = new ListBuffer[ChainLink]
    implicit val dk = {
        new DomainKeeper (this, domain)
    }
    private var retry = 0
    // block until the watcher sees SyncConnected, giving up after 20 waits
    while (!latch.await(1000,MILLISECONDS)) {
        debug("waiting for connection " + retry + "s")
        retry += 1
        if (retry == 20) {
            close()
            throw new IOException ("Unable to connect to ZooKeeper domain " + domain)
        }
    }
    // The first SyncConnected can arrive before dk is assigned, so the domain is made here too.
    dk.createDomain
    debug("connection ready for use: " + domain)
    
    
    /**
     * Only the head is called, with the rest of the list, so each link must pass init onward
     * itself.
     */
    def init() {
        links.toList match {
            case head :: tail => head.init (tail)
            case _ =>
        }
    }
    
    /**
     * ZooKeeper calls this for both session-state changes and node events. The state is handled
     * first, and then the event may go to the links.
     */
    def process (event: WatchedEvent) = {
        event.getState match {
        case Watcher.Event.KeeperState.SyncConnected => {
            connected = true
            debug("SyncConnected: " + domain + " type=" + event.getType)
            latch.countDown
            dk.createDomain
        }
        case Watcher.Event.KeeperState.Disconnected => {
            info("Disconnected: " + domain + " type=" + event.getType)
            forceExit
        }
        case Watcher.Event.KeeperState.Expired => {
            info("Expired: " + domain + " type=" + event.getType)
            forceExit
        }
        case other => debug(other + ": " + domain + " type=" + event.getType)
        }
        if (!links.isEmpty) {
            dk.getEvent (event) foreach { dkEvent =>
                links.toList match {
                    case head :: tail => head.process (dkEvent, tail)
                    case _ =>
                }
            }
        }
    }

    /**
     * Exits with status -2 without closing the ZooKeeper session.
     */
    def forceExit() {
        info ("Forcing exit")
        println ("Forcing exit")
        System.exit (-2)   
    }

    def close() {
        info("ChainBase closing 0x" + toHexString (dk.zk.getSessionId))
        closing = true
        // Clearing the links stops any later events from reaching handlers, because process skips
        // empty lists.
        links.clear
        try {
            dk.zk.close
        } catch {
            // Errors while closing are printed and not rethrown.
            case e => println ("ChainBase close: " + e.toString)
        }
    }
}
