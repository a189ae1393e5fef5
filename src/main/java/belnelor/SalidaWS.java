package belnelor;

/**
 * Answer of getTransactionData; no caller reads a field of it.
 */
public class SalidaWS implements java.io.Serializable {
}
