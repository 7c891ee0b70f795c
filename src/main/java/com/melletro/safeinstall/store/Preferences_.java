package com.melletro.safeinstall.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class Preferences_
        extends SharedPreferencesHelper
{


    public Preferences_(Context context) {
        // The file name comes from the Context's own class, so an Activity and the Application get
        // separate files. Package "com.a" with class "com.a.ui.Main" gives "ui.Main_Preferences".
        // Mode 0 is MODE_PRIVATE.
        super(context.getSharedPreferences(getLocalClassName(context)+"_Preferences", 0));
    }

    public PreferencesEditor_ edit() {
        return new PreferencesEditor_(getSharedPreferences());
    }

    /**
     * Strips the package only when a '.' follows it. With package "com.a", "com.ab.X" stays whole
     * and "com.a.X" becomes "X".
     */
    private static String getLocalClassName(Context context) {
        String packageName = context.getPackageName();
        String className = context.getClass().getName();
        int packageLen = packageName.length();
        if (!className.startsWith(packageName) ||
                className.length() <= packageLen ||
                className.charAt(packageLen) != '.') {
            return className;
        }
        return className.substring(packageLen + 1);
    }

    public StringPrefField lastPackageName() {
        // Reads as "" until a value is stored.
        return stringField("lastPackageName", "");
    }

    public StringPrefField lastClientId() {
        return stringField("lastClientId", "");
    }

    public LongPrefField lastTimestamp() {
        // Reads as 0 until a value is stored.
        return longField("lastTimestamp", 0L);
    }

    public static final class PreferencesEditor_
            extends EditorHelper<PreferencesEditor_>
    {


        PreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<PreferencesEditor_> lastPackageName() {
            return stringField("lastPackageName");
        }

        public StringPrefEditorField<PreferencesEditor_> lastClientId() {
            return stringField("lastClientId");
        }

        public LongPrefEditorField<PreferencesEditor_> lastTimestamp() {
            return longField("lastTimestamp");
        }

    }

}
