/*
 * Shared singleton response that carries only status code 200.
 */
package com.alvator.v2.http

object OkResponse             extends CodedResponse(200)
