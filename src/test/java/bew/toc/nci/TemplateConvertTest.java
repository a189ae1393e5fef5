package bew.toc.nci;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class TemplateConvertTest {

	/** A record with its minutiae count at countAt, each minutia as type, x, y, angle. */
	static byte[] record(int countAt, int[]... minutiae) {
		byte[] r = new byte[countAt + 1 + 6 * minutiae.length + 2];
		r[countAt] = (byte) minutiae.length;
		for (int i = 0; i < minutiae.length; i++) {
			int p = countAt + 1 + 6 * i;
			int[] m = minutiae[i];
			r[p] = (byte) (m[0] << 6 | m[1] >> 8);
			r[p + 1] = (byte) m[1];
			r[p + 2] = (byte) (m[2] >> 8);
			r[p + 3] = (byte) m[2];
			r[p + 4] = (byte) m[3];
		}
		return r;
	}

	@Test
	public void ansiMinutiaeBecomeCompactAndAreCapped() {
		byte[] ansi = record(29, new int[] {1, 100, 60, 45}, new int[] {2, 300, 511, 179}, new int[] {1, 1, 1, 1});
		byte[] compact = TemplateConvert.convert_minutiae(ansi, 2, TemplateConvert.ANSI378);
		// 0.05 mm pixels in 0.1 mm units; 2-degree angles in 5.625-degree units, at most 63.
		assertArrayEquals(new byte[] {50, 30, 0x40 | 16, (byte) 150, (byte) 255, (byte) (0x80 | 63)}, compact);
	}

	@Test
	public void isoMinutiaeUseTheirOwnOffsetAndAngleUnit() {
		byte[] iso = record(27, new int[] {1, 100, 60, 64});
		assertArrayEquals(new byte[] {50, 30, 0x40 | 16}, TemplateConvert.convert_minutiae(iso, 40, TemplateConvert.ISO19794));
	}
}
