package cn.zenravo.itvgame.plumber.down;

import cn.zenravo.itvgame.plumber.PlumberMidlet;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Starts PlumberMidlet in MicroEmulator's Headless host and drives its canvas. */
class Host {
	static PlumberMidlet midlet;
	static GameCanvas canvas;

	static {
		// the file record stores go under this test run's own home
		try {
			System.setProperty("user.home", Files.createTempDirectory("home").toString());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Starts the game from plumber.jad, each "Key: value" given replacing that property. */
	static GameCanvas start(String... properties) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("plumber.jad"), StandardCharsets.UTF_8);
		for (String p : properties) {
			String key = p.substring(0, p.indexOf(':') + 1);
			lines.removeIf(l -> l.startsWith(key));
			lines.add(p);
		}
		File jad = File.createTempFile("plumber", ".jad");
		jad.deleteOnExit();
		Files.write(jad.toPath(), lines, StandardCharsets.UTF_8);
		PlumberMidlet.mainMidlet = null;
		Headless.main(new String[] {"--appclassloader", "system", "--rms", "file",
				"cn.zenravo.itvgame.plumber.PlumberMidlet", "--propertiesjad", jad.getPath()});
		await(() -> PlumberMidlet.mainMidlet != null && PlumberMidlet.mainMidlet.mainCanvas != null
				&& Display.getDisplay(PlumberMidlet.mainMidlet).getCurrent() == PlumberMidlet.mainMidlet.mainCanvas);
		midlet = PlumberMidlet.mainMidlet;
		canvas = midlet.mainCanvas;
		return canvas;
	}

	/** Ends the running game without saving, as if it never ran. */
	static void stop() throws Exception {
		canvas.isGamePlaying = false;
		canvas.isRunning = false;
		Thread.sleep(300);
	}

	/** A private field of the canvas, such as status, g_status, p_status or mainMenuPos. */
	static Object get(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	/** The canvas's screen as "status/g_status/p_status". */
	static String screen() throws Exception {
		return get(canvas, "status") + "/" + get(canvas, "g_status") + "/" + get(canvas, "p_status");
	}

	/** Waits for the canvas to reach a screen given as status/g_status or status/g_status/p_status. */
	static void awaitScreen(String expected) throws Exception {
		await(() -> (screen() + "/").startsWith(expected + "/"));
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits up to ten seconds for the condition; fails the test when it never holds. */
	static void await(Condition c) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			Thread.sleep(20);
		}
	}

	/** Presses a key once the previous one is taken, and waits until a tick has taken it. */
	static void press(int keyCode) throws Exception {
		await(() -> !canvas.keyPre);
		canvas.keyPressed(keyCode);
		await(() -> !canvas.keyPre);
	}
}
