/*
 * Calls a SOAP web service through generated locator and stub classes, and keeps a machine
 * registration in Java user preferences. The proxy setters change JVM-wide system properties and
 * the default Authenticator, so they affect the whole process. setWebServiceUrl must run before
 * any remote call. registrarPunto registers the machine remotely and fills the pending *Wr fields,
 * which writeRegFileInPrefs then stores; chksumLocalReg reads them back into clientId, numEquipo,
 * cpuid and md5hash and checks their MD5 checksum, after which chkExtEquipo and
 * generateTransaction send those identifiers with fixed service credentials and turn failures into
 * sentinel strings or result codes.
 */
package jtoc.v2;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.prefs.Preferences;

import javax.xml.rpc.ServiceException;

import belnelor.InfoEquipo;
import belnelor.RegExtEquipo;
import belnelor.TransactionIn;
import belnelor.TransactionOut;
import belnelor.Websvtoc3BindingStub;
import belnelor.Websvtoc3Locator;
import belnelor.Websvtoc3PortType;

public class wsConsume {
    
    /**
     * Empty until setWebServiceUrl is called; new URL("") throws MalformedURLException, so each
     * remote method then returns its error value without contacting the server.
     */
    String wsurl = "";
    
    static final String NOMBRE_USUARIO_TOC_WS = "TOCWS";
    static final String PASS_USUARIO_TOC_WS = "YOUR_TOC_WS_PASSWORD";
    
    /**
     * clientHard is sent as the client id and must equal the clientId stored in preferences;
     * clientHash must equal generateHash of the salted clientHard in verificarCliente, so changing
     * one means recomputing the other in generateHash's exact hex format.
     */
    static final String clientHard = "3788";
    static final String clientHash = "43a3e4e11d144e61e60ebaeab8e9053";
    
    String dirProxy;
    String portProxy;
    
    private Preferences prefs;
    /**
     * Registration values loaded by readLocalDataFromPrefs; they stay null until it runs, and
     * chkExtEquipo sends numEquipo as it is.
     */
    String clientId;
    String numEquipo;
    String cpuid;
    String md5hash;
    
    /**
     * Pending registration values that writeRegFileInPrefs stores; registrarPunto overwrites them
     * only on success, otherwise the initial "5" to "8" are what gets written.
     */
    String clientIdWr = "5";
    String numeEquipoWr = "6";
    String cpuidWr = "7";
    String md5hashWr = "8";
    byte[] pdf417;
    byte[] minutiae;
    boolean saveDataTgl = true;
    
    /**
     * Cached by getNombreEquipo and getNombreUsuario; getComputerName and getUserName return null
     * until those have run.
     */
    private String computerName;
    private String userName;
    
    public wsConsume(){}
    public void setWebServiceUrl(String url){
        wsurl = url;
    }
    
