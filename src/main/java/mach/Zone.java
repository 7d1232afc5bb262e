/*
 * Only advances frame counter spawnRow[3], wrapping to 0 after sequence objectRow[2]; one shared
 * instance serves every spawn.
 */
package mach;

import unnamed.GameObject;
import unnamed.Player2;

public class Zone extends GameObject {
	public final static GameObject instance = new Zone();

	private Zone() {
	}

	public final void act( Player2 player, int[] objectRow, int[] spawnRow ) {
		spawnRow[ 3 ]++;
		if ( spawnRow[ 3 ] > frameTable[ objectRow[ 2 ] ].length - 1 ) {
			spawnRow[ 3 ] = 0;
		}
	}
}
