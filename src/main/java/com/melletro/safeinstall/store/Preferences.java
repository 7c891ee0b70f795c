/*
 * Declares a SharedPref-annotated interface whose methods name three stored values: a last package
 * name, client id and timestamp.
 */
package com.melletro.safeinstall.store;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface Preferences {

    public String lastPackageName();

    public String lastClientId();

    public long lastTimestamp();
}
