/*
 * Routes content repository calls to one of several repositories chosen by the content's major,
 * falling back to the wrapped target when no repository claims that major. The major-to-repository
 * table is built lazily from each repository's getHandledMajorsIds and kept only once every
 * repository has answered; until then it is rebuilt on each lookup. Each inner service finds a
 * major in its arguments, such as a content id, a command, the first element of an array, an
 * external id prefix or a parsed file URI, and forwards to that repository's matching service.
 * Active locks, forced cache sync and cache invalidation instead ask every repository in the
 * array, and major lookup by name asks them in turn until one matches.
 */
package com.dorvavia.service.cm.basic.server;

import com.dorvavia.application.management.DescriptiveManagedBean;
import com.dorvavia.cm.AdapterExternalContentId;
import com.dorvavia.cm.client.ContentRepositoryClient;
import com.dorvavia.common.logging.LogUtil;
import com.dorvavia.ejb.cm.ServiceLegacyUtil;
import com.dorvavia.ejb.cm.file.ContentFileIdentifier;
import com.dorvavia.service.cm.api.CMSConflictException;
import com.dorvavia.service.cm.api.CMSNotFoundException;
import com.dorvavia.service.cm.api.CMSSecurityException;
import com.dorvavia.service.cm.api.CMSServerException;
import com.dorvavia.service.cm.api.CMSubject;
import com.dorvavia.service.cm.api.ContentId;
import com.dorvavia.service.cm.api.RealContentId;
import com.dorvavia.service.cm.api.StatusCode;
import com.dorvavia.service.cm.api.content.ContentDataRead;
import com.dorvavia.service.cm.api.content.ContentHistory;
import com.dorvavia.service.cm.api.content.ContentService;
import com.dorvavia.service.cm.api.content.ContentTransfer;
import com.dorvavia.service.cm.api.content.ContentTransferCommand;
import com.dorvavia.service.cm.api.content.ContentTransferFilter;
import com.dorvavia.service.cm.api.content.MajorInfo;
import com.dorvavia.service.cm.api.content.MajorService;
import com.dorvavia.service.cm.api.file.FileInfo;
import com.dorvavia.service.cm.api.file.FileService;
import com.dorvavia.service.cm.api.lock.LockInfo;
import com.dorvavia.service.cm.api.lock.LockService;
import com.dorvavia.service.cm.api.management.ManagementService;
import com.dorvavia.service.cm.api.server.ContentRepository;
import com.dorvavia.service.cm.standard.StdIdFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A content repository that aggregates several repositories.
 */
public class ContentRepositoryDelegating extends ContentRepositoryIntercepting {
    private static final Logger LOG = LogUtil.getLog();
    
    /**
     * The repositories comprising the whole repository delegated to.
     */
    protected final ContentRepository[] _contentRepositories;
    
    /**
     * Maps from majors to repositories.
     */
    protected volatile Map<Integer, ContentRepository> _majorLookupTable;

    /**
     * The content service map aggregator.
     */
    protected final ContentService _contentService = new DelegatingContentService();

    /**
     * The major service map aggregator
     */
    protected final MajorService _majorService;

    /**
     * The management service.
     */
    protected final ManagementService _managementService = new DelegatingManagementService();

    /**
     * The lock service aggregator.
     */
    protected final LockService _lockService;
    
    /**
     * Routes file calls by the major parsed from each file URI.
     */
    protected final FileService _fileService;

    /**
     * The uncached main repository becomes the fallback target. The array is stored as given, and
     * its order matters: when two repositories report the same major, the later one wins in the
     * lookup table.
     */
    public ContentRepositoryDelegating(ContentRepository uncachedMainContentRepository,
            ContentRepositoryClient mainRepository,
            ContentRepository[] repositories) {
        super(uncachedMainContentRepository);
        _majorService = new DelegatingMajorService();
        _lockService = new DelegatingLockService();
        _fileService = new DelegatingFileService();
        _contentRepositories = repositories;
    }

