/*
 * Collects device-type codes as long constants on an abstract holder; zero marks an unknown device
 * and 0xFF the automatic choice.
 */
package ValdaTor.FDxSDKPro.jni;

public abstract class SGFDxDeviceName {

	public final static long SG_DEV_UNKNOWN = 0x00;
	public final static long SG_DEV_FDP02 = 0x01;
	public final static long SG_DEV_FDU02 = 0x03;
	public final static long SG_DEV_FDU03 = 0x04;
	public final static long SG_DEV_FDU04 = 0x05;
	public final static long SG_DEV_FDU05 = 0x06;
	public final static long SG_DEV_AUTO = 0xFF;
}
