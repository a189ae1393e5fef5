/*
 * Coordinates a two-mode identity check: it receives callbacks from a barcode scanner, a
 * fingerprint reader, a name lookup service and a smart-card library, updates the panel `vista`,
 * and reports results to the page through `applet` JavaScript calls. In mode 0 (`TOCMode` 0), a
 * PDF417 read plus a fingerprint template are sent together to `wsconsume.generateTransaction`,
 * and the returned score is compared with `minscore`. In mode 1, a QR/MRZ read starts card
 * polling, `CardTicking` runs BAC with `lastMRZ`, and `captureFinished` loads the card fields. The
 * next template then restarts polling with `threadedOperationType` 1, so `performComp` matches on
 * the card and logs through `toclognewci`. `operationStatus`, set by `checkRegistration`, gates
 * both verification paths, and `nIntento` counts consecutive failed matches. Most methods
 * dereference `vista`, `barcode`, `valdator`, `wsconsume` and `applet` without null checks, so the
 * setters must run before any device event arrives.
 */
package jtoc.v2;

import bew.toc.nci.CONST;
import bew.toc.nci.NewCIEvents;

import java.awt.AWTException;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;

import jtoc.barcode.BcodeScannerSerialio;
import jtoc.barcode.EventsBcode;
import jtoc.chileans.Chilenos;
import jtoc.chileans.EventsChilenos;
import jtoc.valdator.v2.EventsValdaTor;
import jtoc.valdator.v2.ValdaTor_2;

import toc.registraPHP.TOCLoggerNewCI;

import belnelor.TransactionOut;

import wstocnewci_pkg.ResponseNewCI;

/**
 * Implements all four listener interfaces, so a single instance receives the barcode, fingerprint,
 * name-lookup and card-library events.
 */
public class Controller implements EventsBcode, EventsValdaTor, EventsChilenos, NewCIEvents {

	wsConsume wsconsume;
	ValdaTor_2 valdator;
	Main applet;
	/**
	 * Stays null until a PDF417 code is read; `isReadyToVerify` treats null as "no document yet",
	 * and `cleanFormularioTOC` resets it to null.
	 */
	byte[] pdf417data = null;
	vistaPrincipalPanel vista;
	String rutGet="";
	/**
	 * Holds the score of the last transaction whose result was "OK"; failed transactions leave it
	 * unchanged.
	 */
	public int getscore=0;
	public String trxnumber="";

	private boolean operationStatus=false;
	SmartRobot robot;
	/**
	 * A score passes when it is greater than or equal to this value: 100 is positive, 99 is
	 * negative.
	 */
	int minscore = 100;
	
	private int codRespuesta;
	private boolean resultadoTRX;
	private BcodeScannerSerialio barcode;
	
	private Chilenos chilenos = new Chilenos();
	private String nombreCompleto="";
	/**
	 * 0 after a PDF417 read and 1 after a QR read; `isTemplateReady` chooses between server-side
	 * matching and on-card matching by this value.
	 */
	private int TOCMode=0;
	
	/**
	 * Field initializers run before the constructor body, so `calib` already exists when the
	 * controller registers itself as its event listener here.
	 */
	public Controller(){
		calib.setEvent(this);
	}

	//Getters y Setters para la conexion con el HTTP/Javascript
	public int getTOCMode() {
		return TOCMode;
	}

	public String getNombreCompleto() {
		return nombreCompleto;
	}
	
	public boolean getResultadoTRX() {
		return resultadoTRX;
	}

	public void setBarcode(BcodeScannerSerialio bc){
		barcode=bc;
		barcode.setListenerEvento(this);
	}
	
	public int getCodigoRespuesta() {
		return codRespuesta;
	}

	public wsConsume getWsconsume() {
		return wsconsume;
	}

	public void setWsconsume(wsConsume wsconsume) {
		this.wsconsume = wsconsume;
	}

	public void setApplet(Main app){
		applet=app;
	}
	
	public byte[] getPdf417data() {
		return pdf417data;
	}

	public void setPdf417data(byte[] pdf417data) {
		this.pdf417data = pdf417data;
	}
	
	/**
	 * `cleanFormularioTOC` passes an empty string here to clear the MRZ held by the card library.
	 */
	public void setMRZdata(String MRZdata){
		calib.setMRZ(MRZdata);
	}

	public void setValdator(ValdaTor_2 valdator) {
		this.valdator = valdator;
		this.valdator.setListenerEvento(this);
	}

