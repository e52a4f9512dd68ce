package test;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Loads an image and binarises it at 50. It labels connected components in the binary image and in
 * its negative, saves each kept component as a file, then redraws them from those files.
 */
public class Image {
	// Nom de l'image
	private String name;
	// Matrice de l'image à traiter
	private Mat img;
	// Matrice de l'image seuil
	private Mat thresh;
	// Matrice seuil que l'on inverse
	private Mat threshInv;
	// Matrice à deux dimensions (taille de l'image), contenant les index des zones, où elles sont labellées.
	private Mat labelImage;
	// Matrice à deux dimensions sur l'image resh_inv
	private Mat labelImageInv;
	// Matrice contenant les informations statistiques des zones segmentées
	// Pour chaque image : [ left, top, width, height, area ]
	private Mat stats;
	// Stats_inv sur thresh_inv
	private Mat statsInv;
	// On récupère l'image
	private Mat recimg;
	// recupère sa hauteur (en pixels)
	private double height;
	// récupère sa longeur (en pixels)
	private double width;
	// Permet de récuperer les composantes connexes dans une liste générique
	// obtenue par appel à la fct save()
	List<Mat> connexComp; 
	Mat canvas;
	Mat submat;
	/**
	 * Counts saved components across both passes of save and numbers the saved files. It is not
	 * reset between the normal and inverted passes, so numbering continues from one to the other.
	 */
	int cpt=0;
	/**
	 * Holds one stats line per saved component, in the format printed by dump. reconstruct only
	 * redraws files whose name starts with one of these lines.
	 */
	String fileContent="";

	
	
	// Constructeur
	public Image(String src) {	
		// On charge la librairie OpenCV
		System.loadLibrary( Core.NATIVE_LIBRARY_NAME );
		
		//On charge l'image à traiter
		System.out.println("Loading a new image...");
		//on met à jour cette image en la prenant dans le src attribut
		img = Imgcodecs.imread( System.getProperty("user.dir") + "/src/ref/" + src , Imgcodecs.IMREAD_GRAYSCALE);
		//Cet image est l'image originale qu'on utilisera pour tester la méthode
		recimg = Imgcodecs.imread( System.getProperty("user.dir") + "/src/ref/" + src );
		//haureur de l'image 
		height = img.size().height;
		//longeur de l'image
		width = img.size().width;
		//nom de l'image, elle est amputée des son extension
		name = src.substring(0, src.length()-4);
		//On crée la matrice seuil (même dimensionnalité que l'image)
		thresh = new Mat( img.size(), CvType.CV_8UC1 );
		//On créer un seuillage simple pour l'image à 50
		//L'image en noir et blanc afin d'éviter de prendre en compte les couleurs dans le calcul de la composante connexe
		Imgproc.threshold(img, thresh, 50, 255, Imgproc.THRESH_BINARY);
		//On crée une matrice qui prend en compte le negatif autrement dit l'inverse de la matrice
		threshInv = new Mat( img.size(), CvType.CV_8UC1 );
		//On applique l'inverse de la matrice
		Core.bitwise_not(thresh, threshInv);
		//Matrice 2D de la taille de l'image qu'on utilise pour labéliser les zones
		labelImage = new Mat( img.size(), CvType.CV_16UC1 );
		//On procède de même avec ces matrices à 2 dimensions sur l'image threshImv
		//afin de labelliser les zones qui correspondent aux fonds
		labelImageInv = new Mat( img.size(), CvType.CV_16UC1 );
		//nos statistiques sur les zones de l'image threshold et du négatif de celle ci.
		stats = new Mat();
		statsInv = new Mat();
		//Un point qui se trouve au centre de la composante connexe.
		Mat cent = new Mat();   //variable locale car essentiellement sera utilise dans la focntionconnectedcomponent
		Mat centInv =new Mat();   //on fait de meme pour centInv donc les varaibles centre inversé 
		// Label 0 is the background of each pass, which is why save starts at 1. Labelling the
		// negative as well picks up dark shapes on a light background, which are background in
		// thresh.
		Imgproc.connectedComponentsWithStats(thresh, labelImage, stats, cent);
		Imgproc.connectedComponentsWithStats(threshInv, labelImageInv, statsInv, centInv);
		//Matrice de zero crée sur laquelle on reconstruit l'image après
		canvas = Mat.zeros(img.size(), CvType.CV_8UC1);
		//comme son nom l'indique cette sous matrice permet d'organiser l'affichage du résultatç
		submat = new Mat();
		
		//Liste qui contient toutes les composantes connexes de l'image 
		//c'est une liste de ArrayList
		connexComp = new ArrayList<Mat>();
		// On crée le dossier images si il n'existe pas
		File myObj = new File("stock/Img"+name+"CC");
		// mkdirs does nothing if the folder already exists, so files from earlier runs stay there.
		myObj.mkdirs();

	}
	
	
	
