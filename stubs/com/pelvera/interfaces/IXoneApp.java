// Stand-in for the host app's IXoneApp: the running application's data.
package com.pelvera.interfaces;

public interface IXoneApp {
    String getApplicationName();

    String getAppPath();
}
