package com.alvator.v2.job

/**
 * Request parameters by which a web request waits for a job: the seconds to wait for it to start
 * and to end.
 */
object JobInfoAPI {
  val ELX_WAIT_FOR_START = "elx.waitForStart"
  val ELX_WAIT_FOR_END = "elx.waitForEnd"
}

/**
 * The waits, in seconds, of a request that names none.
 */
object HardCodedJobConstraints {
  val waitForStart = 10
  val waitForEnd = 10
}
