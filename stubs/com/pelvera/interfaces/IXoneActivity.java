// Stand-in for the host app's IXoneActivity: a host screen that reports script errors.
package com.pelvera.interfaces;

public interface IXoneActivity {
    void handleError(Throwable throwable);

    boolean isDestroyedCompat();
}
