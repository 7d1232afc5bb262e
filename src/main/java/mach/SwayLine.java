/*
 * Runs a hanging rope the player can grab and swing on, driven by state spawnRow[4]: 0 hangs
 * straight and waits for a grab, 1 swings with the player attached, 2 swings freely after a jump
 * while the swing dies down. act moves the angle spawnRow[5] by the step spawnRow[6] between
 * -spawnRow[8] and +spawnRow[8] and places the player, and draw renders spawnRow[3] segments of 7
 * pixels using the same geometry. spawnRow[7] holds the player's distance down the rope, which
 * splits the rope into a tilted upper part and a vertical lower part.
 */
package mach;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameCanvas;
import unnamed.GameObject;
import unnamed.GameUtil;
import unnamed.Player2;

/**
 * 粉色绳子陷阱吊着
 */
public class SwayLine extends GameObject {
	/**
	 * Allowed angles in 5 degree steps from -45 to 45; sinTable and cosTable hold one entry per
	 * step at the same index, and every use divides the entry by 10000.
	 */
	private static final int[] angleSteps = {
			-45, -40, -35, -30, -25, -20, -15, -10, -5, 0, 5, 10, 15, 20, 25,
			30, 35, 40, 45
	};

	private static final int[] sinTable = {
			-7071, -6427, -5735, -5000, -4226, -3420, -2588, -1736, -871, 0, 871, 1736, 2588, 3420, 4226, 5000, 5735, 6427, 7071
	};

	private static final int[] cosTable = {
			7071, 7660, 8191, 8660, 9063, 9396, 9659, 9848, 9961, 10000, 9961, 9848, 9659, 9396, 9063, 8660, 8191, 7660, 7071
	};

