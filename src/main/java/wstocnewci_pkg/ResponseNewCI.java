/*
 * Bean answer of generateTransactionNewCI, registered as ResponseNewCI in urn:wstocnewci and
 * filled by the Axis bean deserializer through its setters. All six values, including fecha and
 * hora, arrive as text with no parsing here, and any property the answer leaves out stays null.
 */
package wstocnewci_pkg;

/**
 * Answer of generateTransactionNewCI.
 */
public class ResponseNewCI implements java.io.Serializable {
    private String transactionControlNumber;
    private String id_dma;
    private String code;
    private String fecha;
    private String hora;
    private String status;

    public String getTransactionControlNumber() { return transactionControlNumber; }
    public void setTransactionControlNumber(String transactionControlNumber) { this.transactionControlNumber = transactionControlNumber; }
    public String getId_dma() { return id_dma; }
    public void setId_dma(String id_dma) { this.id_dma = id_dma; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getFecha() { return fecha; }
    public void setFecha(String fecha) { this.fecha = fecha; }
    public String getHora() { return hora; }
    public void setHora(String hora) { this.hora = hora; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
}
