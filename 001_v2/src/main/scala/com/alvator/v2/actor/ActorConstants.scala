/*
 * Holds the default port number 4560 as a mixin constant.
 */
package com.alvator.v2.actor

trait ActorConstants {
    val DefaultPort = 4560
}
