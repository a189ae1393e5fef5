/*
 * Drives a fingerprint reader through the JSGFPLib JNI wrapper. InitLibrary auto-detects and opens
 * the device, reads its info and sets the template format, then reports the outcome through
 * statusInitValdaTor. run, meant for its own thread, sizes a grayscale image from the device info
 * and loops while canRun. Each pass captures into the image's pixel array, encodes a JPEG copy and
 * calls getTemplate, which fires isTemplateReady. The expected order is setListenerEvento,
 * InitLibrary, setCalidad, then run; stop ends the loop and close releases the device. The capture
 * thread and callers share these fields, and only canRun is volatile.
 */
package jtoc.valdator.v2;

import ValdaTor.FDxSDKPro.jni.JSGFPLib;
import ValdaTor.FDxSDKPro.jni.SGDeviceInfoParam;
import ValdaTor.FDxSDKPro.jni.SGFDxDeviceName;
import ValdaTor.FDxSDKPro.jni.SGFingerInfo;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ValdaTor_2 implements Runnable
{
    // --------------------------------------------------- >> INICIO VARIABLES *** 
    private long ret, devicePort;
    /**
     * Null until InitLibrary and again after close; run skips capture while it is null.
     */
    private JSGFPLib fplib = null;
    /**
     * Filled by GetDeviceInfo; run takes the image width and height from it, so InitLibrary must
     * succeed before run.
     */
    private SGDeviceInfoParam deviceInfo = new SGDeviceInfoParam();
    private BufferedImage img1gray;
    /**
     * imageBuffer1 is the backing array of img1gray, FullMinBuffer is max-size template scratch,
     * MinutiaeData is the template trimmed to its real size, and imgSend holds the JPEG bytes.
     */
    private byte[] imageBuffer1, FullMinBuffer, MinutiaeData, imgSend;
    private String imgEncoded = "";
    /**
     * volatile so a stop() call from another thread is seen by the run loop.
     */
    private volatile boolean canRun = true;
    private boolean initStatus = false;
    private boolean templateOk = false;
    /**
     * Passed to GetImageEx on every capture; it is 0 until setCalidad is called.
     */
    private int calidad;
    // --------------------------------------------------- >> INICIO EVENTOS ***
    EventsValdaTor evt;

    public void setListenerEvento(EventsValdaTor ev)
    {
        if(ev == null) System.out.println("(ValdaTor) setListenerEvento: Listener = null!");
        
        evt = ev;
    }
    // --------------------------------------------------- >> INICIO METODOS ***
    /**
     * Retorna true si se logro crear template.
     */
    public boolean isTemplateOk() { return templateOk; }
    
    public boolean getInitStatus() { return initStatus; }
    
    public void setCalidad(int qual) { this.calidad = qual; }
    
    public byte[] getMinutiaeBuffer() { return MinutiaeData; }
    
    public byte[] getImageBuffer() { return imageBuffer1; }
    
    public byte[] getImageEnviar() { return imgSend; }
    
    public String getImageBase64String() { return imgEncoded; }
    
    public BufferedImage getBufferedImage() { return img1gray; }
    
    /**
     * Si se logra init del lector al menos es porque existe libreria.
     */
    public void InitLibrary()
    {
        /************ INIT valdaTor *****************/
        // Create JSGFPLib object
        fplib = new JSGFPLib();

        // Deteccion automatica del dispositivo
        ret = fplib.Init(SGFDxDeviceName.SG_DEV_AUTO);
        // Each step runs only if the previous one returned 0; the first nonzero code is printed
        // and initStatus stays false.
        if (fplib != null && ret == 0L) 
        {
            System.out.println("JSGFPLib Initialization Success");
            // Open FDx device (957: puerto automatico)
            devicePort = 957L;

            ret = fplib.OpenDevice(devicePort);
            if (ret == 0L)  
            {
                // Get device info
                ret = fplib.GetDeviceInfo(deviceInfo);

                if (ret == 0L)  
                {
                    // 256: formato de template ANSI 378
                    int mode = 256;
                    ret = fplib.SetTemplateFormat((short)mode);
                    if(ret == 0L)
                    {   
                        initStatus = true;
                        // After success, ret is overwritten with GetLastError only for the log
                        // line.
                        ret = fplib.GetLastError();
                        System.out.println("InitLibrary() OK [" + ret + "]");
                    }
                    else System.out.println("SetTemplateFormat() Error [" + ret + "]");
                }
                else System.out.println("GetDeviceInfo() Error [" + ret + "]");
            }
            else System.out.println("OpenDevice() Error [" + ret + "]");
        }
        else  System.out.println("JSGFPLib Initialization Failed");
        
        // The event fires on both success and failure and carries initStatus.
        if(evt == null) System.out.println("(ValdaTor) ValdaTor: Listener = null!");
        else evt.statusInitValdaTor(initStatus);
        
        /************ INIT valdaTor *****************/
    }
    
    /**
     * Builds a template from whatever image is currently in imageBuffer1, so it belongs after a
     * capture. For example, a max size of 400 and a real size of 250 give a 250-byte MinutiaeData.
     * On failure MinutiaeData keeps its previous value while templateOk becomes false.
     */
    public void getTemplate()
    {
        /************ secure 378 template *****************/
        int[] maxSize = new int[1];
        int[] size = new int[1];
        
        long iError = 0;
        SGFingerInfo fingerInfo = new SGFingerInfo();
        iError = fplib.GetMaxTemplateSize(maxSize);
        FullMinBuffer = new byte[maxSize[0]];  
        
        iError = fplib.CreateTemplate(fingerInfo, imageBuffer1, FullMinBuffer);
        
        if(iError == 0L) iError = fplib.GetTemplateSize(FullMinBuffer, size);
        if(iError == 0L)
        {
            templateOk = true;
            MinutiaeData = this.getSubArray(FullMinBuffer, 0, size[0]);
        }
        else templateOk = false;
        
        if(evt == null) System.out.println("(ValdaTor) getTemplate: Listener = null!");
        else evt.isTemplateReady(templateOk);
        
        /************ secure 378 template *****************/
    }
    
    /**
     * Each known code prints one label; because the codes are distinct, at most one line prints,
     * and unknown codes print nothing.
     */
    public void ErrPrints(long err) 
    {
        if(err == 1L) System.out.println("Valdator: Creation Failed");
        if(err == 59L) System.out.println("Valdator: Dev Already Open");
        if(err == 7L) System.out.println("Valdator: Dll Load Alg");
        if(err == 6L) System.out.println("Valdator: Dll Load Driver");
        if(err == 5L) System.out.println("Valdator: Dll Load General");
        if(err == 105L) System.out.println("Valdator: Extract Fail");
        if(err == 101L) System.out.println("Valdator: Error Feat Number");
        if(err == 2L) System.out.println("Valdator: Function Failed");
        if(err == 60L) System.out.println("Valdator: Get Serial Number Failed");
        if(err == 52L) System.out.println("Valdator: Initialize Failed");
        if(err == 3L) System.out.println("Valdator: Invalid Parameter");
        if(err == 103L) System.out.println("Valdator: Invalid Template");
        if(err == 104L) System.out.println("Valdator: Invalid Template 2");
        if(err == 102L) System.out.println("Valdator: Invalid Template Type");
        if(err == 201L) System.out.println("Valdator: JNI Dll Load Failed");
        if(err == 58L) System.out.println("Valdator: Lack of Bandwidth");
        if(err == 53L) System.out.println("Valdator: Line Dropped");
        if(err == 106L) System.out.println("Valdator: Match Fail");
        if(err == 4L) System.out.println("Valdator: Not Used");
        if(err == 51L) System.out.println("Valdator: System Load Failed");
        if(err == 54L) System.out.println("Valdator: Time Out");
        if(err == 61L) System.out.println("Valdator: Unsupported Device");
        if(err == 57L) System.out.println("Valdator: Wrong Image");
    }
    
    /**
     * The loop exits at its next check, so a capture in progress and its 1-second pause finish
     * first.
     */
    public void stop() { canRun = false; }
    
    /**
     * fplib must be non-null here. Call stop first, because run's null check and its device call
     * are not atomic with this teardown.
     */
    public void close()
    {
        /*************** CLOSE *****************/        
        // Close device
        long err;
        err = fplib.CloseDevice();
        System.out.println("CloseDevice returned : [" + err + "]");

        // Destroy SGFDxLib
        fplib.Close();
        System.out.println("Close returned : [" + err + "]");
        
        // After this, the buffer getters return null and InitLibrary is needed before capturing
        // again.
        fplib = null;
        imageBuffer1 = null;
        FullMinBuffer = null;
        MinutiaeData = null;
        imgSend = null;
        /*************** CLOSE *****************/
    }
    
    /**
     * Throws IndexOutOfBoundsException if offset plus length exceeds the array, and
     * NegativeArraySizeException for a negative length.
     */
    public byte[] getSubArray(byte[] array, int offset, int length)
    {
        byte[] result = new byte[length];
        System.arraycopy(array, offset, result, 0, length);
        return result;
    }
    
    @Override
    public void run()
    { 
        // Init Normal Image Buffer
        img1gray = new BufferedImage(deviceInfo.imageWidth, deviceInfo.imageHeight, BufferedImage.TYPE_BYTE_GRAY);
        imageBuffer1 = ((DataBufferByte) img1gray.getRaster().getDataBuffer()).getData();
        int numCapture = 0;
        
        while(canRun)
        {
            if(fplib != null)
            {
                // Any nonzero return skips this pass and retries at once, without the 1-second
                // pause.
                long ret = fplib.GetImageEx(imageBuffer1, 0, 0, this.calidad);
               
                if(ret == 0L)
                {
                    numCapture++;
                    System.out.println("Imagen Capturada: " + numCapture);
                    
                    // Convierte imagen a JPG
                    ByteArrayOutputStream op = new ByteArrayOutputStream();
                    // If encoding fails, imgSend gets whatever bytes were written, possibly none.
                    try { ImageIO.write(img1gray, "jpg", op); }
                    catch(IOException e1)
                    {
                        System.out.println("ValdaTor IOException: " + e1);
                    }
                    imgSend = op.toByteArray();
                    
                    // Runs on this capture thread, so isTemplateReady handlers execute here once
                    // per captured image.
                    getTemplate();

                    // Pausa entre capturas
                    try { Thread.sleep(1000); }
                    catch(InterruptedException e)
                    {
                        System.out.println("ValdaTor InterruptedException: " + e);
                        // An interrupt ends the loop, just as stop() does.
                        canRun = false;
                    }
                }
            }
        }
    }
    
    /**
     * Matches at security level 5 in both orders and returns true if either order matches; error
     * codes are only logged. The second call overwrites matched[0].
     */
    public boolean matchANSI378Templates(byte[] ANSIminutiaeBuffer1, byte[] ANSIminutiaeBuffer2)
    {
        boolean[] matched = new boolean[1];
        int[] score = new int[1];
        matched[0] = false;
        score[0] = 0;
        long err;
        
        // ANSI Template 1 and ANSI Template 2 Matching (nivel de seguridad 5)
        System.out.println("Call MatchAnsiTemplates()");
        err = fplib.MatchAnsiTemplate(ANSIminutiaeBuffer1, 0, ANSIminutiaeBuffer2, 0, 5L, matched);
        System.out.println("MatchANSITemplates returned : [" + err + "]");
            
        System.out.println("ANSI-1 <> ANSI-2 Match Result : [" + matched[0] + "]");
        if(matched[0]) return matched[0];
        else
        {   
            // Invert query
            err = fplib.MatchAnsiTemplate(ANSIminutiaeBuffer2, 0, ANSIminutiaeBuffer1, 0, 5L, matched);
            System.out.println("MatchANSITemplates returned : [" + err + "]");
            
            System.out.println("ANSI-2 <> ANSI-1 Match Result : [" + matched[0] + "]");
        }
        
        return matched[0];
    }
}
