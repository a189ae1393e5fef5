package jtoc.v2;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MainTest {

	/** The start joins panel and controller and shows each device's init result. */
	@Test
	public void startReportsEachDevice() throws Exception {
		File dir = Files.createTempDirectory("jtoc").toFile();
		System.setProperty("user.home", dir.getPath());
		System.setProperty("fingerprint.dir", new File(dir, "reader").getPath());
		File cfg = new File(dir, "cfg.properties");
		Files.write(cfg.toPath(), ("WSURL=http://localhost:1/ws\nWSCHILEANS=http://localhost:1/c\n"
				+ "WSNEWCI=http://localhost:1/n\nPuerto=/dev/nothing\n").getBytes());
		Main main = new Main();
		main.archivoConfig = cfg.getPath();
		main.init();
		assertSame(main.vista, main.getController().vista);
		String status = main.vista.getLblStatus().getText();
		assertTrue(status, status.contains("-ERR init Lector Codigo Barras-"));
		assertTrue(status, status.contains("-OK init Lector Huellas Digitales-"));
		main.valdator.stop();
	}
}
