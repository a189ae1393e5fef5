/*
 * Runs one shared program, started with no scanner port, against the local services, and checks
 * terminal registration through the same Preferences node wsConsume writes. Registration tests
 * rewrite numEquipo and md5hash in that node and call checkRegistration to see how the program
 * reacts. Verification tests feed a PDF417 straight into the controller and a finger through
 * Fixture, then read the answer code. The last tests call the new-card logger, the name service
 * and the three proxies directly at their endpoints.
 */
package jtoc.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.prefs.Preferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import belnelor.InfoEquipo;
import belnelor.Websvtoc3PortTypeProxy;
import evviRio.Entrada;
import evviRio.EvviRioPortTypeProxy;
import jtoc.chileans.Chilenos;
import org.me.tocchileans.ChileansWSProxy;
import org.me.tocchileans.EntradaWS;
import scanner.ArchivosScan;
import toc.registraPHP.TOCLoggerNewCI;
import tocws.ServidorWS;
import wstocnewci_pkg.ResponseNewCI;

/** Registration at start and the web-service calls, against the stand-in services. */
public class ServiciosTest {
	static Main main;
	/**
	 * The node named after wsConsume's class, where the program keeps numEquipo, md5hash and
	 * cpuid.
	 */
	static Preferences prefs = Preferences.userRoot().node(wsConsume.class.getName());

	@BeforeClass
	public static void start() throws Exception {
		main = Fixture.start("none");
	}

	@AfterClass
	public static void stop() {
		main.valdator.stop();
	}

	/** First start registers and stores; the next finds the stored one; an unknown one gives code 5. */
	@Test
	public void registrationAtStartAndCode5() throws Exception {
		Controller ctrl = main.getController();
		// Fixture.start deletes any stored registration, so a number here was written by this
		// start.
		String equipo = prefs.get("numEquipo", null);
		assertNotNull(equipo);
		assertTrue(ctrl.getOperationStatus());

		// A stored, consistent registration is kept: the number does not change and the server
		// reports it as known with "1".
		ctrl.checkRegistration();
		assertEquals(equipo, prefs.get("numEquipo", null));
		assertEquals("1", ctrl.getWsconsume().chkExtEquipo());

		// A stored terminal the server never registered.
		wsConsume ws = ctrl.getWsconsume();
		prefs.put("numEquipo", "999");
		// The hash is recomputed as cpuid + number + client, so the local checksum passes and only
		// the server can reject 999.
		prefs.put("md5hash", ws.generateHash(prefs.get("cpuid", null) + "999" + ws.getClientHard()));
		ctrl.checkRegistration();
		assertTrue(ctrl.getOperationStatus());
		assertEquals("0", ws.chkExtEquipo());
		// Card and live finger share seed 1, yet the answer is code 5 because the server does not
		// know terminal 999.
		verify(ctrl, 1, 1, 5);
		assertEquals(5, ctrl.getCodigoRespuesta());
		assertFalse(ctrl.getOperationStatus());
		// After code 5 the stored number is removed, so the next checkRegistration registers a
		// fresh one.
		assertEquals(null, prefs.get("numEquipo", null));
		ctrl.checkRegistration();
		assertNotEquals("999", prefs.get("numEquipo", null));
		assertTrue(ctrl.getOperationStatus());
	}

	/** A PDF417 without a readable template is answered EX1, which the program shows as code 3. */
	@Test
	public void unreadableTemplateGivesCode3() throws Exception {
		Controller ctrl = main.getController();
		// Registers first, so this code depends on the template alone and not on the registration
		// state another test left.
		ctrl.checkRegistration();
		// 420 zero bytes hold no readable template; the service answers EX1 and the program maps
		// it to code 3.
		ctrl.setPdf417data(new byte[420]);
		Fixture.verifyFinger(61);
		assertEquals(3, ctrl.getCodigoRespuesta());
		assertFalse(ctrl.getResultadoTRX());
	}

