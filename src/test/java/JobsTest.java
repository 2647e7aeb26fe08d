import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.Predicate;

import com.garnera.iden.multimedia.Lighting;

import net.bytebuddy.agent.ByteBuddyAgent;
import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.asm.Advice;
import net.bytebuddy.dynamic.ClassFileLocator;
import net.bytebuddy.matcher.ElementMatchers;

import org.junit.Before;
import org.junit.Test;

/** One short test a job of ../shared/JOBS.md, run as a player runs it on the phone */
public class JobsTest extends Phone {

	@Before
	public void startPhone() {
		start();
	}

	/** 1: splash while the game loads, then the title */
	@Test
	public void startAndLoad() {
		long started = System.currentTimeMillis();
		// The clock starts before the splash is seen, so the 1900 ms check below covers the whole
		// time from start to the title.
		await("the splash", () -> "(C)acmesoft 2003".equals(((String[]) get("strings"))[0]));
		shows(1);
		// The title must not come before 1900 ms have passed since start.
		assertTrue(System.currentTimeMillis() - started >= 1900);
		Object[] images = (Object[]) get("imgs");
		// All 44 images are loaded, and none is null, by the time the title shows.
		assertEquals(44, images.length);
		for (Object image : images) {
			assertNotNull(image);
		}
		assertEquals(100, num("progressOffset"));
		assertArrayEquals(new String[] {"Top $$: 0", "Please Visit", "www.acmesoft.example"},
				Arrays.copyOf((String[]) get("strings"), 3));
	}

	/** 2: any key on the title opens the menu; up/down moves, select chooses */
	@Test
	public void mainMenu() {
		shows(1);
		press("7");
		shows(2);
		assertEquals("Main Menu", get("title"));
		assertEquals(3, num("itemCount"));
		assertArrayEquals(new String[] {"Play", "Help", "End"}, Arrays.copyOf((String[]) get("itemTexts"), 3));
		int scroll = num("scrollPosY");
		// Waits until scrollPosY moves, so the menu's animation is running before any key goes in.
		await("the card borders to scroll", () -> num("scrollPosY") != scroll);
		press("DOWN");
		press("DOWN");
		// The selection starts on Play at 0: two DOWNs give 2, one UP gives 1 (Help), so SELECT
		// opens screen 3.
		assertEquals(2, num("selectedItem"));
		press("UP");
		assertEquals(1, num("selectedItem"));
		press("SELECT");
		shows(3);
	}

	/** 3: left/right toggles bet mode, up/down changes the bet by 5 */
	@Test
	public void bet() {
		play();
		press("RIGHT");
		assertTrue((Boolean) get("makeBet"));
		press("UP");
		press("UP");
		// Each step is 5: 10 + 5 + 5 = 20, then 20 - 5 = 15.
		assertEquals(20, num("Bet"));
		press("DOWN");
		assertEquals(15, num("Bet"));
		press("LEFT");
		assertFalse((Boolean) get("makeBet"));
		// Changing the bet takes no coins; they are taken only at the deal.
		assertEquals(500, num("Coin"));
	}

	/** 4: deal, hit, stand; the dealer draws to 17, the win pays twice the bet, then the bet screen again */
	@Test
	public void dealHitStand() {
		play();
		// Player 10, 6 and then 4; dealer 10 and 7, so the dealer stands on 17.
		deal(10, 10, 6, 7, 4);
		// The deal takes the bet of 10: 500 - 10 = 490.
		assertEquals(490, num("Coin"));
		await("the player's total", () -> num("P1Pnt") == 16);
		// The selection starts at 2 (stand); LEFT moves it to 1 (hit).
		press("LEFT");
		assertEquals(1, num("SelectFlg"));
		press("SELECT");
		await("the hit card", () -> num("P1Pnt") == 20);
		press("SELECT");
		assertEquals(9, result());
		assertEquals(17, num("D1Pnt"));
		// The win pays twice the bet: 490 + 2 * 10 = 510.
		assertEquals(510, num("Coin"));
		await("the bet screen", () -> num("StartFlg") == 20);
	}

	/** 10: the left soft key pauses; Resume returns to the hand as it was; End records the top score, shows the credits, then the title and a fresh game */
	@Test
	public void pauseResumeEnd() {
		play();
		deal(10, 10, 6, 7);
		await("the hand", () -> num("StartFlg") == 2);
		press("SOFT1");
		shows(6);
		press("SOFT1");
		await("the game", () -> state() == -1);
		assertEquals(2, num("StartFlg"));
		assertEquals(16, num("P1Pnt"));
		press("SOFT1");
		shows(6);
		press("SOFT2");
		shows(5);
		assertArrayEquals(new String[] {"Thanks YOU", "For Playing"}, Arrays.copyOf((String[]) get("strings"), 2));
		shows(1);
		// The top score is 490 because the bet was already taken when the game ended.
		assertEquals("Top $$: 490", ((String[]) get("strings"))[0]);
		play();
		// A new game starts again at 500 coins.
		assertEquals(500, num("Coin"));
	}

