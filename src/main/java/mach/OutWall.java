package mach;

import unnamed.GameObject;
import unnamed.LevelMap;
import unnamed.Player2;

/**
 * act（）墙壁开启
 * 墙壁快速闭合就会制造压力板的效果
 * 需要更新地图的瓦片数据
 * 需要刷新
 */
/**
 * 死门
 */
public class OutWall extends GameObject {

	/**
	 * Tiles are set to 0 only inside the frame window c[6]..c[7] and to 0xffff the rest of the
	 * cycle, for c[4] tiles along the row.
	 */
	public final void act( Player2 cl, int[] c, int[] d ) {

		d[ 3 ]++;
		if ( d[ 3 ] > frameTable[ c[ 2 ] ].length - 1 ) {
			d[ 3 ] = 0;
		}
		if ( d[ 3 ] >= c[ 6 ] && d[ 3 ] <= c[ 7 ] ) {
			for ( int i = 0; i < c[ 4 ]; i++ ) {
				LevelMap.instance.setTile( d[ 0 ], d[ 1 ] + i, ( short ) 0 );
			}
		} else {
			for ( int i = 0; i < c[ 4 ]; i++ ) {
				LevelMap.instance.setTile( d[ 0 ], d[ 1 ] + i, ( short ) 0xffff );
			}
		}

	}
}
