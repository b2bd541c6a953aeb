/*
 * Registers ZooKeeper authentication: a Credentials value adds itself to a session through
 * addAuthInfo and exposes an id. The digest variant sends user:password and derives its id from a
 * SHA1 hash; the empty variant does nothing.
 */
package com.alvator.v2.zook

import org.apache.zookeeper._

abstract class Credentials {

    def addAuthInfo(zk : ZooKeeper) : Unit

    def id : String
}

class NoCredentials extends Credentials {

    def addAuthInfo(zk : ZooKeeper) : Unit = {}

    def id : String = ""
}

object DigestCredentials {

    val Elx = new DigestCredentials("zkelx", "PASSWORD_PLACEHOLDER")

    /**
     * Base64 encoded SHA1 digest of the UTF-8 bytes of the string
     */
    def stringHash(s : String) : String = {
        import java.security.MessageDigest
        import org.apache.commons.codec.binary.Base64

        val sha = MessageDigest.getInstance("SHA1")
        val digest = sha.digest(s.getBytes("UTF-8"))
        new String(Base64.encodeBase64(digest), "UTF-8")
    }
}

class DigestCredentials(val user : String, val password : String) extends Credentials {

    def addAuthInfo(zk : ZooKeeper) : Unit =
        zk.addAuthInfo("digest", (user + ":" + password).getBytes)

    /**
     * The id pairs the plain user with the Base64 SHA1 of user:password, never the password
     * itself.
     */
    def id : String = user + ":" + DigestCredentials.stringHash(user + ":" + password)
}

object CredentialsHelper {

    def main(args : Array[String]) : Unit = {
        // Prints one line per argument, each followed by its Base64 SHA1 hash.
        args.foreach(arg => println(arg + " sha:" + DigestCredentials.stringHash(arg)))
    }
}
