/*
 * Bean sent as the only parameter of generateTransaction. Websvtoc3BindingStub registers it as
 * TransactionIn in urn:belnelor, and the Axis bean serializer writes one element per getter and
 * setter pair, with no checks or defaults here.
 */
package belnelor;

/**
 * Input of generateTransaction: the scanned PDF417, the live finger and who sends them.
 */
public class TransactionIn implements java.io.Serializable {
    private String idCliente;
    private String idEquipo;
    /**
     * pdf417, min378 and huella are kept by reference, not copied. An array that is changed after
     * its setter runs and before the call is sent goes out changed. Axis sends each array as
     * base64 text.
     */
    private byte[] pdf417;
    private byte[] min378;
    private byte[] huella;
    private String nombreUsuario;
    private String passUsuario;
    private String pcName;
    private String pcUser;
    private String pcIP;
    private String serieHuellero;
    private String serieLectorBarra;

    public String getIdCliente() { return idCliente; }
    public void setIdCliente(String idCliente) { this.idCliente = idCliente; }
    public String getIdEquipo() { return idEquipo; }
    public void setIdEquipo(String idEquipo) { this.idEquipo = idEquipo; }
    public byte[] getPdf417() { return pdf417; }
    public void setPdf417(byte[] pdf417) { this.pdf417 = pdf417; }
    public byte[] getMin378() { return min378; }
    public void setMin378(byte[] min378) { this.min378 = min378; }
    public byte[] getHuella() { return huella; }
    public void setHuella(byte[] huella) { this.huella = huella; }
    public String getNombreUsuario() { return nombreUsuario; }
    public void setNombreUsuario(String nombreUsuario) { this.nombreUsuario = nombreUsuario; }
    public String getPassUsuario() { return passUsuario; }
    public void setPassUsuario(String passUsuario) { this.passUsuario = passUsuario; }
    public String getPcName() { return pcName; }
    public void setPcName(String pcName) { this.pcName = pcName; }
    public String getPcUser() { return pcUser; }
    public void setPcUser(String pcUser) { this.pcUser = pcUser; }
    /**
     * Property names come from the accessors by the JavaBeans rules: getPcIP gives pcIP, and
     * getSerieLectorBarra gives serieLectorBarra. Renaming an accessor renames its element.
     */
    public String getPcIP() { return pcIP; }
    public void setPcIP(String pcIP) { this.pcIP = pcIP; }
    public String getSerieHuellero() { return serieHuellero; }
    public void setSerieHuellero(String serieHuellero) { this.serieHuellero = serieHuellero; }
    public String getSerieLectorBarra() { return serieLectorBarra; }
    public void setSerieLectorBarra(String serieLectorBarra) { this.serieLectorBarra = serieLectorBarra; }
}
