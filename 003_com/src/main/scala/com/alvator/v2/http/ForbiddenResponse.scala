/*
 * Shared singleton response that carries only status code 403.
 */
package com.alvator.v2.http

object ForbiddenResponse      extends CodedResponse(403)
