/*
 * Offers two folder helpers to the other tests and runs Main end to end on formes.png with 2
 * classes and 2 levels.
 */
package test;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

public class MainTest {

	// Efface un dossier et tout ce qu'il contient
	static void efface(String dossier) throws IOException {
		if (!new File(dossier).exists()) return;
		try (Stream<Path> chemins = Files.walk(Paths.get(dossier))) {
			// Reverse order visits children before their parent, so each folder is empty when it
			// is deleted.
			chemins.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	// Noms des fichiers d'un dossier et de ses sous-dossiers
	static List<String> fichiers(String dossier) throws IOException {
		try (Stream<Path> chemins = Files.walk(Paths.get(dossier))) {
			// Only bare names are kept, so the same file name in two subfolders appears twice.
			return chemins.filter(Files::isRegularFile).map(p -> p.getFileName().toString()).collect(Collectors.toList());
		}
	}

	@Test(timeout = 60000)
	public void mainRangeChaqueComposanteUneFoisDansClasses() throws IOException {
		efface("classes");
		Main.main(new String[] { "formes.png", "2", "2" });
		String infos = new String(Files.readAllBytes(Paths.get("stock/ImgformesCC/infos.txt")));
		// The count is the number before the first space of infos.txt.
		int nb = Integer.parseInt(infos.substring(0, infos.indexOf(' ')));
		List<String> noms = fichiers("classes");
		assertEquals(nb, noms.size());
		// Equal set size means no component landed in two classes.
		assertEquals(nb, new HashSet<String>(noms).size());
	}
}
