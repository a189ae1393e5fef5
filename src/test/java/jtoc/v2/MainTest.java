/*
 * Starts the program on a serial port that does not exist and checks the start-up report: the
 * panel and controller share one view, registration succeeded, the status line shows the barcode
 * reader failing and the fingerprint reader working, and the page was told of the barcode error.
 * It then drives the controller methods the page calls and reads their effect off the view's
 * components and the recorded script calls.
 */
package jtoc.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.Test;

public class MainTest {

	/** The start joins panel and controller, registers, and reports each device. */
	@Test
	public void startReportsEachDevice() throws Exception {
		// No device answers at this path, so barcode reader init is expected to fail while the
		// fingerprint reader still starts.
		Main main = Fixture.start("/dev/nothing");
		Controller ctrl = main.getController();
		assertSame(main.vista, ctrl.vista);
		assertTrue(ctrl.getOperationStatus());
		String status = main.vista.getLblStatus().getText();
		assertTrue(status, status.contains("-ERR init Lector Codigo Barras-"));
		assertTrue(status, status.contains("-OK init Lector Huellas Digitales-"));
		assertTrue(Fixture.calls.contains("errorInitBarcodeReader"));
		// The rest of this test reads no fingers, so the matcher started by init is stopped here.
		main.valdator.stop();

		// The page's calls: header, cancel button and its script call, clearing the form.
		ctrl.setTextoCabecera("Caja 3");
		// Keeps the last JButton among the view's direct components and takes it as the cancel
		// button.
		JButton cancelar = null;
		boolean header = false;
		for (Component c : main.vista.getComponents()) {
			if (c instanceof JButton) cancelar = (JButton) c;
			if (c instanceof JLabel && "Caja 3".equals(((JLabel) c).getText())) header = true;
		}
		assertTrue(header);
		// Only the exact text "false" is checked to hide the button; the empty string shows it
		// again.
		ctrl.setCancelarVisible("false");
		assertFalse(cancelar.isVisible());
		ctrl.setCancelarVisible("");
		assertTrue(cancelar.isVisible());
		// doClick runs the listener on this thread, so the script call is already the last entry
		// of calls.
		cancelar.doClick();
		assertEquals("cancelarTOC", Fixture.calls.get(Fixture.calls.size() - 1));
		main.vista.getRunTxt1().setText("12345678K");
		ctrl.cleanFormularioTOC();
		assertEquals("", main.vista.getRunTxt1().getText());
	}
}
