/*
 * Tracks closeable resources and closes them together when a block ends. manage pushes each
 * non-null resource onto a stack, and closeAll closes them newest first, keeps going past
 * failures, then rethrows the first failure. ARM.run and ARM.runOpt create a fresh instance per
 * block and call closeAll in a finally; runOpt also logs any throwable from the block and returns
 * None.
 */
package com.alvator.v2

import java.io._

import org.apache.log4j.Logger

import scala.language.reflectiveCalls
import scala.collection.mutable.Stack

import java.sql.Connection
import java.sql.Statement
import java.sql.ResultSet

class ARM extends LoggingHelper {

    type MyCloseable = { def close(): Unit }

    def close(closeable: MyCloseable) {
        closeable match {
            case is: InputStream => is.close
            case os: OutputStream => os.close
            case r: Reader => r.close
            case w: Writer => w.close
            case conn: Connection => conn.close
            case stmt: Statement => stmt.close
            case rset: ResultSet => rset.close
            // Any other object with close() is called reflectively. An IOException is dropped and
            // other exceptions are logged as warnings, so only the typed cases above can throw out
            // of close.
            case cl: MyCloseable => {
                try {
                    cl.close
                } catch {
                    case ioex: IOException => {
                        // an IOException on close is ignored
                    }
                    case ex: Exception => {
                        warn("Unexpected error during close: " + ex, ex)
                    }
                }
            }
        }
    }

    val resources = new Stack[MyCloseable]

    def manage[T <: MyCloseable](resource: T): T = {
        // Null is returned unchanged but not recorded, so closeAll never sees it.
        if (resource != null) {
            resources.push(resource)
        }

        resource
    }

    /**
     * Stack iteration starts at the top, so resources close in reverse order of manage. Every
     * resource is closed; the first close failure is thrown afterwards.
     */
    def closeAll {
        var failure: Exception = null
        resources.foreach { resource =>
            try {
                close(resource)
            } catch {
                case ex: Exception => if (failure == null) failure = ex
            }
        }
        resources.clear()
        if (failure != null) throw failure
    }
}

object ARM {
    def run[T](fn: ARM => T): T = {
        val arm = new ARM
        try {
            fn(arm)
        } finally {
            arm.closeAll
        }
    }

    def runOpt[T](fn: ARM => Option[T])(implicit logger: Logger): Option[T] = {
        val arm = new ARM
        try {
            fn(arm)
        } catch {
            case t: Throwable => {
                logger.error(t.toString, t)
                None
            }
        } finally {
            arm.closeAll
        }
    }
}
