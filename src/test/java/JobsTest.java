import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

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
		await("the splash", () -> "(C)acmesoft 2003".equals(((String[]) get("strings"))[0]));
		shows(1);
		assertTrue(System.currentTimeMillis() - started >= 1900);
		Object[] images = (Object[]) get("imgs");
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
		await("the card borders to scroll", () -> num("scrollPosY") != scroll);
		press("DOWN");
		press("DOWN");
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
		assertEquals(20, num("Bet"));
		press("DOWN");
		assertEquals(15, num("Bet"));
		press("LEFT");
		assertFalse((Boolean) get("makeBet"));
		assertEquals(500, num("Coin"));
	}

	/** 4: deal, hit, stand; the dealer draws to 17, the win pays twice the bet, then the bet screen again */
	@Test
	public void dealHitStand() {
		play();
		deal(10, 10, 6, 7, 4);
		assertEquals(490, num("Coin"));
		await("the player's total", () -> num("P1Pnt") == 16);
		press("LEFT");
		assertEquals(1, num("SelectFlg"));
		press("SELECT");
		await("the hit card", () -> num("P1Pnt") == 20);
		press("SELECT");
		assertEquals(9, result());
		assertEquals(17, num("D1Pnt"));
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
		assertEquals("Top $$: 490", ((String[]) get("strings"))[0]);
		play();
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

	/** 13: a game ended with more coins than the top score; the restarted MIDlet shows it and keeps its stats */
	@Test
	public void topScoreKept() {
		play();
		int plays = num("playCount");
		press("SOFT1");
		shows(6);
		press("SOFT2");
		shows(1);
		restart();
		shows(1);
		assertEquals("Top $$: 500", ((String[]) get("strings"))[0]);
		assertEquals(plays + 1, num("playCount"));
	}
}
