package com.dorvavia.service.cm.api.search;

/**
 * A search service query.
 *
 * The query consists of the following parts.
 *
 * <ul>
 *  <li><i>query in native form</i> - the query specification in the native
 *  search engine based form.</li>
 *  <li><i>view</i> - the view in which to perform the search.</li>
 *  <li><i>view time</i> - the time of the view to search.</li>
 * </ul>
 *
 * @see com.dorvavia.service.cm.api.search.SearchService
 */
public interface Query {
    /**
     * Returns the searching view set for this query.
     *
     * @return the searching view set for this query
     */
	public int getViewId();

    /**
     * Returns the searching view time set for this query.
     *
     * @return the searching view time set for this query.
     */
	public long getViewTime();

    /**
     * Returns the native query used.
     *
     * @return the native query used.
     */
	public Object getNativeQuery();
}
