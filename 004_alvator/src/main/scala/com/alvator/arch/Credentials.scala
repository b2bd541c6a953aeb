package com.alvator.arch

/**
 * Who a web request runs as: the token of the sign-in, the user and their groups. An anonymous
 * user's credentials carry the id of their HTTP session.
 */
case class Credentials(token: Token, username: String, groups: Set[String], isAdmin: Boolean, isAnon: Boolean, sessionId: String = "")
