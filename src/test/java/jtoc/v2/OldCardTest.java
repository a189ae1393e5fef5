package jtoc.v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jtoc.barcode.BcodeScannerSerialio;
import scanner.ArchivosScan;

/** The old card, keyboard mode and the photo, through the scanner, reader and server stand-ins. */
public class OldCardTest {
	static Main main;
	static Controller ctrl;
	static BcodeScannerSerialio barcode;

	@BeforeClass
	public static void start() throws Exception {
		main = Fixture.start(Fixture.scanner());
		ctrl = main.getController();
		barcode = main.barcode;
		assertTrue(main.vista.getLblStatus().getText().contains("-OK init Lector Codigo Barras-"));
	}

	@AfterClass
	public static void stop() {
		main.destroy();
	}

	static byte[] pdf(String run, String vence, long finger) throws Exception {
		return ArchivosScan.pdf417(run, "GONZALEZ", "CHL", vence, "A123456789", 2, Fixture.template(finger));
	}

	/** Scans a PDF417 and waits until the page is told the card was read. */
	static void scanCard(byte[] pdf) throws Exception {
		Fixture.calls.clear();
		Fixture.scan(pdf);
		Fixture.await(() -> Fixture.calls.contains("cedulaLeida"));
	}

	/** Scan -> fields and name; the card's finger -> positive; another -> negative and an attempt. */
	@Test
	public void oldCardVerification() throws Exception {
		scanCard(pdf("98765432", "301231", 31));
		assertEquals("PEDRO PABLO MUNOZ DIAZ", main.vista.getPaternoTxt1().getText());
		assertEquals("98765432", main.vista.getRunTxt1().getText());
		assertEquals("PEDRO PABLO MUNOZ DIAZ", ctrl.getNombreCompleto());
		assertEquals("31-12-2030", barcode.fechaVenc);
		assertEquals("INDICE DERECHO", barcode.dedo);

		Fixture.verifyFinger(31);
		assertTrue(ctrl.getResultadoTRX());
		assertTrue(ctrl.getscore >= 100);

		Fixture.verifyFinger(32);
		assertFalse(ctrl.getResultadoTRX());
		assertEquals(1, ctrl.getNIntentoVerificacion());
		assertTrue(main.vista.getLblStatus().getText().startsWith("Numero de Transaccion: " + ctrl.trxnumber));
	}

	/** RUN with a trailing space, the expected RUN, the expiry, and QR scans with and without an MRZ. */
	@Test
	public void cardRules() throws Exception {
		main.setRunPorVerificar("1234567-K");
		scanCard(pdf("1234567K ", "200101", 33));
		assertEquals("1234567K", barcode.rut);
		assertTrue(barcode.getRunCorresponde());
		assertTrue(barcode.getCIVencida());
		assertEquals("01-01-2020", barcode.fechaVenc);

		scanCard(pdf("12345678K", "991231", 33));
		assertEquals("12345678K", barcode.rut);
		assertFalse(barcode.getRunCorresponde());
		assertFalse(barcode.getCIVencida());
		main.setRunPorVerificar("");

		byte[] qr = ArchivosScan.qr("12345678-K", "100001179", "100001179586012961901296");
		Fixture.scan(new String(qr).replace("mrz=", "xyz=").getBytes());
		Fixture.await(() -> ctrl.getTOCMode() == 1);
		assertEquals("", barcode.getMrzFromQR());
		Fixture.scan(qr);
		Fixture.await(() -> barcode.getMrzFromQR().length() > 0);
		assertEquals("100001179586012961901296", barcode.getMrzFromQR());
		ctrl.calib.stopCardCheck();
	}

	/** With PDF417 reading off, another barcode is typed into the focused window, then Enter. */
	@Test
	public void keyboardMode() throws Exception {
		JFrame frame = new JFrame();
		JTextField field = new JTextField(20);
		StringBuilder entered = new StringBuilder();
		field.addActionListener(e -> entered.append(field.getText()));
		SwingUtilities.invokeAndWait(() -> {
			frame.add(field);
			frame.pack();
			frame.setVisible(true);
			field.requestFocus();
		});
		Fixture.await(field::isFocusOwner);
		ctrl.setReadPDF417(false);
		Fixture.scan("http://x.cl/?a=1&b=2_Z\r".getBytes());
		Fixture.await(() -> entered.length() > 0);
		assertEquals("http://x.cl/?a=1&b=2_Z", entered.toString());
		ctrl.setReadPDF417(true);
		frame.dispose();
	}

	/** The scanner's camera sends the file; waits until the program has read it whole. */
	static void photo(byte[] file, byte[] read) throws Exception {
		Files.write(Fixture.foto.toPath(), file);
		barcode.setTomarFoto();
		barcode.tomarFoto();
		Fixture.await(() -> Arrays.equals(read, barcode.getLastImage()));
	}

	/** A photo whole, scaled; five stored fill the five slots, and one the image reader does not know is kept as sent. */
	@Test
	public void photo() throws Exception {
		byte[] jpeg = Files.readAllBytes(new File("stubs/scanner/foto.jpg").toPath());
		photo(jpeg, jpeg);
		barcode.storeImage();
		BufferedImage photo = ImageIO.read(new ByteArrayInputStream(barcode.getPhoto(1)));
		assertEquals(200, photo.getWidth());
		assertNull(barcode.getPhoto(0));

		for (int i = 2; i <= 4; i++) barcode.storeImage();
		byte[] raw = new byte[7000];
		Arrays.fill(raw, (byte) 'x');
		byte[] sent = ("IMGSHP\u001d" + new String(raw)).getBytes();
		photo(raw, sent);
		barcode.storeImage();
		assertArrayEquals(sent, barcode.getPhoto(5));
		barcode.setBothBarcodes();
	}
}
