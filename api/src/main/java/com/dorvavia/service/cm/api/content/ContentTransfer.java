package com.dorvavia.service.cm.api.content;

import com.dorvavia.service.cm.api.RealContentId;

/**
 * A specification of a content transfer object. What data is available depends
 * on the request command and how a content transfer object may be used.
 */
public interface ContentTransfer
{
   /**
    * Real id to use in request for guaranteed cache hit and simple is-changed
    * verification.
    */
   public RealContentId getRealContentId();

   /**
    * A StatusCode value for this transfer, which can be classified with the StatusCode range
    * checks.
    */
   public int getStatusCode();

   /**
    * Each part below is present only if the matching part was requested in the
    * ContentTransferFilter.
    */
   public ContentInfo getContentInfo();

   public VersionInfo getVersionInfo();

   public ContentDataRead getContentData();
}
