package com.dorvavia.service.cm.api.view;

import com.dorvavia.service.cm.api.RealContentId;

/**
 * Describes a content version that should be put in a view.
 */
public interface ViewEntry
{
    /**
     * Get the versioned content id that is going to be put in the view.
     */
    public RealContentId getRealContentId();

    /**
     * Get the time the versioned content id should represent an actual content
     * version.
     */
    public long getViewTime();

    /**
     * Get the person who putting this content here. The caller is allowed to
     * put another person's name here.
     */
    public String getInsertedBy();
}
