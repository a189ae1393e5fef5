/*
 * Stand-in for the serial library's port, written for this project over jSerialComm (the library
 * itself is not to be had here). Only the calls BcodeScannerSerialio makes are kept; each does
 * real I/O on the port. What arrives is kept in a receive buffer of its own, as the library does,
 * so a scan or photo larger than the system's serial buffer is counted whole.
 */
package Serialio;

import java.io.IOException;
import java.util.Arrays;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

public class SerialPortLocal {
    private final SerialPort port;
    /** Received and not read yet. */
    private byte[] rx = new byte[0];
    private int timeoutRx = 500;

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
        port.addDataListener(new SerialPortDataListener() {
            public int getListeningEvents() {
                return SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
            }

            public void serialEvent(SerialPortEvent event) {
                byte[] b = new byte[Math.max(port.bytesAvailable(), 0)];
                int n = port.readBytes(b, b.length);
                synchronized (SerialPortLocal.this) {
                    int old = rx.length;
                    rx = Arrays.copyOf(rx, old + Math.max(n, 0));
                    System.arraycopy(b, 0, rx, old, rx.length - old);
                    SerialPortLocal.this.notifyAll();
                }
            }
        });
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
        timeoutRx = ms;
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
    public synchronized void rxFlush() throws IOException {
        rx = new byte[0];
    }

    /** @return the bytes received and not read yet */
    public synchronized int rxReadyCount() throws IOException {
        if (!port.isOpen()) {
            throw new IOException("Port closed: " + port.getSystemPortPath());
        }
        return rx.length;
    }

    public int getData(byte[] buf) throws IOException {
        return getData(buf, 0, buf.length);
    }

    /** @return the bytes read, fewer than asked when the receive timeout runs out */
    public synchronized int getData(byte[] buf, int off, int len) throws IOException {
        long end = System.currentTimeMillis() + timeoutRx;
        long left;
        while (rx.length < len && (left = end - System.currentTimeMillis()) > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        int n = Math.min(len, rx.length);
        System.arraycopy(rx, 0, buf, off, n);
        rx = Arrays.copyOfRange(rx, n, rx.length);
        return n;
    }

    public void close() throws IOException {
        port.closePort();
    }
}
