package com.alvator.js;

import java.io.Reader;

/**
 * Finds the text of a script by name; null when there is none.
 */
public interface IScriptResolver {
  Reader getReader(String name);
}
