package com.alvator.arch

/**
 * Who a request acts for: the token, the user and the user's groups; for an anonymous user, the
 * id of the HTTP session.
 */
case class Credentials(token: Token, username: String, groups: Set[String], isAdmin: Boolean, isAnon: Boolean, sessionId: String = "")
