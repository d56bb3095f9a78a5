// Stand-in for androidx.fragment's FragmentActivity, served only as an AAR that Maven can't compile against.
package androidx.fragment.app;

import android.app.Activity;

/**
 * Empty in this stub, unlike androidx's FragmentActivity, which adds getSupportFragmentManager and
 * fragment lifecycle handling.
 */
public class FragmentActivity extends Activity {
}
