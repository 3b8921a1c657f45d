/*
 * Wraps each service of a target repository in a java.lang.reflect.Proxy whose ServiceTiming
 * handler forwards every call, counting it and summing its nanoseconds as the flags ask. The
 * constructor makes one proxy for each service the target offers and records their ServiceTimings
 * in a list, which getManagedBeans turns into one management bean each. A second
 * ContentRepositoryTiming can be given to compare against: its proxy for the same service is
 * unwrapped, and its ServiceTiming is linked from ours. The id factory and handled majors go
 * straight to the target, and the legacy and workflow services are only what the setters store.
 */
package com.dorvavia.service.cm.timing;

import com.dorvavia.application.management.DescriptiveManagedBean;
import com.dorvavia.management.DetailLevel;
import com.dorvavia.service.cm.api.CMSServerException;
import com.dorvavia.service.cm.api.IdFactory;
import com.dorvavia.service.cm.api.SecurityService;
import com.dorvavia.service.cm.api.batch.BatchService;
import com.dorvavia.service.cm.api.content.ContentService;
import com.dorvavia.service.cm.api.content.MajorService;
import com.dorvavia.service.cm.api.file.FileService;
import com.dorvavia.service.cm.api.lock.LockService;
import com.dorvavia.service.cm.api.management.ManagementService;
import com.dorvavia.service.cm.api.search.SearchService;
import com.dorvavia.service.cm.api.server.ContentRepository;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/**
 * A content repository whose services are timed proxies of a target repository's services: each
 * call is counted and its time added up, beside the figures of a repository to compare to.
 */
public class ContentRepositoryTiming implements ContentRepository {
    /**
     * getHandledMajorsIds and getIdFactory go straight to this repository and are neither counted
     * nor timed.
     */
    protected final ContentRepository _targetContentRepository;

    /**
     * May be null. Its getters return its own proxies, whose ServiceTiming handlers become the
     * compareTo of ours.
     */
    protected final ContentRepositoryTiming _compareToContentRepository;

    private final String _name;
    /**
     * Both flags are fixed at construction and read by every ServiceTiming on each call.
     */
    private final boolean _measureTime;
    private final boolean _countRequests;

    /**
     * The figures of every timed service, in the order they were made.
     */
    private final List<ServiceTiming> _serviceTimings = new ArrayList<ServiceTiming>();

    /**
     * Each service field holds the proxy made in the constructor, or null when the target returned
     * no such service.
     */
    private final SecurityService _securityService;
    private final FileService _fileService;
    private final MajorService _majorService;
    private final ContentService _contentService;
    private final LockService _lockService;
    private final BatchService _batchService;
    private final SearchService _searchService;
    private final ManagementService _managementService;

    /**
     * These start null and are never taken from the target; only the setters fill them.
     */
    private Object _legacyService;
    private Object _workflowService;

    public ContentRepositoryTiming(ContentRepository contentRepository,
            ContentRepositoryTiming compareToContentRepository, String name, boolean measureTime,
            boolean countRequests) {
        _targetContentRepository = contentRepository;
        _compareToContentRepository = compareToContentRepository;
        _name = name;
        _measureTime = measureTime;
        _countRequests = countRequests;

        // The fields read by timeService and createTimedService are assigned above, before these
        // calls. The order of these calls sets the order of _serviceTimings and so of the beans,
        // with services the target lacks left out.
        _securityService = (SecurityService) timeService(SecurityService.class, "SecurityService",
            ContentRepository::getSecurityService);
        _fileService = (FileService) timeService(FileService.class, "FileService",
            ContentRepository::getFileService);
        _majorService = (MajorService) timeService(MajorService.class, "MajorService",
            ContentRepository::getMajorService);
        _contentService = (ContentService) timeService(ContentService.class, "ContentService",
            ContentRepository::getContentService);
        _lockService = (LockService) timeService(LockService.class, "LockService",
            ContentRepository::getLockService);
        _batchService = (BatchService) timeService(BatchService.class, "BatchService",
            ContentRepository::getBatchService);
        _searchService = (SearchService) timeService(SearchService.class, "SearchService",
            ContentRepository::getSearchService);
        _managementService = (ManagementService) timeService(ManagementService.class,
            "ManagementService", ContentRepository::getManagementService);
    }

    /**
     * Times the service that the getter gives of the target, beside the same service of the
     * repository compared to.
     */
    private Object timeService(Class<?> serviceInterface, String serviceName,
            Function<ContentRepository, Object> service) {
        // The same getter applied to the repository compared to gives its proxy or null, which
        // createTimedService then unwraps.
        return createTimedService(serviceInterface, service.apply(_targetContentRepository),
            serviceName, _compareToContentRepository != null
                ? service.apply(_compareToContentRepository) : null);
    }