	public void setVista(vistaPrincipalPanel vista) {
		this.vista=vista;
	}
	
	public void initCardLib(){
		calib.setEvent(this);
	}
	
	/**
	 * The listener is registered even when the URL is null or empty; in that case the lookup
	 * service keeps whatever address it already had.
	 */
	public void setWsChilenos(String URL){
		chilenos.setListenerEvento(this);
		if(URL!=null && !URL.isEmpty()){
			chilenos.setDireccionWS(URL);
		}
	}

	public void setWsLogNuevaCI(String URL){
		if(URL!=null && !URL.isEmpty()){
			toclognewci.setWebServiceUrl(URL);
		}
	}
	
	/**
	 * Barcode path: fields the barcode does not carry are shown as "-", and the single finger code
	 * comes from the scanner itself, not from the `dedo` argument.
	 */
	public void setDatos(String rut, String apepaterno, String fechaVenc,  String nSerie, String nac, String dedo){
		rutGet=rut;
		vista.setDatosNewCI(rut, "-", apepaterno, nac, "-", "-", fechaVenc, nSerie, dedo);	
		cleanImagenVerificacion();
		setImagenMano(barcode.codigoDedo);
	}
	
	/**
	 * Card path: the hand images use the raw finger codes stored in card slots 1 and 2, not the
	 * `dedos` text.
	 */
	public void setDatos(String run, String nombres, String apellidos,  String nacionalidad, String fechaNacimiento, String genero, String fechaVencimiento, String nSerieCI, String dedos){
		rutGet=run;
		vista.setDatosNewCI(run, nombres, apellidos, nacionalidad, fechaNacimiento, genero, fechaVencimiento, nSerieCI, dedos);
		cleanImagenVerificacion();
		setImagenMano(calib.jcl.getFingerCode(1), calib.jcl.getFingerCode(2));
	}
	
	//Codigos de dedo del lector de codigo de barras: 1-5 mano derecha, 6-10 mano izquierda
	private void setImagenMano(byte code){
		String manoDerecha="jtoc/v2/img/mano_der.png";
		String manoIzquierda="jtoc/v2/img/mano_izq.png";
	
		switch(code){
		case 1:		manoDerecha="jtoc/v2/dedos/dedo1.png"; 	break;
		case 2:		manoDerecha="jtoc/v2/dedos/dedo2.png"; 	break;
		case 3:		manoDerecha="jtoc/v2/dedos/dedo3.png"; 	break;
		case 4:		manoDerecha="jtoc/v2/dedos/dedo4.png"; 	break;
		case 5:		manoDerecha="jtoc/v2/dedos/dedo5.png";	break;
		case 6:		manoIzquierda="jtoc/v2/dedos/dedo6.png";	break;
		case 7:		manoIzquierda="jtoc/v2/dedos/dedo7.png";	break;
		case 8:		manoIzquierda="jtoc/v2/dedos/dedo8.png";	break;
		case 9:		manoIzquierda="jtoc/v2/dedos/dedo9.png";	break;
		case 10:	manoIzquierda="jtoc/v2/dedos/dedo10.png";	break;
		default: 	
			manoDerecha="jtoc/v2/img/mano_der.png";
			manoIzquierda="jtoc/v2/img/mano_izq.png";
			break;
		}

		vista.showDedoAVerificar(manoDerecha, manoIzquierda);
	}
	
	//Codigos de dedo de la Nueva CI
	private void setImagenMano(byte code1, byte code2){
		String manoDerecha="jtoc/v2/img/mano_der.png";
		String manoIzquierda="jtoc/v2/img/mano_izq.png";
	
		switch(code1){
		case 5:		manoDerecha="jtoc/v2/dedos/dedo1.png"; 	break;
		case 9:		manoDerecha="jtoc/v2/dedos/dedo2.png"; 	break;
		case 13:	manoDerecha="jtoc/v2/dedos/dedo3.png"; 	break;
		case 17:	manoDerecha="jtoc/v2/dedos/dedo4.png"; 	break;
		case 21:	manoDerecha="jtoc/v2/dedos/dedo5.png";	break;
		default: 	manoDerecha="jtoc/v2/img/mano_der.png";						break;
		}
		
		switch(code2){
		case 6:		manoIzquierda="jtoc/v2/dedos/dedo6.png";	break;
		case 10:	manoIzquierda="jtoc/v2/dedos/dedo7.png";	break;
		case 14:	manoIzquierda="jtoc/v2/dedos/dedo8.png";	break;
		case 18:	manoIzquierda="jtoc/v2/dedos/dedo9.png";	break;
		case 22:	manoIzquierda="jtoc/v2/dedos/dedo10.png";	break;
		default: 	manoIzquierda="jtoc/v2/img/mano_izq.png";						break;
		}

		vista.showDedoAVerificar(manoDerecha, manoIzquierda);
	}
	
