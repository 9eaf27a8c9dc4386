// Stand-in for io.fabric.sdk.android.Kit (Fabric, not served). Plain: a kit handed to
// Fabric.Builder.kits.
package io.fabric.sdk.android;

public abstract class Kit {
}
