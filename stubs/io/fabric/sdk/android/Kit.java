package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit: the type of what Fabric.with starts. Nothing is started here.
 */
public abstract class Kit {
}
