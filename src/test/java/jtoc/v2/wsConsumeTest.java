/*
 * Checks the registration wsConsume stores in Preferences. Nothing stored fails; number, client,
 * cpu id and a hash of cpuid + number + client pass both checks. Changing the number alone breaks
 * the checksum; a consistent entry for another client passes the checksum but not the client
 * check.
 */
package jtoc.v2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.prefs.Preferences;

import org.junit.Test;

public class wsConsumeTest {

	@Test
	public void clientIsVerified() {
		assertTrue(new wsConsume().verificarCliente());
	}

	/** A stored registration passes only with its checksum and this program's client. */
	@Test
	public void storedRegistrationChecks() throws Exception {
		wsConsume ws = new wsConsume();
		ws.deleteRegFileInPrefs();
		assertFalse(ws.chksumLocalReg());

		// These fields are what writeRegFileInPrefs stores.
		ws.numeEquipoWr = "7";
		ws.clientIdWr = ws.getClientHard();
		ws.cpuidWr = "uuid";
		ws.md5hashWr = ws.generateHash("uuid" + "7" + ws.getClientHard());
		ws.writeRegFileInPrefs();
		assertTrue(ws.chksumLocalReg());
		assertTrue(ws.chkIDClienteInPrefs());

		Preferences prefs = Preferences.userRoot().node(wsConsume.class.getName());
		prefs.put("numEquipo", "8");
		// The number changes while the hash still covers 7, so the checksum fails.
		assertFalse(ws.chksumLocalReg());

		prefs.put("numEquipo", "7");
		prefs.put("clientId", "1");
		prefs.put("md5hash", ws.generateHash("uuid" + "7" + "1"));
		assertTrue(ws.chksumLocalReg());
		assertFalse(ws.chkIDClienteInPrefs());
		ws.deleteRegFileInPrefs();
	}
}
