package com.brinorix.util.collections.abstractgraph;

public class StronglyConnectedComponents {
	private int nbSCC= 0;
	private int[] scc= null;
	private GraphGroupDef[] groupDefList= null;
	
	private StronglyConnectedComponents() {
	}
	
	/**
	 * Computes the strongly connected components of the graph
	 * @param refGraph
	 * @param buildGroups
	 */
	public StronglyConnectedComponents(AbstractGraph refGraph, boolean buildGroups) {
		this();
		allSCC(refGraph, buildGroups);
	}
	
	/**
	 * 
	 * @return The number of Strongly Connected Components
	 */
	public int getNbSCC() {
		return nbSCC;
	}
	
	/**
	 * 
	 * @return the mapping Node => Scc (Node belong to a Connected Component, so all mate nodes have the same id)
	 */
	public int[] getScc() {
		return scc;
	}
	
	/**
	 * 
	 * @return the nodes of each component, or null if built with buildGroups to false
	 */
	public GraphGroupDef[] getGroupDefList() {
		return groupDefList;
	}
	
	/**
	 * Find all strongly connected components
	 */
	private void allSCC(final AbstractGraph refGraph, boolean buildGroups) {
		// Iterative Tarjan: q replaces the recursion stack, p holds visited nodes not yet placed
		// in a component, and next[x] is the cursor into x's successors.
		final int nbNodes= refGraph.getNbNodes();
		final int[] dfn= new int[nbNodes];
		final int[] low= new int[nbNodes];
		final int[] next= new int[nbNodes + 1];
		final SmallStack p= new SmallStack(1024);
		final SmallStack q= new SmallStack(1024);
		nbSCC= 0;
		scc= new int[nbNodes+1];

		if( buildGroups ) {
			// There is at most one component per node.
			groupDefList= new GraphGroupDef[nbNodes];
		}
		else {
			groupDefList= null;
		}

		// init
		System.arraycopy(refGraph.nodes, 0, next, 0, nbNodes+1);
		
		// dfn numbers start at 1 because 0 marks an unvisited node.
		int count= 0;
		// General loop (for intial traversal)
		for(int s= 0; s < nbNodes; s++) {
			// unreached vertex
			if( dfn[s] != 0 ) {
				continue;
			}

			count++;
			dfn[s]= count;
			low[s]= count;
			p.push(s);
			q.push(s);

			do{
				int x= q.front();
				if( next[x] == refGraph.nodes[x+1] ) { // node x is finished
					if( low[x] == dfn[x] ) {
						if( buildGroups ) {
							// The nodes above x on p, plus x itself, form the component.
							final int nbElements= p.getNbElemsAfter(x) + 1;
							groupDefList[nbSCC]= new GraphGroupDef(nbElements);
						}

						// scc found
						int y;
						do {
							y= p.pop();
							scc[y]= nbSCC;
							if( buildGroups ) {
								groupDefList[nbSCC].add(y);
							}
						} while( x != y );
						// Components are numbered as they complete, so an edge between two
						// components always goes from a higher number to a lower one.
						nbSCC++;
					}

					// backward : remonte de x (cad fin) a y pour mettre a jour low
					x= q.pop();
					// Propagate x's low value to its parent in the traversal.
					if( !q.isEmpty() ) {
						final int i= q.front();
						low[i]= Math.min(low[i], low[x]);
					}
					continue;
				}

				int y= refGraph.succs[next[x]];
				next[x]++;
				if( dfn[y] == 0 ) {
					// new node
					count++;
					dfn[y]= count;
					low[y]= count;
					p.push(y);
					q.push(y);
				}
				else {
					// foward edge : depuis x on doit retourner a y (soit directement soit en passant par d'autres noeuds)
					// mais x et y sont deja reconnus et ne sont pas
					// dans le meme SCC
					if( (dfn[y] < dfn[x]) && p.inSet(y) ) {
						low[x]= Math.min(low[x], dfn[y]);
					}
				}
			}while( !q.isEmpty() );
		}
	}
}