    /**
     * Returns a proxy of the interface that passes each call to the target, or null for a null
     * target. The target's own exceptions come out unwrapped.
     */
    protected Object createTimedService(Class<?> serviceInterface, Object target,
            String serviceName, Object compareToService) {
        // A missing service gets no ServiceTiming and therefore no bean.
        if (target == null) {
            return null;
        }

        ServiceTiming compareTo = null;

        // Only a proxy whose handler is a ServiceTiming is linked; any other service compared to
        // leaves compareTo null.
        if (compareToService != null && Proxy.isProxyClass(compareToService.getClass())
                && Proxy.getInvocationHandler(compareToService) instanceof ServiceTiming) {
            compareTo = (ServiceTiming) Proxy.getInvocationHandler(compareToService);
        }

        // Example: a repository named "M" gives the name "M.ContentService".
        ServiceTiming timing = new ServiceTiming(_name + "." + serviceName, target, compareTo);

        // Adds under the same lock that getManagedBeans holds, so beans are never built from a
        // list that is changing.
        synchronized (_serviceTimings) {
            _serviceTimings.add(timing);
        }

        // The proxy implements only the given interface, so the casts in the constructor hold.
        return Proxy.newProxyInstance(serviceInterface.getClassLoader(),
            new Class<?>[] {serviceInterface}, timing);
    }

    public void setLegacyService(Object legacyService) {
        _legacyService = legacyService;
    }

    public void setWorkflowService(Object workflowService) {
        _workflowService = workflowService;
    }

    public Object getLegacyService() {
        return _legacyService;
    }

    public Object getWorkflowService() {
        return _workflowService;
    }

    public int[] getHandledMajorsIds() throws CMSServerException {
        return _targetContentRepository.getHandledMajorsIds();
    }

    public IdFactory getIdFactory() {
        return _targetContentRepository.getIdFactory();
    }

    public SecurityService getSecurityService() {
        return _securityService;
    }

    public FileService getFileService() {
        return _fileService;
    }

    public MajorService getMajorService() {
        return _majorService;
    }

    public ContentService getContentService() {
        return _contentService;
    }

    public LockService getLockService() {
        return _lockService;
    }

    public BatchService getBatchService() {
        return _batchService;
    }

    public SearchService getSearchService() {
        return _searchService;
    }

    public ManagementService getManagementService() {
        return _managementService;
    }

    /**
     * One bean for each timed service, holding its ServiceTiming.
     */
    public DescriptiveManagedBean[] getManagedBeans() {
        // Size and items are read under one lock, so the array has no empty slots.
        synchronized (_serviceTimings) {
            DescriptiveManagedBean[] beans = new DescriptiveManagedBean[_serviceTimings.size()];

            for (int i = 0; i < beans.length; i++) {
                ServiceTiming timing = _serviceTimings.get(i);
                beans[i] = new DescriptiveManagedBean(_name, timing.getName(),
                    "Calls and time of " + timing.getName(), timing, DetailLevel.NORMAL);
            }

            return beans;
        }
    }

    /**
     * Passes each call to the target service, counting it and adding up its time as the
     * repository's flags say.
     */
    public class ServiceTiming implements InvocationHandler {
        private final String _serviceName;
        private final Object _target;
        private final ServiceTiming _compareTo;
        /**
         * AtomicLong lets concurrent calls through one proxy add up without losing updates.
         */
        private final AtomicLong _callCount = new AtomicLong();
        private final AtomicLong _totalTimeNanos = new AtomicLong();

        ServiceTiming(String serviceName, Object target, ServiceTiming compareTo) {
            _serviceName = serviceName;
            _target = target;
            _compareTo = compareTo;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Taken before the reflective call, so the time includes its overhead as well as the
            // target's work.
            long start = System.nanoTime();

            try {
                // Calls of equals, hashCode and toString on the proxy also arrive here, go to the
                // target and are counted too.
                return method.invoke(_target, args);
            } catch (InvocationTargetException e) {
                // Unwraps so that callers see the exception the target threw, such as a
                // CMSServerException, rather than InvocationTargetException.
                throw e.getCause();
            } finally {
                // Runs in finally, so a call that throws is still counted and timed.
                if (_countRequests) {
                    _callCount.incrementAndGet();
                }

                if (_measureTime) {
                    // Example: a start of 1000 and an end of 1500 add 500 nanoseconds.
                    _totalTimeNanos.addAndGet(System.nanoTime() - start);
                }
            }
        }

        /**
         * The repository's name and the service's, joined by a dot.
         */
        public String getName() {
            return _serviceName;
        }

        public long getCallCount() {
            return _callCount.get();
        }

        /**
         * Divided by getCallCount this gives the mean time per call, but only when both flags are
         * on.
         */
        public long getTotalTimeNanos() {
            return _totalTimeNanos.get();
        }

        /**
         * The figures of the same service of the repository compared to, or null.
         */
        public ServiceTiming getCompareTo() {
            return _compareTo;
        }
    }
}
