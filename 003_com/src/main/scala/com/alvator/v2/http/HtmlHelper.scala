package com.alvator.v2.http

/**
 * Mixed into every RequestContext; the HTML helpers the contexts share go here.
 */
trait HtmlHelper
