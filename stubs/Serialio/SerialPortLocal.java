/*
 * Stand-in for the serial library's port, written for this project over jSerialComm (the library
 * itself is not to be had here). Only the calls BcodeScannerSerialio makes are kept; each does
 * real I/O on the port.
 */
package Serialio;

import java.io.IOException;

import com.fazecast.jSerialComm.SerialPort;

public class SerialPortLocal {
    private final SerialPort port;

    /** Opens the port named in the configuration and applies it. */
    public SerialPortLocal(SerialConfig cfg) throws IOException {
        try {
            port = SerialPort.getCommPort(cfg.portName);
        } catch (RuntimeException e) {
            throw new IOException("No port " + cfg.portName, e);
        }
        if (!port.openPort()) {
            throw new IOException("Cannot open " + cfg.portName);
        }
        configure(cfg);
        setTimeoutRx(500);
    }

    /** @return the path of every serial port the system lists */
    public static String[] getPortList() throws IOException {
        SerialPort[] ports = SerialPort.getCommPorts();
        String[] names = new String[ports.length];
        for (int i = 0; i < ports.length; i++) {
            names[i] = ports[i].getSystemPortPath();
        }
        return names;
    }

    public void configure(SerialConfig cfg) throws IOException {
        int stopBits = cfg.stopBits == 0 ? SerialPort.ONE_STOP_BIT
                : cfg.stopBits == 1 ? SerialPort.ONE_POINT_FIVE_STOP_BITS : SerialPort.TWO_STOP_BITS;
        if (!port.setComPortParameters(SerialConfig.BIT_RATES[cfg.bitRate], cfg.dataBits + 5, stopBits, cfg.parity)) {
            throw new IOException("Cannot configure " + cfg.portName);
        }
    }

    /** @return -1 when the port is closed */
    public int getPortNum() {
        return port.isOpen() ? 0 : -1;
    }

    /** Reads wait up to ms milliseconds for the bytes asked for. */
    public void setTimeoutRx(int ms) throws IOException {
        port.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, ms, 0);
    }

    public void putData(byte[] data) throws IOException {
        if (port.writeBytes(data, data.length) != data.length) {
            throw new IOException("Write failed on " + port.getSystemPortPath());
        }
    }

    /** Writes block until the bytes are out, so there is nothing left to wait for. */
    public void txDrain() throws IOException {
    }

    /** Writes are not queued here, so there is nothing to drop. */
    public void txFlush() throws IOException {
    }

    /** Drops every byte received and not read yet. */
    public void rxFlush() throws IOException {
        int n;
        while ((n = port.bytesAvailable()) > 0) {
            port.readBytes(new byte[n], n);
        }
    }

    /** @return the bytes received and not read yet */
    public int rxReadyCount() throws IOException {
        int n = port.bytesAvailable();
        if (n < 0) {
            throw new IOException("Port closed: " + port.getSystemPortPath());
        }
        return n;
    }

    public int getData(byte[] buf) throws IOException {
        return getData(buf, 0, buf.length);
    }

    /** @return the bytes read, fewer than asked when the receive timeout runs out */
    public int getData(byte[] buf, int off, int len) throws IOException {
        int n = port.readBytes(buf, len, off);
        if (n < 0) {
            throw new IOException("Read failed on " + port.getSystemPortPath());
        }
        return n;
    }

    public void close() throws IOException {
        port.closePort();
    }
}