    /**
     * Majors absent from the table go to the target, including those of a repository whose
     * getHandledMajorsIds failed while the table was incomplete.
     */
    protected ContentRepository delegate(int major){
        // Each call goes through the synchronized getter, which rebuilds the table if it was never
        // completed.
        ContentRepository cr = getMajorLookupTable().get(major);

        if (cr == null) {
            cr = getTarget();
        }

        return cr;
    }

    public ContentRepository[] getRepositories() {
        return _contentRepositories;
    }

    /**
     * Lists the majors in the lookup table in hash map order; only repositories in the array
     * contribute, so the target's majors appear only if it is one of them.
     */
    public int[] getHandledMajorsIds() throws CMSServerException {
        Set<Integer> keySet = getMajorLookupTable().keySet();
        Iterator<Integer> keys = keySet.iterator();

        // The array is sized from the same key set the iterator walks, so it is filled exactly.
        int[] majors = new int[keySet.size()];

        int i = 0;
        while (keys.hasNext()) {
            majors[i] = keys.next();

            i++;
        }

        return majors;
    }

    public ContentService getContentService() {
        return _contentService;
    }

    public MajorService getMajorService() {
        return _majorService;
    }

    public ManagementService getManagementService() {
        return _managementService;
    }

    @Override
    public LockService getLockService() {
        return _lockService;
    }

    public FileService getFileService() {
        return _fileService;
    }

    public class DelegatingMajorService implements MajorService {
        /**
         * Forwards to the major service of whichever repository the outer delegate picks, the
         * target included.
         */
        protected MajorService delegate(int major) {
            return ContentRepositoryDelegating.this.delegate(major).getMajorService();
        }

        /**
         * Asks the target first, then each array repository in order until one returns non-null,
         * skipping the target by identity so it is not asked twice; returns null when none knows
         * the name.
         */
        public MajorInfo getMajorByName(String name) throws CMSServerException {
            MajorInfo mi = getTarget().getMajorService().getMajorByName(name);
            
            for (int i = 0; mi == null && i < _contentRepositories.length; i++) {
                if (_contentRepositories[i] != getTarget()) 
                    mi = _contentRepositories[i].getMajorService().getMajorByName(name);
            }

            return mi;
        }

        /**
         * The TreeMap orders the result by major number, and each info comes from the repository
         * that owns that major rather than from the target.
         */
        public MajorInfo[] getHandledMajors() throws CMSServerException {
            Map<Integer, MajorInfo> mis = new TreeMap<Integer, MajorInfo>();

            for (Iterator<Map.Entry<Integer, ContentRepository>> iterator =
                getMajorLookupTable().entrySet().iterator();
                    iterator.hasNext();) {

                Map.Entry<Integer, ContentRepository> entry = iterator.next();
                
                ContentRepository cr = entry.getValue();
                Integer key = entry.getKey();
                
                // Only the owning repository is asked for each key, so a repository returning null
                // leaves a null entry in the resulting array.
                mis.put(key, cr.getMajorService().getMajorInfo(key));
            }

            return mis.values().toArray(new MajorInfo[0]);
        }

        public MajorInfo getMajorInfo(int major) throws CMSServerException {
            return delegate(major).getMajorInfo(major);
        }
    }

    /**
     * Each content call routes by the major of its id, of the command or of its major argument,
     * except filter creation and unprefixed external ids, which go to the target.
     */
    private class DelegatingContentService implements ContentService {
        protected ContentService delegate(int major) {
            return ContentRepositoryDelegating.this.delegate(major).getContentService();
        }

        /**
         * Routes by the id's major alone; minor and version do not affect the choice.
         */
        protected ContentService delegate(ContentId id) {
            return delegate(id.getMajor());
        }

        /**
         * A pre-allocated id decides the repository; only when there is none does the command's
         * major choose.
         */
        public ContentTransfer commit(ContentTransferCommand command, ContentTransferFilter filter,
                CMSubject subject) throws CMSServerException, CMSSecurityException, CMSNotFoundException, CMSConflictException {
            ContentId id = command.getPreAllocatedId();

            if (id != null) {
                return delegate(id).commit(command, filter, subject);
            } else {
                return delegate(command.getMajor()).commit(command, filter, subject);
            }
        }

