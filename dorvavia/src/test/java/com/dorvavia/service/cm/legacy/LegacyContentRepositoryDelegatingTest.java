/*
 * Checks LegacyContentRepositoryDelegating, which spreads legacy and workflow calls over several
 * TestRepository instances by content major. Each repository logs "name.method" into _calls, and
 * calls() returns and clears that log, so each assertion compares the exact order of the calls
 * routed since the last check. The first test covers when legacy and workflow services exist at
 * all. The second covers the routing of single calls, batches, workflow calls and search
 * expressions, including the fallback for majors that no listed repository serves.
 */
package com.dorvavia.service.cm.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dorvavia.cm.client.ContentRepositoryClient;
import com.dorvavia.cm.search.db.Major;
import com.dorvavia.cm.search.db.ReferringTo;
import com.dorvavia.cm.search.db.SearchExpression;
import com.dorvavia.service.cm.TestRepository;
import com.dorvavia.service.cm.api.Values;
import com.dorvavia.service.cm.api.content.ContentTransferCommand;
import com.dorvavia.service.cm.api.server.ContentRepository;
import com.dorvavia.service.cm.standard.StdContentId;
import com.dorvavia.service.cm.standard.StdRealContentId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class LegacyContentRepositoryDelegatingTest {
    private final List<String> _calls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Returns the log joined by spaces and empties it, so each check sees only its own calls.
     */
    private String calls() {
        String calls = String.join(" ", _calls);
        _calls.clear();
        return calls;
    }

    private static ContentTransferCommand command(int major) {
        return Values.of(ContentTransferCommand.class, "getMajor", major);
    }

    @Test
    public void servicesExistOnlyWhereSomeRepositoryOffersThem() {
        ContentRepository plain = new TestRepository("P", _calls, 1);
        ContentRepository legacy = new TestRepository("L", _calls, 2).withLegacyAndWorkflow();

        // Neither the client's repository nor any listed one has legacy services, so both getters
        // give null.
        LegacyContentRepositoryDelegating none = new LegacyContentRepositoryDelegating(
            new ContentRepositoryClient(plain), new ContentRepository[] {plain});
        assertNull(none.getLegacyService());
        assertNull(none.getWorkflowService());

        // The client's repository alone is enough to offer the services.
        LegacyContentRepositoryDelegating fromDefault = new LegacyContentRepositoryDelegating(
            new ContentRepositoryClient(legacy), new ContentRepository[] {plain});
        assertNotNull(fromDefault.getLegacyService());
        assertNotNull(fromDefault.getWorkflowService());

        // A listed repository with legacy services is also enough, even when the client's
        // repository has none.
        LegacyContentRepositoryDelegating fromListed = new LegacyContentRepositoryDelegating(
            new ContentRepositoryClient(plain), new ContentRepository[] {plain, legacy});
        assertNotNull(fromListed.getLegacyService());
        assertNotNull(fromListed.getWorkflowService());
    }

    @Test
    public void routesLegacyAndWorkflowCallsByMajor() throws Exception {
        // M serves major 5 and is also the client's repository; A serves majors 1 and 2, and B
        // serves major 3.
        ContentRepository main = new TestRepository("M", _calls, 5).withLegacyAndWorkflow();
        ContentRepository a = new TestRepository("A", _calls, 1, 2).withLegacyAndWorkflow();
        ContentRepository b = new TestRepository("B", _calls, 3).withLegacyAndWorkflow();
        LegacyContentRepositoryDelegating delegating = new LegacyContentRepositoryDelegating(
            new ContentRepositoryClient(main), new ContentRepository[] {main, a, b});
        LegacyService legacy = (LegacyService) delegating.getLegacyService();
        WorkflowService workflow = (WorkflowService) delegating.getWorkflowService();
        legacy.loadContentInfo(new StdContentId(1, 1), null);
        // Clears the log so that only the routed calls below are compared.
        calls();

        // Majors 3, 1, 2, 3 and 5 go to B, A, A, B and M. Major 9, which no listed repository
        // serves, falls back to M.
        legacy.loadContentInfo(new StdContentId(3, 1), null);
        legacy.legacyLoad(new StdRealContentId(1, 1, 1), null, null);
        legacy.legacySave(command(2), null, null);
        legacy.createNewContent(3, LegacyService.DEFAULT_MINOR, LegacyService.DEFAULT_VERSION,
            true, 0, null);
        legacy.translateExternalId(5, "ext", null);
        legacy.getReferringContentIds(new StdContentId(9, 1), 0, null, null, null);
        assertEquals("B.loadContentInfo A.legacyLoad A.legacySave B.createNewContent "
            + "M.translateExternalId M.getReferringContentIds", calls());

        // An empty batch returns null without reaching any repository. The batch with majors 3 and
        // 1 goes as one batchCommit call to B, which serves the first command's major.
        assertEquals(null, legacy.batchCommit(new ContentTransferCommand[0], null, null));
        legacy.batchCommit(new ContentTransferCommand[] {command(3), command(1)}, null, null);
        assertEquals("B.batchCommit", calls());

        // setContentWorkflowId routes by its first id (major 2 goes to A), not by the workflow id
        // of major 3.
        workflow.getContentWorkflowInfo(new StdContentId(1, 1), null);
        workflow.doContentWorkflowAction(new StdRealContentId(3, 1, 1), null, null);
        workflow.setContentWorkflowId(new StdRealContentId(2, 1, 1),
            new StdRealContentId(3, 9, 1), null);
        assertEquals("A.getContentWorkflowInfo B.doContentWorkflowAction A.setContentWorkflowId",
            calls());

        // Built with major 1, then its majors set to {3, 1}.
        Major majors = new Major(1);
        majors.majors = new int[] {3, 1};
        // Expected routes, in order: the referenced content's major 3 wins over the Major(1)
        // beside it; a ReferringTo without an id is passed over for Major(2); the majors list
        // routes by 3; an expression with no major and a null expression both fall back to M.
        SearchExpression[] expressions = {
            new SearchExpression(new SearchExpression(null, new ReferringTo(new StdContentId(3, 7))),
                new Major(1)),
            new SearchExpression(new ReferringTo(null), new Major(2)),
            majors,
            new SearchExpression(new SearchExpression(null, null), null),
            null,
        };

        for (SearchExpression expression : expressions) {
            legacy.countContentIdsBySearchExpression(expression, null);
        }

        assertEquals("B.countContentIdsBySearchExpression A.countContentIdsBySearchExpression "
            + "B.countContentIdsBySearchExpression M.countContentIdsBySearchExpression "
            + "M.countContentIdsBySearchExpression", calls());
    }
}