	//Fonction createFileCC qui permet de créer le dossier
	//Qui recoit le resultat de la fonction save
	public void createFileCC() throws IOException {
		//On appelle donc la fonction save
		save(false);
		//On ecrit dans ce dossier
		File myObj = new File("stock/Img" + name +  "CC/infos.txt");
		//On recuperer le chemin
		FileWriter myWriter = new FileWriter(myObj.getPath());
		//Dans la fonction save on utilise l'attribut cpt qui contient le nombre de composantes connexes
		myWriter.write(cpt + " composantes connexes\n");
		//Dan sla fonction save on a créé l'attribut filecontent dans lequel on a ajouté content à chaque fois
		myWriter.write(fileContent);
		//on ferme notre fichier
		myWriter.close();
	}
	
	

	
	/**
	 * Saves every kept component of thresh, then calls itself once with inv true to do the same
	 * for threshInv. Calling it with true only covers the negative. cpt and fileContent keep
	 * growing across calls.
	 */
	public void save(boolean inv) {
		// On prend les informations de notre image (thresh ou thresh_inv)
		Mat stat = stats;
		Mat threshA = thresh;
		Mat label = labelImage;
		// Si inv est true, alors l'image originielle est celle en inversion de contraste
		if (inv) {
			stat = statsInv;
			threshA = threshInv;
			label = labelImageInv;
		}

		// On calcule la composante connexe
		// On récupère son image
		// On l'enregistre

		// À 0 se trouve l'image toute entière
		// On ignore toujours l'image toute entière
		for (int i = 1; i < stat.rows(); i++) {
			// Taille de l'image entière (en pixels)
			double size = height * width;
			// On récupère les stats de la classe
			double[][] coord = { stat.get(i, 0),stat.get(i, 1),stat.get(i, 2),stat.get(i, 3),stat.get(i, 4) };
			// Area column. For a 640x480 image (307200 pixels), only areas above 51.2 and below
			// 76800 pass. The box must also touch none of the four edges: left equal to 0, or left
			// plus width equal to the image width, rejects it.
			double sizeCC = coord[4][0];
			// Si la composante est plus grande que le quart de l'image entière
			// Elle n'est pas retenue
			if (sizeCC < size / 4) {
				// N'enregistre pas les composantes connexes trop petites (N donne un nombre de pixels au-dessous duquel la composante connexe est ignorée)
				if( sizeCC > size / 6000 ) {
					// On ne prend pas en compte les images qui se trouvent aux bords
					if( coord[0][0] != 0 && coord[1][0] != 0 && coord[2][0] + coord[0][0] != width && coord[3][0] +coord[1][0] != height) {
						// On ajoute les stats de chaque composante connexe dans fileContent (pour une redécouverte des zones de la CC si besoin)
						fileContent += stat.row(i).dump() + "\n";
						
						// On récupère la position en y,x, sa longueur et sa largeur
						int xPos = (int) coord[0][0];
						int yPos = (int) coord[1][0];
						int xLen = (int) coord[2][0];
						int yLen = (int) coord[3][0];
						// On sélectionne la zone du thresh (before labeling)
						Mat smallImg = threshA.submat( new Rect(xPos, yPos, xLen, yLen));
						// On sélectionne la zone du label (after labeling)
						Mat smallImgLabel = label.submat( new Rect(xPos, yPos, xLen, yLen));
						
						// smallImg is a view into threshA, so these put calls rewrite the
						// thresholded image itself inside the box. Pixels of other labels become 0
						// and pixels of label i become 255. The copy added to connexComp is taken
						// after this.
						for( int o = 0; o < smallImgLabel.rows(); o++ ) {
							  for( int j = 0; j < smallImgLabel.cols(); j++ ) {
								  // On récupère la label_value de l'image
								  double[] data = smallImgLabel.get(o, j);
							      for (int k = 0; k < smallImgLabel.channels(); k++ ) {
							    	  // Si le label est différente de i c'est qu'il fait partie d'une autre classe (non traitée)
							    	  if( data[k] != i ) {
							    		  data[k] = 0;
							    		  smallImg.put( o, j, data );
							    	  // Sinon, on change le nombre par 255
							    	  // Cela fait ressortir l'image sur binary
							    	  } else {
							    		  data[k] = 255;
							    		  smallImg.put( o, j, data );
							    	  }
							      }
							      
							  }
						}
						
						
						// On sauvegarde l'image comportant l'indication de la composante connexe en i
						Imgcodecs.imwrite( System.getProperty("user.dir") + "/stock/Img"+name+"CC/" + stat.row(i).dump() + "CC" + (cpt+1) + ".jpg", smallImg);
						// On ajoute l'image de la composante connexe
						connexComp.add(smallImg.clone());
						// Only saved components are counted, so file numbers stay consecutive over
						// both passes.
						cpt++;
					}
				}
			}
		}
		if(!inv) save(true);
	}
	
