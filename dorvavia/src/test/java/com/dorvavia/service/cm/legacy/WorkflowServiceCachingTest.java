/*
 * Checks WorkflowServiceCaching, a cache of content and version workflow info with room for two
 * contents, placed in front of a scripted workflow service. Each backing call is logged as
 * "W.method", and count(...) tells how many calls reached the backing service, which shows hits,
 * misses and drops. The tests cover dropping on workflow changes and not caching null results.
 * They also cover serving cached info only to subjects the backing service accepted, discarding a
 * value fetched while a change ran, least-recently-used eviction, and the version ordering of
 * ContentWorkflowInfo.
 */
package com.dorvavia.service.cm.legacy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.dorvavia.service.cm.TestRepository;
import com.dorvavia.service.cm.api.CMSSecurityException;
import com.dorvavia.service.cm.api.CMSubject;
import com.dorvavia.service.cm.api.ContentId;
import com.dorvavia.service.cm.api.RealContentId;
import com.dorvavia.service.cm.standard.StdCMSubject;
import com.dorvavia.service.cm.standard.StdContentId;
import com.dorvavia.service.cm.standard.StdRealContentId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class WorkflowServiceCachingTest {
    /**
     * Not synchronized, because every call here runs on the test thread.
     */
    private final List<String> _calls = new ArrayList<String>();
    /**
     * Minor 0 has no workflow info, so the backing service returns null for it.
     */
    private final TestRepository _backing = new TestRepository("W", _calls, 1)
        .answer("getContentWorkflowInfo", args -> ((ContentId) args[0]).getMinor() == 0 ? null
            : new ContentWorkflowInfo((ContentId) args[0], null, null))
        .answer("getVersionWorkflowInfo",
            args -> new VersionWorkflowInfo((RealContentId) args[0], null, null, 0, null, null));
    /**
     * Caches the workflow info of at most two contents, as evictsTheLeastRecentlyUsed shows.
     */
    private final WorkflowService _caching =
        new WorkflowServiceCaching(_backing.service(WorkflowService.class), 2);

    private int count(String call) {
        return Collections.frequency(_calls, call);
    }

    @Test
    public void cachesWorkflowInfoUntilAChange() throws Exception {
        StdRealContentId version = new StdRealContentId(1, 1, 4);
        // The real id of version 4 shares the entry of its content id, so the second read is a
        // hit.
        ContentWorkflowInfo info = _caching.getContentWorkflowInfo(new StdContentId(1, 1), null);
        assertSame(info, _caching.getContentWorkflowInfo(version, null));
        assertEquals(1, count("W.getContentWorkflowInfo"));

        VersionWorkflowInfo versionInfo = _caching.getVersionWorkflowInfo(version, null);
        assertSame(versionInfo, _caching.getVersionWorkflowInfo(version, null));
        assertEquals(1, count("W.getVersionWorkflowInfo"));

        // Both changes drop cached info. Content info is fetched again after each change (calls 2
        // and 3), and the version info is fetched again too (call 2).
        _caching.setContentWorkflowId(version, new StdRealContentId(1, 9, 1), null);
        _caching.getContentWorkflowInfo(new StdContentId(1, 1), null);
        _caching.doContentWorkflowAction(version, null, null);
        _caching.getContentWorkflowInfo(new StdContentId(1, 1), null);
        _caching.getVersionWorkflowInfo(version, null);
        assertEquals(3, count("W.getContentWorkflowInfo"));
        assertEquals(2, count("W.getVersionWorkflowInfo"));

        // A null result is not cached, so both reads reach the backing service and the count goes
        // from 3 to 5.
        assertNull(_caching.getContentWorkflowInfo(new StdContentId(1, 0), null));
        assertNull(_caching.getContentWorkflowInfo(new StdContentId(1, 0), null));
        assertEquals(5, count("W.getContentWorkflowInfo"));
    }

    @Test
    public void cachedInfoGoesOnlyToCallersTheDelegateAllowed() throws Exception {
        StdRealContentId version = new StdRealContentId(1, 1, 4);
        CMSubject guest = new StdCMSubject("guest", "", null);
        // The backing service refuses the guest subject and accepts everyone else.
        _backing.answer("getContentWorkflowInfo", args -> {
            if (args[1] == guest) {
                throw new CMSSecurityException(40300, "denied");
            }
            return new ContentWorkflowInfo((ContentId) args[0], null, null);
        });

        // A second, separately built editor subject with the same name and password is served from
        // the cache.
        _caching.getContentWorkflowInfo(version, new StdCMSubject("editor", "secret", null));
        _caching.getContentWorkflowInfo(version, new StdCMSubject("editor", "secret", null));
        assertEquals(1, count("W.getContentWorkflowInfo"));
        // The guest is not given the cached info. Its request goes to the backing service, which
        // denies it.
        assertThrows(CMSSecurityException.class,
            () -> _caching.getContentWorkflowInfo(version, guest));

        // Version info cached for the null subject is fetched again for the guest, making two
        // backing calls.
        _caching.getVersionWorkflowInfo(version, null);
        _caching.getVersionWorkflowInfo(version, guest);
        assertEquals(2, count("W.getVersionWorkflowInfo"));
    }

    @Test
    public void aValueFetchedDuringAChangeIsNotKept() throws Exception {
        StdRealContentId version = new StdRealContentId(1, 1, 4);
        // A workflow action on the same content runs during the first backing fetch. The log
        // already holds that fetch when the answer runs, so the count is 1 only then.
        _backing.answer("getContentWorkflowInfo", args -> {
            if (count("W.getContentWorkflowInfo") == 1) {
                _caching.doContentWorkflowAction(version, null, null);
            }
            return new ContentWorkflowInfo((ContentId) args[0], null, null);
        });

        // The first fetch overlaps the change and is not stored. The second fetch is stored and
        // the third read is a hit, for two calls in all.
        _caching.getContentWorkflowInfo(version, null);
        _caching.getContentWorkflowInfo(version, null);
        _caching.getContentWorkflowInfo(version, null);
        assertEquals(2, count("W.getContentWorkflowInfo"));
    }

    @Test
    public void evictsTheLeastRecentlyUsed() throws Exception {
        // With room for two, 1 and 2 are fetched. Reading 1 again makes 2 the least recently used,
        // so fetching 3 evicts 2.
        _caching.getContentWorkflowInfo(new StdContentId(1, 1), null);
        _caching.getContentWorkflowInfo(new StdContentId(1, 2), null);
        _caching.getContentWorkflowInfo(new StdContentId(1, 1), null);
        _caching.getContentWorkflowInfo(new StdContentId(1, 3), null);
        assertEquals(3, count("W.getContentWorkflowInfo"));

        // 1 is still cached, while 2 was evicted and is fetched as call 4.
        _caching.getContentWorkflowInfo(new StdContentId(1, 1), null);
        _caching.getContentWorkflowInfo(new StdContentId(1, 2), null);
        assertEquals(4, count("W.getContentWorkflowInfo"));
    }

    @Test
    public void contentWorkflowInfoKeepsVersionsInCommitOrder() {
        // Two entries share commit 5, given first and last, with commit 2 between them.
        VersionWorkflowInfo five = new VersionWorkflowInfo(new StdRealContentId(1, 1, 5), null,
            "first", 0, null, null);
        VersionWorkflowInfo two = new VersionWorkflowInfo(new StdRealContentId(1, 1, 2), null,
            null, 0, null, null);
        VersionWorkflowInfo fiveAgain = new VersionWorkflowInfo(new StdRealContentId(1, 1, 5),
            null, "second", 0, null, null);

        ContentWorkflowInfo info = new ContentWorkflowInfo(new StdContentId(1, 1), null,
            new VersionWorkflowInfo[] {five, two, fiveAgain});

        // Versions come out sorted by commit id, with the later entry for commit 5 replacing the
        // earlier one. Lookup by commit id gives null for a commit that is not listed.
        assertArrayEquals(new VersionWorkflowInfo[] {two, fiveAgain},
            info.getVersionWorkflowInfos());
        assertSame(fiveAgain, info.getVersionWorkflowInfo(5));
        assertNull(info.getVersionWorkflowInfo(3));
    }
}
