package com.talbetia.oda.driver;

import java.net.URI;
import java.util.Map;

import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * Abstract implementation of a URI resolver for external workflows during
 * preview and export of the workflow. Clients may provide custom resolvers for
 * their specific infrastructure via the extension point
 * <code>com.talbetia.oda.driver.workflowURIResolver</code>.
 */
public abstract class WorkflowURIResolver {

    /**
     * Resolves the path of the workflow provided via the specific properties.
     *
     * @param props
     *            all properties belonging to the current data set or data
     *            source.
     * @return a URI that points to the resolved workflow.
     * @throws OdaException
     *             if the workflow cannot be resolved.
     */
    public abstract URI resolve(Map<Object, Object> props)
            throws OdaException;

    /**
     * This flag indicates whether the actual workflow should be re-executed
     * before its results are exported to BIRT.
     *
     * @return <code>true</code> if the workflow should be re-executed each time
     *         the data source changes, <code>false</code> otherwise.
     *
     */
    public abstract boolean ensureReExecution();

}
