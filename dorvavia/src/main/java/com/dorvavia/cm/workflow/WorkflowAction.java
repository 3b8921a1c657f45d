package com.dorvavia.cm.workflow;

import java.io.Serializable;

/**
 * An action that moves a content version from one workflow state to another.
 */
public class WorkflowAction implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String _name;

    public WorkflowAction(String name) {
        _name = name;
    }

    @Override
    public String toString() {
        return _name;
    }
}
