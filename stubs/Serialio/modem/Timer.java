/*
 * Stand-in for the serial library's modem timer. BcodeScannerSerialio only declares a field of
 * this type and never starts one.
 */
package Serialio.modem;

public class Timer {
}
