// Stand-in for the host app's IXoneAndroidApp: what its Application object offers plug-ins.
package com.pelvera.interfaces;

import androidx.fragment.app.FragmentActivity;

public interface IXoneAndroidApp {
    IXoneApp appData();

    FragmentActivity getLastEditView();
}
