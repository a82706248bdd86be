/* Stand-in for the workflow platform's workflow context (the host program is not served). The
 * stand-in's WorkflowManager.loadProject takes the folder from its own argument, so the context
 * keeps nothing. */
package org.knime.core.node.workflow;

import java.io.File;
import java.net.URI;

/**
 * Where a workflow lies.
 */
public final class WorkflowContext {

    private WorkflowContext() {
    }

    /**
     * Builds a context.
     */
    public static final class Factory {

        /** @param currentLocation the workflow's folder */
        public Factory(final File currentLocation) {
        }

        /** @param root the folder of the mount point */
        public void setMountpointRoot(final File root) {
        }

        /** @param uri the workflow's URI in its mount point */
        public void setMountpointURI(final URI uri) {
        }

        /** @return the context */
        public WorkflowContext createContext() {
            return new WorkflowContext();
        }
    }
}
