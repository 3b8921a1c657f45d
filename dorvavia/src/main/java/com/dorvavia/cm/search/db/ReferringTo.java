package com.dorvavia.cm.search.db;

import com.dorvavia.service.cm.api.ContentId;

/**
 * Matches content that refers to the given content.
 */
public class ReferringTo extends SearchExpression {
    public ContentId referringTo;

    public ReferringTo(ContentId referringTo) {
        // A leaf condition, so it has no left or right expression.
        super(null, null);
        this.referringTo = referringTo;
    }
}
