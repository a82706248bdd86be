/* Stand-in for the BIRT report designer's UI helpers (the designer is not served): holds the
 * designer's current report module. */
package org.eclipse.birt.report.designer.data.ui.util;

import org.eclipse.birt.report.model.api.ModuleHandle;

/**
 * Helpers of the designer's data UI.
 */
public final class Utility {

    private static ModuleHandle s_module;

    private Utility() {
    }

    /** @param module the report module the designer edits */
    public static void setReportModuleHandle(final ModuleHandle module) {
        s_module = module;
    }

    /** @return the report module the designer edits */
    public static ModuleHandle getReportModuleHandle() {
        return s_module;
    }
}
