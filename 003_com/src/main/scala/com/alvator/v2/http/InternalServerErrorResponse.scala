/*
 * Shared singleton response that carries only status code 500.
 */
package com.alvator.v2.http

object InternalServerErrorResponse extends CodedResponse(500)
