/*
 * Reads an identity card through the first PC/SC terminal and runs fingerprint match-on-card
 * checks on it. After setMRZ and setReadPreferences, performDataRead opens a session, derives the
 * BAC key from fixed MRZ substrings, walks the EF.COM tag list, loads each selected data group
 * plus the SOD into fields, and then resets the card; the getters read those fields back. The
 * verify methods first repeat performDataRead with no groups selected, then send a compact
 * template through the same service and map the response to the CONST codes. A daemon thread polls
 * card presence every 100 ms while startCardCheck is on and reports through NewCIEvents, so
 * setEventListener must come first.
 */
package bew.toc.nci;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.util.Hex;

import org.jmrtd.BACKey;
import org.jmrtd.PassportService;
import org.jmrtd.lds.COMFile;
import org.jmrtd.lds.DG11File;
import org.jmrtd.lds.DG12File;
import org.jmrtd.lds.DG14File;
import org.jmrtd.lds.DG15File;
import org.jmrtd.lds.DG1File;
import org.jmrtd.lds.DG2File;
import org.jmrtd.lds.DG3File;
import org.jmrtd.lds.DG4File;
import org.jmrtd.lds.DG5File;
import org.jmrtd.lds.DG6File;
import org.jmrtd.lds.DG7File;
import org.jmrtd.lds.DisplayedImageInfo;
import org.jmrtd.lds.FaceInfo;
import org.jmrtd.lds.FingerInfo;
import org.jmrtd.lds.IrisInfo;
import org.jmrtd.lds.LDSFileUtil;
import org.jmrtd.lds.MRZInfo;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.UnknownDataGroup;

/**
 * Lectura BAC de datagrupos y verificacion MOC sobre un lector PC/SC.
 */
public class jSCardCLLib
{
    String Author = "Autor Ejemplo, Empresa Ejemplo S.A. Todos los derechos reservados. Abstengase de Hacer Ingenieria Reversa";
    String mrz = "";
    /**
     * Index n-1 stands for data group n; willReadTag indexes it directly, so it needs an entry for
     * every group number that EF.COM lists.
     */
    boolean[] preferences = new boolean[16];
    DG1File dg1;
    DG2File dg2;
    DG3File dg3;
    DG4File dg4;
    DG5File dg5;
    DG6File dg6;
    DG7File dg7;
    /**
     * Groups 8, 9, 10, 13 and 16 are kept as raw UnknownDataGroup objects built from their FID and
     * bytes.
     */
    UnknownDataGroup dg8;
    UnknownDataGroup dg9;
    UnknownDataGroup dg10;
    DG11File dg11;
    DG12File dg12;
    DG14File dg14;
    UnknownDataGroup dg13;
    DG15File dg15;
    UnknownDataGroup dg16;
    // Este es para valdar DGs
    SODFile sod;
    /**
     * Caps the minutiae passed to TemplateConvert; with 40, a conversion yields at most 120 bytes.
     */
    private int maxMinutiae=40;
    // Esta es la llamada al servicio de la tarjeta, jmrtd PC/SC implementation
    PassportTestService service;
    /**
     * Set when performDataRead, verifyBio or processFingerInfo fails, and when a verify method's
     * same-card check returns 0.
     */
    String lastError = "";
    /**
     * Finger codes filled only by processFingerInfo from the first two bytes of the card's answer;
     * both stay 0 until it runs.
     */
    public byte F1 = 0;
    public byte F2 = 0;
    /**
     * After a verify, holds F1 for a hit on 0x91, F2 for a hit on 0x92, and 0 for no hit; an error
     * response leaves it unchanged.
     */
    public byte VerifiedFinger=0;
    NewCIEvents evt = null;
    CardTerminal terminal;
    /**
     * Written by caller threads and read by the poll thread, which is why it is volatile.
     */
    volatile boolean doPoll = false;
    /**
     * Counted in 100 ms loop steps, so setSCardReadTimeout(5000) stores 50.
     */
    int toutmsc = 200; //default 20 segs

    /**
     * True only after Initialize has found a terminal; the poll thread clears it on any exception,
     * so its next step calls Initialize again.
     */
    boolean inited;

