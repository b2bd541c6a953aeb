/*
 * Streams a caller-supplied InputStream with the given MIME type; length stays None.
 */
package com.alvator.v2.http

import java.io.InputStream

case class InputStreamResponse(mimeType: String,
                               is: InputStream,
                               code: Int = 200) extends StreamResponse
