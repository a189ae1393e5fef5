/*
 * Drives a serial barcode scanner: it finds the port the device answers on, starts a background
 * reader thread, and turns incoming bytes into PDF417 fields, barcode text, an MRZ string from a
 * QR payload or a photo, reporting each to an EventsBcode listener. init probes the given port
 * first and then every listed port, sending the probe in findAboutPort and checking the reply in
 * isBarcodeScannerHoneywell. RcvTask starts only after portIsReady is set. The caller picks one
 * read mode with a setter, and RcvTask dispatches on that mode and the number of bytes waiting.
 * Results stay in fields that the getters return after the listener fires.
 */
package jtoc.barcode;

import Serialio.SerInputStream;
import Serialio.SerialConfig;
import Serialio.SerialPortLocal;
import Serialio.modem.Timer;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

public class BcodeScannerSerialio {
	private SerialPortLocal sp;
	/**
	 * Eight-byte buffer for the probe reply; only the first eight bytes returned by the port are
	 * inspected.
	 */
	private byte[] rdBuf;
	private SerInputStream spins;
	/**
	 * Receive timeout passed to setTimeoutRx before each command is sent.
	 */
	private int timeoutLen = 500;
	RcvTask rcv;

	/**
	 * Set only by isBarcodeScannerHoneywell when the probe reply matches; it gates the reader
	 * thread, tomarFoto and the status sent to the listener.
	 */
	private boolean portIsReady  = false;
	private boolean isInitAutoMagic = false;
	private String defaultPort = "";

	//PDF417
	private volatile boolean readPDF417 = true; 
	/**
	 * procesarPDF reads fixed offsets up to index 70, so this must hold at least 71 bytes; the 410
	 * and 420 byte thresholds in RcvTask ensure that.
	 */
	private byte[] pdfDataByte; //Todos los datos del PDF417

	public String apepaterno;
	public String rut;
	public String fechaVenc;
	public byte codigoDedo;
	public String dedo; 
	public String nSerie;
	public String nac;
	private boolean CIVencida;
	private String runPorVerificar;
	private boolean runCorresponde;

	//Fotos
	private int storedImages = 0; //Total de fotos almacenadas
	/**
	 * Size of the photo ring used by storeImage and the highest number getPhoto accepts.
	 */
	private int MAX_PIC_NUMBER = 5; //Numero maximo de fotos almacenadas (para no ocupar memoria)
	private byte [][] photosStores = new byte[MAX_PIC_NUMBER][]; //Arreglos de Imagenes almacenadas (!!!!)
	/**
	 * Written on the caller's thread through the mode setters and read by RcvTask on every pass,
	 * hence volatile; procesarFoto clears it once a photo is captured.
	 */
	private volatile boolean takingPhoto = false; //Cuando el scanner toma la foto
	private byte[] photoByte; //Foto de la persona

	//Barcode
	private volatile boolean readAnotherBarcodes = false;
	private byte[] barcodeByte; //Barcode
	private String barcodeString;

	//QR
	private volatile boolean readQRCode = false; //Lee codigos QR
	private byte[] qrDataByte; //QR string leido
	private String mrz;
	
	//Barcode y QR
	private volatile boolean readBothBarcodes = false; //Lee Barcode o QR 
	
	EventsBcode evt;

	private Timer hbCheckTimer;
	private long hbSent;
	private long hbRcvd;
	private long tmCur, checkLast, tokRcvd;
	
	/**
	 * A null listener is stored anyway; every notification point then prints a message instead of
	 * calling it.
	 */
	public void setListenerEvento(EventsBcode ev) {
		if(ev==null)System.out.println("(BcodeScannerSerialio) setListenerEvento: Listener = null!");
		this.evt=ev;
	}

	public void setRunPorVerificar(String run){
		runPorVerificar = run;
	}

