/*
 * Turns the minutiae of an ISO 19794 or ANSI 378 fingerprint template into three bytes each: x and
 * y at half the source resolution, then an angle in 5.625-degree steps with the two minutia-type
 * bits on top. convert_minutiae reads a count byte and six-byte records at a format-dependent
 * offset, and takes every slice through getSubArray.
 */
package bew.toc.nci;

import java.nio.ByteBuffer;

public class TemplateConvert {

    /**
     * These selectors are compared only against ISO19794, so any other value, ANSI378 included,
     * takes the ANSI offset and angle unit.
     */
    public static int ANSI378 = 999;
    public static int ISO19794 = 666;
    /**
     * Degrees per raw angle unit are 2 for ANSI and 1.40625 for ISO; the compact form counts
     * 5.625-degree steps capped at 63, so the angle fits in six bits.
     */
    static int FMD_ANSI_ANGLE_UNIT= 2;
    static double FMD_ISO_ANGLE_UNIT= 1.40625;
    static int FMD_MAX_MINUTIA_ISOCC_ANGLE = 63;
    static double FMD_ISOCC_ANGLE_UNIT = 5.625;


    /**
     * Convierte minucias ISO 19794 o ANSI 378 a formato compacto de 3 bytes por minucia.
     *
     * @param minISO plantilla de origen
     * @param MaxMins cantidad maxima de minucias
     * @param from_format ISO19794 o ANSI378
     * @return minucias en formato compacto
     */
    public static byte[] convert_minutiae(byte[] minISO, int MaxMins, int from_format) {
        getSubArray(minISO, 14, 2);
        getSubArray(minISO, 16, 2);

        // The minutia count byte sits at offset 27 for ISO and 29 otherwise, and the records start
        // one byte after it.
        int numMinsStartPoint = 27;
        if (from_format == ISO19794){
            numMinsStartPoint = 27;
        }
        else{
            numMinsStartPoint = 29;
        }
        int numMins = minISO[numMinsStartPoint] & 0xff;
        System.out.println(Integer.toBinaryString(minISO[numMinsStartPoint]));

        // The count is read unsigned and then capped, so 52 minutiae with MaxMins 40 give a
        // 120-byte result.
        numMins = numMins > MaxMins ? MaxMins : numMins;
        byte[] formatCompact = new byte[numMins * 3];
        double xmm = 0;
        double ymm = 0;
        double ANGLE_UNIT = 0;
        double DIV_FACTOR = FMD_ISOCC_ANGLE_UNIT;

        if (from_format == ISO19794){
            ANGLE_UNIT = FMD_ISO_ANGLE_UNIT;
        }
        else{
            ANGLE_UNIT = FMD_ANSI_ANGLE_UNIT;
        }

        for (int i = 0; i < numMins; i++) {
            // Each record is six bytes: two for type plus x, two for y, one for the angle, and one
            // that is not read here.
            byte[] prc = getSubArray(minISO, numMinsStartPoint+1 + (i * 6), 6);
            byte type = prc[0];
            // type keeps the original first byte because these shifts rewrite its top two bits
            // before x is read as a big-endian short.
            prc[0] <<= 2;
            prc[0] >>= 2;
        
            byte[]xsreversed = getSubArray(prc,0,2);
            ByteBuffer xsreversedbuff = ByteBuffer.wrap(xsreversed);
            int xs = xsreversedbuff.getShort();
            // The same shift pair is applied to the high byte of y before y is read as a
            // big-endian short.
            prc[2] <<= 2;
            prc[2] >>= 2;
            
            byte[]ysreversed = getSubArray(prc,2,2);
            ByteBuffer ysreversedbuff = ByteBuffer.wrap(ysreversed);
            int ys = ysreversedbuff.getShort();
            
            // Multiplying by 0.05 and dividing by 0.1 halves the coordinate: x 200 becomes 10 mm,
            // then 100 units, stored as one byte.
            xmm = xs * 0.05;
            ymm = ys * 0.05;

            double xunits = xmm / 0.1;
            double yunits = ymm / 0.1;

            int rawAngle = 0xFF & prc[4];

            // theta is truncated to whole degrees and then rounded up to 5.625-degree steps; for
            // example, ANSI raw 90 gives 180 degrees and step 32, and ISO raw 128 also gives 180
            // and 32.
            int theta = (int)(ANGLE_UNIT * (rawAngle & 0xffff));
            double isotheta = Math.ceil(theta/DIV_FACTOR);
            byte angulo = (byte)isotheta;
			if(isotheta > FMD_MAX_MINUTIA_ISOCC_ANGLE)
				angulo=(byte)FMD_MAX_MINUTIA_ISOCC_ANGLE;

            formatCompact[i * 3 + 0] = (byte)(Math.floor(xunits));
            formatCompact[i * 3 + 1] = (byte)(Math.floor(yunits));
            // The type bits 0x80 and 0x40 from the record's first byte are copied into the top of
            // the angle byte, which the cap of 63 leaves free.
            boolean bit1 = (type & 0x80) > 0;
            boolean bit2 = (type & 0x40) > 0;

            if (bit1) {
                angulo |= 0x80;
            }
            if (bit2) {
                angulo |= 0x40;
            }
            formatCompact[i * 3 + 2] = angulo;

        }

        return formatCompact;
    }

    /**
     * Copies length bytes starting at offset into a new array; System.arraycopy throws
     * IndexOutOfBoundsException if the slice runs past the source.
     */
    public static byte[] getSubArray(byte[] array, int offset, int length) {
        byte[] result = new byte[length];
        System.arraycopy(array, offset, result, 0, length);
        return result;
    }


}
