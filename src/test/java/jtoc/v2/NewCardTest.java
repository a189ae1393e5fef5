package jtoc.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bew.toc.nci.CONST;
import bew.toc.nci.NewCIEvents;
import bew.toc.nci.jSCardCLLib;
import scanner.ArchivosScan;

/** The new card, through the scanner, reader, card and server stand-ins. */
public class NewCardTest {
	static Main main;
	static Controller ctrl;

	@BeforeClass
	public static void start() throws Exception {
		Fixture.pcscd();
		main = Fixture.start(Fixture.scanner());
		ctrl = main.getController();
	}

	@AfterClass
	public static void stop() {
		main.destroy();
	}

	static void scanQR(String mrz) throws Exception {
		ctrl.setVistaStatus("");
		Fixture.calls.clear();
		Fixture.scan(ArchivosScan.qr("12345678-K", "100001179", mrz));
	}

	static void read(String vence) throws Exception {
		try (Socket card = Fixture.card(vence, true)) {
			scanQR(Fixture.mrz);
			Fixture.await(() -> Fixture.calls.contains("cedulaLeida"));
		}
	}

	/** QR -> chip read -> form; the card's second finger hits, another finger misses. */
	@Test
	public void newCardVerification() throws Exception {
		try (Socket card = Fixture.card("301231", true)) {
			main.setRunPorVerificar("12345678-K");
			scanQR(Fixture.mrz);
			Fixture.await(() -> Fixture.calls.contains("cedulaLeida"));
			assertEquals("12345678K", ctrl.getRunNewCI());
			assertEquals("MARIA JOSE", ctrl.getNombresNewCI());
			assertEquals("GONZALEZ ROJAS", ctrl.getApellidosNewCI());
			assertEquals("86-01-29", ctrl.getFechaNacimientoNewCI());
			assertEquals("2030-12-31", ctrl.getFechaVencimientoNewCI());
			assertEquals("FEMENINO", ctrl.getGeneroNewCI());
			assertEquals("100001179", ctrl.getNSerieNewCI());
			assertEquals("PULGAR DERECHO PULGAR IZQUIERDO", ctrl.getDedosNuevaCI());
			assertTrue(ctrl.getRunCorrespondeNuevaCI());
			assertFalse(ctrl.getCIVencidaNewCI());
			assertNotNull(ctrl.calib.jcl.Get_DataGroup((short) 0x011d));
			main.setRunPorVerificar("");

			Fixture.verifyFinger(52);
			assertTrue(ctrl.getNTransaccionNewCI().matches("\\d+-\\d+"));
			assertTrue(ctrl.getResultadoVerificacionNewCI());
			assertEquals(1, ctrl.getCodigoRespuestaNewCI());
			assertEquals("GONZALEZ ROJAS MARIA\tJOSE", ctrl.nombreCompletofromDG11);
			assertEquals("PULGAR IZQUIERDO", ctrl.calib.jcl.getFingerName(ctrl.calib.jcl.getVerifiedFinger()));

			Fixture.verifyFinger(53);
			assertFalse(ctrl.getResultadoVerificacionNewCI());
			assertEquals(1, ctrl.getNIntentoVerificacion());

			// Unconfirmed registration answers code 3; once confirmed, the next finger is verified.
			ctrl.setOperationStatus(false);
			Fixture.verifyFinger(52);
			assertEquals(3, ctrl.getCodigoRespuestaNewCI());
			ctrl.checkRegistration();
			Fixture.verifyFinger(52);
			assertTrue(ctrl.getResultadoVerificacionNewCI());
		}
	}

	/** A card expiring today is valid, one that expired yesterday is not. */
	@Test
	public void expiry() throws Exception {
		SimpleDateFormat yymmdd = new SimpleDateFormat("yyMMdd");
		read(yymmdd.format(new Date()));
		assertFalse(ctrl.getCIVencidaNewCI());
		read(yymmdd.format(new Date(System.currentTimeMillis() - 86400000L)));
		assertTrue(ctrl.getCIVencidaNewCI());
	}

	/** No card within the polling time clears the form; an MRZ that does not open the card can be scanned again. */
	@Test
	public void noCardAndWrongMrz() throws Exception {
		Thread.sleep(1500);
		String wrong = "100001178586012963012316";
		scanQR(wrong);
		Fixture.await(() -> ctrl.vista.getLblStatus().getText().startsWith("Nueva CI no detectada"));
		assertEquals("", ctrl.vista.getRunTxt1().getText());

		try (Socket card = Fixture.card("301231", true)) {
			for (int i = 0; i < 2; i++) {
				scanQR(wrong);
				Fixture.await(() -> ctrl.vista.getLblStatus().getText().startsWith("Error al leer documento"));
			}
		}
	}

	/** Polling stopped midway and started later waits its whole time again before giving up. */
	@Test
	public void pollingRestartsItsTime() throws Exception {
		jSCardCLLib jcl = new jSCardCLLib();
		long[] ended = new long[1];
		jcl.setEventListener(new NewCIEvents() {
			public void CardTicking(boolean present) {
			}

			public void captureFinished(int result) {
				ended[0] = System.currentTimeMillis();
			}
		});
		jcl.setSCardReadTimeout(2000);
		jcl.startCardCheck();
		Thread.sleep(1500);
		jcl.stopCardCheck();
		Thread.sleep(500);
		long start = System.currentTimeMillis();
		jcl.startCardCheck();
		Fixture.await(() -> ended[0] > 0);
		assertTrue(ended[0] - start >= 1800);
	}

	/** 0x91 is tried first; an error on 0x92 keeps 0x91's answer; a failed card check is retried anew and keeps the caller's preferences. */
	@Test
	public void verifyTwoFinger() throws Exception {
		jSCardCLLib jcl = new jSCardCLLib();
		byte[] other = Fixture.template(54);
		try (Socket card = Fixture.card("301231", false)) {
			jcl.setMRZ(Fixture.mrz);
			jcl.setReadPreferences(new boolean[16]);
			jcl.performDataRead();
			jcl.processFingerInfo();
			assertEquals(CONST.MOC_HIT, jcl.verifyTwoFinger(Fixture.template(51)));
			assertEquals(5, jcl.getVerifiedFinger());
			assertEquals(CONST.MOC_NO_HIT, jcl.verifyTwoFinger(other));
		}
		Thread.sleep(1000);
		try {
			jcl.verifyTwoFinger(other);
			throw new AssertionError("no card");
		} catch (Exception e) {
			// both tries failed
		}
		try (Socket card = Fixture.card("301231", true)) {
			boolean[] dg1 = new boolean[16];
			dg1[0] = true;
			jcl.setReadPreferences(dg1);
			assertEquals(CONST.MOC_HIT, jcl.verifyTwoFinger(Fixture.template(52)));
			// The caller's read preferences stand after the verification.
			jcl.performDataRead();
			assertEquals("CHL", jcl.getMRZInfo().getNationality());
		}
	}
}
