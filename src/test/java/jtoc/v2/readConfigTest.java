/*
 * Writes configuration text to temporary files and reads each with leerCfg, checking the status
 * flag and the parsed values. DirProxy is split into host and port, or into user, password, host
 * and port; a missing key or file clears the status; a file set with setExtraConfigDir overrides
 * the main file.
 */
package jtoc.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class readConfigTest {

	static File file(String text) throws Exception {
		File f = File.createTempFile("cfg", ".properties");
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	/**
	 * The three URL keys each valid configuration here carries; dropping WSNEWCI alone is enough
	 * to fail.
	 */
	static final String URLS = "WSURL=http://a/ws\nWSCHILEANS=http://a/c\nWSNEWCI=http://a/n\n";

	@Test
	public void proxyWithAndWithoutCredentials() throws Exception {
		readConfig cfg = new readConfig();
		// "proxy:3128" gives host proxy and port 3128 with no user or password.
		cfg.leerCfg(file(URLS + "DirProxy=proxy:3128\nPuerto=COM3").getPath(), false, null);
		assertTrue(cfg.getconfigStatus());
		assertEquals("proxy", cfg.getDirProxy());
		assertEquals("3128", cfg.getPortProxy());
		assertEquals("COM3", cfg.getPuerto());

		cfg = new readConfig();
		// "u:p@host:8080" is split at @ and the colons: user u, password p, host host, port 8080.
		cfg.leerCfg(file(URLS + "DirProxy=u:p@host:8080").getPath(), false, null);
		assertEquals("u", cfg.getUserProxy());
		assertEquals("p", cfg.getPassProxy());
		assertEquals("host", cfg.getDirProxy());
		assertEquals("8080", cfg.getPortProxy());
	}

	@Test
	public void missingKeyOrFile() throws Exception {
		readConfig cfg = new readConfig();
		cfg.leerCfg(file("WSURL=http://a/ws\nWSCHILEANS=http://a/c\n").getPath(), false, null);
		assertFalse(cfg.getconfigStatus());

		cfg = new readConfig();
		cfg.leerCfg("/no/such/file", false, null);
		assertFalse(cfg.getconfigStatus());
	}

	@Test
	public void extraFileOverrides() throws Exception {
		readConfig cfg = new readConfig();
		// A file path is passed here; its WSURL replaces the main file's value.
		cfg.setExtraConfigDir(file(URLS.replace("http://a/ws", "http://extra/ws")).getPath());
		cfg.leerCfg(file(URLS).getPath(), false, null);
		assertTrue(cfg.getconfigStatus());
		assertEquals("http://extra/ws", cfg.getWSurl());
	}
}
