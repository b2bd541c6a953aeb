package com.alvator.v2.zook

import org.apache.zookeeper.data.Stat

/**
 * Watches a zookeeper node, calling event handlers when it is created or destroyed
 */
abstract class ExistsWatcher(val name : String)(implicit val dk : DomainKeeper) extends ChainLink {
    private val Unknown = 1
    private val Present = 2
    private val Absent  = 3
    private var isPresent = Unknown

    override def toString() = "ExistsWatcher(" + name + ")"

    def process(event : DKEvent, chain : List[ChainLink]) : Unit = {
        if (event.path == this.name)
            check
        else
            next(event, chain)
    }

    /**
     * Called when the node is found to be present
     */
    def onPresent(stat : Stat) : Unit = {}

    /**
     * Called when the node is found to be absent
     */
    def onAbsent() : Unit = {}

    def check : Unit = {
        dk.checkExistsAndWatch(name) match {
            case Some(stat) =>
                if (isPresent != Present) {
                    isPresent = Present
                    onPresent(stat)
                }
            case None =>
                if (isPresent != Absent) {
                    isPresent = Absent
                    onAbsent()
                }
        }
    }
}
