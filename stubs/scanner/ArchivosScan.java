/*
 * Makes input files for the stand-ins, written for this project: finger images for the
 * fingerprint reader, and the old card's PDF417 and the new card's QR as the barcode scanner
 * sends them.
 *
 *   dedo SEMILLA ARCHIVO.png
 *       a finger image: dark marks placed by the seed (another seed, another finger)
 *   pdf417 RUN APELLIDO NAC VENCE(YYMMDD) SERIE CODIGO_DEDO DEDO.png ARCHIVO
 *       the PDF417 payload: RUN at 0, surname at 19, nationality at 49, expiry at 52, serial at 58,
 *       finger code (1 to 10) at 70 and, from 71, the ANSI 378 template of the finger image
 *   qr RUN SERIE MRZ ARCHIVO
 *       the QR payload, an address ending in "mrz=" and the 24-character MRZ
 */
package scanner;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

import ValdaTor.FDxSDKPro.jni.JSGFPLib;

public class ArchivosScan {

    public static void dedo(long semilla, File archivo) throws IOException {
        BufferedImage img = new BufferedImage(260, 300, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 260, 300);
        Random r = new Random(semilla);
        for (int i = 0; i < 120; i++) {
            int gris = r.nextInt(100);
            g.setColor(new Color(gris, gris, gris));
            g.fillOval(r.nextInt(256), r.nextInt(296), 2 + r.nextInt(5), 2 + r.nextInt(5));
        }
        g.dispose();
        ImageIO.write(img, "png", archivo);
    }

    /** @return the ANSI 378 template the fingerprint stand-in makes of the image */
    public static byte[] plantilla(File imagen) throws IOException {
        JSGFPLib lib = new JSGFPLib();
        int[] largo = new int[1];
        lib.GetMaxTemplateSize(largo);
        byte[] t = new byte[largo[0]];
        lib.CreateTemplate(null, JSGFPLib.imageBuffer(ImageIO.read(imagen)), t);
        lib.GetTemplateSize(t, largo);
        return Arrays.copyOf(t, largo[0]);
    }

    public static byte[] pdf417(String run, String apellido, String nac, String vence, String serie, int codigoDedo, byte[] plantilla) {
        byte[] pdf = new byte[Math.max(420, 71 + plantilla.length)];
        Arrays.fill(pdf, (byte) ' ');
        poner(pdf, 0, run, 9);
        poner(pdf, 19, apellido, 30);
        poner(pdf, 49, nac, 3);
        poner(pdf, 52, vence, 6);
        poner(pdf, 58, serie, 10);
        pdf[70] = (byte) codigoDedo;
        System.arraycopy(plantilla, 0, pdf, 71, plantilla.length);
        return pdf;
    }

    static void poner(byte[] destino, int desde, String texto, int largo) {
        byte[] b = texto.getBytes();
        System.arraycopy(b, 0, destino, desde, Math.min(b.length, largo));
    }

    public static byte[] qr(String run, String serie, String mrz) {
        return ("https://documentos.example/cedula/docstatus?RUN=" + run + "&type=CEDULA&serial=" + serie + "&mrz=" + mrz).getBytes();
    }

    public static void main(String[] a) throws IOException {
        byte[] datos;
        if (a[0].equals("dedo")) {
            dedo(Long.parseLong(a[1]), new File(a[2]));
            return;
        } else if (a[0].equals("pdf417")) {
            datos = pdf417(a[1], a[2], a[3], a[4], a[5], Integer.parseInt(a[6]), plantilla(new File(a[7])));
        } else {
            datos = qr(a[1], a[2], a[3]);
        }
        Files.write(new File(a[a.length - 1]).toPath(), datos);
    }
}