	public void esperandoVerificacion(){
		String img = "jtoc/v2/img/tocverificacion.gif";
		vista.showImagenEsperar(img);		
	}
	
	public void esperandoDispositivos(){
		String img = "jtoc/v2/img/tocloading.gif";
		vista.showImagenEsperar(img);		
	}
	
	/**
	 * `codRespuesta` 1 means the call completed; it is overwritten with the service's numeric
	 * error code, or with 5 when registration has not succeeded and the service is not called at
	 * all.
	 */
	public void verificarIdentidad(){
		codRespuesta=1;
		resultadoTRX=false;
		if(getOperationStatus()){
			
			TransactionOut trxout = wsconsume.generateTransaction(
				wsconsume.getClientHard(),
				wsconsume.getNumEquipo(),
				pdf417data,
				valdator.getImageEnviar(),
				valdator.getMinutiaeBuffer(),
				"",
				""
			);
			
			// Any result other than "OK" must be numeric, because `Integer.parseInt` throws
			// `NumberFormatException` on other text and the method does not catch it.
			if(trxout.getResult().equals("OK")){
				getscore = trxout.getScore();
				trxnumber=trxout.getTransactionControlNumber();
				String img;
				if (trxout.getScore() >=minscore){
					img = "jtoc/v2/img/positivo.png";
					resultadoTRX=true;
					nIntento=0;
				}else
				{
					img = "jtoc/v2/img/negativo.png";
					nIntento++;
				}

				vista.showImageAndResult(img,trxout.getTransactionControlNumber(),trxout.getScore());
			}else
			{
				codRespuesta=Integer.parseInt(trxout.getResult());
				nIntento=0;
				// Code 5 clears `operationStatus`, so every later verification is refused until
				// `checkRegistration` succeeds again.
				if(codRespuesta==5)
				{
					//Equipo no registrado
					setOperationStatus(false);
				}
				cleanImagenVerificacion();
				setVistaStatus("("+trxout.getResult()+") Error al intentar Verificar Identidad...");
			}
		}else
		{
			System.out.println("Ha habido un error con el registro, revise el log del sistema");
			codRespuesta=5;
		}
	}

	/**
	 * Scales the fingerprint image to the label's current size, so it always fills the label
	 * whatever the capture resolution.
	 */
	public void setHuellaDibujo(BufferedImage img1gray){
		int imgX=vista.jLabelImage.getWidth();
		int imgY=vista.jLabelImage.getHeight();
		vista.jLabelImage.setIcon(new ImageIcon(img1gray.getScaledInstance(imgX, imgY, Image.SCALE_DEFAULT)));
	}
	
	public void cleanImagenVerificacion(){
		vista.lblResultados.setIcon(null);
	}
	
	public void cleanImagenHuella(){
		vista.jLabelImage.setIcon(null);
	}
	
	/**
	 * Both a scanned document and a valid fingerprint template are required; mode 0 verification
	 * runs only when this returns true.
	 */
	public boolean isReadyToVerify(){
		if(pdf417data==null || !valdator.isTemplateOk()){
			return false;
		}else{
			return true;
		}
	}
	
	public int getVistaX(){
		return vista.jLabelImage.getWidth();
	}
	
	public int getVistaY(){
		return vista.jLabelImage.getHeight();
	}
	
	public void setTextoCabecera(String texto){
		
		
		if(vista==null){
			System.out.println("(setTextoCabecera) vista es null");
		}else if(texto==null || texto.isEmpty()){
			System.out.println("(setTextoCabecera) Texto de cabecera viene null");
		}else{
			vista.setCabecera(texto);	
		}
		
		
	}
	
	/**
	 * Null or empty shows the button; otherwise `Boolean.parseBoolean` is used, so any text other
	 * than "true" (in any case) hides it. For example, "yes" hides it.
	 */
	public void setCancelarVisible(String estado){
		if(vista==null){
			System.out.println("(setCancelarVisible) vista es null");
		}else{
			if(estado==null || estado.isEmpty()){
				vista.setCancelarVisible(true);
			}else{
				vista.setCancelarVisible(Boolean.parseBoolean(estado));	
			}
		}
		
	}
	
