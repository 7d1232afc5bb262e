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
	 * Tiles are set to 0 only inside the frame window objectRow[6]..objectRow[7] and to 0xffff the rest of the
	 * cycle, for objectRow[4] tiles along the row.
	 */
	public final void act( Player2 player, int[] objectRow, int[] spawnRow ) {

		spawnRow[ 3 ]++;
		if ( spawnRow[ 3 ] > frameTable[ objectRow[ 2 ] ].length - 1 ) {
			spawnRow[ 3 ] = 0;
		}
		if ( spawnRow[ 3 ] >= objectRow[ 6 ] && spawnRow[ 3 ] <= objectRow[ 7 ] ) {
			for ( int i = 0; i < objectRow[ 4 ]; i++ ) {
				LevelMap.instance.setTile( spawnRow[ 0 ], spawnRow[ 1 ] + i, ( short ) 0 );
			}
		} else {
			for ( int i = 0; i < objectRow[ 4 ]; i++ ) {
				LevelMap.instance.setTile( spawnRow[ 0 ], spawnRow[ 1 ] + i, ( short ) 0xffff );
			}
		}

	}
}
