/*
 * Fires an enabled trigger that the agenda holds, reporting its start, result or any thrown error
 * back to the agenda.
 */
package com.alvator.v2.agenda

class TriggerWrapper( val agenda : Agenda, val trigger : Trigger ) extends Runnable {
  def run() {
    if ( trigger.isEnabled ) {
      require( agenda contains trigger )
      try {
        agenda started trigger
        val ret = trigger.fire
        agenda.completed( trigger, ret )
      }
      catch {
        case e : Throwable => agenda.error( "Error running " + trigger.id + ": " +  e, e )
      } finally {
        // Sits in finally so a repeating trigger is rescheduled even after fire throws, unless it
        // has left the agenda.
        if ( trigger.isRepeating && agenda.contains( trigger ) )
          agenda rescheduleTrigger trigger
      }
    }
  }
}
