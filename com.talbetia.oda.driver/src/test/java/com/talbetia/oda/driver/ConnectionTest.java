/*
 * Opens connections through the driver in three ways: from the static current-workflow URI, from a
 * workflow passed in the app context, and from several threads at once. It checks pooling, cache
 * removal and the error messages for unusable workflows. setCurrentWorkflow is static state shared
 * across tests and test classes, so every test sets it before opening.
 */
package com.talbetia.oda.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talbetia.reporting.nodes.dataset.ReportingDataSetNodeModel;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.datatools.connectivity.oda.OdaException;
import org.junit.Test;
import org.knime.core.node.workflow.WorkflowManager;

/**
 * Opening connections to workflows.
 */
public class ConnectionTest {

    /**
     * Goes through the Driver, as a report does, and opens with no properties; callers set the
     * current workflow first.
     */
    private static Connection open() throws OdaException {
        final Connection conn = (Connection)new Driver().getConnection(null);
        conn.open(null);
        return conn;
    }

    @Test
    public void opensTheGivenOrCurrentWorkflowOnceAndPoolsIt() throws Exception {
        final File dir = QueryTest.copySampleWorkflow();
        Connection.setCurrentWorkflow(dir.toURI());
        final WorkflowManager wfm = open().getWorkflow();
        // The sample workflow holds two reporting data set nodes, the ones QueryTest queries as 2
        // and 3.
        assertEquals(2, wfm.findNodes(ReportingDataSetNodeModel.class, false).size());
        // A second connection on the same URI gets the same WorkflowManager, so the workflow is
        // loaded once and pooled.
        assertSame(wfm, open().getWorkflow());

        // A separately loaded workflow, placed under KNIME_WFM_APP_CONTEXT_IDENTIFIER, is used as
        // given even though the current workflow still points at dir.
        final WorkflowManager given = ConnectionDelegate.loadWorkflow(QueryTest.copySampleWorkflow().toURI());
        final Connection conn = new Connection();
        conn.setAppContext(Collections.singletonMap(Connection.KNIME_WFM_APP_CONTEXT_IDENTIFIER, given));
        conn.open(null);
        assertSame(given, conn.getWorkflow());

        // removeFromCache reports true only while the URI is pooled; the second call finds nothing
        // to remove.
        assertTrue(Connection.removeFromCache(dir.toURI()));
        assertFalse(Connection.removeFromCache(dir.toURI()));

        // concurrent reports on a workflow share one load of it
        Connection.setCurrentWorkflow(QueryTest.copySampleWorkflow().toURI());
        // Eight threads wait at the barrier so that all opens start together; every future must
        // then yield the same manager as the first.
        final ExecutorService threads = Executors.newFixedThreadPool(8);
        final CyclicBarrier start = new CyclicBarrier(8);
        final List<Future<WorkflowManager>> loaded = threads.invokeAll(Collections.nCopies(8,
                (Callable<WorkflowManager>)() -> {
                    start.await();
                    return open().getWorkflow();
                }));
        threads.shutdown();
        for (Future<WorkflowManager> f : loaded) {
            assertSame(loaded.get(0).get(), f.get());
        }
    }

    @Test
    public void failsWithoutAWorkflowOrOnOneThatCannotLoad() throws Exception {
        final File dir = QueryTest.copySampleWorkflow();
        // Overwrites the workflow file with an unknown model class, so the directory exists but
        // cannot load.
        Files.write(new File(dir, "workflow.knime").toPath(), "node.1.model=no.such.Model\n".getBytes());
        // Each URI pairs with the message at the same index: no URI, a missing directory, and the
        // broken workflow.
        final URI[] uris = {null, new File(dir, "missing").toURI(), dir.toURI()};
        final String[] messages = {"Cannot open connection", "does not exist", "unknown node model"};
        for (int i = 0; i < uris.length; i++) {
            Connection.setCurrentWorkflow(uris[i]);
            try {
                open();
                fail(messages[i]);
            } catch (OdaException e) {
                // The actual message is the assertion text, so a mismatch shows what was thrown.
                assertTrue(e.getMessage(), e.getMessage().contains(messages[i]));
            }
        }
    }
}
