package applet;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Grundlage der Tests einer Zeichnung: je Test ein frisch gestartetes Programm. Scheitert eine
 * Konstruktion, haelt die modale Fehlermeldung den Test an: daher die Zeitgrenze. */
@Timeout(60)
abstract class DrawingTest {

	ProgramDriver d;

	@TempDir
	File tmp;

	@BeforeEach
	void start() throws Exception {
		d = ProgramDriver.start();
	}

	@AfterEach
	void close() throws Exception {
		d.close();
	}
}
