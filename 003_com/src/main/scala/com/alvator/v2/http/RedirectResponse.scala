package com.alvator.v2.http

// 300..399
case class RedirectResponse(url: String, code: Int = 307) extends Response
