package mach;

import unnamed.GameObject;
import unnamed.LevelMap;
import unnamed.Player2;

/**
 * 静止的绳子
 */
public class StaticLine extends GameObject {

	public final void act( Player2 cl, int[] c, int[] d ) {
		for ( int i = d[ 0 ]; i < d[ 0 ] + c[ 5 ]; i++ ) {
			// Fills c[5] tiles down from row d[0] in column d[1] with value -47.
			LevelMap.instance.setTile( i, d[ 1 ], ( short ) -47 );
		}
	}
}
