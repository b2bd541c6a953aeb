package com.alvator.v2.form

/** A parsed "lookup(source, column, key=value...)" parameter choice. */
class LookupInfo(val source: String, val column: String, val params: Map[String, String])
