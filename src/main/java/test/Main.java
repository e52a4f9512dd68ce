package test;

import java.io.IOException;
import java.util.ArrayList;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class Main {

	// Côté du carré auquel on réduit chaque composante connexe pour obtenir son vecteur
	static final int COTE = 16;

	// Point d'entrée : image (dans src/ref/), nombre de classes, nombre de niveaux
	public static void main(String[] args) throws IOException {
		if (args.length == 0) {
			System.out.println("Usage : test.Main <image dans src/ref/> [nombre de classes (2)] [nombre de niveaux (1)]");
			return;
		}
		String nom = args[0];
		// A non-numeric argument throws NumberFormatException before any work is done.
		int nbClasses = args.length > 1 ? Integer.parseInt(args[1]) : 2;
		int niveaux = args.length > 2 ? Integer.parseInt(args[2]) : 1;

		// On segmente l'image et on enregistre ses composantes connexes dans stock/
		Image image = new Image(nom);
		image.createFileCC();
		image.reconstruct();

		// Une composante connexe par image de connexComp, nommée comme son fichier dans stock/
		String[] lignes = image.fileContent.split("\n");
		ArrayList<ComposanteConnexe> liste = new ArrayList<ComposanteConnexe>();
		for (int i = 0; i < image.connexComp.size(); i++) {
			Mat cc = image.connexComp.get(i);
			// Le vecteur : l'image réduite à un carré de COTE pixels, ses valeurs dans l'ordre
			Mat petite = new Mat();
			Imgproc.resize(cc, petite, new Size(COTE, COTE));
			// Mat.get into a double[] needs a CV_64F matrix. A single-channel COTE×COTE image
			// fills all 256 entries.
			petite.convertTo(petite, CvType.CV_64F);
			double[] vecteur = new double[COTE * COTE];
			petite.get(0, 0, vecteur);
			// Strips a four-character extension ("formes.png" gives "formes"), so the name needs
			// at least four characters. Line i of fileContent must describe component i, because
			// the two are paired by index.
			String name = nom.substring(0, nom.length()-4) + lignes[i] + "CC" + (i+1);
			liste.add(new ComposanteConnexe(name, vecteur, cc));
		}

		// On répartit les composantes en classes avec les k-moyennes
		Kmeans kmeans = new Kmeans(liste, nbClasses);
		kmeans.methode();
		kmeans.printResults();
		kmeans.repeat(niveaux);
		kmeans.saveAllClasses();
	}
}