	/**
	 * Each mode setter raises exactly one of the five read flags and clears the other four, so
	 * RcvTask acts on one kind of payload at a time.
	 */
	public void setReadPDF417(){
		readPDF417 = true;
		takingPhoto = false;
		readAnotherBarcodes = false;
		readQRCode = false;
		readBothBarcodes = false;
	}
	public void setTomarFoto(){
		readPDF417 = false;
		takingPhoto = true;
		readAnotherBarcodes = false;
		readQRCode = false;
		readBothBarcodes = false;
	}
	public void setReadAnotherBarcodes(){
		readPDF417 = false;
		takingPhoto = false;
		readAnotherBarcodes = true;
		readQRCode = false;
		readBothBarcodes = false;
	}
	public void setReadQRCodes(){
		readPDF417 = false;
		takingPhoto = false;
		readAnotherBarcodes = false;
		readQRCode = true;
		readBothBarcodes = false;
	}
	public void setBothBarcodes(){
		readPDF417 = false;
		takingPhoto = false;
		readAnotherBarcodes = false;
		readQRCode = false;
		readBothBarcodes = true;
	}
	public boolean getInitStatus(){
		return portIsReady;
	}

	//Los getters...
	public byte[] getPdf417(){
		return pdfDataByte;
	}
	public byte[] getBarcode(){
		return barcodeByte;
	}
	public String getBarcodeAsString(){
		return barcodeString;
	}
	public String getMrzFromQR(){
		return mrz;
	}
	public String getPuertoCOMCorrecto(){ 
		return defaultPort;
	}
	public boolean getRunCorresponde(){
		return runCorresponde;
	}
	public boolean getCIVencida(){
		return CIVencida;
	}
	public byte[] getLastImage(){
		return photoByte;
	}
	public boolean isInitFromAutoMagic(){
		return isInitAutoMagic;
	}

	/**
	 * The named port is tried before the full port list, and whichever search succeeds leaves sp
	 * open and RcvTask running. The listener receives portIsReady here, so setListenerEvento must
	 * be called before init for the status to be delivered.
	 */
	public void init(String puerto) {
		if(initFromFile(puerto)){
			System.out.println("-Barcode-: Puerto Encontrado (configFile)");
		}else if(initAutoMagic()){
			System.out.println("-Barcode-: Puerto Encontrado (autoConfig)");
		}else{
			System.out.println("-Barcode-: *** NO SE HA ENCONTRADO LECTOR CODIGO BARRAS!!! ***");
		}

		//Return port verify status
		if(evt==null)System.out.println("(BcodeScannerSerialio) init: Listener = null!");
		else{evt.statusInitBcodeScanner(portIsReady);}	
	}

