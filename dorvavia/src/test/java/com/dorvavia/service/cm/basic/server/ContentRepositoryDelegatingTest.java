/*
 * Drives a ContentRepositoryDelegating over a main repository M that owns no majors and two
 * repositories, A with majors 1 and 2 and B with major 3, all writing into one call list. Each
 * case calls through the delegating services and compares the recorded calls, which show the
 * repository each call reached. Ids, commands, lock infos and file URIs go to the owner of their
 * major, anything without a known owner goes to M, and some calls are spread over A and B. The
 * last case checks that the major table is built on first use and kept only once every repository
 * has answered.
 */
package com.dorvavia.service.cm.basic.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dorvavia.cm.client.ContentRepositoryClient;
import com.dorvavia.service.cm.TestRepository;
import com.dorvavia.service.cm.api.ContentId;
import com.dorvavia.service.cm.api.Values;
import com.dorvavia.service.cm.api.content.ContentService;
import com.dorvavia.service.cm.api.content.ContentTransferCommand;
import com.dorvavia.service.cm.api.content.MajorInfo;
import com.dorvavia.service.cm.api.content.MajorService;
import com.dorvavia.service.cm.api.file.FileService;
import com.dorvavia.service.cm.api.lock.LockInfo;
import com.dorvavia.service.cm.api.lock.LockService;
import com.dorvavia.service.cm.api.management.ManagementService;
import com.dorvavia.service.cm.standard.StdContentId;
import com.dorvavia.service.cm.standard.StdRealContentId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class ContentRepositoryDelegatingTest {
    /**
     * Synchronized because all three repositories add to it.
     */
    private final List<String> _calls = Collections.synchronizedList(new ArrayList<String>());
    private final TestRepository _main = new TestRepository("M", _calls);
    private final TestRepository _a = new TestRepository("A", _calls, 1, 2);
    private final TestRepository _b = new TestRepository("B", _calls, 3);
    private final ContentRepositoryDelegating _delegating = new ContentRepositoryDelegating(_main,
        new ContentRepositoryClient(_main), new TestRepository[] {_a, _b});

    /**
     * The calls since the last look, forgetting them.
     */
    private String calls() {
        // Clearing after joining means each assertion sees only the calls made since the previous
        // look.
        String calls = String.join(" ", _calls);
        _calls.clear();
        return calls;
    }

    private static StdContentId cid(int major) {
        return new StdContentId(major, 1);
    }

    private static StdRealContentId rcid(int major) {
        return new StdRealContentId(major, 1, 1);
    }

    @Test
    public void routesContentAndMajorCallsByMajor() throws Exception {
        ContentService content = _delegating.getContentService();
        content.getContent(cid(3), 0, ContentService.NOW, null, null);
        // The first call also records the getHandledMajorsIds lookups that build the major table;
        // they are dropped here so that only routed calls remain.
        calls();

        content.getContent(cid(3), 0, ContentService.NOW, null, null);
        content.getContent(rcid(1), null, null);
        content.getContent(cid(9), 0, ContentService.NOW, null, null);
        content.createNewContent(2, true, 0, null);
        content.createContentTransferUpdateCommand(rcid(3), null, false, null);
        content.removeContent(cid(1), null);
        content.removeContentVersion(rcid(9), null);
        content.getContentHistory(cid(3), null);
        content.createContentTransferFilter(true, false, false);
        // cid(3) goes to B, rcid(1) to A and cid(9), which has no owner, to M; createNewContent
        // goes to the owner of major 2, and createContentTransferFilter, having no id, goes to M.
        assertEquals("B.getContent A.getContent M.getContent A.createNewContent "
            + "B.createContentTransferUpdateCommand A.removeContent M.removeContentVersion "
            + "B.getContentHistory M.createContentTransferFilter", calls());

        // The preallocated id's major 3 wins over getMajor 1, so this goes to B; without it,
        // getMajor 1 picks A, and the unowned 8 falls back to M.
        content.commit(Values.of(ContentTransferCommand.class, "getPreAllocatedId", rcid(3),
            "getMajor", 1), null, null);
        content.commit(Values.of(ContentTransferCommand.class, "getMajor", 1), null, null);
        content.commit(Values.of(ContentTransferCommand.class, "getMajor", 8), null, null);
        assertEquals("B.commit A.commit M.commit", calls());

        List<String> translated = new ArrayList<String>();
        for (TestRepository repository : new TestRepository[] {_main, _b}) {
            repository.answer("translateExternalId", args -> {
                translated.add(repository + ":" + args[0]);
                return null;
            });
        }
        // The adapter id naming 3 reaches B with only "feed:item", while a plain external id goes
        // to M.
        content.translateExternalId("p.adapterId:3:feed:item", null);
        content.translateExternalId("feed:item", null);
        assertEquals(Arrays.asList("B:feed:item", "M:feed:item"), translated);

        // The union of A's and B's majors, since M owns none; sorted because the order is not
        // asserted.
        assertArrayEquals(new int[] {1, 2, 3}, sorted(_delegating.getHandledMajorsIds()));

        for (TestRepository repository : new TestRepository[] {_main, _a, _b}) {
            repository.answer("getMajorInfo",
                args -> Values.of(MajorInfo.class, "getId", args[0], "getName", repository + ""));
        }

        MajorService majors = _delegating.getMajorService();
        // One MajorInfo for each handled major, each fetched from its owner, as the names show.
        MajorInfo[] handled = majors.getHandledMajors();
        assertEquals(3, handled.length);
        assertEquals("1A 2A 3B", handled[0].getId() + handled[0].getName() + " " + handled[1].getId()
            + handled[1].getName() + " " + handled[2].getId() + handled[2].getName());
        assertEquals("B", majors.getMajorInfo(3).getName());
        calls();

        MajorInfo named = Values.of(MajorInfo.class, "getId", 3);
        _b.answer("getMajorByName", args -> named);
        assertSame(named, majors.getMajorByName("images"));
        // Repositories are asked in order M, A, B until one gives a non-null answer; here only B
        // has one.
        assertEquals("M.getMajorByName A.getMajorByName B.getMajorByName", calls());

        _main.answer("getMajorByName", args -> named);
        majors.getMajorByName("images");
        // Once M answers, A and B are not asked.
        assertEquals("M.getMajorByName", calls());
    }

    private static int[] sorted(int[] values) {
        Arrays.sort(values);
        return values;
    }

    @Test
    public void routesManagementLockAndFileCalls() throws Exception {
        ManagementService management = _delegating.getManagementService();
        management.syncCache(true, null);
        management.invalidateCaches(true, null);
        management.forceContentRefresh(cid(3), true, null);
        calls();
        management.syncCache(false, null);
        management.invalidateCaches(false, null);
        management.forceContentRefresh(cid(3), false, null);
        // With the flag false, none of the three calls reaches any repository.
        assertEquals("", calls());

        management.syncCache(true, null);
        management.invalidateCaches(true, null);
        management.forceContentRefresh(cid(3), true, null);
        // With the flag true, syncCache and invalidateCaches go to A and B but not M, and
        // forceContentRefresh goes only to the id's owner.
        assertEquals("A.syncCache B.syncCache A.invalidateCaches B.invalidateCaches "
            + "B.forceContentRefresh", calls());

        LockService locks = _delegating.getLockService();
        locks.lock(new ContentId[] {cid(3), cid(1)}, 1000, null);
        locks.lock(new ContentId[0], 1000, null);
        locks.unlock(null, null);
        locks.getLock(cid(2), null);
        locks.getLocks(new ContentId[] {cid(9)}, null);
        locks.assertLocked(new ContentId[] {cid(1)}, null);
        locks.stealLocks(new LockInfo[] {Values.of(LockInfo.class, "getLocked", cid(3))}, null);
        locks.stealLocks(new LockInfo[0], null);
        // The first id's major picks the repository, so {cid(3), cid(1)} goes only to B; empty
        // arrays, a null argument and unowned ids go to M.
        assertEquals("B.lock M.lock M.unlock A.getLock M.getLocks A.assertLocked B.stealLocks "
            + "M.stealLocks", calls());

        LockInfo lock = Values.of(LockInfo.class);
        _a.answer("getActiveLocks", args -> new LockInfo[] {lock});
        _b.answer("getActiveLocks", args -> new LockInfo[] {lock, lock});
        // A's one lock and B's two are joined into three; M is not asked.
        assertEquals(3, locks.getActiveLocks(null).length);
        assertEquals("A.getActiveLocks B.getActiveLocks", calls());

        FileService files = _delegating.getFileService();
        files.getFileInfo("pfs://id/3/c2/01/5/a.png", null);
        files.getFile("dorvaviaDB://1.2.3/a.png", null);
        files.removeFile("pfs://id/9/c2/01/5/a.png", null);
        files.getFileInfos(new String[] {"pfs://id/1/c2/01/5/a", "pfs://id/3/c2/01/5/b"}, null);
        files.uploadFile("pfs", "id", "/3/c2/01/5/c.png", null, "image/png", null);
        // The major in a pfs path or in a legacy id picks the owner, and getFileInfos is split
        // into one getFileInfo call per URI, each made on its own owner.
        assertEquals("B.getFileInfo A.getFile M.removeFile A.getFileInfo B.getFileInfo "
            + "B.uploadFile", calls());
    }

    @Test
    public void majorTableIsBuiltOnceEveryRepositoryAnswers() throws Exception {
        ContentService content = _delegating.getContentService();
        _b.failMajors = true;

        content.getContent(cid(3), 0, ContentService.NOW, null, null);
        // While B fails, the lookup gives no table, so the call falls back to M.
        assertEquals("A.getHandledMajorsIds B.getHandledMajorsIds M.getContent", calls());

        _b.failMajors = false;
        content.getContent(cid(3), 0, ContentService.NOW, null, null);
        // The failed attempt was not kept, so both repositories are asked again, and this time B
        // gets the call.
        assertEquals("A.getHandledMajorsIds B.getHandledMajorsIds B.getContent", calls());

        content.getContent(cid(3), 0, ContentService.NOW, null, null);
        content.getContent(cid(1), 0, ContentService.NOW, null, null);
        // The table is now kept, so no more lookups are recorded.
        assertEquals("B.getContent A.getContent", calls());
        // No repository here was built withLegacyAndWorkflow, and the delegating repository gives
        // null.
        assertNull(_delegating.getLegacyService());
    }
}
