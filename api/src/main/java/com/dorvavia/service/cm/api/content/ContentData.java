package com.dorvavia.service.cm.api.content;

import com.dorvavia.service.cm.api.ContentId;

/**
 * Writable content data. Values are addressed by group name plus name, with separate namespaces
 * for components, content references and files.
 */
public interface ContentData extends ContentDataRead {
    /**
     * Recursively copy all data from a source.
     */
    public void copy(ContentDataRead source);

    /**
     * Set a component.
     */
    public void setComponent(String groupName, String name, String value);

    /**
     * Set a content reference.
     */
    public void setContentReference(String groupName, String name,
            ContentId contentId);

    /**
     * Set a file reference.
     */
    public void setFile(String groupName, String name, String handle);    
}
