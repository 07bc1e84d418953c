// Stand-in for Fabric's io.fabric.sdk.android.Kit (not served): the type Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
