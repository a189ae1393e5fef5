/*
 * Listener methods that all return nothing; only statusInitBcodeScanner and isQRLeido carry a
 * value, a flag and a string.
 */
package jtoc.barcode;

/********************************************************************
 * Eventos para BcodeScannerSerialio.
 *******************************************************************/
public interface EventsBcode
{
    public void isPDF417Leido();

    public void isPhotoReady();

    public void statusInitBcodeScanner(boolean status);

    public void isBarcodeLeido();

    public void isQRLeido(String mrz);
}
