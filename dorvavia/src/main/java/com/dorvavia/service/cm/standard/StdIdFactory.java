/*
 * Builds ids from numbers or strings and turns ids back into text, so that for an id that passes
 * the checks, the output of createStringRepresentation read by createContentId(String) gives an
 * equal id of the std kind. Ids of other implementations are copied into StdContentId or
 * StdRealContentId by getContentId and getRealContentId. The checks live in the int-based
 * creators, which the string and ContentId-based creators go through.
 */
package com.dorvavia.service.cm.standard;

import com.dorvavia.service.cm.api.CMSubject;
import com.dorvavia.service.cm.api.ContentId;
import com.dorvavia.service.cm.api.IdFactory;
import com.dorvavia.service.cm.api.RealContentId;

/**
 * Makes StdContentId and StdRealContentId ids, and reads and writes their string form:
 * "major.minor" for a content id and "major.minor.commitId" for a real one.
 */
public class StdIdFactory implements IdFactory {

    public ContentId createContentId(int major, int minor) {
        // Either part being the undefined marker gives null rather than an id; no other value is
        // rejected here.
        if (major == ContentId.UNDEFINED_MAJOR || minor == ContentId.UNDEFINED_MINOR) {
            return null;
        }

        return new StdContentId(major, minor);
    }

    public ContentId getContentId(ContentId contentId) {
        if (contentId instanceof RealContentId) {
            // A real id stays real and keeps its commit id instead of being cut down to major and
            // minor.
            return getRealContentId((RealContentId) contentId);
        }

        return (contentId instanceof StdContentId) ? contentId : new StdContentId(contentId);
    }

    public RealContentId createRealContentId(int major, int minor, long commitId) {
        // Reuses the content id check, so an undefined major or minor also gives null, as does a
        // commit id below RealContentId.MIN_COMMIT_ID.
        if (createContentId(major, minor) == null || commitId < RealContentId.MIN_COMMIT_ID) {
            return null;
        }

        return new StdRealContentId(major, minor, commitId);
    }

    public RealContentId createRealContentId(ContentId contentId, long commitId) {
        return createRealContentId(contentId.getMajor(), contentId.getMinor(), commitId);
    }

    public CMSubject createCMSubject(String principal, String publicCredentials,
            String clientId) {
        return new StdCMSubject(principal, publicCredentials, clientId);
    }

    public RealContentId getRealContentId(RealContentId rcid) {
        return (rcid instanceof StdRealContentId) ? rcid
            : new StdRealContentId(rcid.getMajor(), rcid.getMinor(), rcid.getCommitId());
    }

    /**
     * Reads "major.minor" as a content id and "major.minor.commitId" as a real content id; returns
     * null for any other string.
     */
    public ContentId createContentId(String idstr) {
        // The limit -1 keeps trailing empty parts, so "1.2." splits into three parts and fails on
        // the empty commit id instead of being read as "1.2".
        String[] parts = idstr.split("\\.", -1);

        try {
            if (parts.length == 2) {
                // Major and minor are read unsigned, as createStringRepresentation writes them, so
                // a leading minus sign fails parsing and gives null.
                return createContentId(Integer.parseUnsignedInt(parts[0]),
                    Integer.parseUnsignedInt(parts[1]));
            } else if (parts.length == 3) {
                // The commit id is read signed; a negative one parses but is then checked against
                // MIN_COMMIT_ID.
                return createRealContentId(Integer.parseUnsignedInt(parts[0]),
                    Integer.parseUnsignedInt(parts[1]), Long.parseLong(parts[2]));
            }
        } catch (NumberFormatException e) {
            return null;
        }

        return null;
    }

    public String createStringRepresentation(ContentId contentId) {
        // Example: StdRealContentId(7, 12345, 3) becomes "7.12345.3"; a plain id stops after the
        // minor.
        String representation = Integer.toUnsignedString(contentId.getMajor()) + "."
            + Integer.toUnsignedString(contentId.getMinor());

        if (contentId instanceof RealContentId) {
            representation += "." + ((RealContentId) contentId).getCommitId();
        }

        return representation;
    }
}
