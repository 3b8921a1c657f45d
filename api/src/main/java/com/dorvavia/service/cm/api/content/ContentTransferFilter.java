package com.dorvavia.service.cm.api.content;

/**
 * Filter object to claim what parts of content should be returned
 * from server in a getContent or commit call
 */
public interface ContentTransferFilter
{
    /* These are set in the bitpattern */
    public final static int INCLUDE_CONTENT_INFO_MASK = 0x1;
    /**
     * Bits for the three include flags, combined with OR. For example, info plus data is 0x1 | 0x4
     * = 0x5.
     */
    public final static int INCLUDE_VERSION_INFO_MASK = 0x2;
    public final static int INCLUDE_CONTENT_DATA_MASK = 0x4;

    /**
     * Get wheather to include content info or not. If <code>true</code> the
     * ContentTransfer must contain the data which otherwise must be zero.
     */
    public boolean getIncludeContentInfo();

    /**
     * Get wheather to include content data or not. If <code>true</code> the
     * ContentTransfer must contain the data which otherwise must be zero.
     */
    public boolean getIncludeContentData();

    /**
     * Get wheather to include version info or not. If <code>true</code> the
     * ContentTransfer must contain the data which otherwise must be zero.
     */
    public boolean getIncludeVersionInfo();

    /**
     * Compares a ContentTransfer with what was piggybacked after a command is
     * done.
     * @param ct
     * @return true if the ContentTransfer contains all the information requested
     */
    public boolean containsRequestedInformation(ContentTransfer ct);
}
