/*
 * Turns two broadcasts into SupportService start calls, passing on only the installed package's
 * name or the referrer string; any other action is ignored.
 */
package com.melletro.safeinstall.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melletro.safeinstall.services.SupportService;

/**
 * Hands the package-added and the Play Store's install-referrer broadcasts to SupportService.
 */
public class InstallReceiver extends BroadcastReceiver {

    /**
     * Intent has no constant for this action, so its name is spelled out here.
     */
    private static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
    private static final String EXTRA_REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // The added package comes as the data URI's scheme-specific part: package:<name>.
            SupportService.startActionPackageAdded(context, intent.getData().getSchemeSpecificPart());
        } else if (ACTION_INSTALL_REFERRER.equals(action)) {
            // A missing extra yields null, which goes on to the service unchanged.
            SupportService.startActionProcessReferrer(context, intent.getStringExtra(EXTRA_REFERRER));
        }
    }
}
