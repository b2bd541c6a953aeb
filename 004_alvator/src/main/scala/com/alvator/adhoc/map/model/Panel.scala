package com.alvator.adhoc.map.model

import com.alvator.v2.form.Form

import scala.xml.Node

case class Header(form: Form) {

	def xml(): Node = <header>{form.xml}</header>

}

object Header {

	def apply(n: Node): Header = {
		Header(Form.build(n))
	}

}

case class Footer(form: Form) {

	def xml(): Node = <footer>{form.xml}</footer>

}

object Footer {

	def apply(n: Node): Footer = {
		Footer(Form.build(n))
	}

}
