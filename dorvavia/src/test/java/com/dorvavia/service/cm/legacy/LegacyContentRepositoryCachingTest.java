/*
 * Drives a LegacyContentRepositoryCaching over a scripted TestRepository and counts the calls
 * logged in _calls to tell which reads reach the backing repository and which the caches answer.
 * Each test builds its own caching repository through caching(...), scripts the backing answers it
 * needs, then reads, writes or changes state and compares the logged call counts. The tests cover
 * timeout and size eviction of content, and dropping cached state after legacy saves, batch
 * commits, workflow changes, management calls and change-list events. They also check when the
 * legacy and workflow services exist and which managed beans the caches expose.
 */
package com.dorvavia.service.cm.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvavia.application.management.DescriptiveManagedBean;
import com.dorvavia.common.collections.CollectionStatistics;
import com.dorvavia.management.ServiceStatusUtil;
import com.dorvavia.management.StatusChangeListener;
import com.dorvavia.service.cm.TestRepository;
import com.dorvavia.service.cm.api.CMSConflictException;
import com.dorvavia.service.cm.api.CMSNotFoundException;
import com.dorvavia.service.cm.api.CMSSecurityException;
import com.dorvavia.service.cm.api.ContentId;
import com.dorvavia.service.cm.api.RealContentId;
import com.dorvavia.service.cm.api.StatusCode;
import com.dorvavia.service.cm.api.Values;
import com.dorvavia.service.cm.api.batch.ChangelistResult;
import com.dorvavia.service.cm.api.content.ContentDataRead;
import com.dorvavia.service.cm.api.content.ContentInfo;
import com.dorvavia.service.cm.api.content.ContentService;
import com.dorvavia.service.cm.api.content.ContentTransfer;
import com.dorvavia.service.cm.api.content.ContentTransferCommand;
import com.dorvavia.service.cm.api.content.ContentTransferFilter;
import com.dorvavia.service.cm.api.content.VersionInfo;
import com.dorvavia.service.cm.api.event.EventId;
import com.dorvavia.service.cm.api.event.EventInfo;
import com.dorvavia.service.cm.api.management.ManagementService;
import com.dorvavia.service.cm.api.server.ContentRepository;
import com.dorvavia.service.cm.standard.StdContentId;
import com.dorvavia.service.cm.standard.StdRealContentId;
import com.dorvavia.service.cm.standard.content.StdContentTransferFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class LegacyContentRepositoryCachingTest {
    private static final StdContentTransferFilter ALL = StdContentTransferFilter.ALL_FILTER;
    private static final StdContentTransferFilter INFO = StdContentTransferFilter.INFO_FILTER;
    private static final long NOW = ContentService.NOW;

    /**
     * Every backing call is logged here as repository name plus method, for example
     * "R.getContent". It is synchronized because change-list polling in
     * managedRefreshFollowsConnectionStatus logs into it while the test thread waits.
     */
    private final List<String> _calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Filters captured by scripted backing answers, so a test can check which parts the caching
     * layer asked the backing repository for.
     */
    private final List<ContentTransferFilter> _filters = new ArrayList<ContentTransferFilter>();

    /**
     * A backing repository whose content service gives version 1 of a content at NOW.
     */
    private final TestRepository _backing = new TestRepository("R", _calls, 1)
        .withLegacyAndWorkflow()
        .answer("getContent", args -> transfer(args[0] instanceof RealContentId
            ? (RealContentId) args[0] : rcid(((ContentId) args[0]).getMinor(), 1), StatusCode.OK));

    /**
     * Content id with major 1 and the given minor; rcid below adds a commit id to the same major.
     */
    private static StdContentId cid(int minor) {
        return new StdContentId(1, minor);
    }

    private static StdRealContentId rcid(int minor, long commitId) {
        return new StdRealContentId(1, minor, commitId);
    }

    /**
     * Builds a transfer with content info, version info and data all present, so a test can see
     * which parts the caching layer strips for a narrower filter. The content info's id is the
     * real id reduced to its content id.
     */
    private static ContentTransfer transfer(RealContentId rcid, int statusCode) {
        return Values.of(ContentTransfer.class, "getRealContentId", rcid, "getStatusCode",
            statusCode, "getContentInfo", Values.of(ContentInfo.class, "getContentId",
            new StdContentId(rcid)), "getVersionInfo", Values.of(VersionInfo.class),
            "getContentData", Values.of(ContentDataRead.class));
    }

    /**
     * A save or commit command for major 1; the failing saves below pass "ext" here to hit the
     * cached external-id mapping.
     */
    private static ContentTransferCommand command(String externalId) {
        return Values.of(ContentTransferCommand.class, "getMajor", 1, "getExternalId", externalId);
    }

    /**
     * Counts over a copy, so a background thread appending to the synchronized list cannot break
     * the iteration.
     */
    private int count(String call) {
        return Collections.frequency(new ArrayList<String>(_calls), call);
    }

    /**
     * Only the content cache size and timeout vary between tests and every other setting stays
     * fixed. The second argument is null here, where the managed variant below takes a
     * status-listener registrar.
     */
    private static LegacyContentRepositoryCaching caching(ContentRepository backing,
            int contentSize, long contentTimeout) throws IOException {
        return new LegacyContentRepositoryCaching(backing, null, "Cache", 0, contentSize,
            contentTimeout, 10, 60000, 20, null, 0, 10, 60000, false, 0, 0, null, 0, 0, null, 10);
    }

    @Test
    public void contentReadsAreCachedUntilTimeoutOrEviction() throws Exception {
        // The content cache holds a single entry, so reading a second content evicts the first.
        ContentService content = caching(_backing, 1, 60000).getContentService();

        // An INFO read still fetches the whole content: the three reads below are all answered by
        // this one backing call, each returning only the parts its filter asks for.
        ContentTransfer info = content.getContent(cid(1), 0, NOW, INFO, null);
        assertNotNull(info.getContentInfo());
        assertNull(info.getVersionInfo());
        assertNull(info.getContentData());
        assertNotNull(content.getContent(cid(1), 0, NOW, ALL, null).getContentData());
        // The read by id at NOW resolved to commit 1, so the real id rcid(1, 1) is served without
        // another backing read.
        assertEquals(StatusCode.OK, content.getContent(rcid(1, 1), ALL, null).getStatusCode());
        assertEquals(1, count("R.getContent"));

        // cid(2) takes the single slot, so rcid(1, 1) has to be fetched again: 1 + 2 = 3 backing
        // reads.
        content.getContent(cid(2), 0, NOW, ALL, null);
        content.getContent(rcid(1, 1), ALL, null);
        assertEquals(3, count("R.getContent"));

        // A read at an explicit time rather than NOW goes to the backing repository, although
        // commit 1 was just cached.
        content.getContent(cid(1), 0, 12345L, ALL, null);
        assertEquals(4, count("R.getContent"));

        // Room for ten entries but a 30 ms timeout. The second read is a hit, and after 80 ms the
        // entry has expired, so the count goes 5, 5, 6.
        ContentService shortLived = caching(_backing, 10, 30).getContentService();
        shortLived.getContent(rcid(1, 1), ALL, null);
        shortLived.getContent(rcid(1, 1), ALL, null);
        assertEquals(5, count("R.getContent"));
        Thread.sleep(80);
        shortLived.getContent(rcid(1, 1), ALL, null);
        assertEquals(6, count("R.getContent"));
    }

    @Test
    public void legacySaveDropsSavedContentAndFailedExternalIdMapping() throws Exception {
        LegacyContentRepositoryCaching caching = caching(_backing, 10, 60000);
        ContentService content = caching.getContentService();
        LegacyService legacy = (LegacyService) caching.getLegacyService();
        _backing.answer("legacySave", args -> {
            _filters.add((ContentTransferFilter) args[1]);
            return transfer(rcid(1, 2), StatusCode.OK);
        });

        // Caches cid(1). The save below must drop it, which makes the second read backing call 2.
        content.getContent(cid(1), 0, NOW, ALL, null);
        // The caller passes its own filter, yet the filter the backing save receives includes
        // content info and data.
        legacy.legacySave(command(null), new StdContentTransferFilter(false, false, true), null);
        content.getContent(cid(1), 0, NOW, ALL, null);
        assertEquals(2, count("R.getContent"));
        assertTrue(_filters.get(0).getIncludeContentInfo());
        assertTrue(_filters.get(0).getIncludeContentData());

        _backing.answer("translateExternalId", args -> cid(1));
        // The second translation is answered from the external-id cache.
        legacy.translateExternalId(1, "ext", null);
        legacy.translateExternalId(1, "ext", null);
        assertEquals(1, count("R.translateExternalId"));

        // Failed saves for "ext". Only the not-found failure leaves the cached mapping, so the
        // translation counts run 1, 2, 3: the security failure drops it (refetched as call 2) and
        // the conflict drops it again (call 3).
        Exception[] failures = {
            new CMSNotFoundException(40400), new CMSSecurityException(40300),
            new CMSConflictException(40900)
        };
        int[] translations = {1, 2, 3};

        for (int i = 0; i < failures.length; i++) {
            Exception failure = failures[i];
            // Each failure is thrown by the backing save and must reach the caller unchanged.
            _backing.answer("legacySave", args -> {
                throw failure;
            });

            try {
                legacy.legacySave(command("ext"), ALL, null);
                fail();
            } catch (Exception e) {
                assertEquals(failure, e);
            }

            legacy.translateExternalId(1, "ext", null);
            assertEquals(translations[i], count("R.translateExternalId"));
        }
    }

    @Test
    public void batchCommitUpdatesCachesForSuccessfulResults() throws Exception {
        LegacyContentRepositoryCaching caching = caching(_backing, 10, 60000);
        ContentService content = caching.getContentService();
        LegacyService legacy = (LegacyService) caching.getLegacyService();

        // A one-command batch goes to the backing commit, not batchCommit. Its result is cached
        // with full data, although the caller's result below carries none for INFO.
        _backing.answer("commit", args -> transfer(rcid(1, 2), StatusCode.OK));
        ContentTransfer[] one = legacy.batchCommit(new ContentTransferCommand[] {command(null)},
            INFO, null);
        assertNull(one[0].getContentData());
        content.getContent(rcid(1, 2), ALL, null);
        // The read of rcid(1, 2) came from the cache, so the log holds nothing but the commit.
        assertEquals(Arrays.asList("R.commit"), _calls);

        // Caches cid(1) and cid(2) as backing reads 1 and 2.
        content.getContent(cid(1), 0, NOW, ALL, null);
        content.getContent(cid(2), 0, NOW, ALL, null);
        // A two-command batch uses the backing batchCommit. The first result succeeds for minor 1,
        // and the second is a conflict for minor 2.
        _backing.answer("batchCommit", args -> {
            _filters.add((ContentTransferFilter) args[1]);
            return new ContentTransfer[] {transfer(rcid(1, 3), StatusCode.OK),
                transfer(rcid(2, 3), StatusCode.CONFLICT)};
        });
        legacy.batchCommit(new ContentTransferCommand[] {command(null), command(null)}, INFO, null);
        // The batch was sent with a filter that includes content data, so successful results can
        // be cached whole.
        assertTrue(_filters.get(0).getIncludeContentData());
        assertEquals(2, count("R.getContent"));

        // rcid(1, 3) comes from the successful batch result, and cid(2) stays cached because its
        // result was a conflict, so there are still two backing reads.
        content.getContent(rcid(1, 3), ALL, null);
        content.getContent(cid(2), 0, NOW, ALL, null);
        assertEquals(2, count("R.getContent"));
        // The success dropped the cached lookup of cid(1) at NOW, so this read is backing call 3.
        content.getContent(cid(1), 0, NOW, ALL, null);
        assertEquals(3, count("R.getContent"));
    }

    @Test
    public void workflowChangesAndManagementCallsDropCachedState() throws Exception {
        LegacyContentRepositoryCaching caching = caching(_backing, 10, 60000);
        ContentService content = caching.getContentService();
        WorkflowService workflow = (WorkflowService) caching.getWorkflowService();
        ManagementService management = caching.getManagementService();
        // Returns a fresh workflow info for each backing call, so repeated reads can be counted.
        _backing.answer("getContentWorkflowInfo",
            args -> new ContentWorkflowInfo((ContentId) args[0], null, null));

        // Each entry makes one change that must drop both the cached content and the workflow info
        // of cid(1).
        Runnable[] changes = {
            () -> call(() -> workflow.setContentWorkflowId(rcid(1, 1), rcid(9, 1), null)),
            () -> call(() -> workflow.doContentWorkflowAction(rcid(1, 1), null, null)),
            () -> call(() -> management.invalidateCaches(false, null)),
            () -> call(() -> management.syncCache(true, null)),
        };

        // Each round makes one content read and two workflow reads, of which only the first of
        // each kind reaches the backing. After round i both counts are therefore i + 1, which
        // proves the previous change dropped both caches.
        for (int i = 0; i < changes.length; i++) {
            content.getContent(cid(1), 0, NOW, ALL, null);
            workflow.getContentWorkflowInfo(cid(1), null);
            workflow.getContentWorkflowInfo(cid(1), null);
            assertEquals(i + 1, count("R.getContentWorkflowInfo"));
            assertEquals(i + 1, count("R.getContent"));

            changes[i].run();
        }

        // The four rounds left four content reads and this is the fifth. The forced refresh passes
        // through to the backing once and drops the entry, so the next read is the sixth.
        content.getContent(cid(1), 0, NOW, ALL, null);
        management.forceContentRefresh(cid(1), false, null);
        content.getContent(cid(1), 0, NOW, ALL, null);
        assertEquals(6, count("R.getContent"));
        assertEquals(1, count("R.forceContentRefresh"));

        List<String> names = new ArrayList<String>();

        // The four caches are exposed as statistics beans in this order, grouped under the name
        // given to caching(...).
        for (DescriptiveManagedBean bean : caching.getDetailedManagedBeans()) {
            names.add(bean.getGroup() + "." + bean.getName());
            assertTrue(bean.getBean() instanceof CollectionStatistics);
        }

        assertEquals(Arrays.asList("Cache.MemoryContentCache", "Cache.MemoryLookupCache",
            "Cache.MemoryExternalIdCache", "Cache.MemoryContentWorkflowInfoCache"), names);
    }

    /**
     * Lets the change lambdas throw checked exceptions; call rethrows them as AssertionError so a
     * failed change fails the test.
     */
    private interface Call {
        void run() throws Exception;
    }

    private static void call(Call call) {
        try {
            call.run();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void repositoryWithoutLegacyServicesGivesNone() throws Exception {
        // A backing repository built without withLegacyAndWorkflow gives no legacy or workflow
        // service, and three managed beans instead of four.
        LegacyContentRepositoryCaching caching = caching(new TestRepository("P", _calls, 1), 10, 10);

        assertNull(caching.getLegacyService());
        assertNull(caching.getWorkflowService());
        assertEquals(3, caching.getDetailedManagedBeans().length);
        // With legacy services, the caching layer hands out its listener wrappers instead.
        assertTrue(caching(_backing, 10, 10).getLegacyService()
            instanceof LegacyContentRepositoryCaching.LegacyServiceListener);
        assertTrue(caching(_backing, 10, 10).getWorkflowService()
            instanceof LegacyContentRepositoryCaching.WorkflowServiceListener);
    }

    /**
     * The events of a change list page; the next event id is the last one's.
     */
    private static class Changes extends ArrayList<EventInfo> implements ChangelistResult {
        private static final long serialVersionUID = 1L;

        public EventId getPreviousEventId() {
            return null;
        }

        /**
         * The next page starts after the last event returned; an empty page gives null.
         */
        public EventId getNextEventId() {
            return isEmpty() ? null : get(size() - 1).getId();
        }
    }

    @Test
    public void managedRefreshFollowsConnectionStatus() throws Exception {
        // Events the scripted change list hands out. syncedFrom logs the event id each poll
        // started after, or 0 when the poll passed null.
        List<EventInfo> events = Collections.synchronizedList(new ArrayList<EventInfo>());
        List<Long> syncedFrom = Collections.synchronizedList(new ArrayList<Long>());
        _backing.answer("getChangelist", args -> {
            long previous = (args[0] == null) ? 0 : ((EventId) args[0]).getId();
            Changes changes = new Changes();
            syncedFrom.add(previous);

            // Copies first, because the test thread appends to events while polls run.
            for (EventInfo event : events.toArray(new EventInfo[0])) {
                if (event.getId().getId() > previous) {
                    changes.add(event);
                }
            }

            return changes;
        });

        // The managed cache registers its status listener through listeners::add. Otherwise it
        // uses the same settings as caching(_backing, 10, 60000).
        List<StatusChangeListener> listeners = new ArrayList<StatusChangeListener>();
        LegacyContentRepositoryCachingManaged managed = new LegacyContentRepositoryCachingManaged(
            _backing, listeners::add, "Cache", 0, 10, 60000, 10, 60000, 20, null, 0, 10, 60000,
            false, 0, 0, null, 0, 0, null, 10);
        ContentService content = managed.getContentService();
        assertEquals(1, listeners.size());

        // Once connected, the cache polls the change list; the content read here is backing read
        // 1.
        listeners.get(0).statusChange(ServiceStatusUtil.CONNECTED);
        content.getContent(cid(1), 0, NOW, ALL, null);
        // Event 1 changes cid(1), which was just cached.
        events.add(Values.of(EventInfo.class, "getId", Values.of(EventId.class, "getId", 1L),
            "getContentId", cid(1)));

        long start = System.currentTimeMillis();

        // A poll starting after event 1 proves that event 1 was delivered; the test waits up to
        // ten seconds for it.
        while (!syncedFrom.contains(1L) && System.currentTimeMillis() - start < 10000) {
            Thread.sleep(10);
        }

        // The event dropped the entry, so this read is backing read 2.
        content.getContent(cid(1), 0, NOW, ALL, null);
        assertEquals(2, count("R.getContent"));

        // After disconnecting, 100 ms lets any running poll finish before the poll count is taken.
        listeners.get(0).statusChange(ServiceStatusUtil.DISCONNECTED);
        Thread.sleep(100);
        int syncs = count("R.getChangelist");
        events.add(Values.of(EventInfo.class, "getId", Values.of(EventId.class, "getId", 2L),
            "getContentId", cid(1)));
        // Event 2 would drop cid(1) if polling still ran. Instead the read stays cached and no
        // further poll happens.
        Thread.sleep(150);

        content.getContent(cid(1), 0, NOW, ALL, null);
        assertEquals(2, count("R.getContent"));
        assertEquals(syncs, count("R.getChangelist"));
    }
}
