// Stands in for LitePal 1.x's ClusterQuery: the query that DataSupport.where(...) returns.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /**
     * Only where conditions are kept, and rows always come back ordered by id. LitePal's
     * ClusterQuery also chains select, order, limit and offset.
     */
    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, DataSupport.clause(conditions), DataSupport.args(conditions));
    }
}
