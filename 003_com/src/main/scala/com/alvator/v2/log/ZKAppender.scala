/*
 * Log4j appender that passes each logging event to a ZKLogger, built with the configured id and
 * queue name over a ChainBase opened on the configured domain. activateOptions requires a domain
 * and closes any earlier ChainBase before building a new one and its logger. Until activateOptions
 * runs, append drops events, and after close it drops them again.
 */
package com.alvator.v2.log

import org.apache.log4j.AppenderSkeleton
import org.apache.log4j.spi.LoggingEvent

import com.alvator.v2.zook.ChainBase

/*
 * <appender name="zookeeper" class="com.alvator.v2.log.ZKAppender">
 *   <param name="Domain" value="localhost:2000/sentient"/>
 *   <param name="QueueName" value="/module/logging"/>
 *   <param name="Id" value="ASG"/>
 * </appender>
 */
class ZKAppender extends AppenderSkeleton {
  private var domain: Option[String]  = None
  private var queueName = "/module/logging"
  private var id = "ZKAppender"
  private var chain: Option[ChainBase] = None
  private var logger: Option[ZKLogger] = None

  def setDomain(s: String) {
    domain = Option(s)
  }
  
  def getDomain(): String = domain.getOrElse(null)

  def setQueueName(s: String) {
    queueName = s
  }
  
  def getQueueName(): String = queueName

  def setId(s: String) {
    id = s
  }
  
  def getId(): String = id

  val requiresLayout = false

  override def activateOptions() {
    domain match {
      case Some(d) => {
        chain.foreach(cb => cb.close)
        val cb = new ChainBase(d)
        chain = Some(cb)
        logger = Some(new ZKLogger(id, queueName, cb.dk))
      }
      case None => throw new IllegalStateException(
          "Domain name not defined in ZKAppender")
    }
  }
  
  def append(event: LoggingEvent) {
    logger.foreach(l => l.append(event))
  }

  def close() {
    // The logger is cleared before the chain closes, so append stops using it first.
    logger = None
    chain.foreach(cb => cb.close)
    chain = None
  }

}
