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
	 * Angles step by 5 degrees from -45 to 45; sinTable and cosTable hold the values scaled by
	 * 10000 at the same index.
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

	public final void act( Player2 cl, int[] c, int[] d ) {
		switch ( d[ 4 ] ) {
			case 0:     //挂在绳子上状态
				if ( ( cl.getX() / 16 == d[ 1 ] &&
						GameUtil.inRange( cl.getLimitY(), d[ 0 ] << 4, ( d[ 0 ] << 4 ) + d[ 3 ] * 7 ) ) ) {
					// Grab happens when the player is in column d[1] and within d[3] segments of 7
					// pixels below the pivot; the swing limit d[8] starts at 45.
					d[ 8 ] = 45;
					int x = ( d[ 1 ] << 4 ) + 8;
					int y = d[ 0 ] << 4;
					cl.teleportTo( x, cl.getY(), 0 );
					d[ 4 ] = 1;
					//计算玩家高度是上了几格
					d[ 7 ] = cl.getY() - 58 - y;    //玩家和绳子的底部
					// d[6] is the angle step per frame, negative when facing 1 so the swing starts
					// the other way.
					d[ 6 ] = 15;
					if ( cl.getFacing() == 1 ) {
						d[ 6 ] = -d[ 6 ];
					}
				}
				break;
			case 1:    /*main sweep*/
				// d[5] must stay a multiple of 5 within ±45, or sinOf and cosOf throw.
				// Overshooting the limit clamps to it and reverses.
				d[ 5 ] += d[ 6 ];
				if ( d[ 6 ] > 0 ) {
					if ( d[ 5 ] > d[ 8 ] ) {
						d[ 6 ] = -d[ 6 ];
						d[ 5 ] = d[ 8 ];
					}
				} else {
					if ( d[ 5 ] < -d[ 8 ] ) {
						d[ 6 ] = -d[ 6 ];
						d[ 5 ] = -d[ 8 ];
					}
				}
				//obliquity swing pivot to player position
				int x = ( d[ 1 ] << 4 ) + 8;
				int y = d[ 0 ] << 4;
				int unitPixel = 7;                  //Util.sin是整体基数扩大一万
				int player_units = ( d[ 7 ] / unitPixel );
				// Example: d[7]=21 gives 3 units, radius 7*4=28 pixels; at 30 degrees x is pivot +
				// 28*5000/10000 = +14.
				cl.setPosition( x + unitPixel * ( player_units + 1 ) * sinOf( d[ 5 ] ) / 10000,
						y + unitPixel * ( player_units + 1 ) * cosOf( d[ 5 ] ) / 10000 + 48 + 10 );
				if ( GameCanvas.isLeftPressed() ) {
					// First press only turns the player; a second press in the same direction
					// releases into recovery.
					if ( cl.getFacing() != 1 ) {
						cl.faceTo( ( byte ) 1 );
						return;
					}
					d[ 4 ] = 2;
					cl.jumpOffRope();
				} else if ( GameCanvas.isRightPressed() ) {
					if ( cl.getFacing() != 2 ) {
						cl.faceTo( ( byte ) 2 );
						return;
					}
					d[ 4 ] = 2;
					cl.jumpOffRope();
				}
				break;
			case 2: /*recovering*/
				d[ 5 ] += d[ 6 ];
				if ( d[ 6 ] > 0 ) {
					if ( d[ 5 ] > d[ 8 ] ) {
						d[ 6 ] = -d[ 6 ];
						d[ 5 ] = d[ 8 ];
						// Each swing to the positive side shrinks the limit by 15; 45 reaches 0
						// after three swings and the rope returns to rest.
						d[ 8 ] -= 15;
					}
				} else {
					if ( d[ 5 ] < -d[ 8 ] ) {
						d[ 6 ] = -d[ 6 ];
						d[ 5 ] = -d[ 8 ];
					}
					if ( d[ 8 ] == 0 ) {
						d[ 4 ] = 0;
						d[ 8 ] = 45; /*Recovered*/
					}
				}
				x = ( d[ 1 ] << 4 ) + 8;
				y = ( d[ 0 ] << 4 );
				unitPixel = 7;
				player_units = ( d[ 7 ] / unitPixel );
				// While recovering, a player within 4 pixels of any segment grabs it again at that
				// segment's distance.
				for ( int i = 0; i < player_units; i++ ) {
					x = ( ( d[ 1 ] << 4 ) + 8 ) + unitPixel * ( i + 1 ) * sinOf( d[ 5 ] ) / 10000;
					y = ( d[ 0 ] << 4 ) + unitPixel * ( i + 1 ) * cosOf( d[ 5 ] ) / 10000;
					if ( withinRect( x - 4, y - 4, x + 4, y + 4, cl.getX(), cl.getLimitY() ) ) {
						cl.teleportTo( x, y + 58, 0 );
						d[ 4 ] = 1;
						d[ 8 ] = 45; /*Recovered*/
						d[ 7 ] = unitPixel * ( i + 1 );
						return;
					}
				}
				for ( int i = player_units; i < d[ 3 ]; i++ ) {
					x = ( ( d[ 1 ] << 4 ) + 8 ) + unitPixel * ( player_units + 1 ) * sinOf( d[ 5 ] ) / 10000;
					y = ( d[ 0 ] << 4 ) + unitPixel * ( player_units + 1 ) * cosOf( d[ 5 ] ) / 10000 + 7 * ( i - player_units );
					if ( withinRect( x - 4, y - 4, x + 4, y + 4, cl.getX(), cl.getLimitY() ) ) {
						cl.teleportTo( x, y + 58, 0 );
						d[ 4 ] = 1;
						d[ 8 ] = 45; /*Recovered*/
						d[ 7 ] = unitPixel * ( i + 1 );
						return;
					}
				}
				break;
			default:
				break;
		}
	}

	public final void draw( Graphics g, Image img, int[] c, int[] d, int camX, int camY ) {
		switch ( d[ 4 ] ) {
			case 0:     //overhead
				int x = ( d[ 1 ] << 4 ) + 8;
				int y = ( d[ 0 ] << 4 );
				for ( int i = 0; i < d[ 3 ]; i++ ) {
					drawSegment( g, img, x - camX, y + 3 + 1 - camY, c );    //左上角的位置对点
					y += 7;
				}
				break;
			case 1://main swing
				drawRope( g, img, c, d, camX, camY );
				break;
			case 2://swing to next
				// Case 2 falls through into the empty default.
				drawRope( g, img, c, d, camX, camY );
			default:
		}
	}

	private static void drawSegment( Graphics g, Image img, int x, int y, int[] c ) {
		GameUtil.drawSprites( img, g, frames[ frameTable[ c[ 2 ] ][ 0 ] ], parts, x, y, 0, false );
	}

	private static int sinOf( int n ) {
		for ( int i = 0; i < angleSteps.length; ++i ) {
			if ( n == angleSteps[ i ] ) {
				return sinTable[ i ];
			}
		}

		// Only exact entries of angleSteps are accepted.
		throw new IllegalArgumentException();
	}

	private static int cosOf( int n ) {
		for ( int i = 0; i < angleSteps.length; ++i ) {
			if ( n == angleSteps[ i ] ) {
				return cosTable[ i ];
			}
		}

		throw new IllegalArgumentException();
	}

	private void drawRope( Graphics g, Image img, int[] c, int[] d, int camX, int camY ) {
		int x = ( d[ 1 ] << 4 ) + 8;
		int y = ( d[ 0 ] << 4 );
		int unitPixel = 7;
		int player_units = ( d[ 7 ] / unitPixel );
		// Segments above the player lie on the tilted line; the rest hang straight down 7 pixels
		// apart from the player's point.
		for ( int i = 0; i < player_units; i++ ) {
			x = ( ( d[ 1 ] << 4 ) + 8 ) + unitPixel * ( i + 1 ) * sinOf( d[ 5 ] ) / 10000;
			y = ( d[ 0 ] << 4 ) + unitPixel * ( i + 1 ) * cosOf( d[ 5 ] ) / 10000;
			drawSegment( g, img, x - camX, y - camY, c );
		}
		for ( int i = player_units; i < d[ 3 ]; i++ ) {
			x = ( ( d[ 1 ] << 4 ) + 8 ) + unitPixel * ( player_units + 1 ) * sinOf( d[ 5 ] ) / 10000;
			y = ( d[ 0 ] << 4 ) + unitPixel * ( player_units + 1 ) * cosOf( d[ 5 ] ) / 10000 + 7 * ( i - player_units );
			drawSegment( g, img, x - camX, y - camY, c );
		}
	}

	private static boolean withinRect( int x1, int y1, int x2, int y2, int x, int y ) {
		if ( x >= x1 && y >= y1 && x <= x2 && y <= y2 )
			return true;
		return false;
	}
}
