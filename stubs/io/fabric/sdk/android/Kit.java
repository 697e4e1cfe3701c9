package io.fabric.sdk.android;

/**
 * Stand-in for a Fabric kit (the SDK is not obtainable): a component handed to Fabric.with.
 */
public abstract class Kit {
}
