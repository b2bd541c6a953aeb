/*
 * Abstract base for actions that hands each id to ElixirAction with I18N.ENSEMBLE.
 */
package com.alvator.qb;

import com.alvator.arch.ElixirAction;
import com.alvator.ensemble.I18N;

public abstract class QBAction extends ElixirAction {
    public QBAction (String id) {
        super (I18N.ENSEMBLE, id);
    }
}