        public ContentTransferCommand createContentTransferUpdateCommand(RealContentId id, 
                ContentDataRead data, boolean keepLock, CMSubject subject) throws CMSServerException,
                CMSSecurityException, CMSNotFoundException, CMSConflictException {
            return delegate(id).createContentTransferUpdateCommand(id, data, keepLock, subject);
        }

        public ContentTransferCommand createNewContent(int major, boolean versioned,
                int maxVersionInfoHistory, CMSubject subject) throws CMSServerException, CMSSecurityException,
                CMSNotFoundException, CMSConflictException {
            return delegate(major).createNewContent(major, versioned, maxVersionInfoHistory, subject);
        }

        public ContentTransfer getContent(ContentId id, int view, long timestamp,
                ContentTransferFilter filter, CMSubject subject) throws CMSServerException, CMSSecurityException {
            return delegate(id).getContent(id, view, timestamp, filter, subject);
        }

        public ContentTransfer getContent(RealContentId id, ContentTransferFilter filter, CMSubject subject) throws CMSServerException, CMSSecurityException {
            return delegate(id).getContent(id, filter, subject);
        }

        public RealContentId[] removeContent(ContentId id, CMSubject subject) throws CMSServerException, CMSSecurityException, CMSNotFoundException, CMSConflictException {
            return delegate(id).removeContent(id, subject);
        }

        public void removeContentVersion(RealContentId id, CMSubject subject) throws CMSServerException, CMSSecurityException, CMSNotFoundException, CMSConflictException {
            delegate(id).removeContentVersion(id, subject);
        }

        public ContentHistory getContentHistory(ContentId id, CMSubject caller)
            throws CMSServerException, CMSSecurityException {
            return delegate(id).getContentHistory(id, caller);
        }

        /**
         * The filter is not tied to a major, so the target builds it.
         */
        public ContentTransferFilter createContentTransferFilter(boolean info,
                boolean version, boolean content) {
            return getTarget().getContentService().createContentTransferFilter(info,
                    version, content);
        }

        /**
         * "p.adapterId:7:abc" sends "abc", with prefix and major removed, to the content service
         * of the repository for major 7; null and ids without the prefix go to the target
         * unchanged.
         */
        public ContentId translateExternalId(String externalId, CMSubject caller)
            throws CMSServerException, CMSSecurityException {

            int prefixLength = AdapterExternalContentId.P_ADAPTER_ID_PREFIX.length();
            if (externalId != null && externalId.startsWith(AdapterExternalContentId.P_ADAPTER_ID_PREFIX)) {
                int endOfMajor = externalId.indexOf(':', prefixLength);
                int majorId;

                // A prefix with no second colon or no numeric major names no repository.
                try {
                    majorId = Integer.parseInt(externalId.substring(prefixLength, endOfMajor));
                } catch (IndexOutOfBoundsException | NumberFormatException e) {
                    // The original parsing exception is kept as the cause.
                    throw new CMSServerException(StatusCode.EXTERNALID_NOT_FOUND, externalId, e);
                }

                // Everything after the colon that ends the major is the adapter id, further colons
                // included.
                String adapterId = externalId.substring(endOfMajor + 1);
                return delegate(majorId).translateExternalId(adapterId, caller);
            }

            return getTarget().getContentService().translateExternalId(externalId, caller);
        }
    }

    /**
     * Of its three calls only forceContentRefresh routes by major; the other two go to every
     * repository in the array.
     */
    private class DelegatingManagementService implements ManagementService {
        protected ManagementService delegate(int major) {
            return ContentRepositoryDelegating.this.delegate(major).getManagementService();
        }

        public void forceContentRefresh(ContentId cid, boolean deep, CMSubject subject)
            throws CMSSecurityException, CMSServerException {

            // Refreshes that are not deep are ignored here entirely.
            if (deep) {
                delegate(cid.getMajor()).forceContentRefresh(cid, deep, subject);
            } 
        }

