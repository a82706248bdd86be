/*
 * Loads the workflow URI resolvers contributed through an Eclipse extension point into a single
 * shared instance. Callers must run create() before getRegisteredURIResolvers() returns anything;
 * create() instantiates every contributed class, collapses duplicates by class, and only then
 * swaps them into the shared list. Any loading failure aborts create() with an
 * IllegalArgumentException.
 */
package com.talbetia.oda.driver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.knime.core.node.NodeLogger;

/**
 * Utility class which manages the contributed {@link WorkflowURIResolver}s.
 *
 */
@SuppressWarnings("restriction")
public final class WorkflowURIResolverManager {

    /**
     * Must match the extension point ID declared in the registry, otherwise getExtensions throws
     * IllegalStateException.
     */
    private static final String ID_URI_RESOLVER =
            "com.talbetia.oda.driver.workflowURIResolver";

    /**
     * Attribute naming the resolver class on each configuration element; it is also quoted in the
     * load error message.
     */
    private static final String ID_URI_RESOLVER_ATTRIBUTE = "workflow-uri-resolver";

    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(WorkflowURIResolverManager.class);

    public static final WorkflowURIResolverManager INSTANCE =
            new WorkflowURIResolverManager();

    /**
     * Stays empty until create() runs, and each create() replaces its whole content.
     */
    private final List<WorkflowURIResolver> m_workflowURIResolvers;

    private WorkflowURIResolverManager() {
        m_workflowURIResolvers = new ArrayList<WorkflowURIResolver>();

    }

    /**
     * Extracts the extensions of a given ID.
     *
     * @param pointID
     *            the ID the extensions should be extracted from
     * @return the respective extensions
     */
    private IExtension[] getExtensions(final String pointID) {
        final IExtensionRegistry registry = Platform.getExtensionRegistry();
        final IExtensionPoint point = registry.getExtensionPoint(pointID);

        // The registry returns null when no extension point with this ID is declared.
        if (point == null) {
            throw new IllegalStateException("Invalid extension point : "
                    + pointID);
        }

        return point.getExtensions();
    }

    /**
     * Configure the supported URI resolvers based on the list of the currently
     * available URI resolvers.
     */
    public void create() {
        final IExtension[] uriResolveExts = getExtensions(ID_URI_RESOLVER);
        // linked map to ensure that the iteration order is maintained
        final Map<Class<? extends WorkflowURIResolver>, WorkflowURIResolver> uriResolverMap =
                new LinkedHashMap<Class<? extends WorkflowURIResolver>, WorkflowURIResolver>();
        // Keyed by class, so two elements naming the same class yield one resolver: the later
        // instance replaces the value but keeps the first one's position.
        for (int i = 0; i < uriResolveExts.length; i++) {
            final IExtension ext = uriResolveExts[i];
            final IConfigurationElement[] elements =
                    ext.getConfigurationElements();

            for (final IConfigurationElement element : elements) {

                try {
                    final WorkflowURIResolver uriResolver =
                            (WorkflowURIResolver)element
                                    .createExecutableExtension(ID_URI_RESOLVER_ATTRIBUTE);

                    // A null result is turned into an exception so that it reaches the catch below
                    // like any other failure.
                    if (uriResolver == null) {
                        throw new NullPointerException("Can't resolve class");
                    }

                    uriResolverMap.put(uriResolver.getClass(), uriResolver);

                    LOGGER.debug("Registered ODA workflow URI resolver "
                            + uriResolver.getClass().getName());
                    // ok continue at next one
                } catch (final Throwable e) {
                    // One bad element aborts the whole load; since the list is only cleared
                    // afterwards, the previously registered resolvers stay in place.
                    throw new IllegalArgumentException(
                            "Can't load URI resolver class : "
                                    + element
                                            .getAttribute(ID_URI_RESOLVER_ATTRIBUTE),
                            e);
                }
            }
        }

        m_workflowURIResolvers.clear();
        m_workflowURIResolvers.addAll(uriResolverMap.values());
    }

    /**
     * Delivers all registered {@link WorkflowURIResolver} implementations.
     *
     * @return the register resolvers.
     */
    public Iterable<WorkflowURIResolver> getRegisteredURIResolvers() {
        // Returns the live list, so callers see the effect of later create() calls.
        return m_workflowURIResolvers;
    }
}
