package com.alvator.v2.job

import com.alvator.job.JobInfo._
import com.alvator.job._            
import com.alvator.v2._ 
import com.alvator.v2.XMLUtil._              
import com.alvator.v2.zook._
import org.apache.log4j._                          
import scala.xml._ 
                                            
class ZKJobInfo(val dk: DomainKeeper, val path: String) extends JobInfo with LoggingHelper {
  override def logCategory = "ZKJobInfo." + logFile.getName
  import RichIO._

  val logFile = java.io.File.createTempFile("jobinfo-", ".log")
  val layout = new PatternLayout("%-5p %d %m%n")
  val appender = new WriterAppender(layout, logFile.output.utf8.buffered)
 
  logger.addAppender(appender) 
  info("Opening log for " + path)

  // while set, entry changes are not written back until the bulk update ends
  private var bulk = false

  dk.getXML(path) match {
    case Some(node) => {
      bulkUpdate {
        childElements(node).foreach { e =>  
          textOrFail(e, "@type") match {
            case "String" => setString(e label, e text)
            case "Long" => setLong(e label, (e text).toLong)
            case "Integer" => setInteger(e label, (e text).toInt)           
          }
        } 
      }
    }
    case None => ()
  }

  def isCancelled() = !dk.checkExists(path).isDefined
              
  def started() = setLong("started", java.lang.System.currentTimeMillis)
             
  def ended() = setLong("ended", java.lang.System.currentTimeMillis)

  def exception(ex: Throwable) = {
    bulkUpdate {
      setString("exception", ex getMessage)
      setInteger("status-code", 4)
    }
  }

  def readFrom(info: JobInfo) = {
    bulkUpdate {
      info.getPropertyNames foreach { name =>
        val entry = info.getEntry(name)
        setEntry(name, entry)
      }
    }    
  }      

  override def setEntry(name: String, entry: Entry) = {
    info(name + " : " + entry.getString)
    super.setEntry(name, entry)     
    if (!bulk) writeXML()
  }

  def bulkUpdate(code : => Unit) {
    bulk = true
    try {
      code
    } finally {   
      bulk = false
      writeXML()
    }
  }  

  def isEmpty() = getEntries isEmpty

  override def toString() = if (isEmpty) "" else super.toString

  def xml() = 
    <job-info>
{
      getPropertyNames.toList.flatMap { name =>
        val e: Elem = <x type={getEntry(name) getTypeString}>{getString(name)}</x>.copy(label = name)
        List(e, Text("\n    "))
      }       
    }</job-info>

  def writeXML() {
    dk.setText(path, prettyPrint(xml))
  }
  
  def close() = {
    info("Closing log") 
    logger.removeAppender(appender)
    appender.close 
  }      

  def logDebug(msg: String) = debug(msg)

  def logInfo(msg: String) = info(msg)

  def logWarn(msg: String) = warn(msg)

  def logError(msg: String): Unit = error(msg)

  def logError(msg: String, t: Throwable) = error(msg, t)

}

object ZKJobInfo {
  
  def load(path: String)(implicit dk: DomainKeeper): IJobInfo = {
    val jobInfo = new JobInfo()

    dk.getXML(path) match {
      case Some(node) => {
        childElements(node).foreach { e =>
          textOrFail(e, "@type") match {
            case "String" => jobInfo.setString(e label, e text)
            case "Long" => jobInfo.setLong(e label, (e text).toLong)
            case "Integer" => jobInfo.setInteger(e label, (e text).toInt)
          }
        }
      }
      case None => ()
    }
    jobInfo
  } 
}
