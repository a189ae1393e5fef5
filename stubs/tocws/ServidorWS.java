/*
 * Stand-in for the remote web services the program calls, written for this project (the real
 * servers cannot be had here): the TOC verification service (websvtoc3), the Chileans name
 * service (ChileansWS), the new card's log (wstocnewci) and the SBIF service (evviRio), served by
 * Axis' SimpleAxisServer under /axis/services/NAME on the port of the setting ws.port (default
 * 8089), and over TLS on ws.chileans.port (default 8080) too, where Chilenos' default address points
 * once its host name is mapped to this machine; its certificate, for ws.example, is in
 * ws.example.p12 (password "servidor"), which the client takes as its trust store. Requests for
 * another path are dispatched by the namespace of their body.
 *
 * Every call's user and password must be a pair of datos.properties, and the client one of its
 * active clients. Terminals are numbered from 1 and remembered with their client while the server
 * runs, and in the file of the setting ws.equipos when there is one.
 *
 * Score of generateTransaction: the PDF417 carries the card's finger template from byte 71 on as
 * an ANSI 378 record, and the score is 10 for each minutia of the live template (min378) that the
 * fingerprint stand-in's comparison (JSGFPLib.countMatches) finds in it, so the program's
 * threshold of 100 means ten matching minutiae.
 */
package tocws;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

import ValdaTor.FDxSDKPro.jni.JSGFPLib;
import belnelor.EntradaWS;
import belnelor.InfoEquipo;
import belnelor.RegExtEquipo;
import belnelor.SalidaWS;
import belnelor.TransactionIn;
import belnelor.TransactionOut;
import evviRio.Entrada;
import evviRio.Salida;
import wstocnewci_pkg.RequestNewCI;
import wstocnewci_pkg.ResponseNewCI;

public class ServidorWS {
    static final int INICIO_PLANTILLA = 71;
    static final Properties datos = cargar("datos.properties");
    static final Properties nombres = cargar("chilenos.properties");
    /** Terminal number -> client id. */
    static final Map<String, String> equipos = new HashMap<String, String>();
    static int ultimoEquipo = 0;
    static int ultimaTrx = 0;
    static final String ARCHIVO_EQUIPOS = System.getProperty("ws.equipos");

    static {
        if (ARCHIVO_EQUIPOS != null && new File(ARCHIVO_EQUIPOS).exists()) {
            Properties p = new Properties();
            try (FileInputStream in = new FileInputStream(ARCHIVO_EQUIPOS)) {
                p.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(ARCHIVO_EQUIPOS, e);
            }
            for (String equipo : p.stringPropertyNames()) {
                equipos.put(equipo, p.getProperty(equipo));
                ultimoEquipo = Math.max(ultimoEquipo, Integer.parseInt(equipo));
            }
        }
    }

    static Properties cargar(String recurso) {
        Properties p = new Properties();
        try {
            p.load(ServidorWS.class.getResourceAsStream(recurso));
        } catch (IOException e) {
            throw new IllegalStateException(recurso, e);
        }
        return p;
    }

    static boolean credencialOk(String usuario, String clave) {
        return usuario != null && clave != null && clave.equals(datos.getProperty("usuario." + usuario));
    }

    static boolean clienteActivo(String cliente) {
        return Arrays.asList(datos.getProperty("clientes", "").split(",")).contains(cliente);
    }

    static boolean registrado(String equipo, String cliente) {
        synchronized (equipos) {
            return cliente != null && cliente.equals(equipos.get(equipo));
        }
    }

    static String nuevaTrx() {
        synchronized (equipos) {
            return String.valueOf(++ultimaTrx);
        }
    }

    public String registraEquipo(InfoEquipo valor) {
        if (!credencialOk(valor.getNombreUsuario(), valor.getPassUsuario()) || !clienteActivo(valor.getIdCliente())) {
            return "NOREG";
        }
        synchronized (equipos) {
            String equipo = String.valueOf(++ultimoEquipo);
            equipos.put(equipo, valor.getIdCliente());
            if (ARCHIVO_EQUIPOS != null) {
                Properties p = new Properties();
                p.putAll(equipos);
                try (FileOutputStream out = new FileOutputStream(ARCHIVO_EQUIPOS)) {
                    p.store(out, "equipos registrados");
                } catch (IOException e) {
                    System.out.println("registraEquipo: " + e);
                }
            }
            System.out.println("registraEquipo: equipo " + equipo + " cliente " + valor.getIdCliente() + " (" + valor.getDescripcion() + ")");
            return equipo;
        }
    }

    /** @return "1" when the terminal is registered for the client, "0" when not, "EX" on bad credentials */
    public String chkExtEquipo(RegExtEquipo valor) {
        if (!credencialOk(valor.getNombreUsuario(), valor.getPassUsuario())) {
            return "EX";
        }
        return registrado(valor.getIdEquipo(), valor.getIdCliente()) ? "1" : "0";
    }

