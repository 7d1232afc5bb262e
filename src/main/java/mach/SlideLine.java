package mach;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameObject;
import unnamed.GameUtil;
import unnamed.Player2;

/**
 * 粉色绳子陷阱吊着
 */
public class SlideLine extends GameObject {

	public final void act( Player2 cl, int[] c, int[] d ) {
		switch ( d[ 4 ] ) {
			case 0:
				// Triggers once: d[4] becomes 1 and any other state does nothing.
				if ( isAtSlot( cl, c, d ) ) {
					int dstX = ( d[ 1 ] << 4 ) + c[ 0 ];
					// Target is the rope tile plus offsets, with 48+16 added to the y.
					int dstY = ( d[ 0 ] << 4 ) + c[ 1 ] + 48 + 16;
					cl.startSlide( dstX, dstY, 16, 8, d[ 6 ] - 9 );
					d[ 4 ] = 1;
				}
				break;
			default:
				break;
		}
	}

	public final void draw( Graphics g, Image img, int[] c, int[] d, int camX, int camY ) {
	}

	protected final boolean isAtSlot( Player2 cl, int[] c, int[] d ) {
		// Player matches when the row computed from getLimitY, plus 2, lies within rows
		// d[0]..d[0]+3 and the target column equals d[1].
		int playerY = GameUtil.toTileIndex( cl.getLimitY() ) + 2;
		int playerX = GameUtil.toTile( cl.getTargetX() );

		if ( !GameUtil.inRange( playerY, d[ 0 ], d[ 0 ] + 3 ) || ( playerX != d[ 1 ] ) ) {
			return false;
		}
		return true;
	}
}
