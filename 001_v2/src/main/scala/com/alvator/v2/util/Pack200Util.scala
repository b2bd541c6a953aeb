/*
 * Converts a jar to Pack200 form and back using the Commons Compress port of the Pack200 API.
 * Packing writes either to a file it opens and manages itself or to a stream the caller still
 * owns. Unpacking writes the jar and returns the hex SHA-1 of its bytes.
 */
package com.alvator.v2.util

import java.io.{File, OutputStream}
import java.security.{DigestOutputStream, MessageDigest}
import java.util.jar.{JarFile, JarOutputStream}
import org.apache.commons.compress.java.util.jar.Pack200
import com.alvator.v2.ARM
import com.alvator.v2.crypt.CryptUtil

object Pack200Util {
  import ARM._
  import com.alvator.v2.RichIO._

  def pack(jar: File, p200: File): Unit =
    run { implicit arm =>
      pack(jar, arm.manage(p200.output.buffered))
    }

  def pack(jar: File, os: OutputStream): Unit = {
    val packer = Pack200.newPacker
    val props = packer.properties
    props put (Pack200.Packer.EFFORT, "5")
    // A limit of -1 packs the whole jar as one segment. All entries get the latest modification
    // time, and entries may be reordered.
    props put (Pack200.Packer.SEGMENT_LIMIT, "-1")
    props put (Pack200.Packer.KEEP_FILE_ORDER, "false")
    props put (Pack200.Packer.MODIFICATION_TIME, "latest")
    props put (Pack200.Packer.DEFLATE_HINT, "true")

    run { implicit arm =>
      val jarFile = arm.manage(new JarFile(jar))
      packer.pack(jarFile, os)
    }
  }

  def unpack(p200: File, jar: File): String = {
    val sha1md = MessageDigest.getInstance("SHA1")
    run { implicit arm =>
      val digest = new DigestOutputStream(jar.output.buffered, sha1md)
      val jostream = arm.manage(new JarOutputStream(digest))
      val unpacker = Pack200.newUnpacker
      unpacker.unpack(p200, jostream)
    }
    // The digest is read after run, so it covers every byte written into the jar, including any
    // written when its stream is released.
    CryptUtil.hexString(sha1md.digest)
  }
}
