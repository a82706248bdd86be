/* Stand-in for the workflow platform's explorer file system (the host program is not served): one
 * local mount point, whose root is the folder holding the workflow. */
package org.knime.workbench.explorer.filesystem;

import java.io.File;

import org.eclipse.core.runtime.CoreException;

/**
 * Finds the mount point of local files.
 */
public final class ExplorerFileSystem {

    /** The file system. */
    public static final ExplorerFileSystem INSTANCE = new ExplorerFileSystem();

    private ExplorerFileSystem() {
    }

    /**
     * @param file a local file
     * @return its store
     */
    public FileStore fromLocalFile(final File file) {
        return new FileStore(file.getAbsoluteFile().getParentFile(), file);
    }

    /**
     * A file in a mount point; it is also the content provider of its mount point.
     */
    public static final class FileStore {

        private final File m_root;

        private final File m_file;

        private FileStore(final File root, final File file) {
            m_root = root;
            m_file = file;
        }

        /** @return the content provider of the mount point */
        public FileStore getContentProvider() {
            return new FileStore(m_root, m_root);
        }

        /**
         * @param path a path in the mount point
         * @return its store
         */
        public FileStore getFileStore(final String path) {
            return new FileStore(m_root, new File(m_root, path));
        }

        /**
         * @return the local file
         * @throws CoreException never for a local mount point
         */
        public File toLocalFile() throws CoreException {
            return m_file;
        }
    }
}
