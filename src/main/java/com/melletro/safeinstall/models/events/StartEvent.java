package com.melletro.safeinstall.models.events;

/**
 * Marker event: it has no fields or methods, so its type alone is the message.
 */
public class StartEvent {
}
