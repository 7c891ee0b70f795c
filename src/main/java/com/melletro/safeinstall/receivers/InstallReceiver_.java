package com.melletro.safeinstall.receivers;

/**
 * Final subclass of InstallReceiver that adds no members, so it behaves exactly like its parent.
 */
public final class InstallReceiver_ extends InstallReceiver
    {

}
