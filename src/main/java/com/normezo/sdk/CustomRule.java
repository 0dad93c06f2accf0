package com.normezo.sdk;

/**
 * Rule created for the custom channel.
 */
public class CustomRule extends Rule {
}