	/** Scans a card with the template of finger cardSeed, puts finger liveSeed on the reader. */
	static void verify(Controller ctrl, long cardSeed, long liveSeed, int code) throws Exception {
		// Bypasses the scanner: the card data is built from cardSeed's template with finger code 2
		// and handed to the controller.
		ctrl.setPdf417data(ArchivosScan.pdf417("12345678K", "GONZALEZ", "CHL", "301231", "A123456789", 2, Fixture.template(cardSeed)));
		Fixture.verifyFinger(liveSeed);
		assertEquals(code, ctrl.getCodigoRespuesta());
	}

	@Test
	public void newCardLog() throws Exception {
		wsConsume ws = main.getController().getWsconsume();
		TOCLoggerNewCI logger = new TOCLoggerNewCI();
		// services() makes sure the server is up; the logger's address is set here, not read from
		// the configuration.
		logger.setWebServiceUrl(Fixture.services() + "wstocnewci");
		// The program's own registered number is accepted with code "1"; 999 is refused with the
		// inactive or unknown terminal text as its code.
		ResponseNewCI rs = log(logger, ws.getNumEquipo());
		assertEquals("1", rs.getCode());
		assertNotNull(rs.getTransactionControlNumber());
		assertEquals("0-EQUIPO INACTIVO/NO EXISTE", log(logger, "999").getCode());
	}

	static ResponseNewCI log(TOCLoggerNewCI logger, String equipo) throws Exception {
		// Only the terminal number changes between calls; the rest is a fixed new-card record with
		// two one-byte templates.
		return logger.generateTRXNewCI("Applet", "3788", equipo, "", "pc", "user", "", "", "", 1, "PULGAR DERECHO",
				"PULGAR IZQUIERDO", "PULGAR DERECHO", "0", "0", new byte[] {1}, new byte[] {2}, "MARIA", "GONZALEZ",
				"85-04-12", "CHL", "FEMENINO", "2030-12-31", "12345678K", "A123456789", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "");
	}

	/** Chilenos' default address: the name service over TLS. */
	@Test
	public void nameAtTheDefaultAddress() throws Exception {
		// Chilenos is built with no address, so the name must come from the TLS server started on
		// 8080.
		ServidorWS.iniciarTLS(8080);
		Chilenos chilenos = new Chilenos();
		chilenos.getName("111111111");
		assertEquals("JUAN ANDRES PEREZ SOTO", chilenos.getNombreCompleto());
	}

	@Test
	public void proxiesAtAnEndpoint() throws Exception {
		Websvtoc3PortTypeProxy toc = new Websvtoc3PortTypeProxy();
		toc.setEndpoint(Fixture.services() + "websvtoc3");
		InfoEquipo info = new InfoEquipo();
		info.setIdCliente("3788");
		info.setNombreUsuario("TOCWS");
		info.setPassUsuario("YOUR_TOC_WS_PASSWORD");
		// Client 3788 is registered and gets a numeric terminal number; client 1 is answered
		// NOREG.
		assertTrue(toc.registraEquipo(info).matches("\\d+"));
		info.setIdCliente("1");
		assertEquals("NOREG", toc.registraEquipo(info));

		ChileansWSProxy chileans = new ChileansWSProxy(Fixture.services() + "ChileansWS");
		EntradaWS entrada = new EntradaWS();
		entrada.setNombreUsuario("YOUR_WS_USER");
		entrada.setPassUsuario("YOUR_WS_PASSWORD");
		entrada.setRunCI("12345678K");
		assertEquals("MARIA JOSE GONZALEZ ROJAS", chileans.getName(entrada));
		entrada.setRunCI("1");
		// A known RUN returns the full name; an unknown one returns EX2, and a wrong password
		// returns EX1.
		assertEquals("EX2", chileans.getName(entrada));
		entrada.setPassUsuario("x");
		assertEquals("EX1", chileans.getName(entrada));

		EvviRioPortTypeProxy sbif = new EvviRioPortTypeProxy();
		sbif.setEndpoint(Fixture.services() + "evviRio");
		assertNotNull(sbif.getDataSBIF(new Entrada()));
	}
}
