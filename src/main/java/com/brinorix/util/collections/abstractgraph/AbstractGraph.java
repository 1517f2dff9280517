package com.brinorix.util.collections.abstractgraph;

/**
 * Graph stored in compressed form: the successors of node x are succs[nodes[x]] up to
 * succs[nodes[x+1]-1], so nodes holds one more entry than there are nodes.
 */
public class AbstractGraph {
	private int nbNodes;
	private int nbSuccs;
	
	public final int[] nodes;
	public final int[] succs;
	
	public AbstractGraph(int aNbNodes, int aNbSuccs) {
		nbNodes= aNbNodes;
		nbSuccs= aNbSuccs;

		nodes= new int[nbNodes+1];
		succs= new int[nbSuccs+1];
		nodes[0]= 0;
	}
	
	public int getNbNodes() {
		return nbNodes;
	}
	public int getNbSuccs() {
		return nbSuccs;
	}
	
	/**
	 * Counts can only shrink. A larger value is ignored because the arrays were sized in the
	 * constructor.
	 */
	public void setNbNodes(int aNnbNodes) {
		if( aNnbNodes < nbNodes ) {
			nbNodes= aNnbNodes;
		}
	}
	
	public void setNbSuccs(int aNbSuccs) {
		if( aNbSuccs < nbSuccs ) {
			nbSuccs= aNbSuccs;
		}
	}
	
	/**
	 * 
	 * @return the in-degree of each node of the graph
	 */
	public int[] getInDegrees() {
		final int[] inDeg= new int[nbNodes];

		// Every entry of succs below nbSuccs must be a node index below nbNodes.
		for(int i= 0; i < nbSuccs; i++) {
			inDeg[succs[i]]++;
		}
		return inDeg;
	}
	
	/**
	 * Recherche les niveaux (i.e. distances) dans le graphe des
	 * sommets par rapport aux sommets racines (cad qui ne sont pas des successeurs)
	 * 
	 * Remarque : les sommets d'un cycle ont tous le meme distance
	 * 
	 * @param layers (i.e. distance for each nodes)
	 * @return the nodes in the order they were reached, layer by layer
	 */
	public int[] getLayers(int[] layers) {
		final int[] sorted= new int[nbNodes];
		final int[] inDeg= getInDegrees();

		int layer= 0;
		int nbDone= 0;
		final SmallStack q= new SmallStack();

		// roots
		for(int x= 0; x < nbNodes; x++) {
			if( inDeg[x] == 0 ) {
					q.push(x);
			}
		}

		while(!q.isEmpty() ) {
			// The count is taken before the loop, so nodes pushed during this pass go to the next
			// layer.
			final int nbElements= q.getCount();
			
			// On depile pour ajouter ses fils au 2eme niveau
			for(int iter= 0; iter < nbElements; iter++) {
				final int x= q.deQueue();
				
				if( layers != null ) {
					layers[x]= layer;
				}
				// put node in order of appearence in Graph
				sorted[nbDone++]= x;
				
				// A node is emitted only once its in-degree drops to zero. Nodes on a cycle, or
				// reached only through one, never appear: the end of sorted stays 0 and their
				// layers entries are left unchanged.
				for(int k= nodes[x]; k < nodes[x+1]; k++ ) {
					final int j= succs[k];
					inDeg[j]--;
					if( inDeg[j] == 0 ) {
						q.push(j);
					}
				}
			}

			layer++;
		}// end while General

		return sorted;
	}
	
	/**
	 * Builds into the current graph the inverse of the reference graph
	 * (both must have the same numbers of nodes and successors)
	 * @param refGraph Reference graph
	 */
	public void buildInvertedGraph(AbstractGraph refGraph) {
		if( nbNodes != refGraph.nbNodes || nbSuccs != refGraph.nbSuccs ) {
			return;
		}
		
		final int[] inDeg= refGraph.getInDegrees();

		// 0- On initialise les pointeurs de debut et de fin
		nodes[0] = inDeg[0];
		for(int x= 1; x < nbNodes; x++ ) {
			nodes[x]= nodes[x-1] + inDeg[x];
		}
		nodes[nbNodes]= nbSuccs;

		// 1- On fourni les successeurs
		for(int x= 0; x < nbNodes; x++ ) {
			for(int k= refGraph.nodes[x]; k < refGraph.nodes[x+1]; k++ ) {
				int y= refGraph.succs[k];
				nodes[y]--;
				succs[nodes[y]]= x;
			}
		}
	}
	
	/**
	 * Builds into the current graph the reference graph reduced to its
	 * strongly connected components (one node per component)
	 * 
	 * @param refGraph Reference graph
	 * @param refSCC Strongly connected components of the reference graph, built with groups
	 */
	public void buildReducedGraph(AbstractGraph refGraph, StronglyConnectedComponents refSCC) {
		final GraphGroupDef[] groupDefList= refSCC.getGroupDefList();
		if( groupDefList == null ) {
			return;
		}
		final int nbSCC= refSCC.getNbSCC();
		// Each reduced edge comes from a distinct original edge, so refGraph.nbSuccs slots are
		// always enough.
		if( nbNodes < nbSCC || nbSuccs < refGraph.nbSuccs  ) {
			return;
		}

		int curSuccIndex= 0;
		for(int x= 0; x < nbSCC; x++ ) {
			nodes[x]= curSuccIndex;
			int firstIndex= curSuccIndex;

			final GraphGroupDef pGroupDef= groupDefList[x];
			final int nbElements= pGroupDef.size();
			for(int i= 0; i < nbElements; i++ ) {
				final int y= pGroupDef.get(i);
				// on visite la compo voisine
				for(int j= refGraph.nodes[y]; j < refGraph.nodes[y+1] ; j++ ) {
					final int z= refGraph.succs[j];

					final int k= refSCC.getScc()[z];
					if( k == x ) {
						continue;
					}

					// on regarde si la compo k n'a pas deja ete ajoutee
					boolean found= false;
					// A linear scan of this component's own successor range drops duplicate target
					// components.
					for( int n= firstIndex; n < curSuccIndex; n++ ) {
						if( succs[n] == k ) {
							found= true;
							break;
						}
					}
					
					if( !found ) {
						succs[curSuccIndex++]= k;
					}
				}
			}
		}
		
		nodes[nbSCC]= curSuccIndex;
		// Both counts are reduced to those of the reduced graph.
		nbNodes= nbSCC;
		nbSuccs= curSuccIndex;
	}

}
