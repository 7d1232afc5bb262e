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

	public final void act( Player2 player, int[] objectRow, int[] spawnRow ) {
		switch ( spawnRow[ 4 ] ) {
			case 0:
				// Triggers once: spawnRow[4] becomes 1 and any other state does nothing.
				if ( isAtSlot( player, objectRow, spawnRow ) ) {
					int startX = ( spawnRow[ 1 ] << 4 ) + objectRow[ 0 ];
					// The slide starts at the rope tile plus offsets, with 48+16 added to the y.
					int startY = ( spawnRow[ 0 ] << 4 ) + objectRow[ 1 ] + 48 + 16;
					player.startSlide( startX, startY, 16, 8, spawnRow[ 6 ] - 9 );
					spawnRow[ 4 ] = 1;
				}
				break;
			default:
				break;
		}
	}

	public final void draw( Graphics g, Image img, int[] objectRow, int[] spawnRow, int camX, int camY ) {
	}

	protected final boolean isAtSlot( Player2 player, int[] objectRow, int[] spawnRow ) {
		// Player matches when the row computed from getLimitY, plus 2, lies within rows
		// spawnRow[0]..spawnRow[0]+3 and the target column equals spawnRow[1].
		int playerY = GameUtil.toTileIndex( player.getLimitY() ) + 2;
		int playerX = GameUtil.toTile( player.getTargetX() );

		if ( !GameUtil.inRange( playerY, spawnRow[ 0 ], spawnRow[ 0 ] + 3 ) || ( playerX != spawnRow[ 1 ] ) ) {
			return false;
		}
		return true;
	}
}
