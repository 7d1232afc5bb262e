/*
 * Entry point of the MIDlet: startApp builds one GameCanvas on its first call, then starts its
 * loop and shows it on every call, and pauseApp stops that loop.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

    private GameCanvas canvas = null;

    static {
        new Form("info form");
    }

    protected void startApp() {
        Display d = Display.getDisplay(this);
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        canvas.startLoop();
        d.setCurrent(canvas);
    }
    protected void pauseApp() {
        canvas.stopLoop();
    }
    
    protected void destroyApp(boolean unconditional) {
    }
}
