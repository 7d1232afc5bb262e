package unnamed;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Headless MicroEmulator 2.0.4 for JUnit tests, set up as org.microemu.app.Headless does, with
 * "--rms memory --resizableDevice 240 320". One emulator per JVM; MIDlet classes come from the
 * test's own class loader. Key events and paints go through the MIDlet's Display event thread.
 */
public class Emulator {
	public static MIDlet midlet;               // the MIDlet last started
	public static String lastUrl;              // last URL given to MIDlet.platformRequest
	public static volatile boolean destroyed;  // the MIDlet called notifyDestroyed
	public static volatile Throwable error;    // first exception thrown in another thread (event, game threads)
	private static Common common;

	private static void init() {
		if (common != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				if (error == null) {
					error = e;
				}
				e.printStackTrace();
			}
		});
		EmulatorContext context = new EmulatorContext() {
			private DisplayComponent displayComponent = new NoUiDisplayComponent();
			private InputMethod inputMethod = new J2SEInputMethod();
			private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return displayComponent; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }
			public InputStream getResourceAsStream(String name) {
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}
			public boolean platformRequest(String url) {
				lastUrl = url;
				return false;
			}
		};
		MIDletContext made = MIDletBridge.getMIDletContext();  // of a MIDlet the test made before this
		MIDletBridge.setThreadMIDletContext(null);  // else initParams puts its Launcher in it
		common = new Common(context) {
			public void notifyDestroyed(MIDletContext c) {
				destroyed = true;  // no launcher MIDlet: just destroy as Common does
				try {
					c.getMIDletAccess().destroyApp(true);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		common.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--resizableDevice", "240", "320"})),
				new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		MIDletBridge.setThreadMIDletContext(made);
	}

	/** Creates the MIDlet (system class loader) and runs its startApp. */
	public static MIDlet start(String className) throws Exception {
		init();
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		try {
			return start((MIDlet) Class.forName(className).newInstance());
		} finally {
			MIDletBridge.setThreadMIDletContext(null);
		}
	}

	/** Runs startApp of a MIDlet the test made with new (stops the MIDlet started before, if any). */
	public static MIDlet start(MIDlet m) throws Exception {
		init();
		stop();
		midlet = m;
		destroyed = false;
		lastUrl = null;
		error = null;
		try {
			MIDletBridge.getMIDletAccess(m).startApp();
		} finally {
			MIDletBridge.setThreadMIDletContext(null);
		}
		flush();
		return m;
	}

	/** Destroys the MIDlet (destroyApp(true) unless it called notifyDestroyed), stops its event thread. */
	public static void stop() throws Exception {
		MIDlet m = midlet;
		midlet = null;
		MIDletBridge.setCurrentMIDlet(null);
		if (m != null && !destroyed) {
			MIDletBridge.getMIDletAccess(m).destroyApp(true);
		}
	}

	/** Deletes all record stores (they live in memory only). */
	public static void clearRms() {
		init();
		MIDletBridge.getRecordStoreManager().deleteStores();
	}

	public static Display display() {
		return Display.getDisplay(midlet);
	}

	public static Displayable current() throws Exception {
		flush();
		return display().getCurrent();
	}

	/** The key code the device gives a game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE, GAME_A..D). */
	public static int keyCode(int gameAction) {
		init();
		return DeviceFactory.getDevice().getInputMethod().getKeyCode(gameAction);
	}

	public static void press(int keyCode) throws Exception {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
		flush();
	}

	public static void release(int keyCode) throws Exception {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(keyCode);
		flush();
	}

	public static void key(int keyCode) throws Exception {
		press(keyCode);
		release(keyCode);
	}

	/** Paints the current Canvas (or Screen) into a new 240x320 mutable image, on the event thread. */
	public static Image paint() throws Exception {
		final Image image = Image.createImage(240, 320);
		final Displayable d = current();
		final Method paint = (d instanceof Canvas ? Canvas.class : Displayable.class).getDeclaredMethod("paint", new Class[] {Graphics.class});
		paint.setAccessible(true);
		run(new Runnable() {
			public void run() {
				try {
					paint.invoke(d, new Object[] {image.getGraphics()});
				} catch (InvocationTargetException e) {
					error = e.getCause();
				} catch (IllegalAccessException e) {
					error = e;
				}
			}
		});
		return image;
	}

	/** Waits until the event thread has handled everything queued so far (setCurrent, keys, repaints). */
	public static void flush() throws Exception {
		run(new Runnable() {
			public void run() {
			}
		});
	}

	/** Runs r on the MIDlet's event thread and waits for it; rethrows what went wrong there. */
	public static void run(final Runnable r) throws Exception {
		if (destroyed) {
			return;  // its event thread is gone
		}
		final boolean[] done = new boolean[1];
		display().callSerially(new Runnable() {
			public void run() {
				try {
					r.run();
				} finally {
					synchronized (done) {
						done[0] = true;
						done.notifyAll();
					}
				}
			}
		});
		long end = System.currentTimeMillis() + 10000;
		synchronized (done) {
			while (!done[0] && error == null && !destroyed && System.currentTimeMillis() < end) {
				done.wait(50);
			}
		}
		if (error != null) {
			Throwable e = error;
			error = null;
			if (e instanceof Exception) {
				throw (Exception) e;
			}
			throw (Error) e;
		}
		if (!done[0] && !destroyed) {
			throw new IllegalStateException("event thread did not answer in 10 s");
		}
	}
}
