/*
 * Shared singleton response that carries only status code 204.
 */
package com.alvator.v2.http

object NoContentResponse      extends CodedResponse(204)
