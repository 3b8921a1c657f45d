/*
 * Reads, uploads and removes files addressed by URI strings; every operation runs under a caller
 * subject and can throw server or security exceptions.
 */
package com.dorvavia.service.cm.api.file;

import com.dorvavia.service.cm.api.CMSConflictException;
import com.dorvavia.service.cm.api.CMSNotFoundException;
import com.dorvavia.service.cm.api.CMSSecurityException;
import com.dorvavia.service.cm.api.CMSServerException;
import com.dorvavia.service.cm.api.CMSubject;

import java.io.IOException;
import java.io.InputStream;

public interface FileService {
    public FileInfo getFileInfo(String uri, CMSubject subject)
            throws CMSServerException, CMSSecurityException;

    /**
     * Batch variant of getFileInfo for an array of URIs.
     */
    public FileInfo[] getFileInfos(String[] uris, CMSubject subject)
            throws CMSServerException, CMSSecurityException;

    public InputStream getFile(String uri, CMSubject subject)
            throws CMSServerException, CMSSecurityException;

    /**
     * Writes the stream under the given folder and name with a commit message, returning the
     * stored file's info.
     */
    public FileInfo uploadFile(String uri, String folder, String name,
    		InputStream is, String commitMessage, CMSubject subject)
    				throws CMSServerException, CMSSecurityException,
    				CMSConflictException, IOException;

    /**
     * Removal can also report a missing file.
     */
    public FileInfo removeFile(String uri, CMSubject subject)
            throws CMSServerException, CMSSecurityException, CMSNotFoundException, CMSConflictException;
}
