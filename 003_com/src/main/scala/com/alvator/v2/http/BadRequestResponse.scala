package com.alvator.v2.http

// 400..599
object BadRequestResponse     extends CodedResponse(400)
