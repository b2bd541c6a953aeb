/*
 * Pairs an editor-facing MIME type with the path of the file to edit.
 */
package com.alvator.v2.webapp.editor

import com.alvator.arch.MimeType

case class Content (mimeType: MimeType, path: String)
