/*
 * Stand-in for the new identity card (a device that cannot be had here), written for this
 * project: a virtual card on the vsmartcard-vpcd virtual reader of pcscd. It connects to vpcd
 * (localhost, port of the setting vpcd.port, default 35963), so the card is on the reader while
 * this program runs and is taken off when it stops.
 *
 * The card holds:
 * - the ICAO applet with Basic Access Control (keys from the document number, birth and expiry
 *   dates; mutual authentication and 3DES secure messaging as ICAO Doc 9303 gives them) serving
 *   EF.COM, DG1 (TD1 MRZ, the RUN in its second optional data), DG11 (name of holder, profession,
 *   place of birth), and DG2 and DG7 when images are given, all built with jmrtd's classes, and
 *   EF.SOD with their SHA-256 hashes, signed by a key and self-signed certificate made anew;
 * - the match-on-card application as PassportTestService speaks to it: its AID, the finger codes
 *   of references 0x91 and 0x92 in the biometric information templates, MSE SET AT and VERIFY,
 *   which compares the compact template received with the one stored for that reference: a hit
 *   when at least half of the smaller template's minutiae have a partner within MATCH_XY (0.1 mm)
 *   and MATCH_ANGLE (5.625-degree units). The stored templates come from a finger image per
 *   reference, through the fingerprint stand-in and TemplateConvert, so the same image on the
 *   reader matches.
 *
 * Its content comes from a card file (properties; paths relative to it):
 *   documento, nacimiento (YYMMDD), vencimiento (YYMMDD), sexo (M/F), nacionalidad, apellidos and
 *   nombres (words joined by '<'), run (as 12345678<K), profesion, lugarNacimiento,
 *   dedo1 and dedo2 (finger codes of 0x91 and 0x92: 5 right thumb, 6 left thumb, 9 right index,
 *   ...), imagenDedo1 and imagenDedo2 (finger images; a reference without one is not on the
 *   card), and optionally foto (DG2) and firma (DG7), JPEG files.
 *
 *   java tarjeta.TarjetaVirtual CARD_FILE
 */
package tarjeta;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.jmrtd.Util;
import org.jmrtd.lds.COMFile;
import org.jmrtd.lds.DG11File;
import org.jmrtd.lds.DG1File;
import org.jmrtd.lds.DG2File;
import org.jmrtd.lds.DG7File;
import org.jmrtd.lds.DisplayedImageInfo;
import org.jmrtd.lds.FaceImageInfo;
import org.jmrtd.lds.FaceInfo;
import org.jmrtd.lds.LDSFile;
import org.jmrtd.lds.MRZInfo;
import org.jmrtd.lds.SODFile;

import bew.toc.nci.PassportTestService;
import bew.toc.nci.TemplateConvert;
import net.sf.scuba.data.Gender;

public class TarjetaVirtual {
    static final byte[] ATR = {0x3B, (byte) 0x80, (byte) 0x80, 0x01, 0x01};
    static final byte[] ICAO_AID = {(byte) 0xA0, 0x00, 0x00, 0x02, 0x47, 0x10, 0x01};
    static final int MATCH_XY = 3;
    static final int MATCH_ANGLE = 4;
    static final IvParameterSpec ZERO_IV = new IvParameterSpec(new byte[8]);

    final Map<Integer, byte[]> files = new HashMap<Integer, byte[]>();
    /** Data group number -> SHA-256 of its file, for EF.SOD. */
    final Map<Integer, byte[]> hashes = new TreeMap<Integer, byte[]>();
    final Map<Integer, byte[]> templates = new HashMap<Integer, byte[]>();
    final Map<Integer, Integer> fingerCodes = new TreeMap<Integer, Integer>();
    final SecretKey kEnc, kMac;
    final SecureRandom random = new SecureRandom();
    public final String mrz;

    /** Selected: 0 none, 1 ICAO applet, 2 match-on-card. */
    int app;
    byte[] current;
    byte[] rndIC;
    SecretKey ksEnc, ksMac;
    long ssc;
    boolean sm;
    int reference;

