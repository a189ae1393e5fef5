/*
 * Bean sent as the only parameter of generateTransactionNewCI. WstocnewciBindingStub registers it
 * as RequestNewCI in urn:wstocnewci, and the Axis bean serializer writes one element per getter
 * and setter pair. Each setter stores its argument as given and each getter returns it, with no
 * checks, defaults, trimming or copying. Every property is a String or a byte array except result,
 * which is the only int.
 */
package wstocnewci_pkg;

/**
 * Input of generateTransactionNewCI: the new card's data and the match-on-card result.
 */
public class RequestNewCI implements java.io.Serializable {
    /**
     * nombreUsuario and passUsuario are the same pair of string properties that the belnelor and
     * tocchileans requests carry; they are serialized like every other property.
     */
    private String nombreUsuario;
    private String passUsuario;
    private String plataforma;
    /**
     * Underscored names reach the wire as written. The JavaBeans rules lower only the first letter
     * after get, so getVer_id gives ver_id and getId_Cliente gives id_Cliente, matching these
     * fields.
     */
    private String ver_id;
    private String id_Cliente;
    private String reg_Equipo;
    private String descripcion;
    /**
     * pc_Name, pc_User, pc_IP, serie_H and serie_B are kept as given. The pc_IP property keeps IP
     * in capitals because only the first letter after get is lowered.
     */
    private String pc_Name;
    private String pc_User;
    private String pc_IP;
    private String serie_H;
    private String serie_B;
    /**
     * result is a primitive int. A request built without calling setResult sends 0, which cannot
     * be told apart from a value set to zero; the other properties default to null instead.
     */
    private int result;
    /**
     * dedo_cod1, dedo_cod2 and dedo_validado are kept as text, as are intento and vencida. Nothing
     * here checks their format, so each is sent exactly as the caller wrote it.
     */
    private String dedo_cod1;
    private String dedo_cod2;
    private String dedo_validado;
    private String intento;
    private String vencida;
    /**
     * min378 and huellaviva are stored by reference, not copied, so changing either array between
     * the setter and the call changes the bytes sent. Axis writes byte arrays as base64 text.
     */
    private byte[] min378;
    private byte[] huellaviva;
    /**
     * Every property from nombres to pciudadnia is a plain String with no parsing or check, so
     * each is sent exactly as set, and an unset one stays null in the bean.
     */
    private String nombres;
    private String apellidos;
    private String fechanac;
    private String nacionalidad;
    private String genero;
    private String fechavenc;
    private String numero_doc;
    private String serie_doc;
    private String tipo_doc;
    private String opcional;
    private String nombrecompleto;
    private String profesion;
    private String otrosnombres;
    private String numdocsviaje;
    private String fullfechanac;
    private String titulo;
    private String lugarnac;
    private String infocustodia;
    private String numpersonal;
    private String numfono;
    private String persummary;
    private String dirpermanente;
    private String pciudadnia;
    /**
     * DG1 to DG16 and SOD are byte arrays held by reference, like min378; any that is never set
     * stays null.
     */
    private byte[] DG1;
    private byte[] DG2;
    private byte[] DG3;
    private byte[] DG4;
    private byte[] DG5;
    private byte[] DG6;
    private byte[] DG7;
    private byte[] DG8;
    private byte[] DG9;
    private byte[] DG10;
    private byte[] DG11;
    private byte[] DG12;
    private byte[] DG13;
    private byte[] DG14;
    private byte[] DG15;
    private byte[] DG16;
    private byte[] SOD;

