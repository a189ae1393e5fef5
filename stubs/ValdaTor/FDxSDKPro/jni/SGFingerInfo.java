/*
 * Stand-in for the fingerprint SDK's finger information (a device that cannot be had here). The
 * callers pass it without setting anything in it.
 */
package ValdaTor.FDxSDKPro.jni;

public class SGFingerInfo {
}