	//Getters y Setters para el manejo del Panel
	public void setVistaStatus(String stat){
		vista.setStatusText(stat);
	}

	/**
	 * Appends to the current status text rather than replacing it, so the init messages from the
	 * barcode and fingerprint readers accumulate on one line.
	 */
	public void setStatusDevices(String status){
		setVistaStatus(vista.getLblStatus().getText()+" "+status);
	}
	
	public void setOperationStatus(boolean stat){
		operationStatus=stat;
	}
	
	public boolean getOperationStatus(){
		return operationStatus;
	}
	
	public void ejecutarJavascript(String nombreFuncion){
		applet.javaScriptCall(nombreFuncion);
	}
	
	//Metodos varios
	public void checkRegistration(){
	 	if(wsconsume.verificarCliente()!=true){
    		System.out.println("No se verifico el archivo cliente");
    		setOperationStatus(false);
    		return;
    	}
	
	 //No hay archivo registro en Prefs, registrar
		 	if(!wsconsume.checkRegFileInPrefs()){
		 		System.out.println("Registrando un nuevo punto ...");
		 		if(!wsconsume.registrarPunto().equals("NOREG")){
		 			wsconsume.writeRegFileInPrefs();
		 			wsconsume.readLocalDataFromPrefs();
		 			setOperationStatus(true);
		 		}else
		 		{
		 			System.out.println("Cliente no registrado o desactivado en la base de datos");
		 			wsconsume.deleteRegFileInPrefs();
		 			setOperationStatus(false);
		 		}
		 	}else{//verificar integridad y obtencion de archivo y variables
		 		if(!wsconsume.chksumLocalReg()){
		 			System.out.println("Error: Reinicie la aplicacion...");
		 			wsconsume.deleteRegFileInPrefs();
		 			setOperationStatus(false);
		 		}else{
		 			if(!wsconsume.chkIDClienteInPrefs()){
		 				System.out.println("Error: Reinicie la aplicacion...");
		 				wsconsume.deleteRegFileInPrefs();
		 				setOperationStatus(false);
		 			}else{		 		
		 				setOperationStatus(true);	 				
		 			}		
		 		}
		 	}
	}

	@Override
	public void isPDF417Leido() {
		setVistaStatus("");
		TOCMode=0;
		lastMRZ="1st";
		nombreCompleto="";
		
		setPdf417data(barcode.getPdf417());
		vista.getPaternoTxt1().setFont(new Font("Tahoma",Font.PLAIN,11));
		setDatos(barcode.rut, barcode.apepaterno, barcode.fechaVenc, barcode.nSerie, barcode.nac, barcode.dedo);
		chilenos.getName(barcode.rut);
		
		ejecutarJavascript("cedulaLeida");
	}
		
	 

	@Override
	public void isPhotoReady() {
	}

	@Override
	public void statusInitBcodeScanner(boolean ok) {
		if(ok){
			setStatusDevices("-OK init Lector Codigo Barras-");
		}else{
			setStatusDevices("-ERR init Lector Codigo Barras-");
			ejecutarJavascript("errorInitBarcodeReader");			
		}		
	}

	@Override
	public void nameFound() {
		nombreCompleto = chilenos.getNombreCompleto().trim();
		// The smaller font fits the full name in the same field; `isPDF417Leido` and
		// `captureFinished` restore size 11 for the next document.
		vista.getPaternoTxt1().setFont(new Font("Tahoma",Font.PLAIN,9));
		vista.getPaternoTxt1().setText(nombreCompleto);
	}

	@Override
	public void isTemplateReady(boolean ready) {
		if(TOCMode==1){
			threadedOperationType=1;
			if(finishVerification){
				setHuellaDibujo(valdator.getBufferedImage());
				cleanImagenVerificacion();
				esperandoVerificacion();
				calib.startCardCheck();						
			}				
		}else{
			if(isReadyToVerify()){
				setHuellaDibujo(valdator.getBufferedImage());
				cleanImagenVerificacion();
				esperandoVerificacion();
				
				ejecutarJavascript("initVerificacionIdentidadTOC");
				verificarIdentidad();
				ejecutarJavascript("verificacionIdentidadTOC");	
			}else setVistaStatus("Mensaje: Escanee una Cedula y un dedo");
		}			
	}

	@Override
	public void statusInitValdaTor(boolean ok) {
		if(ok){
			setStatusDevices("-OK init Lector Huellas Digitales-");
		}else{
			setStatusDevices("-ERR init Lector Huellas Digitales-");
			ejecutarJavascript("errorInitValdaTor");
			
		}				
	}
	
