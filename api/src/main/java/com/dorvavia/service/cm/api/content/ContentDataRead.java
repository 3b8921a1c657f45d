package com.dorvavia.service.cm.api.content;

import com.dorvavia.service.cm.api.ContentId;
import com.dorvavia.service.cm.api.RealContentId;

/**
 * Read-only view of content data. Components, content references and files each have their own
 * group namespaces, and each is looked up by the pair of group name and name.
 */
public interface ContentDataRead {
    /**
     * @return The content id of this content.
     */
    public abstract RealContentId getRealContentId();

    /**
     * Return all component group names.
     *
     * @return all components group names
     */
    public abstract String[] getComponentGroupNames();

    /**
     * Get component names in some specified group.
     *
     * @param groupName The component group name.
     * @return Component names in group.
     */
    public abstract String[] getComponentNames(String groupName);

    /**
     * Get component.
     *
     * @param groupName The component group name.
     * @param name The component name.
     * @return Component value, null if name doesn't represent a component value
     */
    public abstract String getComponent(String groupName, String name);

    /**
     * Return all content reference group names.
     */
    public abstract String[] getContentReferenceGroupNames();

    /**
     * Get content reference names in some specified group.
     *
     * @param groupName the reference group name.
     * @return Content reference names in group.
     */
    public abstract String[] getContentReferenceNames(String groupName);

    /**
     * Get content reference.
     *
     * @param groupName
     * @param name
     * @return ContentId of reference, null if not found
     */
    public abstract ContentId getContentReference(String groupName, String name);

    /**
     * Return all file reference group names.
     *
     * @return all file group names
     */
    public abstract String[] getFileGroupNames();

    /**
     * Return all file names in a file group.
     *
     * @param groupName
     * @return all file names
     */
    public abstract String[] getFileNames(String groupName);

    /**
     * Get file handle.
     *
     * @param groupName
     * @param name
     * @return file handle, null if not found
     */
    public abstract String getFile(String groupName, String name);
}
