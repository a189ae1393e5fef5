/*
 * Stand-in for the serial library's port settings, written for this project (the library itself
 * is not to be had here). Only the settings BcodeScannerSerialio uses are kept.
 */
package Serialio;

public class SerialConfig {
    /** Bit rates by code, as the callers pass them (7 is 9600). */
    static final int[] BIT_RATES = {110, 150, 300, 600, 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200};

    final String portName;
    int bitRate = 7;
    int dataBits = 3;
    int parity;
    int stopBits;

    public SerialConfig(String portName) {
        this.portName = portName;
    }

    /** @param code index in BIT_RATES */
    public void setBitRate(int code) { bitRate = code; }

    /** @param code 0 to 3 for 5 to 8 data bits */
    public void setDataBits(int code) { dataBits = code; }

    /** @param code 0 none, 1 odd, 2 even */
    public void setParity(int code) { parity = code; }

    /** @param code 0 one stop bit, 1 one and a half, 2 two */
    public void setStopBits(int code) { stopBits = code; }
}
