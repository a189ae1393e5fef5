package jtoc.v2;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.apache.axis.transport.http.SimpleAxisServer;

import tocws.ServidorWS;

/** The stand-in services on a free port, and a program started as Main starts it against them. */
public class Fixture {
	static String services;
	static File home;
	static File scans;

	static synchronized String services() throws Exception {
		if (services == null) {
			SimpleAxisServer server = ServidorWS.iniciar(0);
			services = "http://localhost:" + server.getServerSocket().getLocalPort() + "/axis/services/";
			home = Files.createTempDirectory("jtoc").toFile();
			System.setProperty("user.home", home.getPath());
			System.setProperty("fingerprint.dir", reader().getPath());
		}
		return services;
	}

	static File reader() {
		return new File(home, "reader");
	}

	/** The scanner stand-in on a pty pair linked at /dev/ttyUSB7; returns that port. */
	static synchronized String scanner() throws Exception {
		if (scans == null) {
			services();
			File end = new File(home, "escaner");
			Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=/dev/ttyUSB7", "pty,raw,echo=0,link=" + end).start();
			Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
			await(() -> end.exists() && new File("/dev/ttyUSB7").exists());
			scans = new File(home, "scans");
			scanner.EscanerSerial.iniciar(end, scans, new File("stubs/scanner/foto.jpg"));
		}
		return "/dev/ttyUSB7";
	}

	static void scan(byte[] data) throws Exception {
		File tmp = new File(home, "scan.tmp");
		Files.write(tmp.toPath(), data);
		Files.move(tmp.toPath(), new File(scans, System.nanoTime() + ".bin").toPath());
	}

	static Main start(String puerto) throws Exception {
		services();
		new wsConsume().deleteRegFileInPrefs();
		File cfg = new File(home, "jtoc.cfg");
		Files.write(cfg.toPath(), ("WSURL=" + services + "websvtoc3\nWSCHILEANS=" + services + "ChileansWS\nWSNEWCI="
				+ services + "wstocnewci\nPuerto=" + puerto + "\n").getBytes());
		Main main = new Main();
		main.archivoConfig = cfg.getPath();
		main.init();
		return main;
	}

	/** Puts a finger on the reader stand-in. */
	static void finger(long seed) throws Exception {
		File tmp = new File(home, "finger.png");
		scanner.ArchivosScan.dedo(seed, tmp);
		reader().mkdirs();
		Files.move(tmp.toPath(), new File(reader(), seed + ".png").toPath());
	}

	static byte[] template(long seed) throws Exception {
		File tmp = new File(home, "t.png");
		scanner.ArchivosScan.dedo(seed, tmp);
		return scanner.ArchivosScan.plantilla(tmp);
	}

	static <T> T await(Callable<T> value) throws Exception {
		for (int i = 0; i < 100; i++) {
			T v = value.call();
			if (v != null && !Boolean.FALSE.equals(v)) return v;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
