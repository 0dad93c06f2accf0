package com.normezo.sdk;

/**
 * Rule created for the app rate channel.
 */
final class AppRateRule extends Rule {
}
