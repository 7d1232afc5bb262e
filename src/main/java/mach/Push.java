package mach;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameCanvas;
import unnamed.GameObject;
import unnamed.GameUtil;
import unnamed.LevelController;
import unnamed.Player2;

/**
 * data[0] int 第几行
 * data[1] int 初始端
 * data[2] int 地图id用不上
 * data[3] int 标志：0未推，1推中
 * data[4] int 推动的方向
 * data[5] int 返回的管道恢复到正常
 * data[6] int 规定推动的范围
 * data[7]，data[8] 推动时的范围
 * 碰到之后先反弹玩家开始推还是靠原来的move事件
 */
public class Push extends GameObject {

	/**
	 * Precondition: spawnRow[4] must be -1 or 1, otherwise this throws. spawnRow[7]..spawnRow[8] is the pixel span of
	 * the pipe, width objectRow[4], starting at tile spawnRow[1]*16.
	 */
	public final void reset( int[] objectRow, int[] spawnRow ) {
		spawnRow[ 8 ] = 16 * spawnRow[ 1 ] + objectRow[ 4 ];
		spawnRow[ 7 ] = 16 * spawnRow[ 1 ];

		// For left, spawnRow[6] keeps the original spawnRow[1] as the left stop and spawnRow[1] moves objectRow[6] tiles right;
		// for right, spawnRow[6] becomes spawnRow[1]-objectRow[6].
		if ( spawnRow[ 4 ] == -1 ) {//a为左
			spawnRow[ 6 ] = spawnRow[ 1 ];
			spawnRow[ 1 ] += objectRow[ 6 ];
		}         //spawnRow[6]改为点spawnRow[1]的原始值用作右推不越界
		else if ( spawnRow[ 4 ] == 1 ) {    //d为右
			spawnRow[ 6 ] = spawnRow[ 1 ] - objectRow[ 6 ];
		} else {
			throw new IllegalArgumentException( "Can not Init Pushing" );
		}
	}

	public final void act( Player2 player, int[] objectRow, int[] spawnRow ) {
		boolean inPosX = false;
		boolean inPosY = false;
		switch ( spawnRow[ 3 ] ) {
			case 0:
				if ( //在触发范围内
						GameUtil.inRange( player.getTargetX(), spawnRow[ 7 ], spawnRow[ 8 ] ) &&
						( spawnRow[ 0 ] == GameUtil.toTileIndex( player.getY() ) ) &&
						( player.getFacing() == 2 ) &&
						( player.isWalking() ) ) {        //玩家从左边攻击时
					// Starting a push needs the player on row spawnRow[0], inside the span, facing the
					// pipe and walking (state 6); the push offset matches the side.
					player.startPush( -15 );
					spawnRow[ 3 ] = 1;
				} else if ( GameUtil.inRange( player.getTargetX(), spawnRow[ 7 ], spawnRow[ 8 ] ) &&
						( spawnRow[ 0 ] == GameUtil.toTileIndex( player.getY() ) ) &&
						( player.getFacing() == 1 ) &&
						( player.isWalking() ) ) {    //玩家从右边攻击时
					player.startPush( 15 );
					spawnRow[ 3 ] = 1;
				}
				// Overlap with the pipe box, which is objectRow[5] tiles tall ending at row spawnRow[0], pushes
				// the player 15 pixels outside the span.
				if ( GameUtil.rectsOverlap( player.getX() - 8, player.getLimitY(), 16, 48,
						spawnRow[ 7 ], ( spawnRow[ 0 ] - objectRow[ 5 ] + 1 ) << 4, objectRow[ 4 ], ( objectRow[ 5 ] ) << 4 ) ) {
					//如果玩家碰到管道
					if ( player.getFacing() == 2 ) {
						player.setCurrentX( spawnRow[ 7 ] - 15 );
					} else {
						player.setCurrentX( spawnRow[ 8 ] + 15 );
					}
				}
				break;
			case 1:
				if ( GameCanvas.isLeftPressed() ) {
					if ( player.getFacing() == 1 ) {
						// Pipe and player move 4 pixels per frame together; facing the other way
						// ends the push.
						spawnRow[ 7 ] -= 4;
						spawnRow[ 8 ] -= 4;
						player.pushStep( -4 );
					} else {
						spawnRow[ 3 ] = 0;
						player.goIdle();
					}
					// Clamps the span at spawnRow[6]*16 and snaps the player 9 pixels beyond it.
					if ( spawnRow[ 7 ] <= ( spawnRow[ 6 ] << 4 ) ) {    //是否到边缘
						spawnRow[ 7 ] = ( spawnRow[ 6 ] << 4 );         //是走到头了，考虑到Player2的大小
						spawnRow[ 8 ] = spawnRow[ 7 ] + objectRow[ 4 ];
						player.setPosition( spawnRow[ 8 ] + 9, player.getLimitY() + 48 );
						inPosX = true;
						inPosY = true;
					} else {
						inPosX = false;
						inPosY = false;
					}
					// Mode switch happens only once per direction, because spawnRow[4] is flipped before
					// setMode.
					if ( inPosX && inPosY && ( spawnRow[ 4 ] != -1 ) ) {     //在走进入口时
						spawnRow[ 4 ] = -1;
						LevelController.instance.setMode( spawnRow[ 5 ] );
						return;
					}
				} else if ( GameCanvas.isRightPressed() ) {
					if ( player.getFacing() == 2 ) {
						spawnRow[ 7 ] += 4;
						spawnRow[ 8 ] += 4;
						player.pushStep( 4 );
					} else {
						spawnRow[ 3 ] = 0;
						player.goIdle();
					}
					if ( spawnRow[ 8 ] >= ( spawnRow[ 1 ] << 4 ) ) {     //点spawnRow[ 1 ]为开始立足的点
						spawnRow[ 8 ] = ( spawnRow[ 1 ] << 4 );
						spawnRow[ 7 ] = spawnRow[ 8 ] - objectRow[ 4 ];
						player.setPosition( spawnRow[ 7 ] - 9, player.getLimitY() + 48 );
						inPosX = true;
						inPosY = true;
					} else {
						inPosX = false;
						inPosY = false;
					}
					if ( inPosX && inPosY && ( spawnRow[ 4 ] != 1 ) ) {      //在直推时
						spawnRow[ 4 ] = 1;
						LevelController.instance.setMode( spawnRow[ 5 ] );
						return;
					}
				} else {     /*no hold*/
					// With no direction held the push state spawnRow[3] stays 1, so holding again resumes
					// pushing.
					player.holdPush();
					return;
				}
				break;
			default:
				break;
		}
	}

	public final void draw( Graphics g, Image img, int[] objectRow, int[] spawnRow, int camX, int camY ) {
		// Drawn at the span midpoint, so it follows spawnRow[7] and spawnRow[8] while pushing.
		GameUtil.drawSprites( img, g, frames[ frameTable[ objectRow[ 2 ] ][ 0 ] ], parts,
				( spawnRow[ 8 ] + spawnRow[ 7 ] ) / 2 - camX, ( spawnRow[ 0 ] << 4 ) + objectRow[ 1 ] - camY, 0, false );
	}

}
