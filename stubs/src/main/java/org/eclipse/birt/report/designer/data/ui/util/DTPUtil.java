/* Stand-in for the BIRT report designer's DTP helper (the designer is not served): the locations of
 * the designer's current report module. */
package org.eclipse.birt.report.designer.data.ui.util;

import java.io.File;
import java.net.URI;

import org.eclipse.birt.report.model.api.ModuleHandle;

/**
 * Tells DTP where the report and its resources lie.
 */
public final class DTPUtil {

    private static final DTPUtil INSTANCE = new DTPUtil();

    private DTPUtil() {
    }

    /** @return the helper */
    public static DTPUtil getInstance() {
        return INSTANCE;
    }

    /** @return the resource folder of the current report module, or null */
    public URI getBIRTResourcePath() {
        final String folder = Utility.getReportModuleHandle().getResourceFolder();
        return folder == null ? null : new File(folder).toURI();
    }

    /** @return the file of the current report module, or null while it is unsaved */
    public URI getReportDesignPath() {
        final ModuleHandle module = Utility.getReportModuleHandle();
        return module.getFileName() == null ? null : new File(module.getFileName()).toURI();
    }
}
