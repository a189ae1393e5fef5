package jtoc.v2;

import java.io.File;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.apache.axis.transport.http.SimpleAxisServer;

import tocws.ServidorWS;

/** The stand-in services on a free port, and a program started as Main starts it against them. */
public class Fixture {
	static String services;
	static File home;
	static File scans;
	/** What the scanner's camera sends. */
	static File foto;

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
			foto = new File(home, "foto.jpg");
			Files.copy(new File("stubs/scanner/foto.jpg").toPath(), foto.toPath());
			scanner.EscanerSerial.iniciar(end, scans, foto);
		}
		return "/dev/ttyUSB7";
	}

	/** pcscd with the virtual reader, when it is not running yet (a socket left by a stopped one doesn't count). */
	static void pcscd() throws Exception {
		File socket = new File("/run/pcscd/pcscd.comm");
		File pid = new File("/run/pcscd/pcscd.pid");
		if (!socket.exists() || !pid.exists() || !ProcessHandle.of(Long.parseLong(Files.readString(pid.toPath()).trim())).isPresent()) {
			socket.delete();
			Process pcscd = new ProcessBuilder("pcscd", "--foreground", "--error").inheritIO().start();
			Runtime.getRuntime().addShutdownHook(new Thread(pcscd::destroy));
			await(socket::exists);
		}
	}

	static void scan(byte[] data) throws Exception {
		File tmp = new File(home, "scan.tmp");
		Files.write(tmp.toPath(), data);
		Files.move(tmp.toPath(), new File(scans, System.nanoTime() + ".bin").toPath());
	}

	/**
	 * Puts a virtual card on the reader: expiry YYMMDD, finger 51 as right thumb (0x91) and, when
	 * asked, finger 52 as left thumb (0x92). Closing the socket takes it off.
	 */
	static Socket card(String vence, boolean twoFingers) throws Exception {
		services();
		scanner.ArchivosScan.dedo(51, new File(home, "d51.png"));
		scanner.ArchivosScan.dedo(52, new File(home, "d52.png"));
		File file = new File(home, "card.properties");
		Files.write(file.toPath(), ("documento=100001179\nnacimiento=860129\nvencimiento=" + vence + "\nsexo=F\nnacionalidad=CHL\n"
				+ "apellidos=GONZALEZ<ROJAS\nnombres=MARIA<JOSE\nrun=12345678<K\ndedo1=5\nimagenDedo1=d51.png\ndedo2=6\n"
				+ (twoFingers ? "imagenDedo2=d52.png\n" : "")).getBytes());
		tarjeta.TarjetaVirtual card = new tarjeta.TarjetaVirtual(file);
		mrz = card.mrz;
		Socket socket = new Socket("localhost", 35963);
		new Thread(() -> {
			try {
				card.run(socket);
			} catch (Exception e) {
				// taken off
			}
		}).start();
		Thread.sleep(1000);
		return socket;
	}

	static String mrz;
	/** The page's functions the program called. */
	static final List<String> calls = new CopyOnWriteArrayList<>();

	static Main start(String puerto) throws Exception {
		services();
		new wsConsume().deleteRegFileInPrefs();
		File cfg = new File(home, "jtoc.cfg");
		Files.write(cfg.toPath(), ("WSURL=" + services + "websvtoc3\nWSCHILEANS=" + services + "ChileansWS\nWSNEWCI="
				+ services + "wstocnewci\nPuerto=" + puerto + "\n").getBytes());
		Main main = new Main() {
			@Override
			public void javaScriptCall(String nombreFuncion) {
				calls.add(nombreFuncion);
			}
		};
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

	/** Puts a finger on the reader and waits for the verification to end. */
	static void verifyFinger(long seed) throws Exception {
		calls.clear();
		finger(seed);
		await(() -> calls.contains("verificacionIdentidadTOC"));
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