    public TarjetaVirtual(File cardFile) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        Properties p = new Properties();
        p.load(new FileInputStream(cardFile));
        File dir = cardFile.getAbsoluteFile().getParentFile();
        String doc = p.getProperty("documento"), dob = p.getProperty("nacimiento"), doe = p.getProperty("vencimiento");
        Gender gender = "F".equals(p.getProperty("sexo")) ? Gender.FEMALE : Gender.MALE;
        MRZInfo info = new MRZInfo("ID", "CHL", doc, "", dob, gender, doe, p.getProperty("nacionalidad"),
                p.getProperty("run"), p.getProperty("apellidos"), p.getProperty("nombres"));
        mrz = doc + MRZInfo.checkDigit(doc) + dob + MRZInfo.checkDigit(dob) + doe + MRZInfo.checkDigit(doe);
        List<Integer> tags = new ArrayList<Integer>();
        add(tags, 0x0101, new DG1File(info));
        add(tags, 0x010B, new DG11File(p.getProperty("apellidos") + "<<" + p.getProperty("nombres"), null, null, null,
                Collections.singletonList(p.getProperty("lugarNacimiento", "")), null, null, p.getProperty("profesion", ""),
                null, null, null, null, null));
        if (p.getProperty("foto") != null) {
            byte[] jpeg = Files.readAllBytes(new File(dir, p.getProperty("foto")).toPath());
            FaceImageInfo face = new FaceImageInfo(gender, FaceImageInfo.EyeColor.UNSPECIFIED, 0, FaceImageInfo.HAIR_COLOR_UNSPECIFIED,
                    FaceImageInfo.EXPRESSION_UNSPECIFIED, new int[3], new int[3], FaceImageInfo.FACE_IMAGE_TYPE_BASIC,
                    FaceImageInfo.IMAGE_COLOR_SPACE_RGB24, FaceImageInfo.SOURCE_TYPE_UNSPECIFIED, 0, 0, new FaceImageInfo.FeaturePoint[0],
                    0, 0, new java.io.ByteArrayInputStream(jpeg), jpeg.length, FaceImageInfo.IMAGE_DATA_TYPE_JPEG);
            add(tags, 0x0102, new DG2File(Collections.singletonList(new FaceInfo(Collections.singletonList(face)))));
        }
        if (p.getProperty("firma") != null) {
            byte[] jpeg = Files.readAllBytes(new File(dir, p.getProperty("firma")).toPath());
            add(tags, 0x0107, new DG7File(Collections.singletonList(new DisplayedImageInfo(DisplayedImageInfo.TYPE_SIGNATURE_OR_MARK, jpeg))));
        }
        int[] tagList = new int[tags.size()];
        for (int i = 0; i < tagList.length; i++) tagList[i] = tags.get(i);
        files.put(0x011E, new COMFile("1.7", "4.0.0", tagList).getEncoded());
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        KeyPair firmante = rsa.generateKeyPair();
        X509V1CertificateGenerator cert = new X509V1CertificateGenerator();
        cert.setSerialNumber(BigInteger.ONE);
        cert.setIssuerDN(new X500Principal("CN=Firmante"));
        cert.setSubjectDN(new X500Principal("CN=Firmante"));
        cert.setNotBefore(new Date());
        cert.setNotAfter(new Date(System.currentTimeMillis() + 365L * 86400000L));
        cert.setPublicKey(firmante.getPublic());
        cert.setSignatureAlgorithm("SHA256withRSA");
        files.put(0x011D, new SODFile("SHA-256", "SHA256withRSA", hashes, firmante.getPrivate(),
                cert.generate(firmante.getPrivate(), "BC")).getEncoded());
        for (int ref = 0x91; ref <= 0x92; ref++) {
            int n = ref - 0x90;
            if (p.getProperty("imagenDedo" + n) == null) continue;
            fingerCodes.put(ref, Integer.parseInt(p.getProperty("dedo" + n)));
            byte[] ansi = scanner.ArchivosScan.plantilla(new File(dir, p.getProperty("imagenDedo" + n)));
            templates.put(ref, TemplateConvert.convert_minutiae(ansi, 40, TemplateConvert.ANSI378));
        }
        byte[] seed = Util.computeKeySeedForBAC(doc, dob, doe);
        kEnc = Util.deriveKey(seed, Util.ENC_MODE);
        kMac = Util.deriveKey(seed, Util.MAC_MODE);
    }

    void add(List<Integer> tags, int fid, LDSFile file) throws Exception {
        byte[] encoded = file.getEncoded();
        files.put(fid, encoded);
        hashes.put(fid & 0xFF, MessageDigest.getInstance("SHA-256").digest(encoded));
        tags.add(encoded[0] & 0xFF);
    }

    /** Power off, on or reset: the applets are deselected and secure messaging ends. */
    void reset() {
        app = 0;
        sm = false;
        current = null;
    }

    byte[] process(byte[] apdu) throws Exception {
        boolean isSm = (apdu[0] & 0x0C) == 0x0C;
        if (isSm && !sm) return sw(0x6988);
        if (!isSm) {
            sm = false;
            return processPlain(apdu);
        }
        ssc++;
        byte[] data = unwrapCommand(apdu);
        if (data == null) {
            sm = false;
            return sw(0x6988);
        }
        byte[] resp = processPlain(data);
        return wrapResponse(resp);
    }

    byte[] processPlain(byte[] apdu) throws Exception {
        int ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
        int le = apdu.length == 5 ? apdu[4] & 0xFF : apdu.length > 5 + data.length ? apdu[5 + data.length] & 0xFF : -1;
        if (le == 0) le = 256;
        switch (ins) {
        case 0xA4: // SELECT
            if (p1 == 0x04) {
                app = Arrays.equals(data, ICAO_AID) ? 1 : Arrays.equals(data, PassportTestService.MOC_AID) ? 2 : 0;
                return sw(app == 0 ? 0x6A82 : 0x9000);
            }
            if (p1 == 0x00) {
                reset();
                return sw(0x9000);
            }
            if (app != 1 || !sm) return sw(0x6982);
            current = files.get((data[0] & 0xFF) << 8 | data[1] & 0xFF);
            return sw(current == null ? 0x6A82 : 0x9000);
        case 0xB0: // READ BINARY
            if (app != 1 || !sm) return sw(0x6982);
            int offset = (p1 & 0x7F) << 8 | p2;
            if ((p1 & 0x80) != 0) {
                current = files.get(0x0100 | p1 & 0x1F);
                offset = p2;
            }
            if (current == null) return sw(0x6A82);
            if (offset > current.length) return sw(0x6B00);
            return ok(Arrays.copyOfRange(current, offset, Math.min(current.length, offset + le)));
        case 0x84: // GET CHALLENGE
            if (app != 1) return sw(0x6985);
            rndIC = new byte[8];
            random.nextBytes(rndIC);
            return ok(rndIC);
        case 0x82: // EXTERNAL / MUTUAL AUTHENTICATE
            return mutualAuthenticate(data);
        case 0xCA: // GET DATA: biometric information templates
            if (app != 2 || p1 != 0x7F || p2 != 0x61) return sw(0x6A88);
            ByteArrayOutputStream bits = new ByteArrayOutputStream();
            for (int ref : fingerCodes.keySet()) {
                byte[] bht = tlv(PassportTestService.BHT_TAG, new byte[] {(byte) 0x81, 1, 0x08, (byte) 0x82, 1, (byte) (int) fingerCodes.get(ref)});
                bits.write(tlv(PassportTestService.BIT_TAG, concat(new byte[] {(byte) 0x83, 1, (byte) ref}, bht)));
            }
            return ok(tlv(PassportTestService.BIT_GROUP_TAG, bits.toByteArray()));
        case 0x22: // MSE SET AT
            if (app != 2 || data.length < 3 || !templates.containsKey(data[2] & 0xFF)) return sw(0x6A88);
            reference = data[2] & 0xFF;
            return sw(0x9000);
        case 0x21: // VERIFY
            if (app != 2 || p2 != reference) return sw(0x6985);
            // 7F 2E 81 L 81 81 L template
            byte[] template = Arrays.copyOfRange(data, 7, data.length);
            return sw(matches(template, templates.get(reference)) ? 0x9000 : 0x6300);
        default:
            return sw(0x6D00);
        }
    }

    static boolean matches(byte[] live, byte[] stored) {
        int n = Math.min(live.length, stored.length) / 3, count = 0;
        for (int i = 0; i + 2 < live.length; i += 3) {
            for (int j = 0; j + 2 < stored.length; j += 3) {
                int dx = (live[i] & 0xFF) - (stored[j] & 0xFF), dy = (live[i + 1] & 0xFF) - (stored[j + 1] & 0xFF);
                int da = Math.abs((live[i + 2] & 0x3F) - (stored[j + 2] & 0x3F));
                if (Math.abs(dx) <= MATCH_XY && Math.abs(dy) <= MATCH_XY && Math.min(da, 64 - da) <= MATCH_ANGLE) {
                    count++;
                    break;
                }
            }
        }
        return n > 0 && count * 2 >= n;
    }

    /** BAC: checks the terminal's cryptogram and answers with the card's, then starts secure messaging. */
    byte[] mutualAuthenticate(byte[] data) throws Exception {
        if (app != 1 || rndIC == null || data.length != 40) return sw(0x6700);
        byte[] e = Arrays.copyOf(data, 32);
        if (!Arrays.equals(mac(kMac, Util.padWithMRZ(e)), Arrays.copyOfRange(data, 32, 40))) return sw(0x6300);
        byte[] s = des(Cipher.DECRYPT_MODE, kEnc, e);
        byte[] rndIFD = Arrays.copyOf(s, 8);
        if (!Arrays.equals(rndIC, Arrays.copyOfRange(s, 8, 16))) return sw(0x6300);
        byte[] kIC = new byte[16];
        random.nextBytes(kIC);
        byte[] seed = new byte[16];
        for (int i = 0; i < 16; i++) seed[i] = (byte) (s[16 + i] ^ kIC[i]);
        byte[] r = des(Cipher.ENCRYPT_MODE, kEnc, concat(concat(rndIC, rndIFD), kIC));
        ksEnc = Util.deriveKey(seed, Util.ENC_MODE);
        ksMac = Util.deriveKey(seed, Util.MAC_MODE);
        ssc = Util.computeSendSequenceCounter(rndIC, rndIFD);
        sm = true;
        rndIC = null;
        return ok(concat(r, mac(kMac, Util.padWithMRZ(r))));
    }

    /** @return the plain command, or null when its MAC is wrong */
    byte[] unwrapCommand(byte[] apdu) throws Exception {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        plain.write(apdu[0] & ~0x0C);
        plain.write(apdu, 1, 3);
        byte[] body = Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF));
        byte[] command = null, le = null, cc = null;
        int macEnd = 0;
        for (int i = 0; i < body.length;) {
            int tag = body[i] & 0xFF, len = body[i + 1] & 0xFF, at = i + 2;
            if (len == 0x81) len = body[at++] & 0xFF;
            byte[] value = Arrays.copyOfRange(body, at, at + len);
            if (tag == 0x87) command = des(Cipher.DECRYPT_MODE, ksEnc, Arrays.copyOfRange(value, 1, value.length));
            if (tag == 0x97) le = value;
            if (tag == 0x8E) cc = value;
            else macEnd = at + len;
            i = at + len;
        }
        byte[] header = Util.padWithMRZ(Arrays.copyOf(plain.toByteArray(), 4));
        header[0] = apdu[0];
        byte[] n = Util.padWithMRZ(concat(concat(counter(), header), Arrays.copyOf(body, macEnd)));
        if (cc == null || !Arrays.equals(cc, mac(ksMac, n))) return null;
        if (command != null) {
            command = Util.unpad(command);
            plain.write(command.length);
            plain.write(command);
        }
        if (le != null) plain.write(le[0]);
        return plain.toByteArray();
    }

    byte[] wrapResponse(byte[] resp) throws Exception {
        ssc++;
        byte[] data = Arrays.copyOf(resp, resp.length - 2);
        byte[] dos = new byte[0];
        if (data.length > 0) dos = tlv(0x87, concat(new byte[] {1}, des(Cipher.ENCRYPT_MODE, ksEnc, Util.padWithMRZ(data))));
        dos = concat(dos, tlv(0x99, Arrays.copyOfRange(resp, resp.length - 2, resp.length)));
        byte[] cc = mac(ksMac, Util.padWithMRZ(concat(counter(), dos)));
        return concat(concat(dos, tlv(0x8E, cc)), Arrays.copyOfRange(resp, resp.length - 2, resp.length));
    }

    byte[] counter() {
        byte[] c = new byte[8];
        for (int i = 0; i < 8; i++) c[i] = (byte) (ssc >>> (56 - 8 * i));
        return c;
    }

    static byte[] des(int mode, SecretKey key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
        c.init(mode, key, ZERO_IV);
        return c.doFinal(data);
    }

    static byte[] mac(SecretKey key, byte[] data) throws Exception {
        Mac m = Mac.getInstance("ISO9797Alg3Mac", "BC");
        m.init(key);
        return m.doFinal(data);
    }

    static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (tag > 0xFF) out.write(tag >> 8);
        out.write(tag);
        if (value.length > 0x7F) out.write(0x81);
        out.write(value.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static byte[] ok(byte[] data) {
        return concat(data, sw(0x9000));
    }

    static byte[] sw(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    /** Puts the card on the reader until the connection ends. */
    public void run(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        while (true) {
            byte[] frame = new byte[in.readUnsignedShort()];
            in.readFully(frame);
            byte[] answer = null;
            if (frame.length == 1) {
                if (frame[0] == 4) answer = ATR;
                else reset();
            } else {
                try {
                    answer = process(frame);
                } catch (Exception e) {
                    System.out.println("TarjetaVirtual: " + e);
                    answer = sw(0x6F00);
                }
            }
            if (answer != null) {
                out.writeShort(answer.length);
                out.write(answer);
                out.flush();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        TarjetaVirtual card = new TarjetaVirtual(new File(args[0]));
        System.out.println("TarjetaVirtual: MRZ del QR " + card.mrz);
        try (Socket socket = new Socket("localhost", Integer.getInteger("vpcd.port", 35963))) {
            System.out.println("TarjetaVirtual: en el lector");
            card.run(socket);
        }
    }
}