        /**
         * An unforced sync does nothing here; a forced one is passed to every repository in the
         * array, in order, and the first exception stops the rest.
         */
        public void syncCache(boolean force, CMSubject subject)
            throws CMSSecurityException, CMSServerException {
            if (force) {
                for (int i = 0; i < _contentRepositories.length; i++) {
                    _contentRepositories[i].getManagementService().syncCache(force, subject);
                }
            }
        }

        @Deprecated
        public void invalidateCaches(boolean alsoSync, CMSubject subject) {
            if (alsoSync) {
                for (int i = 0; i < _contentRepositories.length; i++) {
                    _contentRepositories[i].getManagementService().invalidateCaches(alsoSync, subject);
                }
            }
        }
    }

    /**
     * Lock calls route by the first id or lock in their arguments; only getActiveLocks asks every
     * repository.
     */
    private class DelegatingLockService implements LockService {
        protected LockService delegate(int major) {
            return ContentRepositoryDelegating.this.delegate(major).getLockService();
        }
        
        protected LockService delegate(ContentId id) {
            return delegate(id.getMajor());
        }
        
        /**
         * The whole batch goes to the repository of the first id, even if later ids have other
         * majors. A null or empty array falls back to the superclass's lock service, since this
         * class overrides getLockService.
         */
        protected LockService delegate(ContentId[] ids) {
            if (ids == null || ids.length <= 0) {
                LOG.log(Level.WARNING, "No contentId to delegate on, using default");
                return ContentRepositoryDelegating.super.getLockService();
            }
            
            return delegate(ids[0]);
        }
        
        protected LockService delegate(LockInfo[] locks) {
            if (locks == null || locks.length <= 0) {
                LOG.log(Level.WARNING, "No contentId to delegate on, using default");
                return ContentRepositoryDelegating.super.getLockService();
            }

            // The content locked by the first lock picks the repository for all the locks.
            return delegate(locks[0].getLocked());
        }
        
        public void lock(ContentId[] ids, long expireTimeoutMillis, CMSubject subject)
            throws CMSServerException, CMSSecurityException, CMSConflictException {
            delegate(ids).lock(ids, expireTimeoutMillis, subject);
        }

        public void unlock(ContentId[] ids, CMSubject caller)
            throws CMSServerException, CMSSecurityException, CMSConflictException {
            delegate(ids).unlock(ids, caller);
        }

        public void stealLocks(LockInfo[] locks, CMSubject caller)
            throws CMSServerException, CMSSecurityException, CMSConflictException {
            delegate(locks).stealLocks(locks, caller);
        }

        public LockInfo getLock(ContentId contentId, CMSubject caller)
            throws CMSServerException, CMSSecurityException {
            return delegate(contentId).getLock(contentId, caller);
        }

        public LockInfo[] getLocks(ContentId[] contentIds, CMSubject caller)
            throws CMSServerException, CMSSecurityException {
            return delegate(contentIds).getLocks(contentIds, caller);
        }
        
        /**
         * Concatenates active locks from each array repository in array order; the target is asked
         * only if it is in the array.
         */
        public LockInfo[] getActiveLocks(CMSubject caller)
            throws CMSServerException, CMSSecurityException {
            ArrayList<LockInfo> locks = new ArrayList<LockInfo>();
            
            for (ContentRepository repo : _contentRepositories) {
                locks.addAll(Arrays.asList(repo.getLockService().getActiveLocks(caller)));
            }
            
            return locks.toArray(new LockInfo[locks.size()]);
        }
        
        public void assertLocked(ContentId[] contentIds, CMSubject caller)
            throws CMSServerException, CMSSecurityException, CMSConflictException {
            delegate(contentIds).assertLocked(contentIds, caller);
        }
    }
    
    /**
     * All file calls route through delegate(String), which parses the URI to find a major.
     */
    public class DelegatingFileService implements FileService {
    
