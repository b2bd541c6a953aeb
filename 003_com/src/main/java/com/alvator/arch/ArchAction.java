package com.alvator.arch;

import com.alvator.i18n.Bundle;

/**
 * An ElixirAction named in the arch bundle.
 */
public abstract class ArchAction extends ElixirAction {
	private static final long serialVersionUID = 1L;

	public ArchAction(String name) {
		super(Bundle.ARCH, name);
	}
}