	public final void act( Player2 player, int[] objectRow, int[] spawnRow ) {
		switch ( spawnRow[ 4 ] ) {
			case 0:     //挂在绳子上状态
				if ( ( player.getX() / 16 == spawnRow[ 1 ] &&
						GameUtil.inRange( player.getLimitY(), spawnRow[ 0 ] << 4, ( spawnRow[ 0 ] << 4 ) + spawnRow[ 3 ] * 7 ) ) ) {
					// Grab happens when the player is in column spawnRow[1] and within spawnRow[3] segments of 7
					// pixels below the pivot; the swing limit spawnRow[8] starts at 45.
					spawnRow[ 8 ] = 45;
					int x = ( spawnRow[ 1 ] << 4 ) + 8;
					int y = spawnRow[ 0 ] << 4;
					// The player keeps its current y; the y above is only used to measure how far
					// below the pivot the player grabbed.
					player.hangOnSwingRope( x, player.getY(), 0 );
					spawnRow[ 4 ] = 1;
					//计算玩家高度是上了几格
					spawnRow[ 7 ] = player.getY() - 58 - y;    //玩家和绳子的底部
					// spawnRow[6] is the angle step per frame, negative when facing 1 so the swing starts
					// the other way.
					spawnRow[ 6 ] = 15;
					if ( player.getFacing() == 1 ) {
						spawnRow[ 6 ] = -spawnRow[ 6 ];
					}
				}
				break;
			case 1:    /*main sweep*/
				// spawnRow[5] must stay a multiple of 5 within ±45, or sinOf and cosOf throw.
				// Overshooting the limit clamps to it and reverses.
				spawnRow[ 5 ] += spawnRow[ 6 ];
				if ( spawnRow[ 6 ] > 0 ) {
					if ( spawnRow[ 5 ] > spawnRow[ 8 ] ) {
						spawnRow[ 6 ] = -spawnRow[ 6 ];
						spawnRow[ 5 ] = spawnRow[ 8 ];
					}
				} else {
					if ( spawnRow[ 5 ] < -spawnRow[ 8 ] ) {
						spawnRow[ 6 ] = -spawnRow[ 6 ];
						spawnRow[ 5 ] = -spawnRow[ 8 ];
					}
				}
				//obliquity swing pivot to player position
				int x = ( spawnRow[ 1 ] << 4 ) + 8;
				int y = spawnRow[ 0 ] << 4;
				int unitPixel = 7;                  //Util.sin是整体基数扩大一万
				int playerUnits = ( spawnRow[ 7 ] / unitPixel );
				// Example: spawnRow[7]=21 gives 3 units, radius 7*4=28 pixels; at 30 degrees x is pivot +
				// 28*5000/10000 = +14.
				player.setPosition( x + unitPixel * ( playerUnits + 1 ) * sinOf( spawnRow[ 5 ] ) / 10000,
						y + unitPixel * ( playerUnits + 1 ) * cosOf( spawnRow[ 5 ] ) / 10000 + 48 + 10 );
				// Pressing a direction the player is not facing only turns it and ends the frame;
				// pressing while already facing that way jumps off and leaves the rope swinging in
				// state 2.
				if ( GameCanvas.isLeftPressed() ) {
					if ( player.getFacing() != 1 ) {
						player.faceTo( ( byte ) 1 );
						return;
					}
					spawnRow[ 4 ] = 2;
					player.jumpOffRope();
				} else if ( GameCanvas.isRightPressed() ) {
					if ( player.getFacing() != 2 ) {
						player.faceTo( ( byte ) 2 );
						return;
					}
					spawnRow[ 4 ] = 2;
					player.jumpOffRope();
				}
				break;
			// The limit shrinks by 15 each time the positive limit is overshot. Example with step
			// 15 from angle 0: the limit goes 45, 30, 15, 0, and once it is 0 the next frame takes
			// the angle from 15 to 0 in the negative branch, which resets state to 0 and the limit
			// to 45, so the rope hangs straight again.
			case 2: /*recovering*/
				spawnRow[ 5 ] += spawnRow[ 6 ];
				if ( spawnRow[ 6 ] > 0 ) {
					if ( spawnRow[ 5 ] > spawnRow[ 8 ] ) {
						spawnRow[ 6 ] = -spawnRow[ 6 ];
						spawnRow[ 5 ] = spawnRow[ 8 ];
						spawnRow[ 8 ] -= 15;
					}
				} else {
					if ( spawnRow[ 5 ] < -spawnRow[ 8 ] ) {
						spawnRow[ 6 ] = -spawnRow[ 6 ];
						spawnRow[ 5 ] = -spawnRow[ 8 ];
					}
					if ( spawnRow[ 8 ] == 0 ) {
						spawnRow[ 4 ] = 0;
						spawnRow[ 8 ] = 45; /*Recovered*/
					}
				}
				x = ( spawnRow[ 1 ] << 4 ) + 8;
				y = ( spawnRow[ 0 ] << 4 );
				unitPixel = 7;
				playerUnits = ( spawnRow[ 7 ] / unitPixel );
				// Re-grab test: each rope point is computed as drawRope computes it, and if the
				// player's x and limit y fall in the 9 by 9 pixel box around it, the player hangs
				// there at y+58, matching the 58 subtracted at the first grab.
				for ( int i = 0; i < playerUnits; i++ ) {
					x = ( ( spawnRow[ 1 ] << 4 ) + 8 ) + unitPixel * ( i + 1 ) * sinOf( spawnRow[ 5 ] ) / 10000;
					y = ( spawnRow[ 0 ] << 4 ) + unitPixel * ( i + 1 ) * cosOf( spawnRow[ 5 ] ) / 10000;
					if ( withinRect( x - 4, y - 4, x + 4, y + 4, player.getX(), player.getLimitY() ) ) {
						player.hangOnSwingRope( x, y + 58, 0 );
						spawnRow[ 4 ] = 1;
						spawnRow[ 8 ] = 45; /*Recovered*/
						spawnRow[ 7 ] = unitPixel * ( i + 1 );
						return;
					}
				}
				// Points below the player's former spot hang straight down, 7 pixels apart, from
				// the point at distance (playerUnits+1)*7.
				for ( int i = playerUnits; i < spawnRow[ 3 ]; i++ ) {
					x = ( ( spawnRow[ 1 ] << 4 ) + 8 ) + unitPixel * ( playerUnits + 1 ) * sinOf( spawnRow[ 5 ] ) / 10000;
					y = ( spawnRow[ 0 ] << 4 ) + unitPixel * ( playerUnits + 1 ) * cosOf( spawnRow[ 5 ] ) / 10000 + 7 * ( i - playerUnits );
					if ( withinRect( x - 4, y - 4, x + 4, y + 4, player.getX(), player.getLimitY() ) ) {
						player.hangOnSwingRope( x, y + 58, 0 );
						spawnRow[ 4 ] = 1;
						spawnRow[ 8 ] = 45; /*Recovered*/
						spawnRow[ 7 ] = unitPixel * ( i + 1 );
						return;
					}
				}
				break;
			default:
				break;
		}
	}