    /**
     * Both values must be non-empty, otherwise nothing changes and any earlier proxy
     * authentication stays active; Authenticator.setDefault replaces the default for the whole
     * JVM.
     */
    public void setProxyCredentials(String user, String pass){
        if((user != null && !user.isEmpty()) && (pass != null && !pass.isEmpty())){
            System.out.println("User: " + user);
            final String authUser = user;
            final String authPassword = pass;
            Authenticator.setDefault(
                new Authenticator() {
                    @Override
                    public PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(
                            authUser, authPassword.toCharArray());
                    }
                }
            );

            System.setProperty("http.proxyUser",authUser);
            System.setProperty("http.proxyPassword",authPassword);
        }else{
            System.out.println("Credenciales proxy no configurada...");
        }
    }
    
    /**
     * A null or empty value is stored in the field but leaves any previously set http.proxyHost
     * property in place.
     */
    public void setDirProxy(String dir){
        if(dir != null && !dir.isEmpty()){
            dirProxy = dir;
            System.setProperty("http.proxyHost", dirProxy);
            System.out.println("Direccion proxy: " + dirProxy);
        }else{
            dirProxy = dir;
            System.out.println("Direccion proxy no configurada...");
        }
    }
    
    /**
     * As with the host, an empty port does not clear an earlier http.proxyPort property.
     */
    public void setPortProxy(String port){
        if(port != null && !port.isEmpty()){
            portProxy = port;
            System.setProperty("http.proxyPort", portProxy);
            System.out.println("Puerto proxy: " + portProxy);
        }else{
            portProxy = port;
            System.out.println("Puerto proxy no configurado...");
        }
    }
    
    public String getNumEquipo(){
        return numEquipo;
    }
    
    /**
     * Hashes salt, clientHard and salt2 concatenated in that order and compares the hex digest
     * with clientHash; since every input is a constant, the result is the same on every call.
     */
    public boolean verificarCliente(){//comprueba si es un cliente valido
        String salt = "BEW_DOT_TOC_DOT_CL";
        String salt2 = "OWE_NO_OFU_MM_ACHE";
        String hsh2 = generateHash(salt + clientHard + salt2);
        if(clientHash.equals(hsh2)){
            System.out.println("Cliente Verificado: " + clientHard);
            return true;
        }
        return false;
    }
    
    /**
     * Fails if any of the four keys is missing; otherwise it loads them into the fields, a side
     * effect that chkIDClienteInPrefs and chkExtEquipo depend on, and recomputes the hash in the
     * order cpuid + numEquipo + clientId, the same order registrarPunto uses, so any edited key
     * gives false.
     */
    public boolean chksumLocalReg(){//verifica checksum del registro local en preferences
        if(!checkRegFileInPrefs()){
            System.out.println("No se encontro datos de registro");
            return false;
        }else{
            readLocalDataFromPrefs();
            String chhash = generateHash(cpuid + numEquipo + clientId);
            if(!chhash.equals(md5hash)){
                System.out.println("Configuración de registro corrupta");
                return false;
            }else{
                return true;
            }  
        }
    }
    
    /**
     * Compares the clientId field, so it is only meaningful after readLocalDataFromPrefs or
     * chksumLocalReg; a null clientId gives false.
     */
    public boolean chkIDClienteInPrefs(){//verifica si el id del cliente en prefs es correcto
        if(clientHard.equals(clientId)){
            return true;
        }else{
            System.out.println("Configuración de cliente corrupta");
            return false;
        }
    }
    
    /**
     * Bytes come from the platform default charset, and each digest byte is written without zero
     * padding: 0xFF gives "ff" but 0x05 gives "5", so results can be shorter than 32 characters
     * and stored hashes must be produced by this same method. If MD5 is unavailable the result is
     * an empty string.
     */
    public String generateHash(String str) {
        byte[] defaultBytes = str.getBytes();
        StringBuffer hexString = new StringBuffer();
        try{
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(defaultBytes);
            byte messageDigest[] = algorithm.digest();
            for (int i=0;i<messageDigest.length;i++) {
                  hexString.append(Integer.toHexString(0xFF &
                            messageDigest[i]));
            }
        }catch(NoSuchAlgorithmException e){
        }
        return hexString.toString();
    }
    
    /**
     * Hashes the decimal text of one random int with SHA-1; hexEncode turns the 20-byte digest
     * into a 40-character value used as cpuid.
     */
    private String generateUUID() {
        byte[] result = null;
        try {
          SecureRandom prng = SecureRandom.getInstance("SHA1PRNG");
          String randomNum = new Integer(prng.nextInt()).toString();
          MessageDigest sha = MessageDigest.getInstance("SHA-1");
          result = sha.digest(randomNum.getBytes());
        } catch (Exception e) {
          e.printStackTrace();
        }
        return hexEncode(result);
    }
    
    public boolean checkRegFileInPrefs(){
        // The node is named after the fully qualified class name, so moving or renaming the class
        // points every preferences method here at a different node and earlier registrations are
        // no longer found.
        prefs = Preferences.userRoot().node(this.getClass().getName());
        String ID1 = "clientId";
        String ID2 = "numEquipo";
        String ID3 = "cpuid";
        String ID4 = "md5hash";
        if(prefs.get(ID1, null) == null){
            return false;
        }
        if(prefs.get(ID2, null) == null){
            return false;
        }
        if(prefs.get(ID3, null) == null){
            return false;
        }
        if(prefs.get(ID4, null) == null){
            return false;
        }
        return true;
    }
    /**
     * Reads without validating; a missing key leaves its field null, and the log line prints only
     * when all four are present.
     */
    public void readLocalDataFromPrefs(){
        prefs = Preferences.userRoot().node(this.getClass().getName());
        String ID1 = "clientId";
        String ID2 = "numEquipo";
        String ID3 = "cpuid";
        String ID4 = "md5hash";
        clientId = prefs.get(ID1, null);
        numEquipo = prefs.get(ID2, null);
        cpuid = prefs.get(ID3, null);
        md5hash = prefs.get(ID4, null);
        if(clientId!=null && numEquipo!=null && cpuid!=null && md5hash!=null){
            System.out.println("DataReg obtenida desde Prefs:"
                    + "\nID: " + clientId
                    + "\nEquipo: " + numEquipo
                    + "\nUUID: " + cpuid
                    + "\nMD5: " + md5hash);
        }
    }
    
    /**
     * Overwrites any existing registration with the pending *Wr values, so it should follow a
     * successful registrarPunto.
     */
    public void writeRegFileInPrefs(){
        prefs = Preferences.userRoot().node(this.getClass().getName());
        String ID1 = "clientId";
        String ID2 = "numEquipo";
        String ID3 = "cpuid";
        String ID4 = "md5hash";
        prefs.put(ID1, clientIdWr);
        prefs.put(ID2, numeEquipoWr);
        prefs.put(ID3, cpuidWr);
        prefs.put(ID4, md5hashWr);
        System.out.println("DataReg guardada en Prefs:"
                    + "\nID: " + clientIdWr
                    + "\nEquipo: " + numeEquipoWr
                    + "\nUUID: " + cpuidWr
                    + "\nMD5: " + md5hashWr);
    }
    
    /**
     * After removal checkRegFileInPrefs returns false, forcing a new registration;
     * generateTransaction calls this on an "EX" result.
     */
    public void deleteRegFileInPrefs(){
        prefs = Preferences.userRoot().node(this.getClass().getName());
        String ID1 = "clientId";
        String ID2 = "numEquipo";
        String ID3 = "cpuid";
        String ID4 = "md5hash";
        prefs.remove(ID1);
        prefs.remove(ID2);
        prefs.remove(ID3);
        prefs.remove(ID4);
        System.out.println("DataReg eliminada...");
    }
    
    public String getClientHard(){
        return clientHard;
    }
    public String getComputerName(){
        return computerName;
    }
    public String getUserName(){
        return userName;
    }
    public String getNombreEquipo(){
        // Falls back to an empty string when the local host cannot be resolved; the value is also
        // cached for getComputerName.
        computerName = "";
        try{
            computerName = InetAddress.getLocalHost().getHostName();
        }catch(UnknownHostException ex){
            computerName = "";
        }
        return computerName;
    }
    public String getNombreUsuario(){
        userName = System.getProperty("user.name");
        return userName;
    }
    /**
     * Always returns an empty string, which generateTransaction sends as the PC address.
     */
    public String getIPEquipo(){
        String ipAddr = "";
        return ipAddr;
    }
    
    /**
     * Sends the description "jTOC - host - user"; only a reply other than "NOREG" updates the
     * pending fields, giving a server-assigned equipment number, clientHard as client id, a fresh
     * random cpuid and the checksum over cpuid + number + client id that chksumLocalReg later
     * verifies. writeRegFileInPrefs must be called afterwards to persist them.
     */
    public String registrarPunto(){
        String computerName = getNombreEquipo();
        String userName = getNombreUsuario();
        String ret = registraEquipo(clientHard, "jTOC - "+computerName+" - "+userName);
        System.out.println("Registar punto resultado: " + ret);
        if(!ret.equals("NOREG")){
            this.numeEquipoWr = ret;
            this.clientIdWr = clientHard;
            this.cpuidWr = generateUUID();
            this.md5hashWr = generateHash(cpuidWr + numeEquipoWr + clientIdWr);
        }
        return ret;
    }
    
    /**
     * Checks the registered equipment against the server; a bad URL, stub creation failure, remote
     * error or null/empty reply all return "ERROR", any other reply is returned unchanged.
     */
    public String chkExtEquipo(){
        //inicializa url
        URL TOCAddress;
        try{
            TOCAddress = new URL(this.wsurl);
        }catch(MalformedURLException e1){
            System.out.println("chkExtEquipo: Error al intentar configurar la direccion del ws TOC!");
            e1.printStackTrace();
            return "ERROR";
        }
        Websvtoc3Locator webservice = new Websvtoc3Locator();
        Websvtoc3PortType port;
        try{
            port=webservice.getwebsvtoc3Port(TOCAddress);
            ((Websvtoc3BindingStub)port).setTimeout(15000);
        }catch(ServiceException e1){
            System.out.println("chkExtEquipo: Error al intentar configurar el ws TOC!");
            e1.printStackTrace();
            return "ERROR";
        }
        RegExtEquipo entrada = new RegExtEquipo();
        entrada.setIdCliente(clientHard);
        // numEquipo comes from preferences, so readLocalDataFromPrefs or chksumLocalReg should run
        // first.
        entrada.setIdEquipo(numEquipo);
        entrada.setNombreUsuario(NOMBRE_USUARIO_TOC_WS);
        entrada.setPassUsuario(PASS_USUARIO_TOC_WS);
        
        //intenta la conexion con el server y obtiene respuesta
        String rs = "";
        try{
            rs = port.chkExtEquipo(entrada);
            System.out.println("chkExtEquipo: Ok");
        }catch(RemoteException e){
            System.out.println("chkExtEquipo: Error en conexion a TOC!");
            e.printStackTrace();
            return "ERROR";
        }
        if(rs == null || rs.isEmpty()){
            System.out.println("Error en chkExtEquipo: resp null");
            return "ERROR";
        }else{
            return rs;
        }
    }
    
    /**
     * Follows the same URL, stub and request steps as chkExtEquipo, but every failure, including a
     * null reply, returns "NOREG", which registrarPunto treats as no registration.
     */
    public String registraEquipo(String idCliente, String descripcion){
        //inicializa url
        URL TOCAddress;
        try{
            TOCAddress = new URL(this.wsurl);
        }catch(MalformedURLException e1){
            System.out.println("registraEquipo: Error al intentar configurar la direccion del ws TOC!");
            e1.printStackTrace();
            return "NOREG";
        }
        Websvtoc3Locator webservice = new Websvtoc3Locator();
        Websvtoc3PortType port;
        try{
            port=webservice.getwebsvtoc3Port(TOCAddress);
            ((Websvtoc3BindingStub)port).setTimeout(15000);
        }catch(ServiceException e1){
            System.out.println("registraEquipo: Error al intentar configurar el ws TOC!");
            e1.printStackTrace();
            return "NOREG";
        }

        InfoEquipo entrada = new InfoEquipo();
        entrada.setIdCliente(idCliente);
        entrada.setDescripcion(descripcion);
        entrada.setNombreUsuario(NOMBRE_USUARIO_TOC_WS);
        entrada.setPassUsuario(PASS_USUARIO_TOC_WS);
        
        //intenta la conexion con el server y obtiene respuesta
        String result = null;
        try{
            result = port.registraEquipo(entrada);
        }catch(RemoteException e){
            System.out.println("registraEquipo: Error en conexion a TOC!");
            e.printStackTrace();
            return "NOREG";
        }
        return result == null ? "NOREG" : result;
    }
    
    /**
     * Sends the scanned data and machine details and normalises failures to a TransactionOut with
     * control number "0" and score 0: result "2" for a malformed URL, "4" for stub, connection,
     * null or header errors, "3" for EX1 to EX3, and "5" for EX; any other server reply is
     * returned unchanged.
     */
    public TransactionOut generateTransaction(String idCliente, String idEquipo, byte[] pdf417, byte[] huella, byte[] minutiae, String serialHuellero, String serialLectorBarra){
        TransactionOut trxout = new TransactionOut();
        //inicializa url
        URL TOCAddress;
        try{
            TOCAddress= new URL(this.wsurl);
        }catch(MalformedURLException e1){
            System.out.println("generateTransaction: (MalformedURLException)Error configurar direccion ws TOC");
            e1.printStackTrace();
            trxout.setTransactionControlNumber("0");
            trxout.setScore(0);
            trxout.setResult("2");
            return trxout;
        }
        Websvtoc3Locator webservice = new Websvtoc3Locator();
        Websvtoc3PortType port;
        try{
            port = webservice.getwebsvtoc3Port(TOCAddress);
            ((Websvtoc3BindingStub)port).setTimeout(15000);
        }catch(ServiceException e1){
            System.out.println("generateTransaction: (ServiceException)Error configurar ws TOC");
            e1.printStackTrace();
            trxout.setTransactionControlNumber("0");
            trxout.setScore(0);
            trxout.setResult("4");
            return trxout;
        }
        TransactionIn entrada = new TransactionIn();
        entrada.setIdCliente(idCliente);
        entrada.setIdEquipo(idEquipo);
        entrada.setPdf417(pdf417);
        entrada.setMin378(minutiae);
        entrada.setHuella(huella);
        entrada.setNombreUsuario(NOMBRE_USUARIO_TOC_WS);
        entrada.setPassUsuario(PASS_USUARIO_TOC_WS);
        // These calls also refresh the cached computerName and userName fields.
        entrada.setPcName(getNombreEquipo());
        entrada.setPcUser(getNombreUsuario());
        entrada.setPcIP(getIPEquipo());
        entrada.setSerieHuellero(serialHuellero);
        entrada.setSerieLectorBarra(serialLectorBarra);
        
        //intenta conexion y obtiene resultado
        try{
            
            System.out.println("Almost There!");
            trxout = port.generateTransaction(entrada);
            System.out.println("Ended");
        }catch(RemoteException e){
            System.out.println("generateTransaction: (RemoteException)Error Conexion a TOC");
            e.printStackTrace();
            trxout.setTransactionControlNumber("0");
            trxout.setScore(0);
            trxout.setResult("4");
            return trxout;
        }
        // Guarantees a non-null result for the string checks below; replacing the object discards
        // any other fields the server returned.
        if(trxout == null || trxout.getResult() == null){
            System.out.println("generateTransaction: resp null");
            trxout = new TransactionOut();
            trxout.setTransactionControlNumber("0");
            trxout.setScore(0);
            trxout.setResult("4");
        }
        // The checks run in sequence on the same object; once a result is rewritten to a digit
        // code, later checks cannot match it because they test only "EX" strings. EX also deletes
        // the local registration, so the next chksumLocalReg fails.
        if(trxout.getResult().equals("EX")){
            System.out.println("generateTransaction: ERROR VALIDEZ CLIENTE O CREDENCIAL");
            trxout.setTransactionControlNumber("0");
            trxout.setScore(0);
            trxout.setResult("5");
            deleteRegFileInPrefs();
        }
        if(trxout.getResult().equals("EX4") || trxout.getResult().equals("EX5")){
            System.out.println("generateTransaction: ERROR HEADER");
            trxout.setTransactionControlNumber("0");
            trxout.setScore(0);
            trxout.setResult("4");
        }
        if(trxout.getResult().equals("EX1")){
            System.out.println("generateTransaction: ERROR DMA");
            trxout.setTransactionControlNumber("0");
            trxout.setScore(0);
            trxout.setResult("3");
        }
        if(trxout.getResult().equals("EX2") || trxout.getResult().equals("EX3")){
            System.out.println("generateTransaction: ERROR SAVE DATA");
            trxout.setTransactionControlNumber("0");
            trxout.setScore(0);
            trxout.setResult("3");
        }
        return trxout;
    }
    
    /**
     * Writes two lowercase hex digits per byte; for byte 0xA3 (-93), -93 & 0xF0 is 0xA0, shifted
     * right by 4 gives 10, so 'a', and the low nibble gives '3', giving "a3". Unlike generateHash,
     * 0x05 becomes "05".
     */
    private static String hexEncode(byte[] aInput){
        StringBuffer result = new StringBuffer();
        char[] digits = {'0', '1', '2', '3', '4','5', '6', '7', '8', '9','a', 'b', 'c', 'd', 'e', 'f'} ;
        for (int idx = 0; idx<aInput.length; ++idx) {
          byte b = aInput[idx];
          result.append( digits[ (b&0xf0) >> 4 ] );
          result.append( digits[ b&0x0f]);
        }
        return result.toString();
    }
    
}
