package mach;

import unnamed.GameObject;
import unnamed.GameUtil;
import unnamed.Player2;

/**
 * data[0] int 行
 * data[1] int 列
 * data[2] int 序列索引
 * data[3] int 用做上升帧时矩阵
 * data[4] int 长度
 * data[5] int 起始上升效果的高度
 * data[6] int 碰撞起始帧
 * data[7] int 碰撞结束帧
 */
public class UpOut extends GameObject {

	public final void act( Player2 player, int[] objectRow, int[] spawnRow ) {
		spawnRow[ 3 ]++;
		if ( spawnRow[ 3 ] > frameTable[ objectRow[ 2 ] ].length - 1 ) {
			spawnRow[ 3 ] = 0;
		}
		if ( spawnRow[ 3 ] >= objectRow[ 6 ] && spawnRow[ 3 ] <= objectRow[ 7 ] ) {
			if ( isAtSlot( player, objectRow, spawnRow ) ) {
				player.onHit();
			}
		}
	}

	protected final boolean isAtSlot( Player2 player, int[] objectRow, int[] spawnRow ) {
		// A flying player is matched against objectRow[4] columns by objectRow[5] rows reaching upward from row
		// spawnRow[0].
		if ( player.isFlying() ) {
			final int playerY = GameUtil.toTileIndex( player.getY() );
			final int playerX = GameUtil.toTile( player.getX() );
			for ( int i = 0; i < objectRow[ 4 ]; i++ ) {
				for ( int j = 0; j < objectRow[ 5 ]; j++ ) {
					if ( playerY == spawnRow[ 0 ] - j && playerX == spawnRow[ 1 ] + i ) {
						return true;
					}
				}
			}
		} else {
			// Otherwise the player is checked one row lower when not crouching; either the target column
			// or the current column may hit.
			final int playerY = GameUtil.toTileIndex( player.getLimitY() ) + ( player.isCrouching() ? 1 : 2 );
			final int playerX = GameUtil.toTile( player.getTargetX() );
			final int playerX2 = GameUtil.toTile( player.getX() );

			for ( int i = 0; i < objectRow[ 4 ]; i++ ) {
				if ( playerY == spawnRow[ 0 ] ) {
					if ( playerX == spawnRow[ 1 ] + i || playerX2 == spawnRow[ 1 ] + i ) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
