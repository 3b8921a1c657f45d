/*
 * Extends the timing repository so that its legacy and workflow services are also wrapped by
 * createTimedService, under the names "LegacyService" and "WorkflowService".
 */
package com.dorvavia.service.cm.legacy;

import com.dorvavia.service.cm.api.server.ContentRepository;
import com.dorvavia.service.cm.timing.ContentRepositoryTiming;

public class LegacyContentRepositoryTiming extends ContentRepositoryTiming
{
    public LegacyContentRepositoryTiming(ContentRepository contentRepository,
            ContentRepositoryTiming compareToContentRepository, String name, boolean measureTime,
            boolean countRequests)
    {
        super(contentRepository, compareToContentRepository, name, measureTime, countRequests);

        // Runs after the superclass constructor and reads its _targetContentRepository and
        // _compareToContentRepository fields; without a comparison repository the compare argument
        // is null.
        setLegacyService(createTimedService(
                LegacyService.class, _targetContentRepository.getLegacyService(), "LegacyService",
                _compareToContentRepository != null ? _compareToContentRepository.getLegacyService() : null));

        setWorkflowService(createTimedService(
                WorkflowService.class, _targetContentRepository.getWorkflowService(),
                "WorkflowService", _compareToContentRepository != null ? _compareToContentRepository
                        .getWorkflowService() : null));
    }
}
