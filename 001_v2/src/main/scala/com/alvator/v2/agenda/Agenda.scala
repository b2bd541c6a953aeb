/*
 * Runs triggers at their absolute fire times on a fixed-size scheduled thread pool. Each trigger
 * id goes into a synchronized set, and each pending ScheduledFuture goes into a synchronized map
 * keyed by id. Removal and rescheduling cancel work through that map.
 */
package com.alvator.v2.agenda

import java.util.concurrent.{Executors, ScheduledFuture, TimeUnit}

import com.alvator.v2.LoggingHelper

import scala.collection.mutable

class Agenda(val poolSize: Int) extends LoggingHelper{
    private val threadPool = Executors.newScheduledThreadPool(poolSize)
    private val triggerSet = new mutable.HashSet[String]()
      with mutable.SynchronizedSet[String]
    private val futureMap =
      new mutable.HashMap[String, ScheduledFuture[_]]()
        with mutable.SynchronizedMap[String, ScheduledFuture[_]]

    def addTrigger(trigger: Trigger): Unit ={
        if(trigger.fireTime >= 0){
            triggerSet += trigger.id
            // fireTime is absolute milliseconds, so a fireTime 5000 ms ahead gives delay 5000, and
            // a past fireTime gives a negative delay that the executor runs at once.
            val delay = trigger.fireTime - System.currentTimeMillis()
            val future = threadPool.schedule(new TriggerWrapper(this, trigger),
                delay, TimeUnit.MILLISECONDS)
            futureMap += (trigger.id -> future)
            info("trigger " + trigger.id + " scheduled to run in " + delay + "ms")
        }
        else
            info("trigger " + trigger.id + " not scheduled as fireTime<0")
    }

    def removeTrigger(trigger: Trigger): Unit ={
        triggerSet -= trigger.id
        futureMap.get(trigger.id).foreach{ future =>
            info("removing " + trigger.id)
            // false lets a fire that is already running finish instead of interrupting it.
            future.cancel(false)
            futureMap -= trigger.id
        }
    }

    def rescheduleTrigger(trigger: Trigger): Unit ={
        info("rescheduling " + trigger.id)
        // Cancelling first stops the old future from staying scheduled once addTrigger overwrites
        // its map entry.
        removeTrigger(trigger)
        addTrigger(trigger)
    }

    def removeAllTriggers(): Unit ={
        triggerSet.clear()
        futureMap.foreach(pair =>
            pair._2.cancel(false))
        futureMap.clear()
    }

    def contains(trigger: Trigger): Boolean =
        triggerSet.contains(trigger.id)

    def runningTriggerCount(): Int = triggerSet.size

    def stop(): Unit ={
        removeAllTriggers()
        threadPool.shutdown()
    }

    protected[agenda] def started(trigger: Trigger): Unit ={
        info("Trigger " + trigger.id + " started")
        // Only the future is dropped, so removeTrigger can no longer cancel this run, while the id
        // stays counted in triggerSet.
        futureMap -= trigger.id
    }

    protected[agenda] def completed(trigger: Trigger, ret: Int): Unit ={
        info("Trigger " + trigger.id + " completed with status " + ret)
    }
}
