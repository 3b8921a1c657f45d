/*
 * Says which of content info, version info and content data a transfer should carry, and checks a
 * transfer against that. Instances are immutable, so the two shared constants and the results of
 * and can be handed to any caller.
 */
package com.dorvavia.service.cm.standard.content;

import com.dorvavia.service.cm.api.content.ContentTransfer;
import com.dorvavia.service.cm.api.content.ContentTransferFilter;

import java.io.Serializable;

/**
 * A filter of the three include flags.
 */
public class StdContentTransferFilter implements ContentTransferFilter, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Includes the content info only.
     */
    public static final StdContentTransferFilter INFO_FILTER =
        new StdContentTransferFilter(true, false, false);

    /**
     * Includes content info, version info and content data.
     */
    public static final StdContentTransferFilter ALL_FILTER =
        new StdContentTransferFilter(true, true, true);

    private final boolean _includeContentInfo;
    private final boolean _includeVersionInfo;
    private final boolean _includeContentData;

    public StdContentTransferFilter(boolean includeContentInfo, boolean includeVersionInfo,
            boolean includeContentData) {
        _includeContentInfo = includeContentInfo;
        _includeVersionInfo = includeVersionInfo;
        _includeContentData = includeContentData;
    }

    public boolean getIncludeContentInfo() {
        return _includeContentInfo;
    }

    public boolean getIncludeVersionInfo() {
        return _includeVersionInfo;
    }

    public boolean getIncludeContentData() {
        return _includeContentData;
    }

    /**
     * Returns a filter that includes what either this one or the given one includes.
     */
    public StdContentTransferFilter and(ContentTransferFilter filter) {
        // Each flag is ORed, so the result never includes less than either side:
        // INFO_FILTER.and(new StdContentTransferFilter(false, false, true)) gives (true, false,
        // true). A new filter is made even when nothing changes.
        return new StdContentTransferFilter(
            _includeContentInfo || filter.getIncludeContentInfo(),
            _includeVersionInfo || filter.getIncludeVersionInfo(),
            _includeContentData || filter.getIncludeContentData());
    }

    public boolean containsRequestedInformation(ContentTransfer ct) {
        // Only the parts this filter includes must be non-null; parts not asked for are not looked
        // at, so a filter with all three flags false accepts any transfer.
        return (!_includeContentInfo || ct.getContentInfo() != null)
            && (!_includeVersionInfo || ct.getVersionInfo() != null)
            && (!_includeContentData || ct.getContentData() != null);
    }
}
