/*
 * Cycles a frame counter through sequence objectRow[2]; during frames objectRow[6]..objectRow[7]
 * it hits a player on row spawnRow[0] in its own column, in the column to its right through frame
 * 20, or in the column to its left after frame 20.
 */
package mach;

import unnamed.GameObject;
import unnamed.GameUtil;
import unnamed.Player2;

/**
 * 时而飞，时而落
 */
public class TurnFloorKnife extends GameObject {

	public final void act( Player2 player, int[] objectRow, int[] spawnRow ) {

		int playerY = GameUtil.toTileIndex( player.getY() );
		int playerX = GameUtil.toTile( player.getX() );

		spawnRow[ 3 ]++;
		if ( spawnRow[ 3 ] > frameTable[ objectRow[ 2 ] ].length - 1 ) {
			spawnRow[ 3 ] = 0;
		}
		if ( spawnRow[ 3 ] >= objectRow[ 6 ] && spawnRow[ 3 ] <= objectRow[ 7 ] ) {
			if ( spawnRow[ 0 ] == playerY ) {
				if ( spawnRow[ 1 ] == playerX ) {
					player.onHit();
				} else if ( spawnRow[ 1 ] + 1 == playerX ) {
					if ( spawnRow[ 3 ] >= objectRow[ 6 ] && spawnRow[ 3 ] <= 20 ) {
						player.onHit();
					}
				} else if ( spawnRow[ 1 ] - 1 == playerX ) {
					if ( spawnRow[ 3 ] > 20 && spawnRow[ 3 ] < frameTable[ objectRow[ 2 ] ].length ) {
						player.onHit();
					}
				}
			}
		}
	}
}
