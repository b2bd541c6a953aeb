/*
 * A schedulable job with an id, an absolute fire time and an Int-returning fire.
 */
package com.alvator.v2.agenda

trait Trigger {
    def id(): String
    def fireTime(): Long
    def fire(): Int
    def isRepeating(): Boolean
    def isEnabled(): Boolean
}
