package com.alvator.arch;

/**
 * Registered in Elixir (under its own class) to mark the kind of process that runs.
 */
public class RemoteMarker {
}
