package com.dorvavia.service.cm.api.search;

import com.dorvavia.service.cm.api.CMSServerException;
import com.dorvavia.service.cm.api.CMSubject;
import com.dorvavia.service.cm.api.ContentId;
import com.dorvavia.service.cm.api.RealContentId;

/**
 * In the find methods a null query is allowed where documented. Results are RealContentId arrays;
 * only findContentIdByExternalId returns a plain ContentId, or null when nothing matches.
 */
public interface SearchService {
    /**
     * The view and view time are stored with the native query. The native object is passed through
     * untyped to the engine.
     */
    public Query createQuery(int view, long viewTime, Object nativeQuery) throws CMSServerException;

	/**
	 * Searches for all content that has a specific component value.
	 *
	 * @param query The query to use, or null.
	 * @param documentCode The input template document code.
	 * @param fieldGroup The name of the component group.
	 * @param fieldName The name of the component.
	 * @param subject The caller subject.
	 */
    public RealContentId[] findByComponent(Query query, String documentCode, String fieldGroup, String fieldName, CMSubject subject)
            throws CMSServerException;

	/**
	 * Searches for all content that uses a specific component value.
	 *
	 * @param query The query to use, or null.
	 * @param nativeQueryValue The query value.
	 * @param subject The caller subject.
	 */
    public RealContentId[] findByComponent(Query query, String nativeQueryValue, CMSubject subject)
    throws CMSServerException;

	/**
	 * Searches for all content that uses a specific content id in a content reference field
	 * specified by an input template and a field.
	 *
	 * @param query The query to use, or null.
	 * @param documentCode The input template document code.
	 * @param fieldGroup The name of the content reference field.
	 * @param refContentId The referenced content id.
	 * @param subject The caller subject.
	 */
    public RealContentId[] findByContentRef(Query query, String documentCode, String fieldGroup, RealContentId refContentId, CMSubject subject)
            throws CMSServerException;

	/**
	 * Searches for all content that references a specific content id.
	 *
	 * @param query The query to use, or null.
	 * @param refContentId The referenced content id.
	 * @param subject The caller subject.
	 */
    public RealContentId[] findByContentRef(Query query, RealContentId refContentId, CMSubject subject)
            throws CMSServerException;

	/**
	 * Searches for the number of content that matches the specify query.
	 *
	 * @param query The query object.
	 * @param subject The caller subject.
	 */
    public int countContentIdsByQuery(Query query, CMSubject subject)
            throws CMSServerException;

	/**
	 * Searches for the all content ids that matches the specify query.
	 * @param query
	 * @param subject
	 */
    public RealContentId[] findContentIdsByQuery(Query query, CMSubject subject)
            throws CMSServerException;

	/**
	 * Searches for a maximum number of content ids that matches the specify query.
	 * The query only returns Real content ids.
	 *
	 * @param query         The query object.
	 * @param numberOfItems The maximum hits that should be returned.
	 *
	 * @return the ids found, at most numberOfItems.
	 */
    public RealContentId[] findContentIdsByQuery(Query query, int numberOfItems, CMSubject subject)
            throws CMSServerException;

    /**
     * Searches for content ids from a specified index and maximum limitation.
     *
     * @param query the query object.
     *
     * @param firstItemIndex the index to a hit that should be used as start position.
     * @param numberOfItems the maximum hits that should be returned starting from the supplied item index.
     *
     * @return the found content ids.
     */
    public RealContentId[] findContentIdsByQuery(Query query,
                                                 int firstItemIndex,
                                                 int numberOfItems,
                                                 CMSubject subject)
            throws CMSServerException;

	/**
	 * Finds a single content identified by the externalId.
	 *
	 * @param externalId
	 *            The external id to use
	 * @param subject
	 *            The caller subject.
	 * @return The matching content id, or null if non was found.
	 */
    public ContentId findContentIdByExternalId(String externalId, CMSubject subject)
            throws CMSServerException;

}
