/*
 * Stand-in for the fingerprint SDK's device information (a device that cannot be had here).
 */
package ValdaTor.FDxSDKPro.jni;

public class SGDeviceInfoParam {
	public int imageWidth;
	public int imageHeight;
}
