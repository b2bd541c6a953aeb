package com.alvator.v2.zook

import com.alvator.arch.licence.Licence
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
                        new String(bytes, "UTF-8")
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

    def isValid(domain : String) : Boolean = {
        // Licences are not checked yet
        return true
    }
}
