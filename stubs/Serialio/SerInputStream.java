/*
 * Stand-in for the serial library's input stream, written for this project: reads from the port.
 */
package Serialio;

import java.io.IOException;
import java.io.InputStream;

public class SerInputStream extends InputStream {
    private final SerialPortLocal port;

    public SerInputStream(SerialPortLocal port) {
        this.port = port;
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        return port.getData(b) == 1 ? b[0] & 0xFF : -1;
    }

    @Override
    public int available() throws IOException {
        return port.rxReadyCount();
    }
}
