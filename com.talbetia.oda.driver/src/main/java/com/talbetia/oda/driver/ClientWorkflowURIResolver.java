package com.talbetia.oda.driver;

import java.io.File;
import java.net.URI;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * This is {@link WorkflowURIResolver} implementation, which is used
 * client-side. It assumes, that the <code>report</code> file is in the same
 * directory as the workflow files.
 * 
 * 
 */
public class ClientWorkflowURIResolver extends WorkflowURIResolver {

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.talbetia.oda.driver.WorkflowURIResolver#resolve(java.util.Map)
     */
    @Override
    public URI resolve(final Map<Object, Object> appContext)
            throws OdaException {
        if (appContext != null) {
            Object o = appContext.get("BIRT_VIEWER_HTTPSERVET_REQUEST");
            if (o instanceof HttpServletRequest) {
                HttpServletRequest request = (HttpServletRequest)o;
                String reportParam = request.getParameter("__report");
                if (reportParam == null) {
                    return null;
                }
                IPath reportPath = new Path(reportParam);
                // relative report parameters are not supported
                if (reportPath.isAbsolute()) {
                    File file = new File(reportParam);
                    if (!file.exists()) {
                        throw new OdaException(
                                "Invalid path to report: " + reportParam);
                    }
                    // the workflow is the directory containing the report
                    return file.getParentFile().toURI();
                }
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.talbetia.oda.driver.WorkflowURIResolver#ensureReExecution()
     */
    @Override
    public boolean ensureReExecution() {
        return false;
    }

}
