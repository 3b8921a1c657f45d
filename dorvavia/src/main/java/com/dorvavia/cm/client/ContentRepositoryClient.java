package com.dorvavia.cm.client;

import com.dorvavia.service.cm.api.server.ContentRepository;

/**
 * A client's handle on the content repository that it works against.
 */
public class ContentRepositoryClient {
    private final ContentRepository _contentRepository;

    /**
     * The repository is stored as given; null is not rejected.
     */
    public ContentRepositoryClient(ContentRepository contentRepository) {
        _contentRepository = contentRepository;
    }

    public ContentRepository getContentRepository() {
        return _contentRepository;
    }
}
