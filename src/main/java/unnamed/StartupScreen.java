/*
 * Drives two screens held in static state, a timed splash sequence with a sound choice and an exit
 * prompt, as small state machines that share the stage counter. drawSplash loads its images and
 * music on its first call and advances stage when isElapsed sees enough time since stageStart or
 * on Fire and Back, resetting stageStart at each step. When the splash ends it frees everything
 * and switches to screen 13, leaving stage at 6, so enter must run before drawExit to put stage
 * back at 0. drawExit loads its two images lazily as well, then either goes on to nextScreen or
 * ends the MIDlet.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class StartupScreen
{
  /**
   * Shared by drawSplash and drawExit; only enter and the screens' own transitions change it.
   */
  private static int stage = 0;
  
  /**
   * Screen that drawExit switches to when the first prompt is confirmed; enter sets it to 5.
   */
  private static int nextScreen = 0;
  

  private static Image[] images;
  

  private static Player music;
  

  private static Image exitImage1;
  
  private static Image exitImage2;
  
  /**
   * Time in milliseconds at which the current stage began; isElapsed measures from it.
   */
  private static long stageStart;
  
  public static void drawSplash(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    
    if (images == null)
    {
      // Index 0 is the logo; 1 is the base splash frame, and 2 to 5 are drawn over it in stages 3
      // to 6.
      images = new Image[6];
      images[0] = loadImage("/mainlogo.png");
      
      images[1] = loadImage("/splashImage0.png");
      images[2] = loadImage("/splashImage1.png");
      images[3] = loadImage("/splashImage2.png");
      images[4] = loadImage("/splashImage3.png");
      images[5] = loadImage("/splashImage4.png");
      

      // May be null if loading fails, which stage 1 checks before playing.
      music = loadMusic("/GSound.mid");
      
      // The clock starts only after loading, so load time does not count toward the 3-second logo
      // stage.
      stageStart = System.currentTimeMillis();
    }
    

    // Stage 0 shows the logo for 3 s. Stage 1 waits for Fire or Back. Stages 2 to 5 show overlay
    // frames 80 ms apart. Stage 6 holds for 4 s and then moves to screen 13.
    switch (stage)
    {
    case 0: 
      g.drawImage(images[0], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 
        Graphics.HCENTER | Graphics.VCENTER);
      

      // A band over the bottom 30 pixels of the screen.
      g.fillRect(0, GameCanvas.screenHeight - 30, GameCanvas.screenWidth, 30);
      

      if (isElapsed(3000L))
      {
        stageStart = System.currentTimeMillis();
        stage = 1; }
      break;
    case 1: 
      g.drawImage(images[0], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 
        Graphics.HCENTER | Graphics.VCENTER);
      
      if (GameCanvas.isSelectPressed())
      {
        stageStart = System.currentTimeMillis();
        stage = 2;
        GameCanvas.enableSound();
        
      }
      else if (GameCanvas.isBackPressed())
      {
        // The Back key starts the music once, then turns sound off. If loadMusic failed, music is
        // null here and nothing plays.
        stageStart = System.currentTimeMillis();
        stage = 2;
        Player player = music;
        if (player != null)
        {
          player.setLoopCount(1);
          try
          {
            player.start();
          }
          catch (IllegalStateException e)
          {
            e.printStackTrace();
          }
          catch (MediaException e)
          {
            e.printStackTrace();
          }
        }
        GameCanvas.disableSound();
      }
      
      break;
    case 2: 
      g.drawImage(images[1], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 
        Graphics.HCENTER | Graphics.VCENTER);
      

      if (isElapsed(80L))
      {
        stageStart = System.currentTimeMillis();
        stage = 3;
      }
      break;
    case 3: 
      g.drawImage(images[1], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 
        Graphics.HCENTER | Graphics.VCENTER);
      
      // From stage 3 on, images[1] stays as the base and one later frame is drawn over it, one
      // pixel left of centre.
      g.drawImage(images[2], (GameCanvas.screenWidth >> 1) - 1, 
        GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
      

      if (isElapsed(80L))
      {
        stageStart = System.currentTimeMillis();
        stage = 4;
      }
      break;
    case 4: 
      g.drawImage(images[1], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 
        Graphics.HCENTER | Graphics.VCENTER);
      
      g.drawImage(images[3], (GameCanvas.screenWidth >> 1) - 1, 
        GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
      

      if (isElapsed(80L))
      {
        stageStart = System.currentTimeMillis();
        stage = 5;
      }
      break;
    case 5: 
      g.drawImage(images[1], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 
        Graphics.HCENTER | Graphics.VCENTER);
      
      g.drawImage(images[4], (GameCanvas.screenWidth >> 1) - 1, 
        GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
      

      if (isElapsed(80L))
      {
        stageStart = System.currentTimeMillis();
        stage = 6;
      }
      break;
    case 6: 
      g.drawImage(images[1], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 
        Graphics.HCENTER | Graphics.VCENTER);
      
      g.drawImage(images[5], (GameCanvas.screenWidth >> 1) - 1, 
        GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
      

      if (isElapsed(4000L))
      {
        // Frees the images and closes the player before changing screen; closing also stops music
        // started by Back.
        releaseResources();
        GameCanvas.changeScreen(13);
        images = null;
      }
      break;
    }
  }
  
  public static void drawExit(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    
    if (exitImage1 == null)
    {
      exitImage1 = loadImage("/exit1.png");
      exitImage2 = loadImage("/exit2.png");
    }
    
    // stage must have been reset by enter; the splash leaves it at 6, where only the black fill is
    // drawn.
    switch (stage)
    {
    case 0: 
      g.drawImage(exitImage1, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 
        Graphics.HCENTER | Graphics.VCENTER);
      
      if (GameCanvas.isSelectPressed())
      {
        // The screen change comes first; releaseResources then drops both exit images, so the next
        // drawExit call loads them again.
        GameCanvas.changeScreen(nextScreen);
        releaseResources();
      }
      else if (GameCanvas.isBackPressed())
      {
        stage = 1;
        
      }
      
      break;
    case 1: 
      g.drawImage(exitImage2, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 
        Graphics.HCENTER | Graphics.VCENTER);
      
      if (GameCanvas.isSelectPressed())
      {
        // Fire opens a web page through the platform before exiting, while Back exits at once.
        openWebsite();
        GameCanvas.midlet.notifyDestroyed();
      }
      else if (GameCanvas.isBackPressed())
      {
        GameCanvas.midlet.notifyDestroyed();
      }
      

      break;
    }
  }
  
  /**
   * Both arguments are ignored.
   */
  public static void enter(int type, int para)
  {
    nextScreen = 5;
    stage = 0;
  }
  
  private static void releaseResources()
  {
    images = null;
    if (music != null)
    {
      music.close();
    }
    music = null;
    exitImage1 = null;
    exitImage2 = null;
  }
  
  private static boolean isElapsed(long ms)
  {
    // Strictly greater: with ms 80, exactly 80 ms since stageStart still gives false and 81 gives
    // true.
    if (ms < System.currentTimeMillis() - stageStart) return true;
    return false;
  }
  
  private static Image loadImage(String name)
  {
    Image image = null;
    try
    {
      // On IOException the stack trace is printed and null is returned to the caller.
      image = Image.createImage(name);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return image;
  }
  
  private static Player loadMusic(String filePath)
  {
    Player player = null;
    try
    {
      // Resources are looked up on String's class with an absolute path; realize and prefetch get
      // the player ready so a later start has less to do, and if either throws, the player already
      // created is still returned.
      player = Manager.createPlayer("".getClass().getResourceAsStream(
        filePath), "audio/midi");
      player.realize();
      player.prefetch();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (MediaException e)
    {
      e.printStackTrace();
    }
    return player;
  }
  
  public static void openWebsite()
  {
    try
    {
      GameCanvas.midlet.platformRequest(
      
        "http://go.portal.example/gcomm1/portal/spchannel.do?url=http://store.example");
    }
    catch (ConnectionNotFoundException ex) {}
  }
}