    /**
     * The accessors are the bean serializer's only route to these private fields, so each getter
     * has to keep its setter partner and its name. Renaming getNombreUsuario would rename the
     * element it writes.
     */
    public String getNombreUsuario() { return nombreUsuario; }
    public void setNombreUsuario(String nombreUsuario) { this.nombreUsuario = nombreUsuario; }
    public String getPassUsuario() { return passUsuario; }
    public void setPassUsuario(String passUsuario) { this.passUsuario = passUsuario; }
    public String getPlataforma() { return plataforma; }
    public void setPlataforma(String plataforma) { this.plataforma = plataforma; }
    public String getVer_id() { return ver_id; }
    public void setVer_id(String ver_id) { this.ver_id = ver_id; }
    public String getId_Cliente() { return id_Cliente; }
    public void setId_Cliente(String id_Cliente) { this.id_Cliente = id_Cliente; }
    public String getReg_Equipo() { return reg_Equipo; }
    public void setReg_Equipo(String reg_Equipo) { this.reg_Equipo = reg_Equipo; }
    public String getDescripcion() { return descripcion; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
    public String getPc_Name() { return pc_Name; }
    public void setPc_Name(String pc_Name) { this.pc_Name = pc_Name; }
    public String getPc_User() { return pc_User; }
    public void setPc_User(String pc_User) { this.pc_User = pc_User; }
    public String getPc_IP() { return pc_IP; }
    public void setPc_IP(String pc_IP) { this.pc_IP = pc_IP; }
    public String getSerie_H() { return serie_H; }
    public void setSerie_H(String serie_H) { this.serie_H = serie_H; }
    public String getSerie_B() { return serie_B; }
    public void setSerie_B(String serie_B) { this.serie_B = serie_B; }
    /**
     * Returns 0 when setResult was never called.
     */
    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }
    public String getDedo_cod1() { return dedo_cod1; }
    public void setDedo_cod1(String dedo_cod1) { this.dedo_cod1 = dedo_cod1; }
    public String getDedo_cod2() { return dedo_cod2; }
    public void setDedo_cod2(String dedo_cod2) { this.dedo_cod2 = dedo_cod2; }
    public String getDedo_validado() { return dedo_validado; }
    public void setDedo_validado(String dedo_validado) { this.dedo_validado = dedo_validado; }
    public String getIntento() { return intento; }
    public void setIntento(String intento) { this.intento = intento; }
    public String getVencida() { return vencida; }
    public void setVencida(String vencida) { this.vencida = vencida; }
    /**
     * Returns the stored array itself, so a caller that edits the result edits the bean.
     */
    public byte[] getMin378() { return min378; }
    public void setMin378(byte[] min378) { this.min378 = min378; }
    public byte[] getHuellaviva() { return huellaviva; }
    public void setHuellaviva(byte[] huellaviva) { this.huellaviva = huellaviva; }
    public String getNombres() { return nombres; }
    public void setNombres(String nombres) { this.nombres = nombres; }
    public String getApellidos() { return apellidos; }
    public void setApellidos(String apellidos) { this.apellidos = apellidos; }
    public String getFechanac() { return fechanac; }
    public void setFechanac(String fechanac) { this.fechanac = fechanac; }
    public String getNacionalidad() { return nacionalidad; }
    public void setNacionalidad(String nacionalidad) { this.nacionalidad = nacionalidad; }
    public String getGenero() { return genero; }
    public void setGenero(String genero) { this.genero = genero; }
    public String getFechavenc() { return fechavenc; }
    public void setFechavenc(String fechavenc) { this.fechavenc = fechavenc; }
    public String getNumero_doc() { return numero_doc; }
    public void setNumero_doc(String numero_doc) { this.numero_doc = numero_doc; }
    public String getSerie_doc() { return serie_doc; }
    public void setSerie_doc(String serie_doc) { this.serie_doc = serie_doc; }
    public String getTipo_doc() { return tipo_doc; }
    public void setTipo_doc(String tipo_doc) { this.tipo_doc = tipo_doc; }
    public String getOpcional() { return opcional; }
    public void setOpcional(String opcional) { this.opcional = opcional; }
    public String getNombrecompleto() { return nombrecompleto; }
    public void setNombrecompleto(String nombrecompleto) { this.nombrecompleto = nombrecompleto; }
    public String getProfesion() { return profesion; }
    public void setProfesion(String profesion) { this.profesion = profesion; }
    public String getOtrosnombres() { return otrosnombres; }
    public void setOtrosnombres(String otrosnombres) { this.otrosnombres = otrosnombres; }
    public String getNumdocsviaje() { return numdocsviaje; }
    public void setNumdocsviaje(String numdocsviaje) { this.numdocsviaje = numdocsviaje; }
    public String getFullfechanac() { return fullfechanac; }
    public void setFullfechanac(String fullfechanac) { this.fullfechanac = fullfechanac; }
    public String getTitulo() { return titulo; }
    public void setTitulo(String titulo) { this.titulo = titulo; }
    public String getLugarnac() { return lugarnac; }
    public void setLugarnac(String lugarnac) { this.lugarnac = lugarnac; }
    public String getInfocustodia() { return infocustodia; }
    public void setInfocustodia(String infocustodia) { this.infocustodia = infocustodia; }
    public String getNumpersonal() { return numpersonal; }
    public void setNumpersonal(String numpersonal) { this.numpersonal = numpersonal; }
    public String getNumfono() { return numfono; }
    public void setNumfono(String numfono) { this.numfono = numfono; }
    public String getPersummary() { return persummary; }
    public void setPersummary(String persummary) { this.persummary = persummary; }
    public String getDirpermanente() { return dirpermanente; }
    public void setDirpermanente(String dirpermanente) { this.dirpermanente = dirpermanente; }
    public String getPciudadnia() { return pciudadnia; }
    public void setPciudadnia(String pciudadnia) { this.pciudadnia = pciudadnia; }
    /**
     * Property names keep their capitals here. When the first two letters after get are both
     * capitals, the JavaBeans rules leave the name unchanged, so getDG1 gives DG1 and getSOD gives
     * SOD.
     */
    public byte[] getDG1() { return DG1; }
    public void setDG1(byte[] DG1) { this.DG1 = DG1; }
    public byte[] getDG2() { return DG2; }
    public void setDG2(byte[] DG2) { this.DG2 = DG2; }
    public byte[] getDG3() { return DG3; }
    public void setDG3(byte[] DG3) { this.DG3 = DG3; }
    public byte[] getDG4() { return DG4; }
    public void setDG4(byte[] DG4) { this.DG4 = DG4; }
    public byte[] getDG5() { return DG5; }
    public void setDG5(byte[] DG5) { this.DG5 = DG5; }
    public byte[] getDG6() { return DG6; }
    public void setDG6(byte[] DG6) { this.DG6 = DG6; }
    public byte[] getDG7() { return DG7; }
    public void setDG7(byte[] DG7) { this.DG7 = DG7; }
    public byte[] getDG8() { return DG8; }
    public void setDG8(byte[] DG8) { this.DG8 = DG8; }
    public byte[] getDG9() { return DG9; }
    public void setDG9(byte[] DG9) { this.DG9 = DG9; }
    public byte[] getDG10() { return DG10; }
    public void setDG10(byte[] DG10) { this.DG10 = DG10; }
    public byte[] getDG11() { return DG11; }
    public void setDG11(byte[] DG11) { this.DG11 = DG11; }
    public byte[] getDG12() { return DG12; }
    public void setDG12(byte[] DG12) { this.DG12 = DG12; }
    public byte[] getDG13() { return DG13; }
    public void setDG13(byte[] DG13) { this.DG13 = DG13; }
    public byte[] getDG14() { return DG14; }
    public void setDG14(byte[] DG14) { this.DG14 = DG14; }
    public byte[] getDG15() { return DG15; }
    public void setDG15(byte[] DG15) { this.DG15 = DG15; }
    public byte[] getDG16() { return DG16; }
    public void setDG16(byte[] DG16) { this.DG16 = DG16; }
    /**
     * SOD is handled like the DG arrays: no copy on set or get, and null until set.
     */
    public byte[] getSOD() { return SOD; }
    public void setSOD(byte[] SOD) { this.SOD = SOD; }
}
