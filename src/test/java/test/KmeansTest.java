/*
 * Tests Kmeans on small hand-built lists of ComposanteConnexe: two clean groups must split into
 * ordered clusters, a borderline value must follow its moving centroid, and repeat followed by
 * saveAllClasses must write each component's image once under classes/. Each test has a timeout,
 * so a loop that never settles fails instead of hanging.
 */
package test;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;

public class KmeansTest {

	// Deux groupes nets de trois composantes identiques, le premier en tête de liste
	static ArrayList<ComposanteConnexe> deuxGroupes() {
		ArrayList<ComposanteConnexe> liste = new ArrayList<ComposanteConnexe>();
		for (String nom : new String[] { "a1", "a2", "a3", "b1", "b2", "b3" }) {
			// Each component's vector and its 2x2 image are filled with the same constant: 10 for
			// "a" names, 20 for "b".
			double v = nom.startsWith("a") ? 10 : 20;
			liste.add(new ComposanteConnexe(nom, new double[] { v, v, v, v }, new Mat(2, 2, CvType.CV_8UC1, new Scalar(v))));
		}
		return liste;
	}

	@Test(timeout = 10000)
	public void methodeSepareDeuxGroupesDeComposantesIdentiques() {
		Kmeans kmeans = new Kmeans(deuxGroupes(), 2);
		kmeans.methode();
		List<String> groupes = new ArrayList<String>();
		for (ArrayList<ComposanteConnexe> cluster : kmeans.clusters) {
			String noms = "";
			for (ComposanteConnexe c : cluster) noms += c.getName();
			groupes.add(noms);
		}
		// A list comparison, so both the cluster order and the order of names inside each cluster
		// are checked.
		assertEquals(Arrays.asList("a1a2a3", "b1b2b3"), groupes);
	}

	@Test(timeout = 10000)
	public void methodeRapprocheLesCentroidesDeLaMoyenneDeLeurCluster() {
		// Centroïdes de départ 0 et 100 : 49 va d'abord à 0, puis à la moyenne 70 de 100 et des 60
		ArrayList<ComposanteConnexe> liste = new ArrayList<ComposanteConnexe>();
		// The image is null because only the vectors matter here; the name is the value as an
		// integer.
		for (double v : new double[] { 0, 100, 60, 60, 60, 49 }) liste.add(new ComposanteConnexe("" + (int) v, new double[] { v }, null));
		Kmeans kmeans = new Kmeans(liste, 2);
		kmeans.methode();
		// First pass: 49 is 49 from 0 and 51 from 100, so it joins 0. Second pass: it is 21 from
		// the mean 70, so it moves, leaving 0 alone.
		assertEquals(1, kmeans.clusters.get(0).size());
		assertEquals(5, kmeans.clusters.get(1).size());
	}

	@Test(timeout = 10000)
	public void repeatPuisSaveAllClassesEcritChaqueComposanteUneFois() throws IOException {
		// The folder is emptied first so the count below sees only this run's files.
		MainTest.efface("classes");
		Kmeans kmeans = new Kmeans(deuxGroupes(), 2);
		kmeans.methode();
		kmeans.repeat(2);
		kmeans.saveAllClasses();
		List<String> noms = MainTest.fichiers("classes");
		assertEquals(new HashSet<String>(Arrays.asList("a1.jpg", "a2.jpg", "a3.jpg", "b1.jpg", "b2.jpg", "b3.jpg")), new HashSet<String>(noms));
		// The set hides duplicates; the size of 6 checks that no name was written twice across
		// subfolders.
		assertEquals(6, noms.size());
	}
}
