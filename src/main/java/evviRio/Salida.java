package evviRio;

/**
 * Answer of getDataSBIF; no caller reads a field of it.
 */
public class Salida implements java.io.Serializable {
}
