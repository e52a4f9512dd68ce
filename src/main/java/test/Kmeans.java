package test;

import java.io.File;
import java.util.ArrayList;

import org.opencv.imgcodecs.Imgcodecs;

/**
 * Runs k-means on ComposanteConnexe vectors using Euclidean distance. repeat splits the clusters
 * in two, level by level.
 */
public class Kmeans {
	
	// Contient les centroïdes
	ArrayList<double[]> centroids; 
	// Contient les cluster sous forme d'ArrayList de ComposanteConnexe
	ArrayList<ArrayList<ComposanteConnexe>> clusters; 
	// Indice du cluster dans lequel on ajoute les composantes
	int k;
	// Nombre de classes
	int nbClasses;
	// Valeur précédente de la somme des carrés
	double minimum;
	// Somme des carré des distance minimum
	double sumOfSquared;
	// Array des composantes connexes à répartir
	ArrayList<ComposanteConnexe> cc;
	// La taille des vecteurs
	int vectorSize;
	// Il correspond aux résultats de la méthode KMeans (les classes finales)
	ArrayList<ArrayList<ComposanteConnexe>> clustersEnd;

	// Contructeur de la classe
	public Kmeans(ArrayList<ComposanteConnexe> cc , int nbClasses ) {
		centroids = new ArrayList<double[]>();
		clusters = new ArrayList<ArrayList<ComposanteConnexe>>();
		minimum = 0;
		sumOfSquared = 0;
		// On garde la liste des composantes connexes
		this.cc = cc;
		this.nbClasses = nbClasses;
		clustersEnd = new ArrayList<ArrayList<ComposanteConnexe>>();
		// With an empty list there are no centroids and vectorSize stays 0. methode then ends
		// after one pass with empty clusters.
		if (!cc.isEmpty()) {
			vectorSize = cc.get(0).getVector().length;
			// Centroïdes de départ : le premier vecteur, puis chaque fois celui le plus éloigné des centroïdes déjà pris
			centroids.add(cc.get(0).getVector());
			// Each new starting centroid is the vector farthest from its nearest already chosen
			// centroid. There are never more centroids than components. If all vectors are equal,
			// every distance is 0 and the first vector is picked again.
			while (centroids.size() < Math.min(nbClasses, cc.size())) {
				double[] loin = null;
				double distanceLoin = -1;
				for (ComposanteConnexe c : cc) {
					double d = Double.MAX_VALUE;
					for (double[] centre : centroids) d = Math.min(d, Lp(c.getVector(), centre));
					if (d > distanceLoin) { distanceLoin = d; loin = c.getVector(); }
				}
				centroids.add(loin);
			}
		}
	}
	
	// algorithme qui permet d'appliquer l'algorithme des k-moyennes sur les datas
	public void methode(){
		// Stops when the sum of squared distances equals the previous value exactly. minimum
		// starts at 0, so a first pass with zero error also stops.
		do{
			// On enregistre la valeur minimale
			minimum = sumOfSquared;
			// On réinitialise l'ensemble des clusters
			reinitializeClusters();
			// On attribue et réatttribue les éléments dans les clusters
			affectClosestCenter();
			// On efface les centroïdes
			clearCentroids();
			// On crée les nouveaux centroïdes en fonction de tous les clusters
			for(int i=0;i<clusters.size();i++){newCentroids(clusters.get(i));}
			// On calcule de nouveau la somme des carré (et donc l'erreur que l'on cherche à minimiser)
			SumOfSquared();
		}while(minimum!=sumOfSquared);
	}
	
	// Cette méthode permet d'attribuer les vecteurs au cluster correspondant dont la distance du centroid est minimum
	public void affectClosestCenter(){
		// On parcourt toutes les composantes connexes
		for(int i=0 ; i<cc.size();i++){
			// On récupère la composante connexe en question
			ComposanteConnexe eTest = cc.get(i);
			// On cherche le centroïde le plus proche, k est l'indice de son cluster
			double distanceMin = Double.MAX_VALUE;
			for(int j=0;j<centroids.size();j++){
				double d = Lp(eTest.getVector(), centroids.get(j));
				// The strict comparison keeps the lowest index on ties. k is a field reused for
				// each component.
				if(d<distanceMin){distanceMin = d; k = j;}
			}
			// On définit sa distance minimum à ce centroïde
			eTest.setDistanceMin(distanceMin);
			// On ajoute la composante dans le cluster d'indice k
			clusters.get(k).add(eTest);
		}
	}
	
	// Cette méthode permet de définir la valeur des centres (ou centroïdes) de chaque classe sous forme de vecteur
	public void newCentroids(ArrayList<ComposanteConnexe> cluster  ){
		// On crée un vecteur normal
		double[] mean = new double[vectorSize];
		// On met dans mean la valeur correspondant à la somme des cluster i en fonction d'un vecteur j divisé par le nombre total de vecteur de la classe
		if(!cluster.isEmpty()){
			for(int i=0;i<vectorSize;i++){
				double somme = 0;
				for(int j=0;j<cluster.size();j++){somme+=cluster.get(j).getVector()[i];}
				mean[i]=somme/cluster.size();}
		}
		else{
			// An empty cluster gets the zero vector as its centroid, so it can attract components
			// near the origin in the next pass.
			for(int i=0;i<vectorSize;i++){
				mean[i]=0;
			}
		}
		// On ajoute le vecteur dans la liste des centroides
		centroids.add(mean);
	}
	
