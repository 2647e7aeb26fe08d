import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test harness: starts MainClass on MicroEmulator as the emulator does (headless, its own
 * MIDlet class loader, record store in memory), presses the phone's buttons and reads or sets
 * the fields of the running game.
 */
class Phone {
	/** The running MIDlet and its game canvas */
	static MIDlet midlet;
	static Canvas game;

	/** Ends the MIDlet that a test before left running, then starts the MIDlet on a new phone */
	static void start() {
		// A MIDlet left running by an earlier test is ended first, so two never run at once.
		if (midlet != null && !ended()) {
			midlet.notifyDestroyed();
		}
		Headless.main(new String[] {"--quiet", "--appclasspath", "target/classes", "MainClass"});
		started();
	}

	/** Starts the MIDlet again on the same phone, which keeps its record store */
	static void restart() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		started();
	}

	private static void started() {
		midlet = MIDletBridge.getCurrentMIDlet();
		// The game canvas is the MIDlet's field "g".
		game = (Canvas) get(midlet, "g");
	}

	/** Presses and releases a button of the phone: SELECT, UP, DOWN, LEFT, RIGHT, SOFT1, SOFT2, 0 to 9 */
	static void press(String name) {
		J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		for (Object o : DeviceFactory.getDevice().getButtons()) {
			J2SEButton button = (J2SEButton) o;
			if (button.getName().equals(name)) {
				input.buttonPressed(button, '\0');
				input.buttonReleased(button, '\0');
				// An empty turn of the event thread, so the key has been handled before the caller
				// reads any field.
				onEventThread(() -> { });
				return;
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** Runs the code on the phone's event thread, between two frames, and waits for it */
	static void onEventThread(Runnable code) {
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(() -> {
			code.run();
			done.countDown();
		});
		try {
			// A hung event thread fails the test after 10 s rather than blocking it.
			if (!done.await(10, TimeUnit.SECONDS)) {
				throw new AssertionError("the event thread does not answer");
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits up to 30 s for the condition */
	static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited in vain for " + what);
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** True once the MIDlet has ended and the phone shows its launcher */
	static boolean ended() {
		// Compares by identity: any other current MIDlet, or none, means this one has ended.
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	static int state() {
		return num("screenState");
	}

	/** Waits until the framework shows the screen of that state (1 title, 2 menu, 3 help, ...) */
	static void shows(int screen) {
		// -1 is the game itself, not a framework screen; the low byte is the screen, and
		// stateInitialized marks it as set up.
		await("screen " + screen, () -> state() >= 0 && (state() & 0xFF) == screen && ((boolean[]) get("stateInitialized"))[screen]);
		onEventThread(() -> { });
	}

	/** From the title, chooses Play on the menu and waits for the bet screen */
	static void play() {
		shows(1);
		press("SELECT");
		shows(2);
		press("SELECT");
		await("the bet screen", () -> num("StartFlg") == 20);
	}

	/** Deals from the bet screen, then sets the dealt points (player 0, 2, 4, ...; dealer 1, 3, 5, ...) */
	static void deal(int... points) {
		deal(p -> {
			System.arraycopy(points, 0, p, 0, points.length);
			return true;
		});
	}

	/**
	 * Deals from the bet screen; right after the deal frame, on the event thread, hands the points to
	 * the hand, which may set them, or answer false for the next deal
	 */
	static void deal(Predicate<int[]> hand) {
		press("SELECT");
		boolean[] dealt = {false};
		await("the hand", () -> {
			onEventThread(() -> {
				// CardFlg of 1 or more marks the deal frame; dealt makes sure the hand is asked
				// only once per accepted deal.
				if (!dealt[0] && num("CardFlg") >= 1) {
					dealt[0] = hand.test((int[]) get("Point"));
					// A refused deal is reset to deal again on a later frame.
					if (!dealt[0]) {
						set("StartFlg", 1);
						set("CardFlg", 0);
					}
				}
			});
			return dealt[0];
		});
		// StartFlg 2 or more means the cards are on the table.
		await("the cards on the table", () -> num("StartFlg") >= 2);
		onEventThread(() -> { });
	}

	/** Deals until the dealer shows an ace and no double is offered, then sets the player's two cards and the dealer's hole card */
	static void dealToAce(int first, int second, int hole) {
		deal(p -> {
			// Also skips totals of 10 or 11, where Double would be offered and the selection would
			// shift.
			if (p[3] != 11 || p[0] + p[2] == 10 || p[0] + p[2] == 11) {
				return false;
			}
			p[0] = first;
			p[2] = second;
			p[1] = hole;
			return true;
		});
	}

	/** Waits for the result of the hand: 8 lost, 9 won, 10 push */
	static int result() {
		// Results are StartFlg 8, 9 or 10; the extra event-thread turn lets the payout finish
		// first.
		await("the result", () -> num("StartFlg") >= 8);
		onEventThread(() -> { });
		return num("StartFlg");
	}

	static int num(String name) {
		return (Integer) get(name);
	}

	static Object get(String name) {
		return get(game, name);
	}

	static void set(String name, Object value) {
		try {
			field(game, name).set(game, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** A field of the object or its classes, private ones too */
	static Object get(Object o, String name) {
		try {
			return field(o, name).get(o);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Object o, String name) {
		// getDeclaredField sees only one class's own fields, so the superclasses are searched in
		// turn.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new AssertionError("no field " + name);
	}
}
