package com.alvator.qb.ui;

import com.alvator.qb.model.QBModel;

/**
 * What opens the query builder and receives its result.
 */
public interface IQBHost {
    /**
     * Whether the builder offers to open and save query files.
     */
    boolean showFileOperations();

    /**
     * The user pressed OK: the model and the SQL built from it.
     */
    void queryBuilt(QBModel model, String sql);

    void queryCancelled();
}
