/*
 * Declares the four remote operations of the websvtoc3 port. Each one takes a single request
 * object and may fail with RemoteException.
 */
package belnelor;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Websvtoc3PortType extends Remote {
    public TransactionOut generateTransaction(TransactionIn valor) throws RemoteException;
    public SalidaWS getTransactionData(EntradaWS valor) throws RemoteException;
    public String registraEquipo(InfoEquipo valor) throws RemoteException;
    public String chkExtEquipo(RegExtEquipo valor) throws RemoteException;
}
