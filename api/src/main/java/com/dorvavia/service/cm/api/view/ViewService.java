package com.dorvavia.service.cm.api.view;

import com.dorvavia.service.cm.api.CMSConflictException;
import com.dorvavia.service.cm.api.CMSNotFoundException;
import com.dorvavia.service.cm.api.CMSSecurityException;
import com.dorvavia.service.cm.api.CMSServerException;
import com.dorvavia.service.cm.api.CMSubject;
import com.dorvavia.service.cm.api.ContentId;
import com.dorvavia.service.cm.api.RealContentId;

/**
 * <p>
 * A service that over time publishes content to different views. A view Polls
 * or advertisement might consist of an H1 banner, a picture with a link and
 * some text.
 * </p><p>
 * The focus is on speed and guaranteed consistency for only one view. Best
 * would be if consistency could work across views as well, however if one
 * view can be guaranteed consistency then users will understand if this
 * consistency will not be maintained across views.
 * </p>
 */
public interface ViewService
{
    /**
     * Creates a new view. This operations can seem to succeed if a view with
     * the same name just has been removed structurally. However since the
     * operation is idempotent this will not matter.
     *
     * <p>This call can return in a state where it is undefined whether a view
     * actually has been created. Specificaly the call may succeed if a view
     * is created but then removed structurally before this call returns. In
     * this case the view will not be created, but no error message is returned.
     * Practically this should not matter since this client is not the one who
     * removed the view, and no error will be returned for this client.</p>
     *
     * @param name viewname that must be unique.
     *
     * @return the view created.
     *
     * @throws CMSServerException
     * @throws com.dorvavia.service.cm.api.CMSSecurityException If the view now is removed
     * given the view name since the operation was done, due to unknown reasons
     * and this operation succeeded.
     * @throws CMSNotFoundException If no view was found
     * @throws CMSConflictException If another view with the same name already
     * was found.
     */
    public ViewInfo createView(String name, CMSubject subject)
        throws CMSServerException, CMSSecurityException, CMSNotFoundException,
        CMSConflictException;

    /**
     * Find a view by name.
     */
    public ViewInfo getViewByName(String name, CMSubject subject)
        throws CMSServerException;

    /**
     * Find a view by its ID.
     */
    public ViewInfo getViewById(int id, CMSubject subject)
        throws CMSServerException;

    /**
     * Remove a view specified by its ID.
     */
    public void removeView(int viewId, CMSubject subject)
        throws CMSServerException, CMSSecurityException, CMSNotFoundException,
        CMSConflictException;

    /**
     * Add a batch of entries to a view. This method makes only an attempt of
     * adding content id entries and this method is idempotent. Ie. if this
     * call fails then it is completely undefined if the view has been modified
     * at all, but it will succeed later if called with the same parameters.
     */
    public void addToView(int viewId,
                          ViewEntry entries[],
                          CMSubject subject)
        throws CMSServerException, CMSSecurityException, CMSNotFoundException,
        CMSConflictException;

    /**
     * Removes a specific version from a view. Nothing is done if the version
     * does not exist. This operation can be done partly. Ie. used with costume
     * it might succeed to remove a few but then fail, so partly the array
     * might be removed. When this operation is done again it will succeed but
     * most probably generate not found errors.
     */
    public void removeVersionFromView(int viewId,
                                      RealContentId versionIds[],
                                      CMSubject subject)
        throws CMSServerException, CMSSecurityException, CMSNotFoundException,
        CMSConflictException;

    /**
     * Removes content from a view. Nothing is done if the content
     * does not exist. This operation can be done partly. Ie. used with costume
     * it might succeed to remove a few but then fail, so partly the array
     * might be removed. When this operation is done again it will succeed but
     * most probably generate not found errors.
     */
    public void removeContentFromView(int viewId,
                                      ContentId contentIds[],
                                      CMSubject subject)
        throws CMSServerException, CMSSecurityException, CMSNotFoundException,
        CMSConflictException;

    /**
     * Check if a passed id exists on a view.
     */
    public boolean existsVersionOnView(int viewId,
                                       RealContentId versionId,
                                       CMSubject subject)
        throws CMSServerException, CMSNotFoundException;

    /**
     * Check if a passed id exists on a view.
     */
    public boolean existsContentOnView(int viewId,
                                       ContentId contentId,
                                       CMSubject subject)
        throws CMSServerException, CMSNotFoundException;

    /** Returns the identifier to the version of the content that has been most
     * recently promoted to the view before the time specified. The returned
     * ID is a version of the passed version!
     * Example:
     *   If version 1 and 2 of a content exist,
     *   then getContent(viewId, 1.0, now) will return 1.2 or 1.1.
     */
    public RealContentId getContent(int viewId,
                                    ContentId contentId,
                                    long time,
                                    CMSubject subject)
        throws CMSServerException, CMSNotFoundException;

    /** Returns all the promoted version of all content identifiers in a view
     * at a certain time.
     * If one returned identifier is "1.2" then that lookup versions will be
     * provided by getContent.
     * Here is the promise; getContent has to be consistent with getAllContentAt.
     *
     */
    public RealContentId[] getAllContentAt(int viewId, long time, CMSubject subject)
        throws CMSServerException, CMSNotFoundException;

    /** Returns the complete promotion history of a content ID.
     *
     * The returned ContentIds will have realids.
     */
    public RealContentId[] getContentHistory(int viewId,
                                             ContentId contentId,
                                             CMSubject subject)
        throws CMSServerException, CMSNotFoundException;
}