        public FileInfo getFileInfo(String uri, CMSubject subject)
        throws CMSServerException, CMSSecurityException {
            return delegate(uri).getFileInfo(uri, subject);
        }

        private FileService delegate(String uri) {
            ContentFileIdentifier fileIdentifier;
            try {
                fileIdentifier = ServiceLegacyUtil.parseURI(new StdIdFactory(), new URI(uri));
            } catch (URISyntaxException e) {
                throw new CMSServerException(StatusCode.NOT_IMPLEMENTED);
            }

            // parseURI returns null for unknown schemes; those go to the main repository.
            if (fileIdentifier == null) {
                return getTarget().getFileService();
            }
            
            return ContentRepositoryDelegating.this.delegate(
                    fileIdentifier.getRealContentId().getMajor()).getFileService();
        }

        /**
         * Each URI is routed on its own, so one batch may span several repositories; the results
         * keep the order of the input.
         */
        public FileInfo[] getFileInfos(String[] uris, CMSubject subject)
        throws CMSServerException, CMSSecurityException {
            FileInfo[] infos = new FileInfo[uris.length];
            
            for (int i = 0; i < uris.length; i++) {
                infos[i] = getFileInfo(uris[i], subject);
            }
                        
            return infos;
        }

        public InputStream getFile(String uri, CMSubject subject) 
                throws CMSServerException, CMSSecurityException {
            return delegate(uri).getFile(uri, subject);
        }

        /**
         * The URI is built only to choose a repository; the original scheme, host and path are
         * passed on unchanged. Parts that cannot form a URI give a SERVER_ERROR server exception.
         */
        public FileInfo uploadFile(String scheme, String host, String path, InputStream data, 
                String mimeType, CMSubject subject) 
                throws CMSServerException, CMSSecurityException, CMSConflictException, IOException {
            try {
                return delegate(new URI(scheme, host, path, null).toString()).
                        uploadFile(scheme, host, path, data, mimeType, subject);
            } catch (URISyntaxException e) {
                throw new CMSServerException(StatusCode.SERVER_ERROR);
            }
        }

        public FileInfo removeFile(String uri, CMSubject subject) 
                throws CMSServerException, CMSSecurityException, CMSNotFoundException, 
                CMSConflictException {
            return delegate(uri).removeFile(uri, subject);
        }

    }

    /**
     * Exposes no managed beans of its own.
     */
    public DescriptiveManagedBean[] getManagedBeans() {
        return new DescriptiveManagedBean[0];
    }

    /**
     * Synchronized, so concurrent lookups wait while one thread builds the table. A table missing
     * some repository's majors is returned but not stored, so the next call asks every repository
     * again until all succeed.
     */
    private synchronized Map<Integer, ContentRepository> getMajorLookupTable() {
        if (_majorLookupTable != null) {
            return _majorLookupTable;
        }

        // Built into a local map first so that a partial result is never stored in the field.
        Map<Integer, ContentRepository> majorLookupTable = new HashMap<Integer, ContentRepository>();

        boolean complete = true;

        for (int i = 0; i < _contentRepositories.length; i++) {
            ContentRepository contentRepository = _contentRepositories[i];

            try {
                int[] handledMajors = contentRepository.getHandledMajorsIds();

                // A null array from a repository counts as no majors.
                for (int j = 0; handledMajors != null && j < handledMajors.length; j++) {
                    majorLookupTable.put(handledMajors[j], contentRepository);
                }
            } catch (CMSServerException e) {
                // Logs and carries on with the other repositories, so one failure does not block
                // routing for the rest.
                LOG.log(Level.WARNING, "Failed to get handled majors from repository" + contentRepository);
                complete = false;
            }
        }

        if (complete) {
            // Stored only when every repository answered; later calls then return it at once
            // without asking any repository.
            _majorLookupTable = majorLookupTable;
            return _majorLookupTable;
        }

        // An incomplete table is still used for this lookup, covering the repositories that did
        // answer.
        return majorLookupTable;

    }
}
