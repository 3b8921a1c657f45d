package com.dorvavia.cm.workflow;

import java.io.Serializable;

/**
 * A state that a content version can be in within a workflow.
 */
public class WorkflowState implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String _name;

    public WorkflowState(String name) {
        _name = name;
    }

    @Override
    public String toString() {
        return _name;
    }
}
