/*
 * An activity that prints each error passed to handleError and answers isDestroyedCompat with the
 * platform's isDestroyed, to meet the IXoneActivity contract.
 */
package com.pelvera.example;

import androidx.fragment.app.FragmentActivity;

import com.pelvera.interfaces.IXoneActivity;

/** Stand-in for the host's edit view: the screen that reports script errors. */
public class EditView extends FragmentActivity implements IXoneActivity {
    @Override
    public void handleError(Throwable throwable) {
        System.out.println("EditView.handleError: " + throwable);
    }

    @Override
    public boolean isDestroyedCompat() {
        return isDestroyed();
    }
}
