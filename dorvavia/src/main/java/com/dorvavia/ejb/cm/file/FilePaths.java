/*
 * Maps a content file identifier to a slash-separated path and back. The path is /major/cN/, then
 * the minor's digits in two-digit directory levels, then the commit id and the relative file path;
 * N is the digit count after zero-padding to an even length. parseContentFilePath reverses
 * buildContentFilePath and returns null instead of throwing on any malformed segment.
 */
package com.dorvavia.ejb.cm.file;

import com.dorvavia.service.cm.api.IdFactory;
import com.dorvavia.service.cm.api.RealContentId;

public final class FilePaths {

    public static final char DIGIT_COUNT_PREFIX = 'c';

    public static final int LOG_MOD_SIZE = 2;

    public static final char FILE_SEPARATOR = '/';

    public static final String FILE_SEPARATOR_STRING = String.valueOf(FILE_SEPARATOR);

    private FilePaths() {}

    /**
     * Minor 123 gives "123" and len ((3+1)/2)*2 = 4, so "c4/" is written and "0123" is split into
     * "01/23"; minor 7 gives "c2/07". Because len is even and never below the digit count, the
     * loop always ends at the return.
     */
    public static void appendPathFromMinor(StringBuffer buf, int minor, String separator) {
        String minorStr = String.valueOf(minor);

        int len = ( ((minorStr.length() + 1) / LOG_MOD_SIZE) * LOG_MOD_SIZE );
        
        buf.append(DIGIT_COUNT_PREFIX);
        buf.append(String.valueOf(len));
        buf.append(separator);

        while (minorStr.length() < len) {
            minorStr = "0" + minorStr;
        }

        while (minorStr.length() >= LOG_MOD_SIZE) {
            buf.append(minorStr.substring(0, LOG_MOD_SIZE));
            minorStr = minorStr.substring(LOG_MOD_SIZE);
            
            // Don't append the separator on the last one.
            if (minorStr.length() == 0) {
                return;
            }

            buf.append(separator);
        }

        throw new RuntimeException("Bug detected in FilePaths, minor=" + minor);
    }

    /**
     * Construct the file path for this content.
     */
    public static String buildContentFilePath(ContentFileIdentifier cfi) {
        // For major 1, minor 123, commit 42 and path "img/a.png" this yields
        // "/1/c4/01/23/42/img/a.png".
        StringBuffer buf = new StringBuffer();

        RealContentId rcid = cfi.getRealContentId();

        buf.append(FILE_SEPARATOR);
        
        buf.append(rcid.getMajor());
        buf.append(FILE_SEPARATOR);
        
        appendPathFromMinor(buf, rcid.getMinor(), FILE_SEPARATOR_STRING);
        buf.append(FILE_SEPARATOR);
        
        buf.append(rcid.getCommitId());
        
        buf.append(FILE_SEPARATOR);
        buf.append(cfi.getPath());

        return new String(buf);
    }

    public static ContentFileIdentifier parseContentFilePath(IdFactory idFactory, String path) {
        int length = path.length();

        int start = 0;
        int end;

        // Skip all leading slashes.
        while (start < length && path.charAt(start) == FILE_SEPARATOR) {
            start++;
        }

        int major;

        {
            end = path.indexOf(FILE_SEPARATOR, start);

            // Covers both a missing separator, where indexOf gives -1, and an empty segment.
            if (end <=  start) {
                return null;
            }

            try {
                major = Integer.parseInt(path.substring(start, end));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        // After the major's slash the next character must be the c marker.
        if (end + FILE_SEPARATOR_STRING.length() >= length
                || path.charAt(end + FILE_SEPARATOR_STRING.length()) != DIGIT_COUNT_PREFIX) {
            return null;
        }

        // Skips the slash and the c to reach the digit count.
        start = end + FILE_SEPARATOR_STRING.length() + 1;

        int digitCount;

        {
            end = path.indexOf(FILE_SEPARATOR, start);

            if (end <= start) {
                return null;
            }

            try {
                digitCount =  Integer.parseInt(path.substring(start, end));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        start = end + FILE_SEPARATOR_STRING.length();

        // mult becomes 100, so each two-digit group shifts minor left by two decimal digits: "01"
        // then "23" gives 1, then 1*100+23 = 123.
        int mult = 1;

        // Power to LOG_MOD_SIZE.
        for (int i = 0; i < LOG_MOD_SIZE; i++) {
            mult *= 10;
        }

        int minor = 0;

        while (digitCount > 0) {
            end = start + LOG_MOD_SIZE;

            // Every group, including the last, must be followed by a slash, because the commit id
            // segment comes next.
            if (end >= length) {
                return null;
            }

            if (path.charAt(end) != FILE_SEPARATOR) {
                return null;
            }

            try {
                minor = mult * minor + Integer.parseInt(path.substring(start, end));
            } catch (NumberFormatException e) {
                return null;
            }

            digitCount -= LOG_MOD_SIZE;
            start = end + 1;
        }

        long commitId;

        {
            // The commit id must also end with a slash: "/1/c2/07/42" is rejected, while
            // "/1/c2/07/42/" parses with an empty relative path.
            end = path.indexOf(FILE_SEPARATOR, start);
            if (end <= start) {
                return null;
            }

            try {
                commitId = Long.parseLong(path.substring(start, end));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        String contentRelativePath = "";

        if (end + 1 < length) {
            contentRelativePath = path.substring(end + 1);
        }

        RealContentId rcid = idFactory.createRealContentId(major, minor, commitId);

        return new ContentFileIdentifier(rcid, contentRelativePath);
    }
}