	// Cette méthode permet d'effacer toutes les données contenus dans centroids
	public void clearCentroids(){
		centroids.clear();
	}
		
	// Cette méthode permet de réitinialiser les clusters avec des listes vides
	public void reinitializeClusters(){
		// Always creates nbClasses lists, even when there are fewer centroids. The extra lists
		// stay empty in the first pass.
		clusters.clear();
		for (int i = 0; i < nbClasses; i++) 
		{
			clusters.add(new ArrayList<ComposanteConnexe>());
		}
		
	}
	
	// Cette fonction permet de faire la somme des carrés cad de calculer les erreurs minimum
	// pour une utilisation dans la fonction methode()
	public void SumOfSquared(){
		double l = 0;
		for(int i=0;i<clusters.size();i++){
			for(int j=0;j<clusters.get(i).size();j++){
				l+=Math.pow(clusters.get(i).get(j).getDistanceMin(),2);
			}
		}
		this.sumOfSquared = l;
	}
	
	// Cette fonction calcul la norme L2 entre deux vecteurs
	// C'est à dire, racine de la somme des carrés différences v1 et v2
	public double Lp(double[] v1, double[] v2){
		double Lp = 0;
		// Euclidean distance: (0,0) and (3,4) give 5. v2 must be at least as long as v1.
		for(int i=0;i<v1.length;i++){Lp+=Math.pow(Math.abs(v1[i]-v2[i]),2);}
		Lp = Math.pow(Lp, 0.5);
		return Lp;
	}
	
	// Cette fonction est un affichage utilisé lors de la recherche des meilleurs kmeans
	// Elle permet de renvoyer un affichage simple lors du traitement
	public void printResults(){
		for(int i=0;i<clusters.size();i++){
			System.out.print("Cluster "+(i+1)+" : ");
			System.out.print("[");
			for(int j =0; j<clusters.get(i).size();j++){System.out.print(clusters.get(i).get(j).getName() + ",  ");}
			System.out.println("]");
		}
		System.out.println();
	}
	
	// Cette fonction permet de sauvegarder les classes, chaque classe possédera une liste d'images,
	// donc une image Jpg correspondant à l'image
	public void saveAllClasses() {
		// On crée le dossier classes si inexistant
		File myObj = new File("classes");
		myObj.mkdirs();
		// Without repeat, the clusters of the last methode run are saved. Files are named after
		// the component, so equal names in one class overwrite each other.
		if (this.clustersEnd.size() == 0) this.clustersEnd.addAll(this.clusters);
		// On boucle sur une par une les classes
		for (int i = 0; i < this.clustersEnd.size(); i++) {
			// On crée chaque classe (dossier)
			File objectFile = new File("classes/classe"+(i+1));
			objectFile.mkdirs();
			// On boucle par la suite sur chaque composante connexes de la classe (chaque image obtenue)
			for (int j = 0; j <  this.clustersEnd.get(i).size(); j++) {
				// On sauvegarde l'image jpg dans le dossier correspondant à la classe
				Imgcodecs.imwrite( System.getProperty("user.dir") + "/classes/classe"+(i+1) + "/" + this.clustersEnd.get(i).get(j).getName() + ".jpg", this.clustersEnd.get(i).get(j).getImg());
			}
			
		}
	}
	
	// Cette fonction permet de réitérer le traitement de la méthode k-moyennes
	// n correspond au nombre de traitement
	// S'il reste un élément à répartir, il est réparti dans la classe restante
	public void repeat(int n) {
		// On initialise les deux premiers clusters récoltés
		ArrayList<ArrayList<ComposanteConnexe>> clustersNext = this.clusters;
		// this.clusters must already be filled by methode. At each level, clusters with more than
		// 2 elements are split in two. Smaller ones go straight into clustersEnd and are not split
		// further, so n levels give at most 2^n classes.
		this.clustersEnd.clear();
		// 2^n
		for(int i =0;i<n;i++) {
			// On crée une ArrayList temporaire
			ArrayList<ArrayList<ComposanteConnexe>> next = new ArrayList<ArrayList<ComposanteConnexe>>();
			System.out.println("niveau "+ i );
			// Pour chacun des clusters
			for(int j=0;j<clustersNext.size();j++) {
				// Si la taille est supérieure à 2
				if(clustersNext.get(j).size()>2) {
					// On crée un nouveau kmeans
					Kmeans k = new Kmeans(clustersNext.get(j), 2 );
					k.methode();
					k.printResults();
					// On ajoute les résultats au next
					next.addAll(k.clusters);
					
					// Only splits made at the last level become final; splits at earlier levels
					// are just carried to the next level.
					if (i == n-1) {
						this.clustersEnd.addAll(k.clusters);
					}
				// On ajoute l'élément seul à la liste finale
				}else if (i != n ) { this.clustersEnd.add(clustersNext.get(j));}
			}
			// On remplace les next en clustersnext
			clustersNext = next;
		}
	}
}
