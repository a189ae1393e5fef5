/*
 * Stand-in for the fingerprint reader and its SDK (a device that cannot be had here), written for
 * this project.
 *
 * The finger is an image file (any format ImageIO reads) dropped into the folder named by the
 * system property fingerprint.dir (default stubs/reader). GetImageEx takes the first one, scaled
 * to the device's image size, and deletes it. Templates are ANSI 378 records whose minutiae come
 * from the image: the grid of CELL x CELL pixel cells is walked, each cell whose darkest pixel is
 * darker than DARK gives a minutia there, pointing from that pixel to the cell's brightest one,
 * and the darkest MAX_MINUTIAE are kept. The same image always gives the same template.
 */
package ValdaTor.FDxSDKPro.jni;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class JSGFPLib {
	public static final long ERROR_NONE = 0L;
	public static final long ERROR_INVALID_PARAM = 3L;
	public static final long ERROR_TIME_OUT = 54L;
	public static final long ERROR_INVALID_TEMPLATE = 103L;
	public static final short TEMPLATE_FORMAT_ANSI378 = 0x0100;

	static final int WIDTH = 260;
	static final int HEIGHT = 300;
	static final int CELL = 20;
	static final int DARK = 128;
	static final int MAX_MINUTIAE = 40;
	/** Two minutiae match within this distance in pixels and this angle in 2-degree units. */
	static final int MATCH_DISTANCE = 6;
	static final int MATCH_ANGLE = 10;

	private File folder;
	private long lastError = ERROR_NONE;

	public long Init(long deviceName) {
		folder = new File(System.getProperty("fingerprint.dir", "stubs/reader"));
		folder.mkdirs();
		return ERROR_NONE;
	}

	public long OpenDevice(long port) {
		return folder == null ? ERROR_INVALID_PARAM : ERROR_NONE;
	}

	public long GetDeviceInfo(SGDeviceInfoParam info) {
		info.imageWidth = WIDTH;
		info.imageHeight = HEIGHT;
		return ERROR_NONE;
	}

	public long SetTemplateFormat(short format) {
		return format == TEMPLATE_FORMAT_ANSI378 ? ERROR_NONE : ERROR_INVALID_PARAM;
	}

	public long GetLastError() {
		return lastError;
	}

	public long GetMaxTemplateSize(int[] size) {
		size[0] = 32 + 6 * MAX_MINUTIAE;
		return ERROR_NONE;
	}

	/**
	 * Waits about a second for a finger image in the folder; a closed device gives the time-out.
	 */
	public long GetImageEx(byte[] buffer, long timeout, long dispWnd, long quality) {
		File dir = folder;
		for (int wait = 0; wait < 10 && dir != null; wait++) {
			File[] files = dir.listFiles();
			if (files != null) {
				Arrays.sort(files);
				for (File f : files) {
					BufferedImage img;
					try {
						img = ImageIO.read(f);
					} catch (Exception e) {
						img = null;
					}
					if (img == null) {
						continue;
					}
					byte[] pixels = imageBuffer(img);
					System.arraycopy(pixels, 0, buffer, 0, Math.min(pixels.length, buffer.length));
					f.delete();
					return lastError = ERROR_NONE;
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		return lastError = ERROR_TIME_OUT;
	}

	/**
	 * @return the image's gray pixels at the device's size, as GetImageEx gives them
	 */
	public static byte[] imageBuffer(BufferedImage img) {
		BufferedImage gray = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = gray.createGraphics();
		g.drawImage(img, 0, 0, WIDTH, HEIGHT, null);
		g.dispose();
		return ((DataBufferByte) gray.getRaster().getDataBuffer()).getData();
	}

	public long CreateTemplate(SGFingerInfo info, byte[] image, byte[] template) {
		List<int[]> found = new ArrayList<int[]>(); // darkness, x, y, angle
		for (int cy = 0; cy + CELL <= HEIGHT; cy += CELL) {
			for (int cx = 0; cx + CELL <= WIDTH; cx += CELL) {
				int dark = 256, dx = 0, dy = 0, light = -1, lx = 0, ly = 0;
				for (int y = cy; y < cy + CELL; y++) {
					for (int x = cx; x < cx + CELL; x++) {
						int v = image[y * WIDTH + x] & 0xFF;
						if (v < dark) { dark = v; dx = x; dy = y; }
						if (v > light) { light = v; lx = x; ly = y; }
					}
				}
				if (dark < DARK) {
					double deg = Math.toDegrees(Math.atan2(ly - dy, lx - dx));
					found.add(new int[] {dark, dx, dy, (int) ((deg + 360) % 360) / 2});
				}
			}
		}
		found.sort((a, b) -> a[0] != b[0] ? a[0] - b[0] : a[2] != b[2] ? a[2] - b[2] : a[1] - b[1]);
		int n = Math.min(found.size(), MAX_MINUTIAE);
		if (template.length < 32 + 6 * n) {
			return lastError = ERROR_INVALID_PARAM;
		}
		ByteBuffer b = ByteBuffer.wrap(template);
		b.put(new byte[] {'F', 'M', 'R', 0, ' ', '2', '0', 0});
		b.putShort((short) (32 + 6 * n));
		b.putInt(0).putShort((short) 0);                        // product and equipment
		b.putShort((short) WIDTH).putShort((short) HEIGHT);
		b.putShort((short) 197).putShort((short) 197);          // 500 dpi in pixels a cm
		b.put((byte) 1).put((byte) 0);                          // one finger view
		b.put((byte) 0).put((byte) 0).put((byte) 80).put((byte) n);
		for (int[] m : found.subList(0, n)) {
			int type = m[0] < DARK / 2 ? 1 : 2;                 // ending or bifurcation
			b.putShort((short) (type << 14 | m[1])).putShort((short) m[2]);
			b.put((byte) m[3]).put((byte) (100 - m[0] * 100 / 256));
		}
		b.putShort((short) 0);                                  // no extended data
		return lastError = ERROR_NONE;
	}

	public long GetTemplateSize(byte[] template, int[] size) {
		if (template == null || template.length < 32 || template[0] != 'F' || template[1] != 'M' || template[2] != 'R') {
			return lastError = ERROR_INVALID_TEMPLATE;
		}
		size[0] = (template[8] & 0xFF) << 8 | template[9] & 0xFF;
		return lastError = ERROR_NONE;
	}

	/**
	 * Matched when at least the security level's tenths of the smaller template's minutiae match.
	 */
	public long MatchAnsiTemplate(byte[] t1, long sample1, byte[] t2, long sample2, long secuLevel, boolean[] matched) {
		int[] size = new int[1];
		if (GetTemplateSize(t1, size) != ERROR_NONE || GetTemplateSize(t2, size) != ERROR_NONE) {
			matched[0] = false;
			return lastError;
		}
		int n = Math.min(t1[29] & 0xFF, t2[29] & 0xFF);
		matched[0] = n > 0 && countMatches(t1, t2) * 10 >= n * secuLevel;
		return ERROR_NONE;
	}

	/**
	 * @return how many minutiae of the ANSI 378 record live have a partner in the record stored
	 */
	public static int countMatches(byte[] live, byte[] stored) {
		int count = 0;
		for (int i = 0; i < (live[29] & 0xFF); i++) {
			int p = 30 + 6 * i;
			for (int j = 0; j < (stored[29] & 0xFF); j++) {
				int q = 30 + 6 * j;
				int dx = ((live[p] & 0x3F) << 8 | live[p + 1] & 0xFF) - ((stored[q] & 0x3F) << 8 | stored[q + 1] & 0xFF);
				int dy = ((live[p + 2] & 0x3F) << 8 | live[p + 3] & 0xFF) - ((stored[q + 2] & 0x3F) << 8 | stored[q + 3] & 0xFF);
				int da = Math.abs((live[p + 4] & 0xFF) - (stored[q + 4] & 0xFF)) % 180;
				if (dx * dx + dy * dy <= MATCH_DISTANCE * MATCH_DISTANCE && Math.min(da, 180 - da) <= MATCH_ANGLE) {
					count++;
					break;
				}
			}
		}
		return count;
	}

	public long CloseDevice() {
		return ERROR_NONE;
	}

	public long Close() {
		folder = null;
		return ERROR_NONE;
	}
}
