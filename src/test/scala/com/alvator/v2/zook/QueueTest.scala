/*
 * Runs against the shared ZooKeeper test server. One test blocks a queue read on a worker thread
 * until a put arrives. The other passes a connection state that has no matching case to both the
 * helper and a state watcher, and passes only if neither throws.
 */
package com.alvator.v2.zook

import java.util.concurrent.{Executors, TimeUnit}

import org.junit.Test
import org.junit.Assert._

class QueueTest {
  // Touching the object runs its initialiser once per JVM, which starts the server and rewrites
  // user.home before any test connects.
  ZKTestServer.start()

  @Test def getOnAnEmptyQueueWakesWhenAnItemIsPut() {
    implicit val dk = ZookHelper.forDomain("test6").dk
    dk.createIfNotExists("/queue", DomainKeeper.Persistent)
    val queue = new Queue("/queue")
    val pool = Executors.newSingleThreadExecutor
    try {
      val got = pool.submit(new java.util.concurrent.Callable[String] { def call() = new String(queue.get(), "UTF-8") })
      // The pause lets the worker block on the empty queue first, so the put tests the wake-up
      // path; the ten-second get bounds the wait.
      Thread.sleep(300)
      queue.put("first")
      assertEquals("first", got.get(10, TimeUnit.SECONDS))
    } finally pool.shutdownNow()
  }

  @Test def connectionStatesWithoutACaseAreIgnored() {
    import org.apache.zookeeper.WatchedEvent
    import org.apache.zookeeper.Watcher.Event.{EventType, KeeperState}
    val event = new WatchedEvent(EventType.None, KeeperState.AuthFailed, null)
    ZookHelper.forDomain("test6").process(event)
    new StateWatcher("s").process(new DKEvent(null, event), Nil)
  }
}
