package test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;

public class ImageTest {

	Image image;

	// On segmente l'image d'exemple dans un dossier vide
	@Before
	public void segmente() throws IOException {
		// Files left by an earlier run would inflate the file count checked below.
		MainTest.efface("stock/ImgformesCC");
		new File("stock/ImgformesReconstruction.jpg").delete();
		image = new Image("formes.png");
		image.createFileCC();
	}

	@Test
	public void createFileCCEnregistreLesComposantesRetenues() throws IOException {
		// 3 carrés, 3 disques, l'anneau, son trou, le L et le petit carré : ni la forme au bord, ni le point, ni le fond
		assertEquals(10, image.cpt);
		String infos = new String(Files.readAllBytes(Paths.get("stock/ImgformesCC/infos.txt")));
		assertTrue(infos.startsWith("10 composantes connexes\n"));
		List<String> lignes = Arrays.asList(image.fileContent.split("\n"));
		List<String> noms = MainTest.fichiers("stock/ImgformesCC");
		// These are the 10 component images plus infos.txt.
		assertEquals(11, noms.size());
		for (String nom : noms) {
			// The part of each file name before "CC" must be a line of fileContent.
			assertTrue(nom, nom.equals("infos.txt") || lignes.contains(nom.substring(0, nom.indexOf("CC"))));
		}
	}

	@Test
	public void connexCompGardeSaPropreCopieDeChaqueComposante() {
		// Autant de pixels blancs que son aire : le L ne contient pas le petit carré de sa boîte
		String[] lignes = image.fileContent.split("\n");
		for (int i = 0; i < lignes.length; i++) {
			// The line starts with "[", so splitting on non-digits gives an empty first field. For
			// "[30, 30, 40, 40, 1600]", index 5 is the area, 1600.
			int aire = Integer.parseInt(lignes[i].split("\\D+")[5]);
			assertEquals(lignes[i], aire, Core.countNonZero(image.connexComp.get(i)));
		}
	}

	@Test
	public void reconstructDessineLesComposantesEtIgnoreUnFichierPerime() {
		// Un fichier laissé par une ancienne image du même nom, sur le fond
		String perime = "stock/ImgformesCC/[60, 200, 20, 20, 400]CC99.jpg";
		Imgcodecs.imwrite(perime, new Mat(20, 20, CvType.CV_8UC1, new Scalar(255)));
		image.reconstruct();
		new File(perime).delete();
		Mat res = Imgcodecs.imread("stock/ImgformesReconstruction.jpg");
		assertEquals(new Size(400, 150), res.size());
		// Le carré [30, 30, 40, 40] : rouge à gauche, blanc à droite
		assertArrayEquals(new double[] { 0, 0, 255 }, res.get(25, 25), 40);
		assertArrayEquals(new double[] { 255, 255, 255 }, res.get(25, 225), 40);
		// Le petit carré [295, 175, 31, 31], dans la boîte du L, est dessiné lui aussi
		assertArrayEquals(new double[] { 0, 0, 255 }, res.get(95, 155), 40);
		assertArrayEquals(new double[] { 255, 255, 255 }, res.get(95, 355), 40);
		// Le fichier périmé n'est pas dessiné : le fond blanc à gauche, noir à droite
		assertArrayEquals(new double[] { 255, 255, 255 }, res.get(105, 35), 40);
		assertArrayEquals(new double[] { 0, 0, 0 }, res.get(105, 235), 40);
	}
}
