package jtoc.v2;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainTest {

	/** The start joins panel and controller, registers, and reports each device. */
	@Test
	public void startReportsEachDevice() throws Exception {
		Main main = Fixture.start("/dev/nothing");
		Controller ctrl = main.getController();
		assertSame(main.vista, ctrl.vista);
		assertTrue(ctrl.getOperationStatus());
		String status = main.vista.getLblStatus().getText();
		assertTrue(status, status.contains("-ERR init Lector Codigo Barras-"));
		assertTrue(status, status.contains("-OK init Lector Huellas Digitales-"));
		assertTrue(Fixture.calls.contains("errorInitBarcodeReader"));
		main.valdator.stop();
	}
}
