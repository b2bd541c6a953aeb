package com.alvator.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script scope with name-only put and delete, for Java code that fills a scope.
 */
public abstract class BasicScope extends ScriptableObject {

    public void put(String name, Object value) {
        put(name, this, value);
    }
}
