package mach;

import unnamed.GameObject;
import unnamed.Player2;

public class Zone extends GameObject {
	/**
	 * Single shared instance; the constructor is private.
	 */
	public final static GameObject instance = new Zone();

	private Zone() {
	}

	public final void act( Player2 cl, int[] c, int[] d ) {
		// Only advances and wraps the frame counter; it never touches the player.
		d[ 3 ]++;
		if ( d[ 3 ] > frameTable[ c[ 2 ] ].length - 1 ) {
			d[ 3 ] = 0;
		}
	}
}
