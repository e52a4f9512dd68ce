package test;

import org.opencv.core.Core;
import org.opencv.core.Mat;

/**
 * Holds one connected component: its image, its feature vector for k-means, and the distance to
 * its current centroid.
 */
public class ComposanteConnexe {
	
	//Nom de la composante connexe qui comprend le nom de l'image d'origine,sa position en x,y, sa largeur,sa hauteur et le nombre de pixels
	String name;
	// Distance à son centre
	double distanceMin;
	// Image de la composante connexe
	private Mat img;
	// Vecteur de la composante connexe (utilisé par les k-moyennes)
	private double[] vector;

	// Constructeur de la classe
	public ComposanteConnexe(String name, double[] vector, Mat img) {
		System.loadLibrary(Core.NATIVE_LIBRARY_NAME); // On charge la librairie openCV
		this.name = name; // On donne un nom à notre composante connexe
		this.img = img; // On donne une image à notre composante connexe
		this.vector = vector; // On garde son vecteur
	}
	
	// fonction d'accès getter
	// renvoie le nom d'une composante connexe
	public String getName() {
		return name;
	}
	
	// fonction d'accès setter (permet de définir un nom à une composante connexe)
	public void setName(String name) {
		this.name = name;
	}
	
	// fonction d'accès getter
	// renvoie la distance minimum à son centre 
	public double getDistanceMin() {
		return distanceMin;
	}
	
	// fonction d'accès setter (définit la distance minimum à son centre pour  une composante connexe)
	public void setDistanceMin(double distanceMin) {
		// Kmeans overwrites this on every assignment pass, so it only holds the distance from the
		// latest pass.
		this.distanceMin = distanceMin;
	}
	
	// fonction d'accès getter
	// renvoie le vecteur d'une composante connexe
	public double[] getVector() {
		// This returns the stored array itself. Kmeans uses it directly as a starting centroid, so
		// changing its contents also moves that centroid.
		return vector;
	}
	
	// fonction d'accès getter
	// renvoie l'image d'une composante connexe
	public Mat getImg() {
		return img;
	}
	
	// fonction d'accès setter (permet de définir une image à une composante connexe)
	public void setImg(Mat img) {
		this.img = img;
	}
}
