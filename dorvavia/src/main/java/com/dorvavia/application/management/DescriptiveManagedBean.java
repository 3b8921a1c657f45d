package com.dorvavia.application.management;

import com.dorvavia.management.DetailLevel;

/**
 * A managed bean as a repository lists it: the bean object with its group, name, description and
 * detail level.
 */
public class DescriptiveManagedBean {
    private final String _group;
    private final String _name;
    private final String _description;
    private final Object _bean;
    private final DetailLevel _detailLevel;

    /**
     * Each value is stored as given; none is checked, so nulls reach the getters.
     */
    public DescriptiveManagedBean(String group, String name, String description, Object bean,
            DetailLevel detailLevel) {
        _group = group;
        _name = name;
        _description = description;
        _bean = bean;
        _detailLevel = detailLevel;
    }

    public String getGroup() {
        return _group;
    }

    public String getName() {
        return _name;
    }

    public String getDescription() {
        return _description;
    }

    /**
     * Held as a plain Object, so any kind of managed object can be listed.
     */
    public Object getBean() {
        return _bean;
    }

    public DetailLevel getDetailLevel() {
        return _detailLevel;
    }
}
