package com.alvator.v2.zook

import com.alvator.arch.licence.{Licence, LicenceException}
import com.alvator.v2._
import scala.collection.mutable

/**
 * Watches the licence node
 */
class LicenceWatcher(val chainBase : ChainBase) extends ChainLink with LoggingHelper {
    val name = "/licence"
    private var licence_? : Either[String, Licence] = Left("Licence Not Initialized")

    override def init(chain : List[ChainLink]) : Unit = {
        readLicence()
        super.init(chain)
    }

    def process(event : DKEvent, chain : List[ChainLink]) : Unit = {
        if (event.path == this.name)
            readLicence()
        else
            next(event, chain)
    }

    /**
     * Reads the licence node, waiting for it to appear if it is absent
     */
    def readLicence() : Unit = {
        chainBase.dk.checkExists(name) match {
            case Some(stat) =>
                chainBase.dk.getDataAndWatch(name) match {
                    case Some(bytes) =>
                        licence_? = try Right(new Licence(new String(bytes, "UTF-8")))
                                    catch { case e: LicenceException => Left(e.getMessage) }
                        licence_?.right foreach (LicenceWatcher._domainsLicensed(chainBase.domain) = _)
                    case None =>
                }
            case None =>
                new WaitForWatcher(chainBase, name, readLicence())
        }
    }
}

/**
 * Object holding static licence information
 */
object LicenceWatcher {
    private val _domainsLicensed = new mutable.HashMap[String, Licence]

    /**
     * True only for a domain whose licence was read and passes ensureValid.
     */
    def isValid(domain : String) : Boolean =
        _domainsLicensed.get(domain) exists { l =>
            try { l.ensureValid(); true } catch { case e : LicenceException => false }
        }
}
