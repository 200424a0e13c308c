package com.raltatia.datacollection.component;

/**
 * A part of the SDK its services run their work with (SdkComponents).
 */
public interface SdkComponent {
}