	/**
	 * Rebuilds the result from the saved JPEG files. canvas receives every valid component in
	 * white, and recimg has them painted red. Both are halved and written side by side.
	 */
	public void reconstruct() {

			System.out.println("");
			System.out.println("Reconstruction...");

			// On charge notre dossier d'images
			File imgdir = new File(System.getProperty("user.dir") +"/stock/Img"+name+"CC");
			
			// On liste chaque image
			File[] directoryListing = imgdir.listFiles();
			// Les stats des composantes de cette segmentation (une par ligne)
			List<String> lignes = Arrays.asList(fileContent.split("\n"));
			// listFiles returns null if the folder is missing or unreadable; an empty canvas is
			// still written in that case.
			if (directoryListing != null) {
			  // Pour chaque image (incluant infos.txt), appeler les files/stats et tout reconstruire
			  for (File child : directoryListing) {
				// S'il est à jour, on ajoute à canvas(matrice), notre image
				String fname = child.getName();
				// On ignore infos.txt
				if (!fname.equals("infos.txt")) {
					// This splits at every digit/non-digit boundary. For "[12, 34, 5, 6,
					// 20]CC3.jpg" the parts are "[", "12", ", ", "34", ..., so indices 1, 3, 5 and
					// 7 give x=12, y=34, w=5, h=6. It depends on the dump format used in save.
					String regex = "(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)";
					// On décortique le nom image par image pour avoir les informations de celle ci
					String[] parts = fname.split(regex);
					// On a donc les informations suivantes (x, y, w, h)
					int x = Integer.parseInt( parts[1] );
					int y = Integer.parseInt( parts[3] );
					int w = Integer.parseInt( parts[5] );
					int h = Integer.parseInt( parts[7] );
					
					// Il est à jour si ses stats (son nom avant "CC") sont une ligne de fileContent
					boolean valid = lignes.contains(fname.substring(0, fname.indexOf("CC")));
					
					// Files whose stats are not in fileContent are skipped, including those left
					// by earlier runs. fileContent is only filled by save, so without a prior save
					// call nothing is drawn.
					if( valid ) {
						// Core.max keeps the brighter pixel, so overlapping boxes do not erase
						// each other on canvas. JPEG is lossy, so pixels saved as 255 can come
						// back slightly lower; the mask therefore takes everything from 200 up.
						Mat mask = new Mat();
						// On enregistre notre small image (contenant donc la petite composante connexe avec le label)
						Mat smallimg = Imgcodecs.imread(child.getPath(), Imgcodecs.IMREAD_GRAYSCALE);
						// On enregistre à partir du canvas en vert (position in-shape)
						submat = canvas.submat( new Rect(x, y, w, h));
						// Ajout de la small image sur l'image en vert
						Core.max( submat, smallimg, submat );
						
						
						// On passe smallimg de gris en couleurs
						Imgproc.cvtColor(smallimg, smallimg, Imgproc.COLOR_GRAY2BGR);
						
						
						// On enregistre toutes les parties en rouge et noir
						// On met dans le masque tous les pixels supérieurs ou égaux à 200
						// 255 en HEX correspond à FF en Byte
						Core.inRange(smallimg, new Scalar(200,200,200), new Scalar(255,255,255), mask);
						
						// Dans le mask, on remplace toutes les parties non nulles du mask
						// par une mat passée entièrement en rouge
						smallimg.setTo(new Scalar(0, 0, 255), mask);
						
						// On enregistre dans l'image, l'end-position en rouge
						submat = recimg.submat( new Rect(x, y, w, h));
						// Ajout de la small image sur l'image en vert
						smallimg.copyTo( submat, mask );
					}
				}
			  }
			}
			
			// On redimensionne notre image pour l'affichage final
			int rows = (int) (height)/2;
			// Integer division drops an odd pixel: 481 rows give 240. Both halves use the same
			// size, so each copyTo fits its half of res.
			int cols = (int) (width)/2;
			// On réduit les deux matrices
			Imgproc.resize(recimg, recimg, new Size(cols,rows) );
			Imgproc.resize(canvas, canvas, new Size(cols,rows) );
			
			// On passe notre canvas de gris en couleurs pour le mettre en vert sur le canvas
			Imgproc.cvtColor(canvas, canvas, Imgproc.COLOR_GRAY2BGR);

			// On crée une matrice resultat
			Mat res = Mat.zeros(new Size( cols * 2, rows ), CvType.CV_8UC3 );
			// On enregistre cette dernière sur notre cam 1 (0, 0, w, h)
			Mat pos = res.submat(new Rect(0, 0, cols, rows));
			// recimg was read in colour and canvas is converted just above, so both match the
			// 3-channel res.
			recimg.copyTo(pos);
			// Idem avec le cam2 (w, 0, w, h)
			pos = res.submat(new Rect(cols, 0, cols, rows ));
			canvas.copyTo(pos);
			// On crée une barre de séparation
			Imgproc.line(res, new Point( cols, 0), new Point( cols, rows ),new Scalar( 255, 0, 0));		
			// On enregistre le résultat à côté du dossier des composantes connexes
			Imgcodecs.imwrite( System.getProperty("user.dir") + "/stock/Img"+name+"Reconstruction.jpg", res);
		
	}
}
