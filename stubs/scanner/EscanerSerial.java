/*
 * Stand-in for the barcode scanner (a device that cannot be had here), written for this project.
 * stubs/start.sh links a pty pair with socat, /dev/ttyUSB9 for the program and another end for
 * this one. It answers the program's probe (SYN M CR "PDFENA1.") with "PDFENA1" and ACK, sends
 * each file dropped into the scan folder (default stubs/scanner/in) as one scan and deletes it,
 * and answers the photo command (SYN M CR "...IMGSNP...IMGSHP...") with a short header and the
 * JPEG file given (default stubs/scanner/foto.jpg). Everything goes out at about 115200 baud, a few
 * bytes a millisecond, as a serial line delivers it.
 *
 *   java scanner.EscanerSerial PTY [SCAN_FOLDER [PHOTO.jpg]]
 */
package scanner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

public class EscanerSerial {
    static final byte ACK = 6;

    /** Serves the scanner on the pty in two daemon threads. */
    public static void iniciar(File pty, final File carpeta, final File foto) throws IOException {
        final InputStream in = new FileInputStream(pty);
        final OutputStream out = new FileOutputStream(pty);
        carpeta.mkdirs();
        Thread comandos = new Thread("escaner-comandos") {
            public void run() {
                try {
                    ByteArrayOutputStream cmd = new ByteArrayOutputStream();
                    int b;
                    while ((b = in.read()) >= 0) {
                        cmd.write(b);
                        if (b != '.') continue;
                        String c = cmd.toString("ISO-8859-1");
                        cmd.reset();
                        if (c.contains("PDFENA1")) {
                            enviar(out, "PDFENA1\u0006".getBytes("ISO-8859-1"));
                        } else if (c.contains("IMGSNP") && c.contains("IMGSHP")) {
                            byte[] jpeg = Files.readAllBytes(foto.toPath());
                            byte[] resp = Arrays.copyOf("IMGSHP\u001d".getBytes("ISO-8859-1"), 7 + jpeg.length);
                            System.arraycopy(jpeg, 0, resp, 7, jpeg.length);
                            enviar(out, resp);
                            System.out.println("EscanerSerial: foto " + jpeg.length + " bytes");
                        }
                    }
                } catch (IOException e) {
                    System.out.println("EscanerSerial: " + e);
                }
            }
        };
        Thread scans = new Thread("escaner-scans") {
            public void run() {
                while (true) {
                    File[] archivos = carpeta.listFiles();
                    if (archivos != null) {
                        Arrays.sort(archivos);
                        for (File f : archivos) {
                            try {
                                enviar(out, Files.readAllBytes(f.toPath()));
                                System.out.println("EscanerSerial: scan " + f.getName() + " " + f.length() + " bytes");
                                f.delete();
                                Thread.sleep(500);
                            } catch (Exception e) {
                                System.out.println("EscanerSerial: " + f + ": " + e);
                            }
                        }
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        comandos.setDaemon(true);
        scans.setDaemon(true);
        comandos.start();
        scans.start();
    }

    static void enviar(OutputStream out, byte[] datos) throws IOException {
        synchronized (out) {
            for (int i = 0; i < datos.length; i += 16) {
                out.write(datos, i, Math.min(16, datos.length - i));
                out.flush();
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
    }

    public static void main(String[] a) throws Exception {
        iniciar(new File(a[0]), new File(a.length > 1 ? a[1] : "stubs/scanner/in"), new File(a.length > 2 ? a[2] : "stubs/scanner/foto.jpg"));
        System.out.println("EscanerSerial en " + a[0]);
        Thread.currentThread().join();
    }
}
