/*
 * Points fingerprint.dir at a new temporary directory before building the matcher, starts its
 * library, and compares ANSI 378 templates made from generated finger images: the same seed
 * matches, different seeds do not.
 */
package jtoc.valdator.v2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import scanner.ArchivosScan;

public class ValdaTor_2Test {

	/**
	 * Each call writes a new image file, so two calls with one seed give two templates of the same
	 * finger.
	 */
	static byte[] template(long seed) throws Exception {
		File f = File.createTempFile("dedo", ".png");
		ArchivosScan.dedo(seed, f);
		return ArchivosScan.plantilla(f);
	}

	/** Init, then templates of the same finger match and of two fingers do not. */
	@Test
	public void initAndMatch() throws Exception {
		System.setProperty("fingerprint.dir", Files.createTempDirectory("reader").toString());
		ValdaTor_2 valdator = new ValdaTor_2();
		valdator.InitLibrary();
		assertTrue(valdator.getInitStatus());
		assertTrue(valdator.matchANSI378Templates(template(71), template(71)));
		assertFalse(valdator.matchANSI378Templates(template(71), template(72)));
		valdator.close();
	}
}
