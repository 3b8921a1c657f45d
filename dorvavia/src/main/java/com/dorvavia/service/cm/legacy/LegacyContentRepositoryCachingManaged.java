/*
 * Ties cache refresh in the legacy caching repository to service status. When a ServiceControl is
 * supplied, the constructor registers a listener that enables cache refresh on any status counted
 * as connected and disables it on every other status. With a null ServiceControl no listener is
 * registered, and this class never toggles refresh.
 */
package com.dorvavia.service.cm.legacy;

import com.dorvavia.cm.client.FilenameEncoding;
import com.dorvavia.management.ServiceControl;
import com.dorvavia.management.ServiceStatusUtil;
import com.dorvavia.management.StatusChangeListener;
import com.dorvavia.service.cm.api.server.ContentRepository;

import java.io.File;
import java.io.IOException;

public class LegacyContentRepositoryCachingManaged extends LegacyContentRepositoryCaching
{
    public LegacyContentRepositoryCachingManaged(ContentRepository repository,
            ServiceControl serviceControl, String beanGroup, int primaryView,
            int contentMemoryCacheSize, long contentMemoryCacheTimeout,
            int lookupMemoryCacheSize, long lookupMemoryCacheTimeout,
            long contentCacheUpdateInterval, File contentDiskCache,
            int maxPersistentVersions, int externalIdMemoryCacheSize,
            long externalIdMemoryCacheTimeout, boolean preAllocIds,
            int lockMemoryCacheSize, long lockMemoryCacheTimeout,
            File filesDiskCache, long filesCacheTimeout,
            int fileInfoMemoryCacheSize, FilenameEncoding filenameEncoding,
            int workflowCacheSize) throws IOException
    {
        super(repository, serviceControl, beanGroup, primaryView,
                contentMemoryCacheSize, contentMemoryCacheTimeout,
                lookupMemoryCacheSize, lookupMemoryCacheTimeout,
                contentCacheUpdateInterval, contentDiskCache,
                maxPersistentVersions, externalIdMemoryCacheSize,
                externalIdMemoryCacheTimeout, preAllocIds, lockMemoryCacheSize,
                lockMemoryCacheTimeout, filesDiskCache, filesCacheTimeout,
                fileInfoMemoryCacheSize, filenameEncoding, workflowCacheSize);
        
        // Registration happens only after the super constructor returns, so status changes during
        // base construction are not seen here.
        if (serviceControl != null) {
            // Refresh caches only while the service is connected
            serviceControl.addStatusChangeListener(new StatusChangeListener()
            {
                // Runs for each reported status code. It does not compare with the previous
                // status, so a repeated status repeats the enable or disable call.
                public void statusChange(int newStatusCode)
                {
                    if (ServiceStatusUtil.isConnected(newStatusCode)) {
                        enableCacheRefresh(null);
                    } else {
                        disableCacheRefresh(null);
                    }
                }
            });
        }
    }
}
