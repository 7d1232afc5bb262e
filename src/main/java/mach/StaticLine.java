package mach;

import unnamed.GameObject;
import unnamed.LevelMap;
import unnamed.Player2;

/**
 * 静止的绳子
 */
public class StaticLine extends GameObject {

	public final void act( Player2 player, int[] objectRow, int[] spawnRow ) {
		for ( int i = spawnRow[ 0 ]; i < spawnRow[ 0 ] + objectRow[ 5 ]; i++ ) {
			// Fills objectRow[5] tiles down from row spawnRow[0] in column spawnRow[1] with value -47.
			LevelMap.instance.setTile( i, spawnRow[ 1 ], ( short ) -47 );
		}
	}
}
