/*
 * Shared singleton response that carries only status code 404.
 */
package com.alvator.v2.http

object NotFoundResponse       extends CodedResponse(404)