	@Override
	public void isBarcodeLeido(){
		// When keyboard mode is on, the barcode text is typed into the focused window followed by
		// Enter. The robot is created on first use; if creation fails it stays null and the next
		// read retries.
		if(writeasKeyboard){
			if(robot==null){try {
				robot = new SmartRobot();
			} catch (AWTException e) {
				e.printStackTrace();
				return;
			}}
			String str = new String(barcode.getBarcode());
			robot.type(str);
			robot.pressEnter();			
		}
	}
	

	//Zona de codigo para el CardReader Lib



	CardLibObj calib = new CardLibObj();
	TOCLoggerNewCI toclognewci = new TOCLoggerNewCI(); 
	/**
	 * Consecutive negative matches. A positive match, an error or a service failure resets it to
	 * 0, and both verification paths update it.
	 */
	int nIntento=0;
	/**
	 * Numeric copy of the expiry flag, sent as text in the log transaction; `ciVencidaBool` is the
	 * getter's form of the same value.
	 */
	int ciVencida=0;
	String run = null;
	String nSerieCI = null;
	String nombres = null;
	String apellidos = null;
	String fechaNacimiento = null;
	String fechaVencimiento = null;
	String nacionalidad = null;
	byte codigoDedo1 = 0;
	byte codigoDedo2 = 0;
	String mano1 = null;
	String mano2 = null;
	String gender = null;
	String tipoDocumento=null;
	String opcional=null;
	String nombreCompletofromDG11=null;			
	String profesion = null;
	String otrosNombres = null;
	String numDocsViaje = null;
	String fechaNacimientoCompleta = null;
	String titulo = null;
	String lugarNacimiento = null;
	String infoCustodia = null;
	String numeroPersonal = null;
	String fono = null;
	String perSummary = null;
	String direccionPermanente = null;
	String pCiudadania = null;
	
	private boolean ciVencidaBool;
	
	private String numeroTransaccionNewCI=null;
	private boolean writeasKeyboard=false;
			
	private boolean runCorrespondeNuevaCI;
	private int codRespuestaNewCI;
	

	//Cantidad de Intentos de Verificación
	public int getNIntentoVerificacion(){
		return nIntento;
	}
	
	
	//1: CONEXION EXITOSA 				
	//2: ERROR EN RESPUESTA WS				
	//3: EQUIPO NO REGISTRADO/INACTIVO/NO EXISTE	
	//4: RESPUESTA NULA DEL WS						
	//5: ERROR DESCONOCIDO
	public int getCodigoRespuestaNewCI(){
		return codRespuestaNewCI;
	}
	
	public String getNTransaccionNewCI(){
		return numeroTransaccionNewCI;
	}
	
	public boolean getResultadoVerificacionNewCI(){
		return resultadoTRX;
	}
	
	public String getRunNewCI(){
		return run;
	}
	
	public String getNombresNewCI(){
		return nombres;
	}
	
	public String getApellidosNewCI(){
		return apellidos;
	}
	
	public String getNacionalidadNewCI(){
		return nacionalidad;
	}
	
	public String getFechaNacimientoNewCI(){
		return fechaNacimiento;
	}
	
	public String getGeneroNewCI(){
		return gender;
	}
	
	//Fecha de vencimiento yyyy-MM-dd
	public String getFechaVencimientoNewCI(){
		return fechaVencimiento;
	}
	
	//Número de la Serie de la CI de la Nueva CI
	public String getNSerieNewCI(){
		return nSerieCI;
	}
	
	
	public boolean getCIVencidaNewCI(){
		return ciVencidaBool;
	}
	
	public boolean getRunCorrespondeNuevaCI(){
		return runCorrespondeNuevaCI;
	}	
	
	/**
	 * Before any card has been read both fields are null, so string concatenation returns "null
	 * null".
	 */
	public String getDedosNuevaCI(){
		return mano1+" "+mano2;
	}
	
	
	public void statusInitSmartCardReader(){
		if(!calib.isNFCConnected()){
			ejecutarJavascript("errorInitSmartCardReader");
		}
	}
	
	/**
	 * The same MRZ twice in a row does not restart polling; `lastMRZ` is reset to "1st" after a
	 * barcode read, a form clean or a BAC failure so the same card can be tried again.
	 */
	public void startNewCIProc(String mrz){
		threadedOperationType=0;
		if(!lastMRZ.equals(mrz)){
			lastMRZ=mrz;
			calib.startCardCheck();
		}
	}
		
