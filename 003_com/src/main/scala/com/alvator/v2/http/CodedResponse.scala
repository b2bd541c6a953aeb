/*
 * Response holding only a status code; the fixed-code singleton responses extend it.
 */
package com.alvator.v2.http

class    CodedResponse(val code: Int) extends Response