	/**
	 * Only a listed port whose trimmed name matches puerto, ignoring case, is probed; a list entry
	 * " com8 " matches "COM8". A name missing from the system list is never opened.
	 */
	private boolean initFromFile(String puerto){
		String[] COMList = listSerialPorts();
		for(int i=0; i<COMList.length; i++){
			if(COMList[i].trim().equalsIgnoreCase(puerto)){
				System.out.println("-initFromFile- Probando Puerto: " + puerto);
				if(connect(puerto)){
					findAboutPort();
					isBarcodeScannerHoneywell();
				}
				if(portIsReady){
					setSerialTask(); 	//Lanza el Thread para comunicarse con el scanner
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Probes ports in list order and stops at the first that answers. connect replaces sp on each
	 * try, and a port that does not match is closed by the check before the next one. The matching
	 * name is kept in defaultPort for getPuertoCOMCorrecto.
	 */
	private boolean initAutoMagic(){
		String[] COMList = listSerialPorts();
		for(int i=0; i<COMList.length; i++){
			System.out.println("-initAutoMagic- Probando Puerto: " + COMList[i]);
			if(connect(COMList[i])){
				findAboutPort();
				isBarcodeScannerHoneywell();
			}
			if(portIsReady){
				isInitAutoMagic = true;
				defaultPort = COMList[i];
				setSerialTask(); 	//Lanza el Thread para comunicarse con el scanner
				return true;
			}	
		}
		return false;
	}

	/**
	 * RcvTask's constructor rejects a port whose number is -1; that failure is only printed and
	 * leaves rcv null.
	 */
	private void setSerialTask(){
		try { //Empezar thread de comunicación con el scanner
			rcv = new RcvTask(sp, null);
			rcv.start(); 
		} catch (IOException e) {
			System.out.println("setSerialTask (IOException): "+ e);
		}
	}

	/**
	 * The reader loop checks its running flag only between passes, so the half-second wait gives
	 * it time to stop before the port is flushed and closed under it.
	 */
	public void close() {
		try {
			System.out.println("Stopping thread: " + rcv);
			if (rcv != null) rcv.terminate();
			Thread.sleep(500);
			if (sp != null) {sp.rxFlush(); sp.close();}
		} catch (IOException e) {
			System.out.println("cerrarBarcodeScanner (IOException): "+ e);
		} 
		catch(InterruptedException ie){
			System.out.println("cerrarBarcodeScanner (InterruptedException): "+ ie);
		}
	}

	/**
	 * Sends the capture command only when the port is ready and setTomarFoto was called; the image
	 * arrives later through RcvTask and procesarFoto.
	 */
	public void tomarFoto(){
		if (portIsReady && takingPhoto){
			System.out.println("Tomando foto...");
			takePhotoCommand();
		}
	}

	//OPERACIONES_SERIAL------------------------------START
	//Construye lista de Puertos Com del computador.
	private static String[] listSerialPorts(){
		try {
			// A failed lookup yields an empty list, so both init searches find nothing.
			return SerialPortLocal.getPortList();
		} catch (IOException e) {
			System.out.println("listSerialPorts (IOException): "+ e);
		}
		return new String[0];
	} 
	//Crea objeto para el puerto detectado
	private boolean connect(String portName) {
		try {
			// The settings are written into serCfg after the port object exists and take effect
			// only through configure; the numbers are the library's own setting codes.
			SerialConfig serCfg = new SerialConfig(portName);
			sp = new SerialPortLocal(serCfg);
			serCfg.setBitRate(7);
			serCfg.setDataBits(3);
			serCfg.setParity(0);
			serCfg.setStopBits(0);
			sp.configure(serCfg);
			return true;
		} catch (IOException e) {
			System.out.println("connect (IOException): "+ e);
		}
		return false;
	}
	//Envia mensaje para preguntar acerca de su identidad si responde es el Barcode scanner
	private boolean findAboutPort(){
		final char SYN=0x16; 
		final char M='M';
		final char CR= 13;
		// The probe is SYN, 'M', CR followed by the text PDFENA1. The reply is read straight
		// afterwards by isBarcodeScannerHoneywell, so the two calls must run in that order on the
		// same sp.
		char[] rawarr = { SYN, M, CR, 'P', 'D', 'F', 'E', 'N', 'A', '1', '.' };
		String msg = new String(rawarr);
		try {
			sp.setTimeoutRx(timeoutLen);
			sp.putData(msg.getBytes());
			sp.txDrain();
			return true;
		} catch (IOException e) {
			System.out.println("findAboutPort (IOException): "+ e);
		}
		return false;
	}
	//Envia orden para tomar foto, la respuesta se verá en la función "RcvTask"
	private boolean takePhotoCommand(){
		final char SYN = 0x16; //Codigo necesario para que funcione
		final char M = 'M';
		final char CR = 13;
		int LED =1, Compensar=1, Histogram=1, Girar=2; //Parametros camara
		// With the values above, the text becomes TRGSSW0;IMGSNP0B1L100%;IMGSHP1C2IR1H10J. and it
		// is sent after the same SYN, 'M', CR prefix as the probe.
		String command="TRGSSW0;IMGSNP0B"+String.valueOf(LED)+"L100%;IMGSHP"
				+String.valueOf(Compensar)+"C"+String.valueOf(Girar)+
				"IR"+String.valueOf(Histogram)+"H10J.";
		// The prefix fills indexes 0 to 2, so command character k lands at index k+3.
		char [] fullcmd = new char[command.length()+3]; //array completo orden
		fullcmd[0] = SYN; fullcmd[1] = M; fullcmd[2] = CR;
		for(int i = 3; i<(fullcmd.length); i++){
			fullcmd[i] = command.charAt(i-3);
		}
		String msg = new String(fullcmd);
		try {
			sp.setTimeoutRx(timeoutLen);
			sp.putData(msg.getBytes());
			sp.txDrain();
			return true;
		} catch (IOException e) {
			System.out.println("takePhotoCommand (IOException): "+ e);
		}
		return false;
	}
	//Verifica que el Puerto COM es el Scanner.
	private void isBarcodeScannerHoneywell(){
		// Eight bytes are enough to hold the seven characters PDFENA1 that mark a reply from the
		// scanner.
		rdBuf = new byte[8]; // aloja justo
		try {
			int rdCnt = sp.getData(rdBuf, 0, rdBuf.length);
			// An empty read, a reply without that text or an I/O error closes sp before the search
			// moves on. Once portIsReady is true, later replies are not rechecked.
			if (rdCnt != 0) {
				String result = new String(rdBuf);
				System.out.println("readSerial... " + result);
				if(!portIsReady && result.contains("PDFENA1")) {
					System.out.println("Puerto Found");
					portIsReady = true;
					return;//Puerto encontrado
				}
			}
			sp.close();
		} catch (IOException e) {
			System.out.println("isBarcodeScannerHoneywell (IOException): " + e);
			try {sp.close();} catch (IOException e2) {System.out.println("isBarcodeScannerHoneywell (IOException): " + e2);}
		}
	}
	//OPERACIONES_SERIAL-------------------------------FIN

	//Se asegura que la foto comienza con una cabecera correcta para procesar luego.
	private void procesarFoto(){
		//procesamiento de bytes...
		int posi = 0;
		try{
			// Looks for the first position holding FF D8 FF E0 and drops everything before it. If
			// the sequence is absent, the loop reads past the end, the exception is caught and
			// posi stays 0, so the whole array is kept.
			for (int i = 0; i < photoByte.length; i++) {
				int i1 = photoByte[i] & 0xFF;
				int i2 = photoByte[i+1] & 0xFF;
				int i3 = photoByte[i+2] & 0xFF;
				int i4 = photoByte[i+3] & 0xFF;
				if(i1 == 0xFF && i2 == 0xD8 && i3 == 0xFF && i4 == 0xE0){
					posi = i;
					break;
				}
			}
		}catch(Exception ex){System.out.println("procesarFoto (Exception): "+ ex);}
		// A 7000-byte read whose header starts at index 12 yields 6988 bytes.
		photoByte = getSubArray(photoByte, posi, photoByte.length-posi);
		// Clearing the flag stops RcvTask from treating further bytes as a photo until
		// setTomarFoto is called again.
		takingPhoto = false;
		if(evt==null)System.out.println("(BcodeScannerSerialio) procesarFoto: Listener = null!");
		else{evt.isPhotoReady();}
	}

	public void storeImage(){
		// Ring of MAX_PIC_NUMBER slots: the sixth call wraps to slot 0 and overwrites the oldest
		// photo. Each slot holds a reference to the photoByte array current at the time of the
		// call.
		if(storedImages == MAX_PIC_NUMBER) {storedImages = 0;}
		photosStores[storedImages] = photoByte; //Guarda foto
		storedImages ++;
	}

	public byte[] getPhoto(int num){
		// Photo numbers are 1-based, so numbers 1 to 5 map to slots 0 to 4.
		if(num <= 0) {
			System.out.println("Primera foto es la numero 1");
			return null;
		}
		if(num > MAX_PIC_NUMBER) {
			System.out.println("El numero maximo de fotos es:" + MAX_PIC_NUMBER);
			return null;
		}
		ImageIO.setUseCache(false);
		BufferedImage bi;
		try{
			// An empty slot is null, the stream constructor then throws, and the catch returns
			// that null.
			ByteArrayInputStream in = new ByteArrayInputStream(photosStores[num-1]);
			bi = ImageIO.read(in);
		}catch(Exception ex){
			return photosStores[num-1]; //No podemos comprimir la foto
		}
		if(bi == null) return photosStores[num-1]; //Formato no reconocido, no podemos comprimir la foto
		int h = bi.getHeight();
		int w = bi.getWidth();
		System.out.println("Compressing ...");
		// Scales both sides by 0.625 with bicubic interpolation and re-encodes the result as JPEG,
		// so 640x480 becomes 400x300. Data that cannot be decoded is returned unchanged.
		BufferedImage after = new BufferedImage((int)(w * .625), (int)(h * .625), BufferedImage.TYPE_INT_RGB);
		AffineTransform at = new AffineTransform();
		at.scale(.625, .625);
		AffineTransformOp scaleOp = new AffineTransformOp(at, AffineTransformOp.TYPE_BICUBIC);
		after = scaleOp.filter(bi, after);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ImageIO.write(after, "jpg", baos);
		} catch (IOException e) {e.printStackTrace();}
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {e.printStackTrace();}
		return baos.toByteArray();
	}

	public void procesarPDF(){
		
		// Fixed positions: rut in bytes 0-8, apepaterno in 19-48, nac in 49-51, the expiry in
		// 52-57, nSerie in 58-67 and the finger code at 70. A trailing space in the nine rut bytes
		// is cut, leaving eight.
		rut= new String(getSubArray(pdfDataByte, 0, 9)); //rut
		if(rut.endsWith(" ")) rut = rut.substring(0,8);
		
		// Hyphens are removed before comparing, so 12345678-9 matches a rut of 123456789. When no
		// run is set, runCorresponde keeps its previous value.
		if(runPorVerificar != null && !runPorVerificar.isEmpty()){
			if(rut.equals(runPorVerificar.replace("-", ""))) runCorresponde = true;
			else runCorresponde = false;
		}
		
		apepaterno = new String(pdfDataByte, 19, 30);apepaterno=apepaterno.trim();
		nac= new String(getSubArray(pdfDataByte, 49, 3)); //nac
		String fechaaux= new String(getSubArray(pdfDataByte, 52, 6));
		// The six bytes are read as YYMMDD and rebuilt as dd-MM-20YY, so 251231 becomes
		// 31-12-2025.
		fechaVenc= fechaaux.substring(4, 6)+"-"+ fechaaux.substring(2, 4)+"-20"+ fechaaux.substring(0, 2); //fechaVenc
		nSerie= new String(getSubArray(pdfDataByte, 58, 10)); //nSerie
		codigoDedo = pdfDataByte[70]; //codigoDedo
		dedo = fingerFromCode(codigoDedo); //Nombre del dedo
		//Obtenemos el DateFormat
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			Date date1 = sdf.parse(fechaVenc);
			Date date = new Date();
			String date2= sdf.format(date);
			// Formatting and re-parsing today drops the time of day, so a card expiring today is
			// not before today and is not marked expired. An unparsable date also leaves CIVencida
			// false.
			Date date3 = sdf.parse(date2);
			if (date1.before(date3)){CIVencida = true;} //Cedula vencida
			else{CIVencida = false;}
		} catch (ParseException ex) {CIVencida = false; ex.printStackTrace();}
		//Envia el evento de PDF417 leido
		if(evt==null)System.out.println("(BcodeScannerSerialio) procesarPDF: Listener = null!");
		else{evt.isPDF417Leido();}
	}
	//Determina el nombre del dedo a partir del codigo
	public String fingerFromCode(byte code){
		// Codes 1 to 5 give the right-hand fingers and 6 to 10 the left-hand ones; any other code
		// yields UNKNOWN.
		String result = "UNKNOWN";
		switch(code){
		case(1): result="PULGAR DERECHO"; break;
		case(2): result="INDICE DERECHO"; break;
		case(3): result="MEDIO DERECHO"; break;
		case(4): result="ANULAR DERECHO"; break;
		case(5): result="MEÑIQUE DERECHO"; break;
		case(6): result="PULGAR IZQUIERDO"; break;
		case(7): result="INDICE IZQUIERDO"; break;
		case(8): result="MEDIO IZQUIERDO"; break;
		case(9): result="ANULAR IZQUIERDO"; break;
		case(10): result="MEÑIQUE IZQUIERDO"; break;
		}
		return result;
	}
	//Obtiene un subarreglo de un arreglo
	public byte[] getSubArray(byte[] array, int offset, int length){
		// System.arraycopy throws when offset plus length runs past the source array, so callers
		// must pass a long enough array.
		byte[] result = new byte[length];
		System.arraycopy(array, offset, result, 0, length );
		return result;
	}
	//Guarda un arreglo de bytes en un archivo
	public int guardarArrayByte(byte[] Bytearr, String fname){
		// Overwrites any existing file; returns 1 on success and 0 after an I/O error.
		try (FileOutputStream fos = new FileOutputStream(fname, false)) { //Sobre-escribir, NO anexar
			fos.write(Bytearr);	
			System.out.println("-Utiles-: Guardado "+ fname);
			return 1;
		} catch (IOException ex) {System.out.println("guardarArrayByte (IOException): "+ ex);}
		return 0;
	}

	//Procesa los datos para obtener barcode
	public void procesarBarcode(){
		try {
			// The finally block notifies the listener whether decoding succeeds or barcodeString
			// is set to null.
			barcodeString = new String(barcodeByte, "UTF-8");
			System.out.println("Barcode Leido: "+barcodeString);
		} catch (UnsupportedEncodingException e) {
			barcodeString = null;
			System.out.println("(BcodeScannerSerialio) procesarBarcode: Error al leer código de barras!");
		}finally{
			//Envia la orden de recoger el dato
			if(evt==null)System.out.println("(BcodeScannerSerialio) procesarBarcode: Listener = null!");
			else{evt.isBarcodeLeido();}
		}
	}
	
	//Procesa los datos hasta obtener el MRZ
	public void procesarQR(){
		// Starting from an empty string means a payload without the marker reports an empty mrz,
		// not a value from an earlier scan.
		mrz="";
		try {
			String qrString = new String(qrDataByte, "ISO-8859-1");
			String mrzId = "mrz";
			// Skips the three marker letters plus one more character, so a marker at index 20
			// gives the substring from 24. A missing marker gives indexOf -1 and index 3, which
			// fails the check; a marker found before index 11 also fails it.
			int index = qrString.indexOf(mrzId)+4; 
			if(index>=15) mrz = qrString.substring(index);
		} catch (UnsupportedEncodingException e) {
			mrz = null;
			System.out.println("(BcodeScannerSerialio) procesarQR: Error al leer código QR!");
		}finally{
			//Envia la orden de recoger el dato
			if(evt==null)System.out.println("(BcodeScannerSerialio) procesarQR: Listener = null!");
			else{evt.isQRLeido(mrz);}
		}
	}
	
	//0-----------------JAVA RECEIVE THREAD-------------------START
	class RcvTask extends Thread {
		/**
		 * run does not read this stream; it polls the enclosing object's sp directly.
		 */
		SerInputStream sis;
		private volatile boolean running = true;

		public void terminate() {
			running = false;
		}
		/**
		 * Construction fails when the library reports port number -1.
		 */
		RcvTask(SerialPortLocal sp, String args[]) throws IOException {
			if (sp.getPortNum() == -1) {
				throw new IOException("RcvTask: serial port not initialized");	
			}
			sis = new SerInputStream(sp);
		}	
		int rdCnt;
		boolean gotEvent;
		@Override
		public void run() {
			int rcvCnt = 0;
			int bytesDisp = 0;
			// Each pass first waits for the receive count to settle: a changed count is recorded
			// and the pass restarts after 10 ms. A payload is handled only when two checks in a
			// row see the same count; counts of 300, 420 and 420 start a PDF417 read on the third
			// check.
			while (running) {
				try {			
					int rdCnt = 0;
					//Espera a que el dato termine de llegar antes de leerlo o descartarlo
					if(sp.rxReadyCount() != rcvCnt){rcvCnt = sp.rxReadyCount(); Thread.sleep(10); continue;}
					//Funcion para leer codigos de barra
					if(sp.rxReadyCount() > 10 && readAnotherBarcodes){ 
						bytesDisp = sp.rxReadyCount();
						barcodeByte = new byte[bytesDisp];
						rdCnt = sp.getData(barcodeByte);
						sp.txFlush();
						sp.rxFlush();
						procesarBarcode();
					} else if(readAnotherBarcodes) {sp.txFlush();sp.rxFlush();} //Termina de leer
					
					//Funcion para leer QR
					if(sp.rxReadyCount() >= 110 && readQRCode){ //110 codigo minimo QR
						bytesDisp = sp.rxReadyCount();
						qrDataByte = new byte[bytesDisp];
						rdCnt = sp.getData(qrDataByte);
						sp.txFlush();
						sp.rxFlush();
						procesarQR();
					} else if(readQRCode) {sp.txFlush();sp.rxFlush();} //Termina de leer

					
					if(sp.rxReadyCount() >= 420 && readPDF417){ //Puede cambiar
						bytesDisp = sp.rxReadyCount();
						pdfDataByte = new byte[bytesDisp];
						rdCnt=sp.getData(pdfDataByte);
						sp.txFlush();
						sp.rxFlush();
						procesarPDF();
					} else if(readPDF417) {sp.txFlush();sp.rxFlush();} //Termina de leer
					
					
					// In the combined mode the size decides the type: 410 bytes or more are parsed
					// as PDF417, 110 to 409 as QR, and anything smaller is flushed.
					if(readBothBarcodes){
						if(sp.rxReadyCount() >= 410){ //PDF417. Puede cambiar
							bytesDisp = sp.rxReadyCount();
							pdfDataByte = new byte[bytesDisp];
							System.out.println("Tamaño Bytes Código PDF417: " + bytesDisp);
							rdCnt=sp.getData(pdfDataByte);
							sp.txFlush();
							sp.rxFlush();
							procesarPDF();
						}else if(sp.rxReadyCount() >= 110){ //QR
							bytesDisp = sp.rxReadyCount();
							qrDataByte = new byte[bytesDisp];
							System.out.println("Tamaño Bytes Código QR: " + bytesDisp);
							rdCnt = sp.getData(qrDataByte);
							sp.txFlush();
							sp.rxFlush();
							procesarQR();
						} else {sp.txFlush();sp.rxFlush();} //Termina de leer
					}
					
					
					// Photo mode has no flush branch, so bytes accumulate until 6000 are ready.
					// The extra 500 ms lets more of the image arrive before everything waiting is
					// taken into one array.
					if(sp.rxReadyCount() >= 6000 && takingPhoto){ //Espera un poco y luego coge todo en un solo array
						Thread.sleep(500);
						bytesDisp = sp.rxReadyCount();
						photoByte = new byte[bytesDisp];
						System.out.println("Tamaño Bytes Foto: " + bytesDisp);
						rdCnt = sp.getData(photoByte);
						sp.txFlush();
						sp.rxFlush();
						procesarFoto();
					} 

				} catch (Exception e) {
					// Errors are printed and the loop keeps going; only terminate ends it.
					System.out.println("Error in receive task " + e);
					e.printStackTrace();
				} 
				try {
					Thread.sleep(10);
				} catch (InterruptedException exx) {}
			} 
		}
	}
	private long scanRcvd = System.currentTimeMillis();
	private boolean bAckSec = true;
	private long noReplyCount;
	/**
	 * Takes a CR-terminated token from filterByte, drops its first byte by shifting the rest one
	 * place left, and has ackBarcodeIfNeeded fill curScan. With sequence acknowledgement on, the
	 * scan is posted only when the parsed sequence number differs from sequenceNumLast.
	 */
	public void tokenEvent(byte[] tok, int tokLen) {
		tokRcvd = System.currentTimeMillis();
		String chk = new String(tok, 0, tokLen);
		checkLast = System.currentTimeMillis();
		//eat first byte
		for(int i = 0; i <tokLen; ++i){tok[i] = tok[i + 1];}
		tokLen--;
		scanRcvd = System.currentTimeMillis();
		noReplyCount = 0;
		ackBarcodeIfNeeded(tok, tokLen);
		String dataScan = new String(curScan);
		if(bAckSec){
			if(sequenceNumCur != sequenceNumLast){
				dataScan = new String(curScan);
				postScan();
			}
		} else {
			dataScan = new String(curScan);
			postScan();
		}
	}
	private void postScan() {
		String s = new String(curScan);
		System.out.println(s);
	}
	private int S_NUM_LEN = 4;
	private byte[] sNum = new byte[S_NUM_LEN + 1];
	private int scanCount;
	private int sequenceNumCur;
	private int sequenceNumLast;
	private byte[] curScan;
	private boolean bAckSim=false;
	/**
	 * When bAckSec is set, the last four bytes of the token hold the sequence number. For tokLen
	 * 10, snNdx goes to 6 and then 5, curScan gets 6 bytes with the first 5 copied from bcOff on,
	 * and tok[5] to tok[8] become the sequence digits.
	 */
	private void ackBarcodeIfNeeded(byte[] tok, int tokLen) {
		int bcOff = 0;
		if(bAckSim){S_NUM_LEN=0;}
		S_NUM_LEN = 0;
		if(bAckSec){S_NUM_LEN = 4;}
		int snNdx = tokLen - S_NUM_LEN;
		byte bcSym= tok[0];
		if(tok[0] == flgSTX){++bcOff;}
		//copy barcode (strip message and sym)
		--snNdx; //max index
		curScan = new byte[snNdx + 1];
		for(int i = 0, j = bcOff; i < snNdx; ++i, ++j) {curScan[i] = tok[j];}
		for(int i = 0; i < curScan.length; ++i){System.out.println("curScan[i] ="+curScan[i]);}
		if (bAckSec) {//save seq numd parse seq num
			for(int i = 0; i < S_NUM_LEN; ++i) {sNum[i] = tok[snNdx++];}
			sNum[S_NUM_LEN] = 0x20;//ascii space
			// The space in the fifth slot lets trim leave just the four digits, which are parsed
			// in base 16, so 001A gives 26. That slot is then set to the ack byte, and all five
			// bytes are sent back to the port.
			sequenceNumCur = Integer.parseInt((new String(sNum)).trim(), 16);
			sNum[S_NUM_LEN] = 0x06;//ackbyte
		}
		try {if (bAckSec) {sp.putData(sNum);}
		} catch (IOException ioe) {ioe.printStackTrace();}
	}


	/**
	 * STX and CR are static, so they hold their values before these instance fields are set:
	 * startFlag becomes 1 and endFlag 0, which equals CR, so filterByte ends a token at every byte
	 * 13.
	 */
	private int startFlag = STX;
	private int endFlag = CR;
	private static int NONE = 0;
	private static int STX = 1;
	private static int CR = 0;
	private static int ETX = 1;
	private static int LF = 2;
	private static int FILTER_BUF_SIZE = 1024;
	private byte[] fBuf = new byte[FILTER_BUF_SIZE];
	private int fBufNdx;
	private int tokEndCR = 13; 
	private int tokEndLF = 10; 
	private int tokEndETX = 3;
	private int flgSTX = 2;
	private int flgACK = 6;
	
	/**
	 * Builds tokens in fBuf one byte at a time. It drops zero bytes, ACK bytes and a line feed at
	 * the start of a token. A carriage return is stored and ends the token, which goes to
	 * tokenEvent before the index resets.
	 */
	private void filterByte(int rdByte) {
								if(rdByte == 0){return;} 
								if ((fBufNdx == 0) && (rdByte == tokEndLF)) {return;} 					
								if(rdByte == flgACK){return;} 
								fBuf[fBufNdx++] = (byte) rdByte;
								//send token string
								if (rdByte == tokEndCR) {
									if(endFlag == CR){							
										tokenEvent(fBuf, fBufNdx);
										fBufNdx = 0;
									}
								}
	}
	
	// -- TEST ---
	public static void main(String[] args) {
		// Selects the combined PDF417 and QR mode before init, leaves the reader running for 60
		// seconds, then closes the port.
		BcodeScannerSerialio test = new BcodeScannerSerialio();
		
		test.setBothBarcodes();
		
		//---Inicializa scanner---
		test.init("COM8");
		
		
		try{
			Thread.sleep(60000);
			test.close();
		}catch(InterruptedException e){System.out.println("Prueba Serialio (InterruptedException): " + e);}
		
	}
	// --- TEST ---
	
}
