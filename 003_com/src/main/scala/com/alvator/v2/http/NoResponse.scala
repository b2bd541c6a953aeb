package com.alvator.v2.http

// 200..299
case class NoResponse(c: Int = 200)  extends CodedResponse(c)
