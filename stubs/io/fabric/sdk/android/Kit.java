// Stand-in of the Fabric crash-reporting service: a kit that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
