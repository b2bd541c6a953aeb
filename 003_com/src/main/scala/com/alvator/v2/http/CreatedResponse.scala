/*
 * Shared singleton response that carries only status code 201.
 */
package com.alvator.v2.http

object CreatedResponse        extends CodedResponse(201)
