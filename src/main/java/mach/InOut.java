package mach;

import unnamed.GameObject;
import unnamed.Player2;

/**
 * Hazard that hurts the player only while its frame counter sits inside the window c[6]..c[7] and
 * the player's hitbox overlaps the slot box.
 */
public class InOut extends GameObject {

	public final void act( Player2 cl, int[] c, int[] d ) {

		// Frame counter wraps to 0 after the last frame of sequence c[2], so the hit window
		// repeats every cycle.
		d[ 3 ]++;
		if ( d[ 3 ] > frameTable[ c[ 2 ] ].length - 1 ) {
			d[ 3 ] = 0;
		}
		if ( d[ 3 ] >= c[ 6 ] && d[ 3 ] <= c[ 7 ] ) {
			if ( isAtSlot( cl, c, d ) ) {
				switch ( c[ 3 ] ) {
					case 0:
						//thorn
						cl.onHit();
						break;
					case 1:
						//limit
						cl.onHit();
						break;
					case 2:
						//bomb
						cl.onHit();
						break;
					case 3:
						//fan
						cl.onHit();
						break;
					case 4:
						//Lava floor
						cl.takeHit( 50 );
						break;
					default:
						cl.onHit();
				}
			}
		}
	}

	/**
	 * Builds a box from tile row d[0] and column d[1] (16 pixels per tile) plus a per-kind offset
	 * and size, then tests strict overlap with the player hitbox. Example: d[1]=3 gives left edge
	 * 52.
	 */
	protected final boolean isAtSlot( Player2 cl, int[] c, int[] d ) {
		int[][] points = new int[ 2 ][ 2 ];
		int w = 0;
		int h = 0;
		switch ( c[ 3 ] ) {
			case 2:
				//bomb
				points[ 0 ][ 0 ] = ( d[ 1 ] << 4 ) + 4;
				points[ 0 ][ 1 ] = ( d[ 0 ] << 4 ) + 9;
				w = 12;
				h = 20;
				break;
			case 3:
				//fan
				points[ 0 ][ 0 ] = ( d[ 1 ] << 4 ) + 4;
				points[ 0 ][ 1 ] = ( d[ 0 ] << 4 ) + 9;
				w = 21;
				h = 24;
				break;
			case 4:
				//Lava floor
				points[ 0 ][ 0 ] = ( d[ 1 ] << 4 ) + 4;
				points[ 0 ][ 1 ] = ( d[ 0 ] << 4 ) + 6;
				w = 21;
				h = 21;
				break;
			default:
				points[ 0 ][ 0 ] = ( d[ 1 ] << 4 ) + 4;
				points[ 0 ][ 1 ] = ( d[ 0 ] << 4 ) + 9;
				w = 21;
				h = 21;
		}
		int[][] hitBox = cl.getHitboxes();
		// hitBox[0] is the top-left corner, hitBox[1] the width and height
		return hitBox[ 1 ][ 0 ] + hitBox[ 0 ][ 0 ] > points[ 0 ][ 0 ]
				&& hitBox[ 0 ][ 1 ] + hitBox[ 1 ][ 1 ] > points[ 0 ][ 1 ]
				&& points[ 0 ][ 0 ] + w > hitBox[ 0 ][ 0 ]
				&& points[ 0 ][ 1 ] + h > hitBox[ 0 ][ 1 ];
	}

}
