/*
 * Shared singleton response that carries only status code 202.
 */
package com.alvator.v2.http

object AcceptedResponse       extends CodedResponse(202)
