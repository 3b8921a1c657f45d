package com.dorvavia.service.cm.api.view;

/**
 * Basic information about a view.
 */
public interface ViewInfo
{
    /**
     * The ID used to refer to this view in promotions and lookups.
     */
    public int getId();

    /**
     * The name as defined when the view was created. This is a unique value, so
     * no two views can have the same name.
     */
    public String getName();
}
