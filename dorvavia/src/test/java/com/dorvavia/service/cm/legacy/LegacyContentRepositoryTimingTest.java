/*
 * Checks LegacyContentRepositoryTiming, which wraps a backing repository's services and records
 * per-service call counts and times in ServiceTiming beans named with its prefix. The _calls log
 * shows that calls reach the backing repository, while timing(...) looks the beans up by name. A
 * second timing repository can be given as a comparison, and each bean links the comparison's
 * matching bean. As the traces show, the last two constructor flags turn on timing and counting
 * respectively.
 */
package com.dorvavia.service.cm.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dorvavia.application.management.DescriptiveManagedBean;
import com.dorvavia.service.cm.TestRepository;
import com.dorvavia.service.cm.api.CMSNotFoundException;
import com.dorvavia.service.cm.api.content.ContentService;
import com.dorvavia.service.cm.standard.StdContentId;
import com.dorvavia.service.cm.standard.StdRealContentId;
import com.dorvavia.service.cm.timing.ContentRepositoryTiming;
import com.dorvavia.service.cm.timing.ContentRepositoryTiming.ServiceTiming;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class LegacyContentRepositoryTimingTest {
    private static final StdContentId CID = new StdContentId(1, 1);
    private static final StdRealContentId RCID = new StdRealContentId(1, 1, 4);

    private final List<String> _calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The backing repository answers getLatestVersion with RCID and fails
     * getContentMetaDataComponent, to check that results and exceptions pass through the wrapper.
     */
    private final TestRepository _backing = new TestRepository("R", _calls, 1)
        .withLegacyAndWorkflow()
        .answer("getLatestVersion", args -> RCID)
        .answer("getContentMetaDataComponent", args -> {
            throw new CMSNotFoundException(40400, "no component");
        });

    /**
     * Finds the ServiceTiming bean with the given full name, such as "New.LegacyService", or fails
     * the test.
     */
    private static ServiceTiming timing(ContentRepositoryTiming repository, String name) {
        for (DescriptiveManagedBean bean : repository.getManagedBeans()) {
            if (bean.getName().equals(name)) {
                return (ServiceTiming) bean.getBean();
            }
        }

        throw new AssertionError("no bean " + name);
    }

    @Test
    public void timedServicesReachTheBackingServicesAndCountBesideTheComparedOnes()
            throws Exception {
        // The comparison repository wraps its own backing repository C, so none of the calls made
        // through timed reach C.
        LegacyContentRepositoryTiming compareTo = new LegacyContentRepositoryTiming(
            new TestRepository("C", _calls, 1).withLegacyAndWorkflow(), null, "Old", true, true);
        LegacyContentRepositoryTiming timed =
            new LegacyContentRepositoryTiming(_backing, compareTo, "New", true, true);

        // The wrapper returns the backing result instance unchanged.
        assertSame(RCID, ((LegacyService) timed.getLegacyService()).getLatestVersion(CID, null));
        ((WorkflowService) timed.getWorkflowService()).getContentWorkflowInfo(CID, null);
        timed.getContentService().getContent(RCID, null, null);
        timed.getContentService().getContent(CID, 0, ContentService.NOW, null, null);
        ((LegacyService) compareTo.getLegacyService()).getLatestVersion(CID, null);
        // Each call reached its backing repository exactly once, and only the direct call on
        // compareTo reached C.
        assertEquals("[R.getLatestVersion, R.getContentWorkflowInfo, R.getContent, R.getContent, "
            + "C.getLatestVersion]", _calls.toString());

        ServiceTiming legacy = timing(timed, "New.LegacyService");
        assertEquals(1, legacy.getCallCount());
        assertTrue(legacy.getTotalTimeNanos() > 0);
        assertEquals(1, timing(timed, "New.WorkflowService").getCallCount());
        assertEquals(2, timing(timed, "New.ContentService").getCallCount());
        // The legacy bean links the comparison's bean, which counted only the direct call on
        // compareTo; the comparison's content bean counted nothing.
        assertEquals("Old.LegacyService", legacy.getCompareTo().getName());
        assertEquals(1, legacy.getCompareTo().getCallCount());
        assertEquals(0, timing(timed, "New.ContentService").getCompareTo().getCallCount());
    }

    @Test
    public void uncountedUntimedCallsAndBackingExceptions() throws Exception {
        // With both flags off, calls pass through but nothing is counted or timed, and without a
        // comparison the bean links none. With only the last flag on, calls are counted but not
        // timed.
        LegacyContentRepositoryTiming quiet =
            new LegacyContentRepositoryTiming(_backing, null, "Quiet", false, false);
        LegacyContentRepositoryTiming counting =
            new LegacyContentRepositoryTiming(_backing, null, "Counting", false, true);

        ((LegacyService) quiet.getLegacyService()).getLatestVersion(CID, null);
        ServiceTiming legacy = timing(quiet, "Quiet.LegacyService");
        assertEquals(0, legacy.getCallCount());
        assertEquals(0, legacy.getTotalTimeNanos());
        assertNull(legacy.getCompareTo());
        assertEquals(1, _calls.size());

        LegacyService countingLegacy = (LegacyService) counting.getLegacyService();
        // The backing exception reaches the caller with its message, and the failed call is still
        // counted.
        CMSNotFoundException thrown = assertThrows(CMSNotFoundException.class,
            () -> countingLegacy.getContentMetaDataComponent(CID, "group", "name", null));
        assertEquals("no component", thrown.getMessage());
        assertEquals(1, timing(counting, "Counting.LegacyService").getCallCount());
        assertEquals(0, timing(counting, "Counting.LegacyService").getTotalTimeNanos());
    }

    @Test
    public void backingWithoutLegacyServicesGivesNone() {
        // A backing repository without legacy services gives none through the wrapper either.
        LegacyContentRepositoryTiming timed = new LegacyContentRepositoryTiming(
            new TestRepository("P", _calls, 1), null, "Plain", true, true);

        assertNull(timed.getLegacyService());
        assertNull(timed.getWorkflowService());
    }
}