    /**
     * Picks the terminal first, then starts a daemon poll thread that loops forever but does not
     * keep the JVM alive.
     */
    public jSCardCLLib()
    {
        Initialize();
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                runDetectCardThread();
            }
        });
        t1.setDaemon(true);
        t1.start();
    }

    public void Initialize()
    {
        try
        {
            // list().get(0) throws when no terminal is attached; the catch then leaves inited
            // false and terminal null.
            TerminalFactory tf = TerminalFactory.getInstance("PC/SC", null);
            CardTerminals terminals = tf.terminals();
            terminal = terminals.list().get(0);
            System.out.println("Terminal: " + terminal.getName());
            inited = true;
        }
        catch (Exception ex)
        {
            inited = false;
            terminal = null;
            System.out.println("Initialize: " + ex.getMessage());
        }
    }

    /**
     * Uses a fresh factory and only reports whether any terminal exists; terminal and inited are
     * left untouched.
     */
    public boolean checkNFCInit(){
        try {
            TerminalFactory tf = TerminalFactory.getInstance("PC/SC", null);
            CardTerminals terminals = tf.terminals();
            if (terminals.list().size()>0){
                CardTerminal ct = terminals.list().get(0);
                System.out.println("Primet NFC detectado: " + ct.getName());
                return true;
            }else{
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

    }


    public boolean isInited()
    {
        return inited;
    }


    public void runDetectCardThread(){
        System.out.println("Ini Thd");
        int stepsVer = 0;
        // Each pass sleeps 100 ms; stepsVer counts passes only while doPoll is set and drops back
        // to 0 as soon as polling stops.
        while(true){
            try {
                Thread.sleep(100);
                if (doPoll){
                    stepsVer++;
                    // A failed initialization also restarts the timeout count, so the timeout runs
                    // from the first step that finds a terminal.
                    if (!isInited())
                    {
                        System.out.println("Not Inited!");
                        stepsVer=0;
                        Initialize();
                    }
                    else
                    {
                        evt.CardTicking(terminal.isCardPresent());
                    }
                    // Once the step count reaches toutmsc, polling stops by itself and the
                    // listener gets captureFinished(-1).
                    if (stepsVer==toutmsc){
                        doPoll=false;
                        stepsVer=0;
                        evt.captureFinished(-1);
                    }

                }
                else stepsVer=0;
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
                // Any failure, such as a missing listener or a lost reader, forces a
                // re-initialization on the next polling step.
                inited = false;
            }

        }
    }

    public void setSCardReadTimeout(int msec){
        // Integer division drops the remainder, so 2050 ms gives 20 steps, about 2 seconds.
        toutmsc=msec/100;
        System.out.println("Cantidad de vueltas: " +toutmsc);
    }

    public void setEventListener(NewCIEvents cs){
        evt=cs;
    }

    public void stopCardCheck(){
        doPoll=false;
    }

    public void startCardCheck(){
        doPoll=true;
    }

    public void performDataRead() throws Exception
    {
        System.out.println("MRZ: " + mrz);
        int fallout=0;
        try{
            // Closes the session of any previous read before opening a new one on the current
            // terminal.
            if (service != null) service.close();
            service = new PassportTestService(CardService.getInstance(terminal));
            if (service != null) {
                service.open();
            }
            // The key uses characters 0-8, 10-15 and 17-22 of the MRZ string and skips positions 9
            // and 16; a string shorter than 23 characters throws here.
            BACKey bacKey = new BACKey(mrz.substring(0, 9), mrz.substring(10, 16), mrz.substring(17, 23));
            service.doBAC(bacKey);

        //Obtenemos el comfile con los datagroups
            InputStream is = service.getInputStream(PassportService.EF_COM);
            COMFile com = new COMFile(is);
            int[] tagList = com.getTagList();
        // Se leen los datagroups marcados en las preferencias
            for(int tag:tagList){
                // Maps each EF.COM tag to its data-group number for the preference check and to
                // its FID for reading and for the switch.
                int dgNumber = LDSFileUtil.lookupDataGroupNumberByTag(tag);
                short dnum =  LDSFileUtil.lookupFIDByDataGroupNumber(dgNumber);
                if (willReadTag(dgNumber))
                {
                    // Records the FID being read so that the catch block can report which group
                    // failed; it stays 0 if the failure comes before any group.
                    fallout=dnum;
                    // Leido entero: jmrtd lee las imagenes despues, y resetCard cierra la sesion BAC.
                    InputStream ist = new ByteArrayInputStream(service.getInputStream(dnum).readAllBytes());
                    // Groups that are not selected in this read keep whatever an earlier read
                    // stored in their fields.
                    switch(dnum)
                    {
                        case PassportService.EF_DG1:
                            dg1 = new DG1File(ist);
                            break;
                        case PassportService.EF_DG2:
                            dg2 = new DG2File(ist);
                            break;
                        case PassportService.EF_DG3:
                            dg3 = new DG3File(ist);
                            break;
                        case PassportService.EF_DG4:
                            dg4 = new DG4File(ist);
                            break;
                        case PassportService.EF_DG5:
                            dg5 = new DG5File(ist);
                            break;
                        case PassportService.EF_DG6:
                            dg6 = new DG6File(ist);
                            break;
                        case PassportService.EF_DG7:
                            dg7 = new DG7File(ist);
                            break;
                        case PassportService.EF_DG8:
                            dg8 = new UnknownDataGroup(dnum, ist);
                            break;
                        case PassportService.EF_DG9:
                            dg9 = new UnknownDataGroup(dnum, ist);
                            break;
                        case PassportService.EF_DG10:
                            dg10 = new UnknownDataGroup(dnum, ist);
                            break;
                        case PassportService.EF_DG11:
                            dg11 = new DG11File(ist);
                            break;
                        case PassportService.EF_DG12:
                            dg12 = new DG12File(ist);
                            break;
                        case PassportService.EF_DG13:
                            dg13 = new UnknownDataGroup(dnum, ist);
                            break;
                        case PassportService.EF_DG14:
                            dg14 = new DG14File(ist);
                            break;
                        case PassportService.EF_DG15:
                            dg15 = new DG15File(ist);
                            break;
                        case PassportService.EF_DG16:
                            dg16 = new UnknownDataGroup(dnum, ist);
                            break;
                        case PassportService.EF_SOD:
                            sod = new SODFile(ist);
                            break;
                    }
                }
            }
            // El SOD no figura en la lista de tags del COM: se lee siempre
            sod = new SODFile(new ByteArrayInputStream(service.getInputStream(PassportService.EF_SOD).readAllBytes()));
            service.resetCard();
        }
        catch (Exception ex)
        {
            // Reports the failing FID and keeps the message in lastError, then rethrows so the
            // caller still sees the exception.
            System.out.println("Falla en DG:"+fallout);
            lastError = ex.getMessage();
            throw ex;
        }
        System.out.println("BAC Terminado");
    }

    /**
     * @param mrz cadena MRZ usada para la clave BAC
     */
    public void setMRZ(String mrz)
    {
        this.mrz = mrz;
    }

    /**
     * booleanos de 1-16, true si se quiere leer el datagroup correspondiente
     *
     * @param readPreferences
     */
    public void setReadPreferences(boolean[] readPreferences)
    {
        // Stores the caller's array itself, so later changes to that array change what the next
        // read selects.
        preferences = readPreferences;
    }

    /**
     * Indica si el datagroup dado debe leerse
     *
     * @param tag numero de datagroup
     * @return true si se lee
     */
    private boolean willReadTag(int tag)
    {
        // Data group n reads preferences[n-1]; a group number of 0 or above the array length
        // throws ArrayIndexOutOfBoundsException.
        return preferences[tag - 1];
    }

    /**
     * Devuelve el datagroup codificado segun su FID
     *
     * @param dnum
     * @return
     */
    public byte[] Get_DataGroup(short dnum)
    {
        // A group that was never read is a null field, whose dereference is caught and turned into
        // null; an FID outside the switch also returns null.
        try
        {
            switch(dnum)
            {
                case PassportService.EF_DG1:
                    return dg1.getEncoded();
                case PassportService.EF_DG2:
                    return dg2.getEncoded();
                case PassportService.EF_DG3:
                    return dg3.getEncoded();
                case PassportService.EF_DG4:
                    return dg4.getEncoded();
                case PassportService.EF_DG5:
                    return dg5.getEncoded();
                case PassportService.EF_DG6:
                    return dg6.getEncoded();
                case PassportService.EF_DG7:
                    return dg7.getEncoded();
                case PassportService.EF_DG8:
                    return dg8.getEncoded();
                case PassportService.EF_DG9:
                    return dg9.getEncoded();
                case PassportService.EF_DG10:
                    return dg10.getEncoded();
                case PassportService.EF_DG11:
                    return dg11.getEncoded();
                case PassportService.EF_DG12:
                    return dg12.getEncoded();
                case PassportService.EF_DG13:
                    return dg13.getEncoded();
                case PassportService.EF_DG14:
                    return dg14.getEncoded();
                case PassportService.EF_DG15:
                    return dg15.getEncoded();
                case PassportService.EF_DG16:
                    return dg16.getEncoded();
                case PassportService.EF_SOD:
                    return sod.getEncoded();
            }
        }
        catch (Exception ex)
        {
            System.out.println("Grupo: " + dnum + "==null");
            return null;
        }
        return null;
    }

    public byte[] getFOTO_DG2()
    {
        // Returns only the encoding of the first face entry, or null if the list is empty; DG2
        // must have been read first.
        List<FaceInfo> infos = dg2.getFaceInfos();
        for (Iterator<FaceInfo> iterator = infos.iterator(); iterator.hasNext();)
        {
            FaceInfo inf = iterator.next();
            return inf.getEncoded();
        }
        return null;
    }

    public byte[] getFOTO_DG3()
    {
        List<FingerInfo> infos = dg3.getFingerInfos();
        for (Iterator<FingerInfo> iterator = infos.iterator(); iterator.hasNext();)
        {
            FingerInfo inf = iterator.next();
            return inf.getEncoded();
        }
        return null;
    }

    public byte[] getFOTO_DG4()
    {
        List<IrisInfo> infos = dg4.getIrisInfos();
        for (Iterator<IrisInfo> iterator = infos.iterator(); iterator.hasNext();)
        {
            IrisInfo inf = iterator.next();
            return inf.getEncoded();
        }
        return null;
    }

    public byte[] getFOTO_DG7()
    {
        List<DisplayedImageInfo> infos = dg7.getImages();
        for (Iterator<DisplayedImageInfo> iterator = infos.iterator(); iterator.hasNext();)
        {
            DisplayedImageInfo inf = iterator.next();
            return inf.getEncoded();
        }
        return null;
    }

    public MRZInfo getMRZInfo(){
        // Needs DG1 to have been selected and read, otherwise dg1 is null.
        return dg1.getMRZInfo();
    }

    /**
     * The retry count is a field, so it carries across calls until a success or a final failure
     * resets it.
     */
    int checkSameCardMaxRetry = 2;
    int checkSameCardRetry = 0;
    private int checkSameCard()throws Exception
    {
        //Maximo son 2 intentos
        boolean [] prev = preferences;
        // With every preference false, the read selects no data groups and performs only the BAC,
        // EF.COM and SOD steps, so it succeeds only if the card accepts the key from the stored
        // MRZ.
        boolean [] arr = new boolean[16];
        for(int i = 0;i<arr.length;i++){
            arr[i]=false;
        }
        try{
            setReadPreferences(arr);
            this.performDataRead();
            checkSameCardRetry=0;
            return 1;
        }
        catch(Exception ex){
            // The first failure retries once; the second failure clears the count and rethrows, so
            // at most two reads are tried.
            checkSameCardRetry++;
            if (checkSameCardRetry>=checkSameCardMaxRetry){
                checkSameCardRetry=0;
                System.out.println("CAIDA EN CHECKSAMECARD");
                throw (ex);
            }
            // In the recursive call the saved preferences are the all-false array; the outer
            // finally still restores the caller's original array.
            return checkSameCard();
        }
        finally{
            setReadPreferences(prev);
        }
    }

    /**
     * Verifica una huella contra la tarjeta.
     *
     * 999 Hit
     * -999 No Hit
     * -1 Error
     *
     * @param fp template compacto
     * @param finger indice del dedo
     * @return codigo de resultado
     */
    public int verifySingleFinger(byte[] fp, byte finger) throws Exception
    {
        // The fingerprint template is sent unchanged, so it must already be in the compact
        // three-byte form.
        if (checkSameCard()==0)
        {
            lastError = "La cedula ingresada no es la misma!";
            return CONST.MOC_ERROR;
        }
        return verifyBio(fp,finger);
    }

    public int verifyTwoFinger(byte[] ansi) throws Exception
    {
        // The ANSI template is converted before the card is touched, so a malformed template
        // throws before any card read.
        byte[] cnv = TemplateConvert.convert_minutiae(ansi, maxMinutiae, TemplateConvert.ANSI378);
        if (checkSameCard()==0)
        {
            lastError = "La cedula ingresada no corresponde!";
            return CONST.MOC_ERROR;
        }
        
        // Primero se prueba el primer dedo y luego el segundo
        byte finger = (byte)0x91;
        int result = verifyBio(cnv,finger); 

		System.out.println("First return. " + result);
        if (result!=CONST.MOC_HIT){
            int firstResult = result;
            // Tries the second finger only when the first gives no hit; a second error keeps the
            // first result, so NO_HIT then ERROR returns -999, while NO_HIT then HIT returns 999.
            finger = (byte)0x92;
            result = verifyBio(cnv,finger); 
            if(result == CONST.MOC_ERROR)
                result = firstResult;
        }
        
        System.out.println("VerifiedFinger: "+getVerifiedFinger());

        return result;
    }

    /**
     * Convierte una plantilla ISO 19794 a formato compacto
     *
     * @param fp template ISO
     * @return minucias en formato compacto
     */
    public byte[] template_converter(byte[] fp)
    {
        // Uses the ISO offsets and angle unit with the same minutia cap as verifyTwoFinger.
        return TemplateConvert.convert_minutiae(fp,maxMinutiae,TemplateConvert.ISO19794);
    }

    private int verifyBio(byte[] fp,byte finger)throws Exception{
        try{
            // Selects the match-on-card function for this finger code and then sends the template;
            // both use the session opened by performDataRead.
            service.selectMOC(null,finger);
            byte[] sresp = service.performMOC(fp,finger);
            System.out.println("verifyBioResp :" + Hex.bytesToHexString(sresp));
            // 99 (0x63) sin coincidencia, 144 (0x90) coincidencia
            int sresps = sresp[0] & 0x00FF;
            System.out.println("SRESP:" + sresps);

            // Only the first response byte is checked; an empty response throws, which the catch
            // turns into MOC_ERROR.
            if (sresps == 99){
                VerifiedFinger = 0;
                return CONST.MOC_NO_HIT;
            }
            else if (sresps == 144){
                // Any finger code other than 0x91 that gets a hit records F2.
                VerifiedFinger=(finger==(byte)0x91)?F1:F2;
                return CONST.MOC_HIT;
            }
            else
            {
                System.out.println("SRESP:" + sresps);
                return CONST.MOC_ERROR;
            }
        }
        catch(Exception ex){
            // Every exception from the card calls becomes MOC_ERROR, with its message kept in
            // lastError.
            this.lastError = ex.getMessage();
            return CONST.MOC_ERROR;
        }
    }

    public void processFingerInfo() throws Exception {
        try {
            // Needs the session opened by performDataRead; a response shorter than two bytes
            // throws and is rethrown after lastError is set.
            service.sendSelectMOC(0);
            byte[] resp = service.CollectFingerNames();
            F1=resp[0];
            F2=resp[1];
        } catch (Exception ex) {
            lastError = ex.getMessage();
            throw ex;
        }
    }

    public byte getFingerCode(int code){
        // Codes 1 and 2 select the finger codes read by processFingerInfo; any other code gives 0.
        if (code==1){
            return F1;
        }
        else if (code==2){
            return F2;
        }
        else{
            return 0;
        }
    }

    public String getFingerName(byte code){
        // Any code not listed, including 0, gives DESCONOCIDO.
        switch(code)
        {
            case 5: return "PULGAR DERECHO";
            case 6: return "PULGAR IZQUIERDO";
            case 9: return "INDICE DERECHO";
            case 10: return "INDICE IZQUIERDO";
            case 13: return "MEDIO DERECHO";
            case 14: return "MEDIO IZQUIERDO";
            case 17: return "ANULAR DERECHO";
            case 18: return "ANULAR IZQUIERDO";
            case 21: return "ME\u00d1IQUE DERECHO";
            case 22: return "ME\u00d1IQUE IZQUIERDO";
            case 0: return "DESCONOCIDO";
            default: return "DESCONOCIDO";
        }
    }

    public String getLastError(){
        return lastError;
    }

    public byte getVerifiedFinger(){
        return VerifiedFinger;
    }

    public void setMaxMinutiae(int ms){
        // Applies only to later conversions; the output size is three times the smaller of the
        // template's count and this cap.
        maxMinutiae=ms;
    }

    public DG11File getDG11Data()
    {
        // Stays null until DG11 is selected and read.
        return dg11;
    }

}
