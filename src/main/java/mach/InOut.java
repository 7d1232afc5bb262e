package mach;

import unnamed.GameObject;
import unnamed.Player2;

/**
 * Hazard that hurts the player only while its frame counter sits inside the window objectRow[6]..objectRow[7] and
 * the player's hitbox overlaps the slot box.
 */
public class InOut extends GameObject {

	public final void act( Player2 player, int[] objectRow, int[] spawnRow ) {

		// Frame counter wraps to 0 after the last frame of sequence objectRow[2], so the hit window
		// repeats every cycle.
		spawnRow[ 3 ]++;
		if ( spawnRow[ 3 ] > frameTable[ objectRow[ 2 ] ].length - 1 ) {
			spawnRow[ 3 ] = 0;
		}
		if ( spawnRow[ 3 ] >= objectRow[ 6 ] && spawnRow[ 3 ] <= objectRow[ 7 ] ) {
			if ( isAtSlot( player, objectRow, spawnRow ) ) {
				switch ( objectRow[ 3 ] ) {
					case 0:
						//thorn
						player.onHit();
						break;
					case 1:
						//limit
						player.onHit();
						break;
					case 2:
						//bomb
						player.onHit();
						break;
					case 3:
						//fan
						player.onHit();
						break;
					case 4:
						//Lava floor
						player.takeHit( 50 );
						break;
					default:
						player.onHit();
				}
			}
		}
	}

	/**
	 * Builds a box from tile row spawnRow[0] and column spawnRow[1] (16 pixels per tile) plus a per-kind offset
	 * and size, then tests strict overlap with the player hitbox. Example: spawnRow[1]=3 gives left edge
	 * 52.
	 */
	protected final boolean isAtSlot( Player2 player, int[] objectRow, int[] spawnRow ) {
		int[][] slotHitbox = new int[ 2 ][ 2 ];
		int w = 0;
		int h = 0;
		switch ( objectRow[ 3 ] ) {
			case 2:
				//bomb
				slotHitbox[ 0 ][ 0 ] = ( spawnRow[ 1 ] << 4 ) + 4;
				slotHitbox[ 0 ][ 1 ] = ( spawnRow[ 0 ] << 4 ) + 9;
				w = 12;
				h = 20;
				break;
			case 3:
				//fan
				slotHitbox[ 0 ][ 0 ] = ( spawnRow[ 1 ] << 4 ) + 4;
				slotHitbox[ 0 ][ 1 ] = ( spawnRow[ 0 ] << 4 ) + 9;
				w = 21;
				h = 24;
				break;
			case 4:
				//Lava floor
				slotHitbox[ 0 ][ 0 ] = ( spawnRow[ 1 ] << 4 ) + 4;
				slotHitbox[ 0 ][ 1 ] = ( spawnRow[ 0 ] << 4 ) + 6;
				w = 21;
				h = 21;
				break;
			default:
				slotHitbox[ 0 ][ 0 ] = ( spawnRow[ 1 ] << 4 ) + 4;
				slotHitbox[ 0 ][ 1 ] = ( spawnRow[ 0 ] << 4 ) + 9;
				w = 21;
				h = 21;
		}
		int[][] playerHitbox = player.getHitboxes();
		// playerHitbox[0] is the top-left corner, playerHitbox[1] the width and height
		return playerHitbox[ 1 ][ 0 ] + playerHitbox[ 0 ][ 0 ] > slotHitbox[ 0 ][ 0 ]
				&& playerHitbox[ 0 ][ 1 ] + playerHitbox[ 1 ][ 1 ] > slotHitbox[ 0 ][ 1 ]
				&& slotHitbox[ 0 ][ 0 ] + w > playerHitbox[ 0 ][ 0 ]
				&& slotHitbox[ 0 ][ 1 ] + h > playerHitbox[ 0 ][ 1 ];
	}

}