	/**
	 * Matches the minutiae on the card, logs a transaction with all card fields whatever the
	 * outcome, and then sets `codRespuestaNewCI` from the response: 1 ok, 2 service error, 3
	 * inactive or unregistered equipment, 4 null response, 5 exception.
	 */
	public void performComp(byte[] minutiaeData){
		ResponseNewCI rs=new ResponseNewCI();

		// Starts as `MOC_ERROR`, so if `performMatch` throws, the catch branch runs with no image
		// and no result shown.
		int ms=CONST.MOC_ERROR;
		int resultado=0; //0: Mano No Corresponde 1:Mano Ok
		numeroTransaccionNewCI="";
		resultadoTRX=false;
		String img=null;
		
		codRespuestaNewCI=1;
		
		if(getOperationStatus()){
			try{
				ms = calib.performMatch(minutiaeData);
				
				if(ms==CONST.MOC_HIT){ resultado=1; img = "jtoc/v2/img/positivo.png"; }
				if(ms==CONST.MOC_NO_HIT){ resultado=0; img = "jtoc/v2/img/negativo.png"; }
				// An error is still logged, with `resultado` 0, but no result image is shown and
				// the user is asked to retry.
				if(ms==CONST.MOC_ERROR){ resultado=0; cleanImagenVerificacion(); setVistaStatus("Por favor, volver a intentar verificación."); }
							
				rs = toclognewci.generateTRXNewCI(
					"Applet",
					wsconsume.getClientHard(),
					wsconsume.getNumEquipo(),
					"",
					wsconsume.getNombreEquipo(),
					wsconsume.getNombreUsuario(), 
					wsconsume.getIPEquipo(),
					"",
					"",
					resultado,
					mano1,
					mano2,
					calib.jcl.getFingerName(calib.jcl.getVerifiedFinger()),
					Integer.toString(nIntento),
					Integer.toString(ciVencida), 
					valdator.getMinutiaeBuffer(),
					valdator.getImageEnviar(),
					nombres,
					apellidos,
					fechaNacimiento,
					nacionalidad,
					gender,
					fechaVencimiento,
					run,
					nSerieCI,
					tipoDocumento,
					opcional,
					nombreCompletofromDG11,
					profesion,
					otrosNombres,
					numDocsViaje,
					fechaNacimientoCompleta,
					titulo,
					lugarNacimiento,
					infoCustodia,
					numeroPersonal,
					fono,
					perSummary,
					direccionPermanente,
					pCiudadania					
				);

				//Caso intento verificación positiva/negativa
				if(ms==CONST.MOC_HIT || ms==CONST.MOC_ERROR){ nIntento=0;	}
				// Only a clear no-hit counts as a failed attempt; this happens before the response
				// check, so a later service error in this call resets the count back to 0.
				if(ms==CONST.MOC_NO_HIT){ nIntento++; }
				
				
				//Verifica que rs no es null por lo que mostrar datos
				if(rs!=null){
					//Verifica codRespuesta del WS
					if(rs.getCode().trim().equalsIgnoreCase("1")){
						
						//Si fue comparacion positiva o negativa se muestra resultados
						if(ms==CONST.MOC_HIT || ms==CONST.MOC_NO_HIT){
							// The displayed number combines the control number and the record id,
							// and `resultado` (1 or 0) is passed in the score position, so the
							// panel shows 1 or 0 instead of a score.
							numeroTransaccionNewCI=rs.getTransactionControlNumber()+"-"+rs.getId_dma();
							vista.showImageAndResult(img,numeroTransaccionNewCI,resultado);
							if(resultado==1){
								resultadoTRX=true;	
							}
						}
					//Caso error en WS
					}else if(rs.getCode().trim().equalsIgnoreCase("0-EQUIPO INACTIVO/NO EXISTE")){
							codRespuestaNewCI=3;
							nIntento=0;
							cleanImagenVerificacion();
							setVistaStatus("("+rs.getCode()+") Error al intentar Verificar Identidad...");
							wsconsume.deleteRegFileInPrefs();
							setOperationStatus(false);
					}else{
						codRespuestaNewCI=2;
						nIntento=0;
						cleanImagenVerificacion();
						setVistaStatus("("+rs.getCode()+") Error al intentar Verificar Identidad...");						
					}
					
				}else{
					//Generate TRX sin respuesta
					codRespuestaNewCI=4;
					nIntento=0;
					cleanImagenVerificacion();
					System.out.println("Error en generateTRXNewCI: resp null");
					setVistaStatus("Por favor, volver a intentar verificación.");
				}
	
			}catch(Exception e){ 
				System.out.println("performComp: Exception");
				e.printStackTrace();
				codRespuestaNewCI=5;
				nIntento=0;
				cleanImagenVerificacion();
				setVistaStatus("Por favor, volver a intentar verificación.");
			}finally{
				// Setting this in `finally` lets `isTemplateReady` restart polling for the next
				// attempt even after an exception.
				finishVerification=true;
			}				
		}else{
			//Fallo la validacion inicial de Equipo-ClienteRegistrado
			System.out.println("Ha habido un error con el registro, revise el log del sistema");
			// Refused before any matching, but `finishVerification` is still set so later
			// templates are not blocked.
			codRespuestaNewCI=3;
			finishVerification=true;
		}		
		
	}
	
