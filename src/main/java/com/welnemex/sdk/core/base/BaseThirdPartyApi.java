package com.welnemex.sdk.core.base;

import com.black.tools.log.BlackLog;

/**
 * Base of the optional third-party integrations. Naming a class of a library that is not in the
 * app throws NoClassDefFoundError, which the subclasses catch, so isClassRun answers whether the
 * library is there.
 */
public class BaseThirdPartyApi {
    /**
     * Subclasses start their library after this.
     */
    public void init() {
    }

    public boolean isClassRun(StackTraceElement caller, Class... classes) {
        if (classes != null) {
            for (Class clazz : classes) {
                if (clazz == null) {
                    return false;
                }
            }
        }
        BlackLog.showLogD(getClass().getSimpleName(), "isClassRun <- " + (caller == null ? "?" : caller.getMethodName()));
        return true;
    }
}
