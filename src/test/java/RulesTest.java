import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on: points, the dealer, payouts, bet limits, insurance, the page tokenizer, the stats */
public class RulesTest extends Phone {

	@Before
	public void startPhone() {
		start();
	}

	/** Aces count 11, then 1 as a hand passes 21, for player and dealer; the dealer draws while under 17 */
	@Test
	public void acesAndDealer() {
		play();
		// The player's 11 + 5 = 16 takes a 9: 25, so the ace counts 1, giving 15. The dealer's 11
		// + 5 = 16 draws 10: 26, counted as 16, then draws 2 to make 18.
		deal(11, 11, 5, 5, 9, 10, 0, 2);
		assertEquals(16, num("P1Pnt"));
		press("LEFT");
		press("SELECT");
		await("the hit card", () -> num("P1Pnt") != 16);
		assertEquals(15, num("P1Pnt"));
		press("SELECT");
		assertEquals(8, result());
		assertEquals(6, num("D1Cnt"));
		assertEquals(18, num("D1Pnt"));
		// 15 loses to 18: 500 - 10 = 490.
		assertEquals(490, num("Coin"));
	}

	/** Blackjack pays the bet and a half more, a push gives the bet back, a bust loses it before the dealer plays */
	@Test
	public void payouts() {
		play();
		deal(11, 10, 10, 7);
		assertEquals(9, result());
		// Blackjack: 490 + 10 + 15 = 515.
		assertEquals(515, num("Coin"));
		await("the bet screen", () -> num("StartFlg") == 20);
		deal(10, 10, 8, 8);
		press("SELECT");
		assertEquals(10, result());
		// The push against 8 + 8: 505 + 10 = 515.
		assertEquals(515, num("Coin"));
		await("the bet screen", () -> num("StartFlg") == 20);
		deal(10, 10, 6, 7, 9);
		press("LEFT");
		press("SELECT");
		assertEquals(8, result());
		// 10 + 6 + 9 = 25 busts, so the dealer keeps its 2 cards.
		assertEquals(25, num("P1Pnt"));
		assertEquals(2, num("D1Cnt"));
		assertEquals(505, num("Coin"));
	}

	/** The bet goes up to the coins and down to 5; no deal while the bet is over the coins */
	@Test
	public void betLimits() {
		play();
		set("Coin", 20);
		press("RIGHT");
		for (int i = 0; i < 3; i++) {
			press("UP");
		}
		// The coins cap the bet: 10 + 5 + 5 = 20, and a third UP stays at 20.
		assertEquals(20, num("Bet"));
		for (int i = 0; i < 4; i++) {
			press("DOWN");
		}
		// Four DOWNs from 20 stop at 5.
		assertEquals(5, num("Bet"));
		press("LEFT");
		set("Coin", 0);
		press("SELECT");
		// With a bet over the coins, SELECT stays on the bet screen.
		assertEquals(20, num("StartFlg"));
		assertEquals(0, num("Coin"));
	}

	/** Insurance against a dealer without blackjack is lost, and the hand goes on */
	@Test
	public void insuranceWithoutBlackjack() {
		play();
		dealToAce(10, 7, 6);
		press("RIGHT");
		press("SELECT");
		// Bet 10 and insurance 5: 500 - 15 = 485.
		assertEquals(485, num("Coin"));
		await("the hand to go on", () -> num("StartFlg") == 2 && num("InsFlg") == 0);
		assertEquals(2, num("SelectMax"));
		press("RIGHT");
		press("SELECT");
		assertEquals(10, result());
		// 17 against the dealer's 6 + 11 = 17 pushes, and only the bet comes back: 485 + 10 = 495.
		assertEquals(495, num("Coin"));
	}

	/** The page tokenizer: a doubled # stands for #; past the end of the data it gives "" */
	@Test
	public void tokenizer() throws Exception {
		Method init = game.getClass().getMethod("initTokenGrabber", String.class, char.class);
		Method next = game.getClass().getMethod("nextToken");
		String[] tokens = new String[5];
		onEventThread(() -> {
			try {
				init.invoke(game, "text#A ##1##2#_", '#');
				for (int i = 0; i < tokens.length; i++) {
					tokens[i] = (String) next.invoke(game);
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		assertArrayEquals(new String[] {"text", "A #1#2", "_", "", ""}, tokens);
	}

	/** Stats in a record store that holds the wrong number of records are reset */
	@Test
	public void recordStoreReset() throws Exception {
		shows(1);
		// Ends the MIDlet before the test changes its stats record store.
		midlet.notifyDestroyed();
		RecordStore store = RecordStore.openRecordStore("DO_4", false);
		// Sets record 3 and adds a fourth, so the count is wrong.
		store.setRecord(3, "750".getBytes(), 0, 3);
		store.addRecord(new byte[0], 0, 0);
		store.closeRecordStore();
		restart();
		shows(1);
		// The reset drops the 750, and the store holds 3 records again.
		assertEquals("Top $$: 0", ((String[]) get("strings"))[0]);
		assertEquals(3, RecordStore.openRecordStore("DO_4", false).getNumRecords());
	}
}
