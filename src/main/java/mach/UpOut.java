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

	public final void act( Player2 cl, int[] c, int[] d ) {
		d[ 3 ]++;
		if ( d[ 3 ] > frameTable[ c[ 2 ] ].length - 1 ) {
			d[ 3 ] = 0;
		}
		if ( d[ 3 ] >= c[ 6 ] && d[ 3 ] <= c[ 7 ] ) {
			if ( isAtSlot( cl, c, d ) ) {
				cl.onHit();
			}
		}
	}

	protected final boolean isAtSlot( Player2 cl, int[] c, int[] d ) {
		// A flying player is matched against c[4] columns by c[5] rows reaching upward from row
		// d[0].
		if ( cl.isFlying() ) {
			final int diePlay_y = GameUtil.toTileIndex( cl.getY() );
			final int diePlay_x = GameUtil.toTile( cl.getX() );
			for ( int i = 0; i < c[ 4 ]; i++ ) {
				for ( int j = 0; j < c[ 5 ]; j++ ) {
					if ( diePlay_y == d[ 0 ] - j && diePlay_x == d[ 1 ] + i ) {
						return true;
					}
				}
			}
		} else {
			// Otherwise the player is checked one row lower when not crouching; either the target column
			// or the current column may hit.
			final int playerY = GameUtil.toTileIndex( cl.getLimitY() ) + ( cl.isCrouching() ? 1 : 2 );
			final int playerX = GameUtil.toTile( cl.getTargetX() );
			final int playerX2 = GameUtil.toTile( cl.getX() );

			for ( int i = 0; i < c[ 4 ]; i++ ) {
				if ( playerY == d[ 0 ] ) {
					if ( playerX == d[ 1 ] + i || playerX2 == d[ 1 ] + i ) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
