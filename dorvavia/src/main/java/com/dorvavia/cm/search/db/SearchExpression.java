package com.dorvavia.cm.search.db;

/**
 * A node of a search: either a condition of its own, or a join of a left and a right expression.
 */
public class SearchExpression {
    private final SearchExpression _left;
    private final SearchExpression _right;

    /**
     * Leaf conditions pass null for both sides; only joins set them.
     */
    public SearchExpression(SearchExpression left, SearchExpression right) {
        _left = left;
        _right = right;
    }

    public SearchExpression getLeft() {
        return _left;
    }

    public SearchExpression getRight() {
        return _right;
    }
}