    public TransactionOut generateTransaction(TransactionIn valor) {
        TransactionOut out = new TransactionOut();
        out.setTransactionControlNumber("0");
        if (!credencialOk(valor.getNombreUsuario(), valor.getPassUsuario()) || !clienteActivo(valor.getIdCliente())
                || !registrado(valor.getIdEquipo(), valor.getIdCliente())) {
            out.setResult("EX");
            return out;
        }
        byte[] pdf = valor.getPdf417();
        byte[] viva = valor.getMin378();
        int[] largo = new int[1];
        JSGFPLib lib = new JSGFPLib();
        if (pdf == null || viva == null || pdf.length < INICIO_PLANTILLA + 32 || lib.GetTemplateSize(viva, largo) != 0) {
            out.setResult("EX1");
            return out;
        }
        byte[] plantilla = Arrays.copyOfRange(pdf, INICIO_PLANTILLA, pdf.length);
        if (lib.GetTemplateSize(plantilla, largo) != 0) {
            out.setResult("EX1");
            return out;
        }
        out.setResult("OK");
        out.setScore(10 * JSGFPLib.countMatches(viva, plantilla));
        out.setTransactionControlNumber(nuevaTrx());
        System.out.println("generateTransaction: equipo " + valor.getIdEquipo() + " trx " + out.getTransactionControlNumber() + " score " + out.getScore());
        return out;
    }

    /** No caller reads a field of the answer: an empty record. */
    public SalidaWS getTransactionData(EntradaWS valor) {
        return new SalidaWS();
    }

    public String getName(org.me.tocchileans.EntradaWS entrada) {
        if (!credencialOk(entrada.getNombreUsuario(), entrada.getPassUsuario())) {
            return "EX1";
        }
        String nombre = nombres.getProperty(String.valueOf(entrada.getRunCI()).trim());
        return nombre == null ? "EX2" : nombre;
    }

    public ResponseNewCI generateTransactionNewCI(RequestNewCI valor) {
        ResponseNewCI rs = new ResponseNewCI();
        if (!credencialOk(valor.getNombreUsuario(), valor.getPassUsuario()) || !registrado(valor.getReg_Equipo(), valor.getId_Cliente())) {
            rs.setCode("0-EQUIPO INACTIVO/NO EXISTE");
            return rs;
        }
        Date ahora = new Date();
        rs.setCode("1");
        rs.setTransactionControlNumber(nuevaTrx());
        rs.setId_dma(valor.getId_Cliente() + valor.getReg_Equipo() + rs.getTransactionControlNumber());
        rs.setFecha(new SimpleDateFormat("yyyy-MM-dd").format(ahora));
        rs.setHora(new SimpleDateFormat("HH:mm:ss").format(ahora));
        rs.setStatus(valor.getResult() == 1 ? "POSITIVA" : "NEGATIVA");
        System.out.println("generateTransactionNewCI: trx " + rs.getTransactionControlNumber() + " run " + valor.getNumero_doc()
                + " dedo " + valor.getDedo_validado() + " intento " + valor.getIntento() + " vencida " + valor.getVencida() + " " + rs.getStatus());
        return rs;
    }

    /** No caller reads a field of the answer: an empty record. */
    public Salida getDataSBIF(Entrada valor) {
        return new Salida();
    }

    /** Serves every service on the port, on the loopback address. */
    public static SimpleAxisServer iniciar(int puerto) throws Exception {
        return iniciar(ServerSocketFactory.getDefault(), puerto);
    }

    /** The same over TLS, with the certificate in ws.example.p12. */
    public static SimpleAxisServer iniciarTLS(int puerto) throws Exception {
        char[] clave = "servidor".toCharArray();
        KeyStore almacen = KeyStore.getInstance("PKCS12");
        almacen.load(ServidorWS.class.getResourceAsStream("ws.example.p12"), clave);
        KeyManagerFactory claves = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        claves.init(almacen, clave);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(claves.getKeyManagers(), null, null);
        return iniciar(tls.getServerSocketFactory(), puerto);
    }

    static SimpleAxisServer iniciar(ServerSocketFactory sockets, int puerto) throws Exception {
        SimpleAxisServer server = new SimpleAxisServer();
        server.setMyConfig(new FileProvider(ServidorWS.class.getResourceAsStream("servidor.wsdd")));
        server.setServerSocket(sockets.createServerSocket(puerto, 50, InetAddress.getLoopbackAddress()));
        server.start(true);
        System.out.println("ServidorWS escuchando en el puerto " + puerto);
        return server;
    }

    public static void main(String[] args) throws Exception {
        iniciar(Integer.getInteger("ws.port", 8089));
        iniciarTLS(Integer.getInteger("ws.chileans.port", 8080));
        Thread.currentThread().join();
    }
}
