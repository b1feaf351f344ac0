/*
 * Plain stand-in of the ad SDK's holder base class, written from the project's callers
 * (CacheHolder extends it and adds everything it uses).
 */
package net.youmi.android.sdk.core.holder;

public class BaseHolder {
}
