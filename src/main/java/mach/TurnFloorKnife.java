package mach;

import unnamed.GameObject;
import unnamed.GameUtil;
import unnamed.Player2;

/**
 * 时而飞，时而落
 */
public class TurnFloorKnife extends GameObject {

	public final void act( Player2 cl, int[] c, int[] d ) {

		int play_y = GameUtil.toTileIndex( cl.getY() );
		int play_x = GameUtil.toTile( cl.getX() );

		d[ 3 ]++;
		if ( d[ 3 ] > frameTable[ c[ 2 ] ].length - 1 ) {
			d[ 3 ] = 0;
		}
		// Inside the window the knife's own tile always hurts; the right neighbour hurts until
		// frame 20 and the left one after frame 20.
		if ( d[ 3 ] >= c[ 6 ] && d[ 3 ] <= c[ 7 ] ) {
			if ( d[ 0 ] == play_y ) {
				if ( d[ 1 ] == play_x ) {
					cl.onHit();
				} else if ( d[ 1 ] + 1 == play_x ) {
					if ( d[ 3 ] >= c[ 6 ] && d[ 3 ] <= 20 ) {
						cl.onHit();
					}
				} else if ( d[ 1 ] - 1 == play_x ) {
					if ( d[ 3 ] > 20 && d[ 3 ] < frameTable[ c[ 2 ] ].length ) {
						cl.onHit();
					}
				}
			}
		}
	}
}
