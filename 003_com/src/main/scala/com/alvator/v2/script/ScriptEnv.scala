package com.alvator.v2.script

/** The named values a script or an "@name" placeholder can read. */
trait ScriptEnv extends PartialFunction[String, Any]
