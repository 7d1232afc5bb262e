package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.media.Player;

/** Shared test steps: start GameMidlet on the harness, drive keys and frames, reach private fields. */
public class Game {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;
	public static GameCanvas canvas;

	/** Starts GameMidlet with the splash at its first step, stops the canvas's own loop. */
	public static GameCanvas start() throws Exception {
		GameCanvas.hasSave = false;  // static: only a save in RMS may set it
		Emulator.stop();
		set(StartupScreen.class, "stage", Integer.valueOf(0));
		set(SoundManager.instance, "players", null);  // the last MIDlet's players closed with it
		SoundManager.enabled = true;
		Emulator.start("unnamed.GameMidlet");
		canvas = (GameCanvas) Emulator.current();
		Thread loop = (Thread) get(canvas, "gameThread");
		canvas.stopLoop();
		loop.join(2000);
		return canvas;
	}

	/** Runs the splash (its waits cut short) until it hands over to another screen. */
	public static void splash() throws Exception {
		for (int i = 0; i < 20 && GameCanvas.currentScreen == 4; i++) {
			set(StartupScreen.class, "stageStart", Long.valueOf(0));
			key(FIRE);
		}
	}

	/** Starts and goes through the splash, the sound prompt and "press 5" to the title menu. */
	public static GameCanvas title(boolean sound) throws Exception {
		start();
		splash();
		key(sound ? SOFT_L : SOFT_R);
		key(FIRE);
		return canvas;
	}

	/** Presses a key, draws one frame (which reads it), releases it. */
	public static void key(int code) throws Exception {
		Emulator.press(code);
		Emulator.paint();
		if (!Emulator.destroyed) {
			Emulator.release(code);
		}
	}

	public static void keys(int code, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			key(code);
		}
	}

	public static void frames(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			Emulator.paint();
		}
	}

	/** Whether the track's player ends up started (waits up to 2 s for the game's PlayerThread). */
	public static boolean playing(int track) throws Exception {
		for (int i = 0; i < 40 && !started(track); i++) {
			Thread.sleep(50);
		}
		return started(track);
	}

	public static boolean started(int track) {
		return SoundManager.getPlayers(SoundManager.instance)[track].getState() == Player.STARTED;
	}

	/** A record in the save layout: the ints, then the speed-level byte. */
	public static void save(String store, int[] ints, int last) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < ints.length; i++) {
			out.writeInt(ints[i]);
		}
		out.writeByte(last);
		GameUtil.saveRecord(store, bytes.toByteArray());
	}

	/** A field of an object, or a static field when target is a Class. */
	public static Object get(Object target, String name) throws Exception {
		return field(target, name).get(target instanceof Class ? null : target);
	}

	public static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target instanceof Class ? null : target, value);
	}

	public static int getInt(Object target, String name) throws Exception {
		return ((Integer) get(target, name)).intValue();
	}

	private static Field field(Object target, String name) throws Exception {
		Field f = (target instanceof Class ? (Class) target : target.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
