package com.android.sns.sdk.ab.entry;

/** Passed through LaunchPolicy; nothing is read from it. */
public class AdvertEntry {
}
