package com.dorvavia.service.cm.api;

/**
 * Interface for utility wrapper of factories for content identities.
 *
 */
public interface IdFactory
{
   /**
    * Create a major-and-minor content id.
    * <code>null</code> is returned if either major and/or
    * minor is out of range.
    *
    * @param major Content major.
    * @param minor Content minor.
    * @return Content identity.
    */
   public ContentId createContentId(int major, int minor);

   /**
    * Convert/change type of contentid putting to use.
    */
   public ContentId getContentId(ContentId contentId);

   /**
    * Create a major-, minor- and commit- content id.
    * Mainly useful when parsing from external sources.
    * <code>null</code> is returned if either major and/or
    * minor and/or commit id is out of range.
    *
    * @param major Content major.
    * @param minor Content minor.
    * @param commitId Commit id, the lower byte is the version.
    * @return RealContentId Content identity.
    */
   public RealContentId
   createRealContentId(int major, int minor, long commitId);

   /**
    * Create a real/version-specific content id from a major-and-minor.
    * <code>null</code> is returned if commitid is out of range.
    * Mainly useful when parsing from external sources.
    *
    * @param contentId major-and-minor base for new content id.
    * @param commitId Commit id, the lower byte is the version.
    * @return RealContentId Real content identity.
    */
   public RealContentId
   createRealContentId(ContentId contentId, long commitId);

   /**
    * Create a CMSubject instance.
    *
    * @param principal Identity of the caller
    * @param publicCredentials Credentials to verify the identity
    * @param clientId Optional untrusted information about
    * the request origin e.g. type of caller, gateway id or similar
    */
   public CMSubject createCMSubject(
       String principal, String publicCredentials, String clientId);

   /**
    * Convert/change type of content id putting to use.
    */
   public RealContentId getRealContentId(RealContentId rcid);

   /**
    * Convert/parse string into <code>ContentId</code>.
    *
    * @param idstr String representation of contentid.
    * @return Content identity.
    */
   public ContentId createContentId(String idstr);

   /**
    * Convert content id into string representation.
    *
    * @param contentId Content identity.
    * @return String representation of contentid.
    */
   public String createStringRepresentation(ContentId contentId);

}
