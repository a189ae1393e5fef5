package bew.toc.nci;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import net.sf.scuba.smartcards.APDUWrapper;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;
import net.sf.scuba.tlv.TLVInputStream;

import org.jmrtd.PassportService;

/**
 * Servicio de la tarjeta: lectura ICAO (BAC) y verificacion MOC (match-on-card).
 *
 * Los comandos MOC van sin mensajeria segura, al estilo ISO 7816-4/-11:
 * <ul>
 * <li>SELECT MOC: 00 A4 04 p MOC_AID.</li>
 * <li>GET DATA del grupo de plantillas biometricas: 00 CA 7F 61 00. Responde
 * 7F61 { 7F60 { 83 01 referencia, A1 { 81 01 08 (huella), 82 01 subtipo } } ... } con una 7F60 por
 * referencia (0x91 y 0x92). El subtipo es el codigo de dedo de ISO 7816-11 (5 pulgar derecho,
 * 6 pulgar izquierdo, 9 indice derecho, ...).</li>
 * <li>SELECT MOC y MSE:SET AT para la referencia: 00 22 41 A4 { 83 01 referencia }.</li>
 * <li>VERIFY: 00 21 00 referencia { 7F2E { 81 plantilla compacta } }, 3 bytes por minucia
 * (TemplateConvert). 90 00 coincide, 63 xx no coincide.</li>
 * </ul>
 */
public class PassportTestService extends PassportService {

    public static final byte[] MOC_AID = {(byte) 0xF0, 0x4D, 0x4F, 0x43, 0x01};
    public static final int BIT_GROUP_TAG = 0x7F61;
    public static final int BIT_TAG = 0x7F60;
    public static final int BHT_TAG = 0xA1;
    public static final int SUBTYPE_TAG = 0x82;
    public static final int REFERENCE_TAG = 0x83;
    public static final int BDT_TAG = 0x7F2E;

    public PassportTestService(CardService service) throws CardServiceException {
        super(service);
    }

    /**
     * Abre el servicio y selecciona la aplicacion ICAO.
     */
    public void open() throws CardServiceException {
        super.open();
        sendSelectApplet(false);
    }

    /**
     * Selecciona el MF sin mensajeria segura, lo que termina la sesion BAC en la tarjeta.
     */
    public void resetCard() throws CardServiceException {
        setWrapper(null);
        transmit(new CommandAPDU(0x00, 0xA4, 0x00, 0x0C));
    }

    public ResponseAPDU sendSelectMOC(int p) throws CardServiceException {
        return transmit(new CommandAPDU(0x00, 0xA4, 0x04, p, MOC_AID));
    }

    /**
     * @return los codigos de dedo de las referencias 0x91 y 0x92, en ese orden
     */
    public byte[] CollectFingerNames() throws CardServiceException, IOException {
        ResponseAPDU rapdu = transmit(new CommandAPDU(0x00, 0xCA, 0x7F, 0x61, 256));
        if (rapdu.getSW() != 0x9000) {
            throw new CardServiceException("GET DATA BIT", rapdu.getSW());
        }
        byte[] codes = new byte[2];
        TLVInputStream group = new TLVInputStream(new ByteArrayInputStream(rapdu.getData()));
        group.skipToTag(BIT_GROUP_TAG);
        group.readLength();
        while (group.available() > 0) {
            group.skipToTag(BIT_TAG);
            group.readLength();
            TLVInputStream bit = new TLVInputStream(new ByteArrayInputStream(group.readValue()));
            int reference = 0;
            byte subtype = 0;
            while (bit.available() > 0) {
                int tag = bit.readTag();
                bit.readLength();
                byte[] value = bit.readValue();
                if (tag == REFERENCE_TAG) {
                    reference = value[0] & 0xFF;
                } else if (tag == BHT_TAG) {
                    TLVInputStream bht = new TLVInputStream(new ByteArrayInputStream(value));
                    bht.skipToTag(SUBTYPE_TAG);
                    bht.readLength();
                    subtype = bht.readValue()[0];
                }
            }
            if (reference == 0x91 || reference == 0x92) {
                codes[reference - 0x91] = subtype;
            }
        }
        return codes;
    }

    public void selectMOC(APDUWrapper wrapper, byte finger) throws CardServiceException {
        sendSelectMOC(0x0C);
        CommandAPDU capdu = new CommandAPDU(0x00, 0x22, 0x41, 0xA4, new byte[] {(byte) REFERENCE_TAG, 0x01, finger});
        ResponseAPDU rapdu = wrapper == null ? transmit(capdu) : wrapper.unwrap(transmit(wrapper.wrap(capdu)), 256);
        if (rapdu.getSW() != 0x9000) {
            throw new CardServiceException("MSE SET AT", rapdu.getSW());
        }
    }

    /**
     * @return SW1 SW2 de VERIFY
     */
    public byte[] performMOC(byte[] fp, byte finger) throws CardServiceException {
        byte[] bdt = new byte[fp.length + 7];
        bdt[0] = 0x7F;
        bdt[1] = 0x2E;
        bdt[2] = (byte) 0x81;
        bdt[3] = (byte) (fp.length + 3);
        bdt[4] = (byte) 0x81;
        bdt[5] = (byte) 0x81;
        bdt[6] = (byte) fp.length;
        System.arraycopy(fp, 0, bdt, 7, fp.length);
        ResponseAPDU rapdu = transmit(new CommandAPDU(0x00, 0x21, 0x00, finger & 0xFF, bdt));
        return new byte[] {(byte) rapdu.getSW1(), (byte) rapdu.getSW2()};
    }
}
