/* Stand-in for the workflow platform's URI resolver (the host program is not served): file URIs only. */
package org.knime.core.util.pathresolve;

import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * Resolves workflow URIs to local files.
 */
public final class ResolverUtil {

    private ResolverUtil() {
    }

    /**
     * @param uri a workflow URI
     * @return the local file
     * @throws IOException if the URI names no local file
     */
    public static File resolveURItoLocalFile(final URI uri) throws IOException {
        if (!"file".equals(uri.getScheme())) {
            throw new IOException("Not a local file: " + uri);
        }
        return new File(uri);
    }
}
