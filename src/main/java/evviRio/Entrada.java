package evviRio;

/**
 * Input of getDataSBIF; no caller sets a field of it.
 */
public class Entrada implements java.io.Serializable {
}
