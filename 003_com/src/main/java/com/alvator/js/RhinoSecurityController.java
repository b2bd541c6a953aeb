package com.alvator.js;

import org.mozilla.javascript.PolicySecurityController;

/**
 * Gives script code the rights that the Java policy grants to its CodeSource (the user or the
 * system script code source of JavaScriptEngine).
 */
public class RhinoSecurityController extends PolicySecurityController {
}