	/** 11: Help, its About page on the right soft key, Back to Help and Back to the menu on the left one */
	@Test
	public void helpAndAbout() {
		shows(1);
		press("SELECT");
		shows(2);
		press("DOWN");
		press("SELECT");
		shows(3);
		assertEquals("Key Controls", ((String[]) get("strings"))[0]);
		press("SOFT2");
		shows(10);
		assertArrayEquals(new String[] {"Blackjack", "1.0.0", "9/24/2003 10:04am", "(c)examplesoft 2003"},
				Arrays.copyOf((String[]) get("strings"), 4));
		press("SOFT1");
		shows(3);
		press("SOFT1");
		shows(2);
	}

	/** 13: a game ended with more coins than the top score; the restarted MIDlet shows it and keeps its stats, a marquee of over 100 bytes too */
	@Test
	public void topScoreKept() {
		play();
		int plays = num("playCount");
		String marquee = "text#Please Visit www.acmesoft.example for the newest games and the top scores of all our players#true#_";
		set("marqueeText", marquee);
		press("SOFT1");
		shows(6);
		press("SOFT2");
		shows(1);
		// Coins were 500, since there was no deal, so the top score kept is 500.
		restart();
		shows(1);
		assertEquals("Top $$: 500", ((String[]) get("strings"))[0]);
		assertEquals(plays + 1, num("playCount"));
		assertEquals(marquee, get("marqueeText"));
	}

	/** 5: a first two cards of 10 or 11 offer Double: a second bet, one card, the dealer plays, a win pays 4x the bet, a push gives both bets back */
	@Test
	public void doubleDown() {
		play();
		int[] total = {20};
		Predicate<int[]> tenOrEleven = p -> {
			// Rejects deals whose first two player cards are not 10 or 11, and deals where the
			// dealer shows an ace, since that offers Insurance instead.
			if (p[0] + p[2] < 10 || p[0] + p[2] > 11 || p[3] == 11) {
				return false;
			}
			p[1] = 10;
			p[3] = 7;
			// The third player card brings the player to the wanted total; the dealer has 10 + 7 =
			// 17.
			p[4] = total[0] - p[0] - p[2];
			return true;
		};
		deal(tenOrEleven);
		press("RIGHT");
		assertEquals(3, num("SelectFlg"));
		press("SELECT");
		// Doubling takes a second bet of 10: 500 - 20 = 480.
		assertEquals(480, num("Coin"));
		assertEquals(9, result());
		assertEquals(4, num("P1Cnt"));
		assertEquals(17, num("D1Pnt"));
		// The win pays 4 * 10: 480 + 40 = 520.
		assertEquals(520, num("Coin"));
		await("the bet screen", () -> num("StartFlg") == 20);
		total[0] = 17;
		deal(tenOrEleven);
		press("RIGHT");
		press("SELECT");
		assertEquals(10, result());
		// The push: 520 - 20 = 500, then both bets back, 520.
		assertEquals(520, num("Coin"));
	}

	/** 6: a pair offers Split: two hands played in turn, each with its own total and result; two pushes give both bets back */
	@Test
	public void split() {
		play();
		int[] seconds = {11, 9};
		Predicate<int[]> pair = p -> {
			// Needs a pair, and no dealer ace, which would offer Insurance instead.
			if (p[0] != p[2] || p[3] == 11) {
				return false;
			}
			// Two 8s against a dealer's 10 + 8 = 18; the second cards make 8 + 11 = 19 and 8 + 9 =
			// 17.
			p[0] = p[2] = 8;
			p[1] = 10;
			p[3] = 8;
			((int[]) get("SpPoint1"))[1] = seconds[0];
			((int[]) get("SpPoint2"))[1] = seconds[1];
			return true;
		};
		deal(pair);
		// From 2, two LEFTs reach 0 (Split).
		press("LEFT");
		press("LEFT");
		assertEquals(0, num("SelectFlg"));
		press("SELECT");
		// The split takes a second bet of 10: 490 - 10 = 480.
		assertEquals(480, num("Coin"));
		await("the first hand", () -> num("SpP1Pnt1") == 19);
		press("SELECT");
		await("the second hand", () -> num("SpP1Pnt2") == 17);
		press("SELECT");
		assertEquals(8, result());
		assertEquals(9, num("SpResult1"));
		assertEquals(8, num("SpResult2"));
		// The first hand wins 20 and the second loses: 480 + 20 = 500.
		assertEquals(500, num("Coin"));
		await("the bet screen", () -> num("StartFlg") == 20);
		seconds[0] = seconds[1] = 10;
		deal(pair);
		press("LEFT");
		press("LEFT");
		press("SELECT");
		await("the first hand", () -> num("SpP1Pnt1") == 18);
		press("SELECT");
		await("the second hand", () -> num("SpP1Pnt2") == 18);
		press("SELECT");
		assertEquals(10, result());
		assertEquals(500, num("Coin"));
	}

