/*
 * Ensemble actions resolve their name key through the I18N.ENSEMBLE strings.
 */
package com.alvator.ensemble;

import com.alvator.arch.ElixirAction;

public abstract class EnsembleAction extends ElixirAction {

	public EnsembleAction(String name) {
		super(I18N.ENSEMBLE, name);
	}
}
