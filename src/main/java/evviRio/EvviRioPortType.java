/*
 * Declares the single remote operation, which maps an Entrada request to a Salida result.
 */
package evviRio;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface EvviRioPortType extends Remote {
    public Salida getDataSBIF(Entrada valor) throws RemoteException;
}