	public final void draw( Graphics g, Image img, int[] objectRow, int[] spawnRow, int camX, int camY ) {
		switch ( spawnRow[ 4 ] ) {
			case 0:     //overhead
				int x = ( spawnRow[ 1 ] << 4 ) + 8;
				int y = ( spawnRow[ 0 ] << 4 );
				for ( int i = 0; i < spawnRow[ 3 ]; i++ ) {
					// State 0 draws spawnRow[3] segments straight down from the pivot, 4 pixels
					// lower than the rope drawn by drawRope.
					drawSegment( g, img, x - camX, y + 3 + 1 - camY, objectRow );    //左上角的位置对点
					y += 7;
				}
				break;
			case 1://main swing
				drawRope( g, img, objectRow, spawnRow, camX, camY );
				break;
			// State 2 draws the same rope as state 1.
			case 2://swing to next
				drawRope( g, img, objectRow, spawnRow, camX, camY );
			default:
		}
	}

	private static void drawSegment( Graphics g, Image img, int x, int y, int[] objectRow ) {
		GameUtil.drawSprites( img, g, frames[ frameTable[ objectRow[ 2 ] ][ 0 ] ], parts, x, y, 0, false );
	}

	/**
	 * Linear search over angleSteps; an angle not listed, such as 7 or 50, throws
	 * IllegalArgumentException.
	 */
	private static int sinOf( int angle ) {
		for ( int i = 0; i < angleSteps.length; ++i ) {
			if ( angle == angleSteps[ i ] ) {
				return sinTable[ i ];
			}
		}

		throw new IllegalArgumentException();
	}

	private static int cosOf( int angle ) {
		for ( int i = 0; i < angleSteps.length; ++i ) {
			if ( angle == angleSteps[ i ] ) {
				return cosTable[ i ];
			}
		}

		throw new IllegalArgumentException();
	}

	/**
	 * Draws segments 1..playerUnits along the line tilted by spawnRow[5] from the pivot, then the
	 * rest up to spawnRow[3] hanging vertically from the point at distance (playerUnits+1)*7.
	 */
	private void drawRope( Graphics g, Image img, int[] objectRow, int[] spawnRow, int camX, int camY ) {
		int x = ( spawnRow[ 1 ] << 4 ) + 8;
		int y = ( spawnRow[ 0 ] << 4 );
		int unitPixel = 7;
		int playerUnits = ( spawnRow[ 7 ] / unitPixel );
		for ( int i = 0; i < playerUnits; i++ ) {
			x = ( ( spawnRow[ 1 ] << 4 ) + 8 ) + unitPixel * ( i + 1 ) * sinOf( spawnRow[ 5 ] ) / 10000;
			y = ( spawnRow[ 0 ] << 4 ) + unitPixel * ( i + 1 ) * cosOf( spawnRow[ 5 ] ) / 10000;
			drawSegment( g, img, x - camX, y - camY, objectRow );
		}
		for ( int i = playerUnits; i < spawnRow[ 3 ]; i++ ) {
			x = ( ( spawnRow[ 1 ] << 4 ) + 8 ) + unitPixel * ( playerUnits + 1 ) * sinOf( spawnRow[ 5 ] ) / 10000;
			y = ( spawnRow[ 0 ] << 4 ) + unitPixel * ( playerUnits + 1 ) * cosOf( spawnRow[ 5 ] ) / 10000 + 7 * ( i - playerUnits );
			drawSegment( g, img, x - camX, y - camY, objectRow );
		}
	}

	/**
	 * All four bounds are inclusive.
	 */
	private static boolean withinRect( int x1, int y1, int x2, int y2, int x, int y ) {
		if ( x >= x1 && y >= y1 && x <= x2 && y <= y2 )
			return true;
		return false;
	}
}
