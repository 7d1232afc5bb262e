package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class EnemyLoader {
   public static final EnemyLoader instance = new EnemyLoader();
   private static short[] snParts;
   private static short[][] snFrames;
   private static short[][] snSequences;
   private static Image snImage;
   private static short[] insectParts;
   private static short[][] insectFrames;
   private static short[][] insectSequences;
   private static Image insectImage;
   private static short[] bossParts;
   private static short[][] bossFrames;
   private static short[][] bossSequences;
   private static Image bossImage;
   private static short[] enemydParts;
   private static short[][] enemydFrames;
   private static short[][] enemydSequences;
   private static Image enemydImage;
   protected static short[] flyParts;
   protected static short[][] flyFrames;
   protected static short[][] flySequences;
   protected static Image flyImage;

   /**
    * The shared button sheet on Monster is filled only on the first construction. Since the only
    * instance is created in the static field, this runs when the class is initialised.
    */
   private EnemyLoader() {
      if (Monster.buttonImage == null) {
         Monster.buttonImage = GameUtil.loadImage("eb.pkg", "button.png");
         Monster.buttonParts = GameUtil.readPicFile("/button.pdat");
         Monster.buttonFrames = GameUtil.readFdatFile("/button.fdat");
         Monster.buttonSequences = GameUtil.readMdatFile("/button.mdat");
      }

   }

   /**
    * Each sheet loads once. A non-null image marks the whole group of four as loaded, so calling
    * this again only repeats Monster.loadAssets and the shadow check.
    */
   public final void loadSprites() {
      String name = "sn";
      if (snImage == null) {
         snImage = GameUtil.loadImage("eb.pkg", new StringBuffer().append(name).append(".png").toString());
         snParts = GameUtil.readPicFile(new StringBuffer().append("/").append(name).append(".pdat").toString());
         snFrames = GameUtil.readFdatFile(new StringBuffer().append("/").append(name).append(".fdat").toString());
         snSequences = GameUtil.readMdatFile(new StringBuffer().append("/").append(name).append(".mdat").toString());
      }

      name = "BOSS";
      if (bossImage == null) {
         bossImage = GameUtil.loadImage("eb.pkg", new StringBuffer().append(name).append(".png").toString());
         bossParts = GameUtil.readPicFile(new StringBuffer().append("/").append(name).append(".pdat").toString());
         bossFrames = GameUtil.readFdatFile(new StringBuffer().append("/").append(name).append(".fdat").toString());
         bossSequences = GameUtil.readMdatFile(new StringBuffer().append("/").append(name).append(".mdat").toString());
      }

      name = "insect";
      if (insectImage == null) {
         insectImage = GameUtil.loadImage("eb.pkg", new StringBuffer().append(name).append(".png").toString());
         insectParts = GameUtil.readPicFile(new StringBuffer().append("/").append(name).append(".pdat").toString());
         insectFrames = GameUtil.readFdatFile(new StringBuffer().append("/").append(name).append(".fdat").toString());
         insectSequences = GameUtil.readMdatFile(new StringBuffer().append("/").append(name).append(".mdat").toString());
      }

      name = "enemyd";
      if (enemydImage == null) {
         enemydImage = GameUtil.loadImage("eb.pkg", new StringBuffer().append(name).append(".png").toString());
         enemydParts = GameUtil.readPicFile(new StringBuffer().append("/").append(name).append(".pdat").toString());
         enemydFrames = GameUtil.readFdatFile(new StringBuffer().append("/").append(name).append(".fdat").toString());
         enemydSequences = GameUtil.readMdatFile(new StringBuffer().append("/").append(name).append(".mdat").toString());
      }

      name = "fly";
      if (flyImage == null) {
         flyImage = GameUtil.loadImage("eb.pkg", new StringBuffer().append(name).append(".png").toString());
         flyParts = GameUtil.readPicFile(new StringBuffer().append("/").append(name).append(".pdat").toString());
         flyFrames = GameUtil.readFdatFile(new StringBuffer().append("/").append(name).append(".fdat").toString());
         flySequences = GameUtil.readMdatFile(new StringBuffer().append("/").append(name).append(".mdat").toString());
      }

      Monster.loadAssets();
      if (Monster.shadowImage == null) {
         Monster.shadowImage = GameUtil.loadImage("a.pkg", "yingzi.png");
      }

   }

   public final Monster create(int x, int y, int type, int reach) {
      Monster enemy;
      // The reach parameter is ignored here, and every enemy built through this method gets 99.
      initEnemy(enemy = new Monster(), x, y, type, 99);
      return enemy;
   }

   /**
    * Sprite data is only attached, never loaded, here. loadSprites must run first, or image,
    * parts, frames and sequences are set to null.
    */
   public static Monster initEnemy(Monster enemy, int x, int y, int type, int reach) {
      MapView mapView = GameCanvas.mapView;
      enemy.init(x, y, reach, mapView.map);
      // Types 0 and 9 share the sn assets, and 1 and 12 share the boss assets. Each pair differs
      // only in hit points and in the flag passed to setup or setupAlt. Types 3, 4 and 5 share the
      // enemyd assets.
      switch(type) {
      // The hit points are always set before the per-type setup call, so setup code that reads hp
      // or maxHp sees the new value.
      case 0:
         enemy.maxHp = 600;
         enemy.hp = 600;
         enemy.setup(true);
         enemy.image = snImage;
         enemy.parts = snParts;
         enemy.frames = snFrames;
         enemy.sequences = snSequences;
         break;
      case 1:
         enemy.maxHp = 3000;
         enemy.hp = 3000;
         enemy.setupAlt(true);
         enemy.image = bossImage;
         enemy.parts = bossParts;
         enemy.frames = bossFrames;
         enemy.sequences = bossSequences;
         break;
      case 2:
         enemy.maxHp = 500;
         enemy.hp = 500;
         enemy.setupTypeTwo();
         enemy.image = insectImage;
         enemy.parts = insectParts;
         enemy.frames = insectFrames;
         enemy.sequences = insectSequences;
         break;
      case 3:
         enemy.maxHp = 500;
         enemy.hp = 500;
         enemy.setupTypeThree();
         enemy.image = enemydImage;
         enemy.parts = enemydParts;
         enemy.frames = enemydFrames;
         enemy.sequences = enemydSequences;
         break;
      case 4:
         enemy.maxHp = 200;
         enemy.hp = 200;
         enemy.setupTypeFour();
         enemy.image = enemydImage;
         enemy.parts = enemydParts;
         enemy.frames = enemydFrames;
         enemy.sequences = enemydSequences;
         break;
      case 5:
         enemy.maxHp = 200;
         enemy.hp = 200;
         enemy.setupTypeFive();
         enemy.image = enemydImage;
         enemy.parts = enemydParts;
         enemy.frames = enemydFrames;
         enemy.sequences = enemydSequences;
         break;
      case 6:
         enemy.maxHp = 90;
         enemy.hp = 90;
         enemy.setupTypeSix();
         enemy.image = flyImage;
         enemy.parts = flyParts;
         enemy.frames = flyFrames;
         enemy.sequences = flySequences;
         break;
      case 7:
      case 8:
      case 10:
      case 11:
      // Types 7, 8, 10, 11 and any value outside 0 to 12 have no assets and are rejected.
      default:
         throw new IllegalArgumentException("敌人初始化错误");
      case 9:
         enemy.maxHp = 200;
         enemy.hp = 200;
         enemy.setup(false);
         enemy.image = snImage;
         enemy.parts = snParts;
         enemy.frames = snFrames;
         enemy.sequences = snSequences;
         break;
      case 12:
         enemy.maxHp = 3000;
         enemy.hp = 3000;
         enemy.setupAlt(false);
         enemy.image = bossImage;
         enemy.parts = bossParts;
         enemy.frames = bossFrames;
         enemy.sequences = bossSequences;
      }

      return enemy;
   }

   /**
    * The same byte is stored both as the entry state and as the current state.
    */
   public static void setEntryState(Monster enemy, byte state) {
      enemy.entryState = state;
      enemy.state = state;
   }

   public final void loadWave(int wave) {
      // Wave 7 reads no file and leaves an empty enemy array, so callers looping over enemies do
      // nothing.
      if (wave == 7) {
         GameCanvas.activeMonsters = new Monster[0];
      } else {
         // The stream comes from a classpath resource. If the resource is absent, the null
         // result is still wrapped and read from.
         InputStream input = this.getClass().getResourceAsStream((new StringBuffer("/enemys")).append(wave).append(".dat").toString());
         DataInputStream stream = new DataInputStream(input);

         try {
            int count = stream.readInt();
            // reuse the existing array when the enemy count matches
            if (GameCanvas.activeMonsters == null || GameCanvas.activeMonsters.length != count) {
               GameCanvas.activeMonsters = null;
               System.gc();
               GameCanvas.activeMonsters = new Monster[count];

               for(int index = 0; index < GameCanvas.activeMonsters.length; ++index) {
                  GameCanvas.activeMonsters[index] = new Monster();
               }
            }

            // second header value is not used
            stream.readInt();

            // each record: tile x, tile y, type, sight reach; coordinates are scaled by 16
            for(int index = 0; index < GameCanvas.activeMonsters.length; ++index) {
               // Java evaluates the arguments left to right, so the four reads consume one record
               // in order x, y, type, sight reach. Shift binds looser than plus, so y becomes
               // (y + 1) * 16: tile x 3, y 5 gives 48 and 96.
               initEnemy(GameCanvas.activeMonsters[index], stream.readInt() << 4, stream.readInt() + 1 << 4, stream.readInt(), stream.readInt());
            }

            stream.close();
         } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalArgumentException((new StringBuffer("第")).append(wave).append("敌人初始化错误").toString());
         }
      }
   }
}