	/**
	 * Resets the document, MRZ and hand images, but leaves the fingerprint image and the card
	 * fields; `cleanCardData` clears those on the next card read.
	 */
	public void cleanFormularioTOC(){
		setPdf417data(null);
		setMRZdata("");
		lastMRZ="1st";		
		vista.setDatosNewCI("", "", "", "", "", "", "", "", "");
		vista.resetManos();
		setVistaStatus("");
		
	}

	@Override
	public void isQRLeido(String mrz) {
		setVistaStatus("");
		TOCMode=1;
		if(!(mrz==null || mrz.isEmpty())){
			startNewCIProc(mrz);			
		}		
	}
	
	/**
	 * Empty strings replace the previous card's values, so a field the new card does not provide
	 * is never logged with stale data.
	 */
	private void cleanCardData(){
		ciVencida=0;
		ciVencidaBool=false;
		run = "";
		nSerieCI = "";
		nombres = "";
		apellidos = "";
		fechaNacimiento = "";
		fechaVencimiento = "";
		nacionalidad = "";
		codigoDedo1 = 0;
		codigoDedo2 = 0;
		mano1 = "";
		mano2 = "";
		gender = "";
		tipoDocumento="";
		opcional="";
		nombreCompletofromDG11="";
		profesion = "";
		otrosNombres = "";
		numDocsViaje = "";
		fechaNacimientoCompleta = "";
		titulo = "";
		lugarNacimiento = "";
		infoCustodia = "";
		numeroPersonal = "";
		fono = "";
		perSummary = "";
		direccionPermanente = "";
		pCiudadania = "";
	}

