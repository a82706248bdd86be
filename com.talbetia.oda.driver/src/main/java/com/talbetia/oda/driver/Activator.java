package com.talbetia.oda.driver;

import org.eclipse.core.runtime.Plugin;
import org.knime.core.node.NodeLogger;
import org.osgi.framework.BundleContext;

/**
 * This is the starter class of the ODA Driver for the KNIME workflows.
 * 
 */
public class Activator extends Plugin {
    
    private static final NodeLogger LOGGER = NodeLogger
        .getLogger(Activator.class);
    
    
    /**
     * The plug-in ID. It is the same as the id from the plugin.xml file
     */
    public static final String PLUGIN_ID = "com.talbetia.oda.driver";

    // The shared instance
    private static Activator plugin;

    /**
     * Creates the plugin singleton and initializes the
     * {@link WorkflowURIResolverManager}, which provides the registered
     * {@link WorkflowURIResolver}s.
     * 
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        
        try {
            WorkflowURIResolverManager.INSTANCE.create();
        } catch (Throwable e) {
            LOGGER.error("FATAL: error initializing KNIME workflow "
                    + "URI resolver - check plugin.xml and classpath", e);
        }
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext
     * )
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }
    
}
