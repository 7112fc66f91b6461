/*
 * Shows the intro layout as a centered custom-view Toast, and implements Runnable so that callers
 * can post it to the main-thread Handler of the VaccineFactory whose context it uses.
 */
package com.soltato.magic_mvaccine;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Toast;

class VaccineIntroPopup implements Runnable {
    final VaccineFactory factory;

    VaccineIntroPopup(final VaccineFactory factory) {
        this.factory = factory;
    }

    @Override
    public void run() {
        DSSearchResourceID searchResourceID = new DSSearchResourceID(factory.context);
        Toast toast = new Toast(factory.context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(LayoutInflater.from(factory.context).inflate(searchResourceID.getLayoutResourceID("layout_intro_pop_up"), null));
        toast.show();
    }
}
