/*
 * Stands in for a repository in routing tests: each service getter returns one cached dynamic
 * proxy per interface, and the name it records in the shared list shows which repository a call
 * reached. Answers are looked up by method name at call time, so they can be added after a service
 * has been handed out. getHandledMajorsIds returns the constructor's majors and can be made to
 * fail through failMajors.
 */
package com.dorvavia.service.cm;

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
import com.dorvavia.service.cm.legacy.LegacyService;
import com.dorvavia.service.cm.legacy.WorkflowService;
import com.dorvavia.service.cm.standard.StdIdFactory;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A backing content repository for tests. Each of its services records each call as
 * "name.method" in the shared call list and answers from the answers given by method name, else
 * with 0, false or null. It has a legacy and a workflow service only when asked for.
 */
public class TestRepository implements ContentRepository {

    /**
     * What a service method does when called, from the call's arguments.
     */
    public interface Answer {
        /**
         * A thrown checked exception that the service method does not declare reaches the caller
         * wrapped in UndeclaredThrowableException.
         */
        Object answer(Object[] args) throws Throwable;
    }

    private final String _name;
    /**
     * Owned by the caller and shared by several repositories; the delegating test passes a
     * synchronized list, since add is not guarded here.
     */
    private final List<String> _calls;
    private final int[] _majors;
    /**
     * Synchronized because answers can be set from the test while proxies read them.
     */
    private final Map<String, Answer> _answers = Collections.synchronizedMap(new HashMap<String, Answer>());
    /**
     * Only touched inside the synchronized service method.
     */
    private final Map<Class<?>, Object> _services = new HashMap<Class<?>, Object>();
    private boolean _withLegacyAndWorkflow;

    /**
     * While set, getHandledMajorsIds fails.
     */
    public volatile boolean failMajors;

    /**
     * With no majors given the array is empty, so such a repository handles no major.
     */
    public TestRepository(String name, List<String> calls, int... majors) {
        _name = name;
        _calls = calls;
        _majors = majors;
    }

    public TestRepository withLegacyAndWorkflow() {
        _withLegacyAndWorkflow = true;
        return this;
    }

    public TestRepository answer(String method, Answer answer) {
        _answers.put(method, answer);
        return this;
    }

    /**
     * The recording service of the given interface, the same one on every call.
     */
    public synchronized <T> T service(Class<T> type) {
        // computeIfAbsent caches the proxy per interface, so repeated getter calls return the
        // identical object.
        return type.cast(_services.computeIfAbsent(type, t -> Proxy.newProxyInstance(
            t.getClassLoader(), new Class<?>[] {t}, (proxy, method, args) -> {
                // Object methods are answered here and never recorded: equals and hashCode go by
                // identity, and toString gives, for example, "A.ContentService".
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                        : _name + "." + t.getSimpleName();
                }

                _calls.add(_name + "." + method.getName());
                // Answers are keyed by method name only, so overloads such as the two getContent
                // methods share one answer.
                Answer answer = _answers.get(method.getName());

                if (answer != null) {
                    return answer.answer(args);
                }

                Class<?> returnType = method.getReturnType();
                // Primitive boolean, int and long returns get a zero value, because a proxy
                // returning null for a primitive return type throws NullPointerException.
                return returnType == boolean.class ? (Object) false
                    : returnType == int.class ? (Object) 0
                    : returnType == long.class ? (Object) 0L : null;
            })));
    }

    public int[] getHandledMajorsIds() throws CMSServerException {
        // Recorded before the failure check, so a failing call still shows in the list.
        _calls.add(_name + ".getHandledMajorsIds");

        if (failMajors) {
            throw new CMSServerException(50300, "majors unavailable");
        }

        return _majors;
    }

    public Object getLegacyService() {
        return _withLegacyAndWorkflow ? service(LegacyService.class) : null;
    }

    public Object getWorkflowService() {
        return _withLegacyAndWorkflow ? service(WorkflowService.class) : null;
    }

    public IdFactory getIdFactory() {
        // A new factory on every call.
        return new StdIdFactory();
    }

    public SecurityService getSecurityService() {
        return service(SecurityService.class);
    }

    public FileService getFileService() {
        return service(FileService.class);
    }

    public MajorService getMajorService() {
        return service(MajorService.class);
    }

    public ContentService getContentService() {
        return service(ContentService.class);
    }

    public LockService getLockService() {
        return service(LockService.class);
    }

    public BatchService getBatchService() {
        return service(BatchService.class);
    }

    public SearchService getSearchService() {
        return service(SearchService.class);
    }

    public ManagementService getManagementService() {
        return service(ManagementService.class);
    }

    @Override
    public String toString() {
        // Tests use this name in answers, as in "B:feed:item".
        return _name;
    }
}
