/*
 * Adds extension methods to strings, files, byte streams, readers and writers through implicit
 * conversions, so calls like file.input.utf8.buffered build one wrapper on top of another. Text
 * reads collect lines through br2list and join them with "\n". Byte copies go through copy, which
 * wraps both streams as NIO channels and passes them to channelCopy. The RichFile reads run inside
 * ARM.run and register the stream they open with arm.manage, while the stream methods leave
 * closing to the caller.
 */
package com.alvator.v2

import java.io._

import java.nio._

import java.nio.channels.{
  Channels => JChannels, 
  ReadableByteChannel => JReadableByteChannel, 
  WritableByteChannel => JWritableByteChannel
}

 import language.implicitConversions

object RichIO  {

  implicit def enrichString (s: String) = new RichString(s)
  implicit def enrichFile (f: File) = new RichFile(f)
  implicit def enrichInputStream (is: InputStream) = 
    new RichInputStream(is)
  implicit def enrichOutputStream (os: OutputStream) = 
    new RichOutputStream(os)
  implicit def enrichReader (r: Reader) = new RichReader(r)
  implicit def enrichWriter (w: Writer) = new RichWriter(w)

  class RichString (val s: String) {
    def reader = new StringReader (s)
  }

  class RichFile (val file: File) {
    def input()  = new FileInputStream(file)
    def output() = new FileOutputStream(file)
    /**
     * With no argument the file opens in append mode, while append(false) truncates it like
     * output().
     */
    def append: FileOutputStream = append(true)
    def append (b: Boolean) = new FileOutputStream (file, b)

    /**
     * Opens the file, hands the stream to arm.manage and copies it into an in-memory buffer, so
     * the file's size bounds memory use.
     */
    def data(): Array[Byte] = 
      ARM.run { arm => 
	val is = arm.manage(input)  
	val os = new ByteArrayOutputStream
	is.copyTo(os)
	os.toByteArray
      }

    // Decodes as UTF-8 and rebuilds the text from lines, so every terminator becomes "\n" and a
    // trailing one is dropped: "a\r\nb\n" yields "a\nb".
    def text(): String = 
      ARM.run { implicit arm => 
	val buff = arm.manage(input.utf8.buffered) // enrichIS is implicit
	br2list(buff).mkString("\n")
      }

    // Like text() but with a named charset, and an unknown name makes InputStreamReader throw
    // UnsupportedEncodingException.
    def text (enc: String): String = 
      ARM.run { implicit arm => 
	val buff = arm.manage(input.reader(enc).buffered) // enrichIS is implicit
	br2list(buff).mkString("\n")
      }

    // Builds a child path without touching the disk: home / ".alvator" / "x" gives
    // home/.alvator/x.
    def / (s: String): File  = new File (file, s)
  }

  class RichInputStream (val is: InputStream) {
    def utf8: InputStreamReader = new InputStreamReader (is, "UTF-8")
    def reader (enc: String): InputStreamReader = new InputStreamReader (is, enc)
    def buffered: BufferedInputStream = new BufferedInputStream (is)
    def buffered (sz: Int): BufferedInputStream = new BufferedInputStream (is, sz)
    def data: DataInputStream = new DataInputStream (is)

    /**
     * Copies until the input reports end of stream and closes neither stream.
     */
    def copyTo (os: OutputStream): Unit = copy (is, os)

    def contents(): Array[Byte] = {
      val os = new ByteArrayOutputStream
      copyTo (os)
      os.toByteArray
    } 

    /**
     * Joins lines the same way as RichFile.text, reading UTF-8 from the stream's current position
     * and leaving it open.
     */
    def text(): String = br2list(this.utf8.buffered).mkString("\n")
  }

  class RichOutputStream (val os: OutputStream) {
    def utf8: OutputStreamWriter = new OutputStreamWriter (os, "UTF-8")
    def writer (enc: String): OutputStreamWriter = new OutputStreamWriter (os, enc)
    def buffered: BufferedOutputStream = new BufferedOutputStream (os)
    def buffered (sz: Int): BufferedOutputStream = new BufferedOutputStream (os, sz)
    def data: DataOutputStream = new DataOutputStream (os)

    def copyFrom (is: InputStream): Unit = copy (is, os)
  }

  class RichReader (val r: Reader) {
    def buffered: BufferedReader = new BufferedReader (r)
    def buffered (sz: Int): BufferedReader = new BufferedReader (r, sz)

    def text(): String = br2list(this.buffered).mkString("\n")
  }

  class RichWriter (val w: Writer) {
    def buffered: BufferedWriter = new BufferedWriter (w)
    def buffered (sz: Int): BufferedWriter = new BufferedWriter (w, sz)
  }

  // Helpers ..

  implicit def br2list (br: BufferedReader): List[String] = {
    // Reads until readLine returns null and drops each line's terminator. Being implicit, it also
    // lets a BufferedReader stand where a List[String] is expected.
    val lines = new scala.collection.mutable.ListBuffer[String]
    var s = br.readLine
    while (s != null) { lines += s; s = br.readLine }
    lines.toList
  }

  // Reuses one 16 KiB direct buffer for the whole copy. Bytes that dest did not take stay at the
  // front after compact and go out with the next pass.
  def channelCopy(src: JReadableByteChannel, dest: JWritableByteChannel): Unit = {
    val buffer = ByteBuffer.allocateDirect(16 * 1024)
    while (src.read(buffer) != -1) {
        
      // prepare the buffer to be drained
      buffer.flip
      // write to the channel, may block
      dest.write(buffer)
      // If partial transfer, shift remainder down
      // If buffer is empty, same as doing clear()
      buffer.compact
    }
    // EOF will leave buffer in fill state
    buffer.flip
    // make sure the buffer is fully drained.
    while (buffer.hasRemaining) {
      // Loops because one write may take only part of the bytes still held at end of stream.
      dest.write(buffer)
    }
  }

  // Adapts plain streams to channels so one copy loop serves both, and the caller keeps ownership
  // of both streams.
  def copy(is: InputStream, os: OutputStream): Unit = {
    val inputChannel  = JChannels.newChannel(is)
    val outputChannel = JChannels.newChannel(os)
    channelCopy(inputChannel, outputChannel)
  }
}
