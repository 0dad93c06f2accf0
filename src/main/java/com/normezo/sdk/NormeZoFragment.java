package com.normezo.sdk;

/**
 * Marks an app fragment that is registered with NormeZo.registerFragment.
 */
public interface NormeZoFragment {
}
