/* Stand-in for the workflow platform's workflow context (the host program is not served): where a
 * workflow lies. */
package org.knime.core.node.workflow;

import java.io.File;
import java.net.URI;

/**
 * Where a workflow lies.
 */
public final class WorkflowContext {

    private final File m_currentLocation;

    private WorkflowContext(final File currentLocation) {
        m_currentLocation = currentLocation;
    }

    /**
     * Builds a context.
     */
    public static final class Factory {

        private final File m_currentLocation;

        private File m_mountpointRoot;

        private URI m_mountpointURI;

        /** @param currentLocation the workflow's folder */
        public Factory(final File currentLocation) {
            m_currentLocation = currentLocation;
        }

        /** @param root the folder of the mount point */
        public void setMountpointRoot(final File root) {
            m_mountpointRoot = root;
        }

        /** @param uri the workflow's URI in its mount point */
        public void setMountpointURI(final URI uri) {
            m_mountpointURI = uri;
        }

        /** @return the context */
        public WorkflowContext createContext() {
            return new WorkflowContext(m_currentLocation);
        }
    }
}
