package belnelor;

/**
 * Input of getTransactionData; no caller sets a field of it.
 */
public class EntradaWS implements java.io.Serializable {
}
