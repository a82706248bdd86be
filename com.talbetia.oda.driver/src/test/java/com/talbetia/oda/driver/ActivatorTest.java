/*
 * Starts an Equinox OSGi framework once for the class and runs the plug-in's activator twice on
 * its bundle context: once before BIRT's platform is up and once after. It then checks which URI
 * resolvers the manager holds, and how the contributed client resolver turns a viewer request into
 * a workflow. The only state the tests share is the resolver snapshot taken in startPlugin; the
 * viewer test runs after both starts.
 */
package com.talbetia.oda.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.core.framework.PlatformConfig;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * The plug-in's start, with BIRT's extension registry, and the resolver it
 * contributes.
 */
public class ActivatorTest {

    /**
     * Snapshot of the resolvers registered by the first start, which ran without an extension
     * registry; registersTheContributedResolvers expects it to be empty.
     */
    private static List<WorkflowURIResolver> s_beforeRegistry;

    @BeforeClass
    public static void startPlugin() throws Exception {
        // Each run gets its own temporary storage directory, so runs do not share framework state.
        final Framework osgi = new EquinoxFactory().newFramework(Collections.singletonMap(
                Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString()));
        // init is enough to obtain a bundle context; the framework is never started here.
        osgi.init();
        final BundleContext context = osgi.getBundleContext();
        // no extension registry yet: the error is logged, not thrown
        new Activator().start(context);
        // Taken before Platform.startup, so it shows only what the registry-less start registered.
        s_beforeRegistry = resolvers();
        // BIRT's platform supplies the extension registry, so the second start on the same context
        // can read the contributed resolvers.
        Platform.startup(new PlatformConfig());
        new Activator().start(context);
    }

    /**
     * Copies the registered resolvers into a new list, so each snapshot is independent of the
     * manager's own collection.
     */
    private static List<WorkflowURIResolver> resolvers() {
        final List<WorkflowURIResolver> list = new ArrayList<WorkflowURIResolver>();
        WorkflowURIResolverManager.INSTANCE.getRegisteredURIResolvers().forEach(list::add);
        return list;
    }

    /**
     * Builds the app context a viewer hands over: one entry whose value is a proxy
     * HttpServletRequest; the proxy returns the report path when the first argument is "__report"
     * and null for anything else, e.g. getParameter("__report") yields the path.
     */
    private static Map<Object, Object> viewerRequest(final String report) {
        return Collections.singletonMap("BIRT_VIEWER_HTTPSERVET_REQUEST", Proxy.newProxyInstance(
                HttpServletRequest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                (proxy, method, args) -> "__report".equals(args[0]) ? report : null));
    }

    @Test
    public void registersTheContributedResolvers() {
        assertTrue(s_beforeRegistry.isEmpty());
        // After the platform started, exactly one resolver is registered, and it is the client
        // resolver.
        assertEquals(1, resolvers().size());
        assertTrue(resolvers().get(0) instanceof ClientWorkflowURIResolver);
    }

    @Test
    public void opensTheWorkflowOfTheReportInTheViewer() throws Exception {
        final File dir = QueryTest.copySampleWorkflow();
        // An empty report file is created inside the workflow copy, so the report path points into
        // that directory.
        final File report = new File(dir, "sales.rptdesign");
        report.createNewFile();
        // With no current workflow set, the asserted workflow name below can only be traced to the
        // report path in the request.
        Connection.setCurrentWorkflow(null);
        final Connection conn = (Connection)new Driver().getConnection(null);
        conn.setAppContext(viewerRequest(report.getPath()));
        conn.open(null);
        assertTrue(conn.getWorkflow().getNameWithID().startsWith(dir.getName()));

        final ClientWorkflowURIResolver resolver = new ClientWorkflowURIResolver();
        // A bare file name, a context without the request entry, and a request without a report
        // each resolve to null rather than throwing.
        assertNull(resolver.resolve(viewerRequest("sales.rptdesign")));
        assertNull(resolver.resolve(Collections.emptyMap()));
        assertNull(resolver.resolve(viewerRequest(null)));
        try {
            // A report path into an existing directory whose file is absent throws OdaException
            // instead of returning null.
            resolver.resolve(viewerRequest(new File(dir, "missing.rptdesign").getPath()));
            fail();
        } catch (OdaException e) {
            // expected
        }
    }
}