	@Override
	public void captureFinished(int result) {
		// -1 means no card was detected; the form is cleared so the stale document is not shown.
		if(result==-1){
			cleanFormularioTOC();
			setVistaStatus("Nueva CI no detectada en lector de tarjetas. Por favor, revisar.");			
		}else{
			
			//Actualiza variables de la tarjeta
			cleanCardData();
			// For example, "1234567<K<<" becomes "1234567 K  " after the replacement, "1234567 K"
			// after trim, and "1234567K" once the remaining spaces are removed.
			run = calib.jcl.getMRZInfo().getOptionalData2().replaceAll("<", " ").trim();
			run=run.replaceAll(" ","");
			nSerieCI = calib.jcl.getMRZInfo().getDocumentNumber();
			nombres = calib.jcl.getMRZInfo().getSecondaryIdentifier().replaceAll("<", " ").trim();
			apellidos = calib.jcl.getMRZInfo().getPrimaryIdentifier().replaceAll("<", " ").trim();
			// The birth date keeps a two-digit year, so "850312" becomes "85-03-12"; the expiry
			// gets a "20" prefix, so "300115" becomes "2030-01-15".
			fechaNacimiento = calib.jcl.getMRZInfo().getDateOfBirth().substring(0,2)+"-"+calib.jcl.getMRZInfo().getDateOfBirth().substring(2,4)+"-"+calib.jcl.getMRZInfo().getDateOfBirth().substring(4,6);
			fechaVencimiento = "20"+calib.jcl.getMRZInfo().getDateOfExpiry().substring(0,2)+"-"+calib.jcl.getMRZInfo().getDateOfExpiry().substring(2,4)+"-"+calib.jcl.getMRZInfo().getDateOfExpiry().substring(4,6);
            try {	
                // Today's date is formatted and parsed back to get midnight, so a card expiring
                // today is not marked expired; only dates strictly before today are.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date1 = sdf.parse(fechaVencimiento);
                Date date = new Date();
                String date2 = sdf.format(date);
                Date date3 = sdf.parse(date2);
    					
                if(date1.before(date3)){
                    ciVencida=1;
                    ciVencidaBool=true;
                }
            } catch (ParseException ex) {
                ex.printStackTrace();
            }	
			nacionalidad = calib.jcl.getMRZInfo().getNationality();
			codigoDedo1 = calib.jcl.getFingerCode(1);
			codigoDedo2 = calib.jcl.getFingerCode(2);
			mano1 = calib.jcl.getFingerName(codigoDedo1);
			mano2 = calib.jcl.getFingerName(codigoDedo2);
			String manos=mano1+" "+mano2;
			gender = "";
			
			// Any gender value other than MALE or FEMALE leaves the field empty.
			if(calib.jcl.getMRZInfo().getGender().toString().equalsIgnoreCase("MALE")){
				gender="MASCULINO";
			}else if(calib.jcl.getMRZInfo().getGender().toString().equalsIgnoreCase("FEMALE")){
				gender="FEMENINO";
			}
			
			//Fin actualizar var.
			//Refresca datos en la vista para Nueva CI
			vista.getPaternoTxt1().setFont(new Font("Tahoma",Font.PLAIN,11));
			setDatos(run, nombres, apellidos, nacionalidad, fechaNacimiento, gender, fechaVencimiento, nSerieCI, manos);
			
			//Verifica que el RUN de la CI coincida con el RUN por verificar
			if(applet.getRunPorVerificar()!=null && !applet.getRunPorVerificar().isEmpty()){
				
				if(run.equals(applet.getRunPorVerificar().replace("-",""))){
					runCorrespondeNuevaCI=true;
				}else runCorrespondeNuevaCI=false;				
			}	
			
			ejecutarJavascript("cedulaLeida");
			
			StringBuilder sb = new StringBuilder();
			// Name parts are joined with tabs, and '<' fillers become spaces.
			// Name of holder is "PRIMARY<<SECONDARY<SECONDARY".
			String[] nombreDG11=(calib.jcl.getDG11Data().getNameOfHolder()+"<<").split("<<",2);
			for(String str:nombreDG11[1].split("<")){
			    sb.append(str);
			    sb.append("\t");
			}
			nombreCompletofromDG11 = (nombreDG11[0].replaceAll("<", " ")+" "+sb.toString().replaceAll("<", " ")).trim();
			
			profesion=calib.jcl.getDG11Data().getProfession();
			sb = new StringBuilder();
			// Each place-of-birth part is followed by a tab and nothing is trimmed, so the stored
			// value ends with a tab.
			for(String str:calib.jcl.getDG11Data().getPlaceOfBirth()){
			    sb.append(str);
			    sb.append("\t");
			}
			lugarNacimiento=sb.toString();
			
			
		}
	}
	
	public String getIdCliente(){
		return wsconsume.getClientHard();
	}

	//Setea para que el barcodePDF escriba o no como teclado
	public void setReadPDF417(boolean b) {
		writeasKeyboard=!b;
		if(b) barcode.setBothBarcodes(); else barcode.setReadAnotherBarcodes();
	}
	
	
	/**
	 * 0 makes the next card detection run BAC to read the card; 1 makes it run the fingerprint
	 * match instead.
	 */
	int threadedOperationType=0;
	/**
	 * "1st" matches no real MRZ, so the first QR read always starts card polling.
	 */
	String lastMRZ="1st";
	boolean finishVerification=true;
	
	@Override
	public void CardTicking(boolean isCardPresent) {
		if(isCardPresent){ 
			
			calib.stopCardCheck();			
			
			if(threadedOperationType==0){
				try{
					Thread.sleep(200);
					calib.doBAC(lastMRZ);
				}catch(Exception ex){
					ex.printStackTrace();
					System.out.println("doBAC Exception: "+ex.getMessage());
					lastMRZ="1st";
					setVistaStatus("Error al leer documento. Intente Nuevamente.");
				}					
			}
			
			if(threadedOperationType==1){
				// Cleared here and set back when performComp ends. While it is false,
				// isTemplateReady in mode 1 does not restart the card check, so two matches
				// never overlap.
				finishVerification=false;
				ejecutarJavascript("initVerificacionIdentidadTOC");
				performComp(valdator.getMinutiaeBuffer());
				ejecutarJavascript("verificacionIdentidadTOC");				
			} 
		}
		
	}
	

}
