/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.caldavo.gater.anisearch;

public final class Manifest {
	
  public static final class permission 
  {
	 public static final String C2D_MESSAGE = "com.caldavo.gater.anisearch.permission.C2D_MESSAGE";
  };
	
}
