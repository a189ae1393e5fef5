package jtoc.v2;

import java.applet.Applet;
import java.io.File;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JFrame;

import jtoc.barcode.BcodeScannerSerialio;
import jtoc.valdator.v2.ValdaTor_2;
import netscape.javascript.JSObject;

/**
 * Verificacion de identidad: applet de la pagina, o ventana de escritorio con main(args).
 * La pagina llama a los metodos publicos del Controller con getController().
 */
public class Main extends JApplet {
	private static final long serialVersionUID = 1L;
	static final String CONFIG = "jtoc.properties";

	vistaPrincipalPanel vista;
	Controller ctrl;
	wsConsume wsconsume;
	BcodeScannerSerialio barcode;
	ValdaTor_2 valdator;
	/** Archivo de configuracion en escritorio; null en la pagina. */
	String archivoConfig;
	String runPorVerificar = "";

	@Override
	public void init() {
		vista = new vistaPrincipalPanel();
		ctrl = new Controller();
		vista.setCtrl(ctrl);
		ctrl.setVista(vista);
		ctrl.setApplet(this);
		getContentPane().add(vista);

		// Un archivo local en el home del usuario manda sobre la configuracion de la pagina o del
		// archivo dado.
		readConfig cfg = new readConfig();
		cfg.setExtraConfigDir(System.getProperty("user.home") + File.separator + CONFIG);
		URL url = null;
		try {
			if (archivoConfig == null) url = new URL(getCodeBase(), CONFIG);
		} catch (Exception e) {
			System.out.println("init: URL de configuracion: " + e);
		}
		cfg.leerCfg(archivoConfig, archivoConfig == null, url);
		if (!cfg.getconfigStatus()) System.out.println("init: configuracion incompleta");

		wsconsume = new wsConsume();
		wsconsume.setDirProxy(cfg.getDirProxy());
		wsconsume.setPortProxy(cfg.getPortProxy());
		wsconsume.setProxyCredentials(cfg.getUserProxy(), cfg.getPassProxy());
		wsconsume.setWebServiceUrl(cfg.getWSurl());
		ctrl.setWsconsume(wsconsume);
		ctrl.setWsChilenos(cfg.getWSChileans());
		ctrl.setWsLogNuevaCI(cfg.getWSNuevaCI());
		ctrl.checkRegistration();

		ctrl.esperandoDispositivos();
		barcode = new BcodeScannerSerialio();
		ctrl.setBarcode(barcode);
		barcode.setBothBarcodes();
		barcode.setRunPorVerificar(runPorVerificar);
		barcode.init(cfg.getPuerto());

		valdator = new ValdaTor_2();
		ctrl.setValdator(valdator);
		valdator.InitLibrary();
		new Thread(valdator, "ValdaTor").start();

		ctrl.statusInitSmartCardReader();
	}

	@Override
	public void destroy() {
		valdator.stop();
		valdator.close();
		barcode.close();
	}

	/**
	 * Llama a la funcion de la pagina; fuera del navegador solo la escribe.
	 */
	public void javaScriptCall(String nombreFuncion) {
		if (archivoConfig != null) {
			System.out.println("javaScriptCall: " + nombreFuncion);
			return;
		}
		try {
			// getWindow is only in the browser plug-in's JSObject.
			JSObject window = (JSObject) JSObject.class.getMethod("getWindow", Applet.class).invoke(null, this);
			window.call(nombreFuncion, new Object[0]);
		} catch (Exception e) {
			System.out.println("javaScriptCall " + nombreFuncion + ": " + e);
		}
	}

	public Controller getController() {
		return ctrl;
	}

	public String getRunPorVerificar() {
		return runPorVerificar;
	}

	public void setRunPorVerificar(String run) {
		runPorVerificar = run;
		if (barcode != null) barcode.setRunPorVerificar(run);
	}

	/**
	 * @param args el archivo de configuracion (por defecto jtoc.properties)
	 */
	public static void main(String[] args) {
		Main applet = new Main();
		applet.archivoConfig = args.length > 0 ? args[0] : CONFIG;
		JFrame frame = new JFrame("jTOC");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(applet);
		frame.setSize(800, 510);
		frame.setVisible(true);
		applet.init();
		applet.start();
	}
}
