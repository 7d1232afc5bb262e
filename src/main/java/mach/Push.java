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
	 * Precondition: d[4] must be -1 or 1, otherwise this throws. d[7]..d[8] is the pixel span of
	 * the pipe, width c[4], starting at tile d[1]*16.
	 */
	public final void reset( int[] c, int[] d ) {
		d[ 8 ] = 16 * d[ 1 ] + c[ 4 ];
		d[ 7 ] = 16 * d[ 1 ];

		// For left, d[6] keeps the original d[1] as the left stop and d[1] moves c[6] tiles right;
		// for right, d[6] becomes d[1]-c[6].
		if ( d[ 4 ] == -1 ) {//a为左
			d[ 6 ] = d[ 1 ];
			d[ 1 ] += c[ 6 ];
		}         //d[6]改为点d[1]的原始值用作右推不越界
		else if ( d[ 4 ] == 1 ) {    //d为右
			d[ 6 ] = d[ 1 ] - c[ 6 ];
		} else {
			throw new IllegalArgumentException( "Can not Init Pushing" );
		}
	}

	public final void act( Player2 cl, int[] c, int[] d ) {
		boolean inPosX = false;
		boolean inPosY = false;
		switch ( d[ 3 ] ) {
			case 0:
				if ( //在触发范围内
						GameUtil.inRange( cl.getTargetX(), d[ 7 ], d[ 8 ] ) &&
						( d[ 0 ] == GameUtil.toTileIndex( cl.getY() ) ) &&
						( cl.getFacing() == 2 ) &&
						( cl.isWalking() ) ) {        //玩家从左边攻击时
					// Starting a push needs the player on row d[0], inside the span, facing the
					// pipe and in the hurt state; the slash direction matches the side.
					cl.startPush( -15 );
					d[ 3 ] = 1;
				} else if ( GameUtil.inRange( cl.getTargetX(), d[ 7 ], d[ 8 ] ) &&
						( d[ 0 ] == GameUtil.toTileIndex( cl.getY() ) ) &&
						( cl.getFacing() == 1 ) &&
						( cl.isWalking() ) ) {    //玩家从右边攻击时
					cl.startPush( 15 );
					d[ 3 ] = 1;
				}
				// Overlap with the pipe box, which is c[5] tiles tall ending at row d[0], pushes
				// the player 15 pixels outside the span.
				if ( GameUtil.rectsOverlap( cl.getX() - 8, cl.getLimitY(), 16, 48,
						d[ 7 ], ( d[ 0 ] - c[ 5 ] + 1 ) << 4, c[ 4 ], ( c[ 5 ] ) << 4 ) ) {
					//如果玩家碰到管道
					if ( cl.getFacing() == 2 ) {
						cl.setCurrentX( d[ 7 ] - 15 );
					} else {
						cl.setCurrentX( d[ 8 ] + 15 );
					}
				}
				break;
			case 1:
				if ( GameCanvas.isLeftPressed() ) {
					if ( cl.getFacing() == 1 ) {
						// Pipe and player move 4 pixels per frame together; facing the other way
						// ends the push.
						d[ 7 ] -= 4;
						d[ 8 ] -= 4;
						cl.dashTo( -4 );
					} else {
						d[ 3 ] = 0;
						cl.goIdle();
					}
					// Clamps the span at d[6]*16 and snaps the player 9 pixels beyond it.
					if ( d[ 7 ] <= ( d[ 6 ] << 4 ) ) {    //是否到边缘
						d[ 7 ] = ( d[ 6 ] << 4 );         //是走到头了，考虑到Player2的大小
						d[ 8 ] = d[ 7 ] + c[ 4 ];
						cl.setPosition( d[ 8 ] + 9, cl.getLimitY() + 48 );
						inPosX = true;
						inPosY = true;
					} else {
						inPosX = false;
						inPosY = false;
					}
					// Mode switch happens only once per direction, because d[4] is flipped before
					// setMode.
					if ( inPosX && inPosY && ( d[ 4 ] != -1 ) ) {     //在走进入口时
						d[ 4 ] = -1;
						LevelController.instance.setMode( d[ 5 ] );
						return;
					}
				} else if ( GameCanvas.isRightPressed() ) {
					if ( cl.getFacing() == 2 ) {
						d[ 7 ] += 4;
						d[ 8 ] += 4;
						cl.dashTo( 4 );
					} else {
						d[ 3 ] = 0;
						cl.goIdle();
					}
					if ( d[ 8 ] >= ( d[ 1 ] << 4 ) ) {     //点d[ 1 ]为开始立足的点
						d[ 8 ] = ( d[ 1 ] << 4 );
						d[ 7 ] = d[ 8 ] - c[ 4 ];
						cl.setPosition( d[ 7 ] - 9, cl.getLimitY() + 48 );
						inPosX = true;
						inPosY = true;
					} else {
						inPosX = false;
						inPosY = false;
					}
					if ( inPosX && inPosY && ( d[ 4 ] != 1 ) ) {      //在直推时
						d[ 4 ] = 1;
						LevelController.instance.setMode( d[ 5 ] );
						return;
					}
				} else {     /*no hold*/
					// With no direction held the push state d[3] stays 1, so holding again resumes
					// pushing.
					cl.prepareDash();
					return;
				}
				break;
			default:
				break;
		}
	}

	public final void draw( Graphics g, Image img, int[] c, int[] d, int camX, int camY ) {
		// Drawn at the span midpoint, so it follows d[7] and d[8] while pushing.
		GameUtil.drawSprites( img, g, frames[ frameTable[ c[ 2 ] ][ 0 ] ], parts,
				( d[ 8 ] + d[ 7 ] ) / 2 - camX, ( d[ 0 ] << 4 ) + c[ 1 ] - camY, 0, false );
	}

}