	/** 7: a dealer's ace offers Insurance at half the bet rounded up to a 5; the dealer's blackjack ends the hand and pays back bet and insurance */
	@Test
	public void insurance() {
		play();
		// Raises the bet to 15 before the deal.
		press("RIGHT");
		press("UP");
		press("LEFT");
		dealToAce(10, 9, 10);
		press("RIGHT");
		assertEquals(4, num("SelectFlg"));
		press("SELECT");
		// Insurance is half of 15 rounded up to a 5, that is 10: 485 - 10 = 475.
		assertEquals(475, num("Coin"));
		assertEquals(8, result());
		assertEquals(21, num("D1Pnt"));
		// Bet and insurance come back: 475 + 15 + 10 = 500.
		assertEquals(500, num("Coin"));
	}

	/** 8: losing the hand that took the last coins shows "No credit left!"; a key ends the MIDlet */
	@Test
	public void outOfCredit() {
		play();
		press("RIGHT");
		while (num("Bet") < 500) {
			press("UP");
		}
		press("LEFT");
		// Player 16 against dealer 20, so standing loses.
		deal(10, 10, 6, 10);
		assertEquals(0, num("Coin"));
		press("SELECT");
		assertEquals(8, result());
		await("No credit left!", () -> num("StartFlg") == 21);
		// The MIDlet waits for a key before it ends.
		assertFalse(ended());
		press("5");
		await("the end of the MIDlet", Phone::ended);
	}

	/** 9: the digits 7 7 2 2 3 switch the card image, and again switch it back */
	@Test
	public void cardBackCode() {
		play();
		for (String digit : "77223".split("")) {
			press(digit);
		}
		assertTrue((Boolean) get("altCardOn"));
		for (String digit : "77223".split("")) {
			press(digit);
		}
		assertFalse((Boolean) get("altCardOn"));
	}

	/** 12: End on the menu shows the credits, then ends the MIDlet */
	@Test
	public void endFromMenu() {
		shows(1);
		press("SELECT");
		shows(2);
		press("UP");
		press("SELECT");
		shows(5);
		assertArrayEquals(new String[] {"Thanks YOU", "For Playing"}, Arrays.copyOf((String[]) get("strings"), 2));
		assertFalse(ended());
		await("the end of the MIDlet", Phone::ended);
	}

	/** Notes each call to the handset's lighting API in the system property "lightings" */
	public static class LightingSpy {
		@Advice.OnMethodEnter
		static void enter(@Advice.Argument(0) int light, @Advice.Argument(1) int state) {
			// A system property can be reached from any class loader, whichever loader defined the
			// Lighting class the advice is woven into.
			System.setProperty("lightings", System.getProperty("lightings", "") + light + "=" + state + " ");
		}
	}

	/** 14: showing the game's canvas turns the display light on; Lighting refuses a state a light does not take */
	@Test
	public void backlight() {
		// The agent is installed before start(), so the Lighting class loaded for the new MIDlet
		// is transformed as it loads.
		new AgentBuilder.Default().with(AgentBuilder.LocationStrategy.ForClassLoader.STRONG.withFallbackTo(ClassFileLocator.ForClassLoader.ofSystemLoader()))
				.type(ElementMatchers.named("com.garnera.iden.multimedia.Lighting"))
				.transform((builder, type, loader, module, domain) ->
						builder.visit(Advice.to(LightingSpy.class).on(ElementMatchers.named("setLighting"))))
				.installOn(ByteBuddyAgent.install());
		// Clears calls left by earlier tests, so only this start is counted.
		System.clearProperty("lightings");
		start();
		shows(1);
		// Exactly one call is expected: the display light on.
		assertEquals(Lighting.LIGHT_DISPLAY + "=" + Lighting.LIGHT_STATE_ON + " ", System.getProperty("lightings"));
		Lighting.setLighting(Lighting.LIGHT_STATUS, Lighting.LIGHT_STATE_WHITE);
		for (int[] refused : new int[][] {{Lighting.LIGHT_DISPLAY, Lighting.LIGHT_STATE_RED}, {Lighting.LIGHT_STATUS, 8}}) {
			try {
				Lighting.setLighting(refused[0], refused[1]);
				// Reached only if no IllegalStateException was thrown.
				throw new AssertionError("Lighting took " + refused[1] + " for light " + refused[0]);
			} catch (IllegalStateException e) {
				// refused
			}
		}
	}

	/** 15: the off-screen image cannot be made: the ERROR page with the message, then the MIDlet ends after 5 s */
	@Test
	public void errorPage() {
		shows(1);
		onEventThread(() -> {
			// A width of 0 makes the off-screen image fail; the width is restored in the same
			// event-thread turn, so no frame ever draws with 0.
			int width = num("screenWidth");
			set("screenWidth", 0);
			try {
				game.getClass().getMethod("stateActionOne").invoke(game);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			set("screenWidth", width);
		});
		shows(13);
		long shown = System.currentTimeMillis();
		assertArrayEquals(new String[] {"ERROR", "Mutable image creation failed."}, Arrays.copyOf((String[]) get("strings"), 2));
		await("the end of the MIDlet", Phone::ended);
		// The ERROR page must stay at least 4900 ms before the MIDlet ends.
		assertTrue(System.currentTimeMillis() - shown >= 4900);
	}
}
