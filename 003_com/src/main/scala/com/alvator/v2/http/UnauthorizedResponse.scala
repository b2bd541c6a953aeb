/*
 * Shared singleton response that carries only status code 401.
 */
package com.alvator.v2.http

object UnauthorizedResponse   extends CodedResponse(401)
