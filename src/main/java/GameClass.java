/*
 * Plays blackjack against a dealer for coins. Everything is drawn into an off-screen image that
 * keeps what earlier frames drew, so most frames add only the newest card, buttons and totals
 * before drawGame copies the buffer to the screen. StartFlg is the shared state machine.
 * onGameKeyPressed moves it on player choices: deal, hit, stand, double, insurance and split.
 * drawGame deals, totals hands, plays the dealer, settles coins and moves it to the win, loss,
 * push, betting or out-of-credit states. Card arrays interleave the hands, with even slots for the
 * player and odd slots for the dealer, and a second pre-dealt set serves the two hands of a split;
 * stateActionOne must run before drawing, because it loads the images and allocates those arrays.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameClass extends GameScreen {

	/**
	 * Font applied to the buffer at the start of every frame; stateActionOne assigns it from
	 * fontNormal.
	 */
	private static Font UseFont;

	private String str2 = "";

	private String DeviceType = "";

	/**
	 * Offsets added to the position of the coin and bet text; stateActionOne sets them to -7 and
	 * -2.
	 */
	private int PlusX = 0, PlusY = 0;

	private int DebugMode = 9;

	/**
	 * xx holds the x positions of the action buttons, indexed by SelectFlg (0 split, 1 hit, 2
	 * stand, 3 double, 4 insurance), plus the two betting-screen buttons at 5 and 6. Point holds
	 * the blackjack value of each of the 24 pre-dealt cards, with even indices for the player and
	 * odd indices for the dealer.
	 */
	private int[] xx, Point;

	/**
	 * StartFlg is the table state: 0 first draw, 20 betting screen, 1 dealing, 2 player's turn, 3
	 * hit, 4 dealer drawing, 5 double down, 6 insurance check, 7 split play, 8 loss, 9 win, 10
	 * push, 21 out of credit. SelectFlg is the highlighted action, kept within
	 * SelectMin..SelectMax. CardFlg is the slot being drawn. P1Cnt and D1Cnt are the offsets of
	 * each hand's last card, so 2 means two cards and each added card adds 2.
	 */
	private int TSpeed = 400, StartFlg = 0, SelectFlg = 1, SelectMin = 1,

	SelectMax = 2, CardFlg = 0, P1Cnt = 0, P1Pnt = 0, D1Cnt = 0,

	D1Pnt = 0, FinishFlg = 0, RepaintFlg = 0, SMode = 0, NGFlg = 0;

	private static int OFlg = 0;

	/**
	 * The stake is taken from Coin when a hand is dealt, and the payout is added back when the
	 * hand is settled.
	 */
	private int Coin = 500, Bet = 10, SFlg = 0, NGFLG = 0;

	/**
	 * Card values for the two hands of a split. SpPoint1[k] comes from SpCardRnd[2k] and
	 * SpPoint2[k] from SpCardRnd[2k+1], which matches SpCardFlg1 and SpCardFlg2 stepping by 2 from
	 * slots 2 and 3.
	 */
	private int[] SpPoint1, SpPoint2;

	/**
	 * For each split hand, SpP1Cnt is how many values are summed, SpP1Pnt is the softened total
	 * and SpCardFlg is the SpCardRnd slot drawn next.
	 */
	private int SpP1Cnt1 = 0, SpP1Cnt2 = 0, SpP1Pnt1 = 0, SpP1Pnt2 = 0,

	SpCardFlg1 = 0, SpCardFlg2 = 0;

	private int[][] SpCardRnd;

	/**
	 * SpResult1 and SpResult2 use the StartFlg outcome codes (8 loss, 9 win, 10 push, 0
	 * undecided). SplitFlg is 9 when a split is offered, 1 just after splitting, 2 while playing
	 * the first hand, 3 for the second hand and 4 while the dealer plays. For InsFlg and DDFlg, 9
	 * means offered; InsFlg 1 means insurance was bought, DDFlg 1 means the hand was doubled and 2
	 * means the doubled card has been shown.
	 */
	private int SpResult1 = 0, SpResult2 = 0, tmpPoint, SplitFlg = 0,

	StandFlg = 0, InsFlg = 0, DDFlg = 0;

	private static int RetFlg = 0;

	/**
	 * CardRnd[n] is {rank image index 1..13, suit image index 14..17} for slot n; CardChk counts
	 * how often each rank and suit pair was dealt in the current hand.
	 */
	private int[][] CardRnd, CardChk;

	/**
	 * LF and TP are the top-left corner of the table image, and every layout coordinate is
	 * measured from them. LockFlg holds back a second hit until drawGame has run. A DLFlg of 1 or
	 * 2 makes stateActionOne load the images.
	 */
	private int LF = (getWidth() >> 1) - 60, TP = (getHeight() >> 1) - 60,

	LockFlg = 0, DLFlg = 1, StreamCnt = 0;

	private Image[] imgs;
	private Random random = new Random();

	private RecordStore record = null;

	private int recordID = 1;

	private int size = 4;

	private String WriteSt[];

	private String ReadSt[];


	private int UCFlg = 0;

	private int ChkDate[], NowDate[], NParam = 0, NEFlg = 0;

	private char scene = 'R';

	private int score;

	/**
	 * x[n] and y[n] place card slot n. Slots 0-5 sit in three columns 10 px apart, with player
	 * slots at 45 and dealer slots at 5; slots 6-11 repeat those columns 10 px lower, and 12-23
	 * repeat the pattern. Within y[n], the rank image sits 8 px above the card top and the suit
	 * image 10 px below it.
	 */
	private static final int[] x = {48, 48, 58, 58, 68, 68, 48, 48, 58, 58,
			68, 68, 48, 48, 58, 58, 68, 68, 48, 48, 58, 58, 68, 68};

	/**
	 * Layout for split hands: the first hand's slots go in columns 15/25/35, the second hand's in
	 * 68/78/88, and SpY drops by 10 after every six slots.
	 */
	private static final int[] SpX = {15, 68, 25, 78, 35, 88, 15, 68, 25, 78,
			35, 88, 15, 68, 25, 78, 35, 88, 15, 68, 25, 78, 35, 88};

	private static final int[][] y = {{45, 37, 55}, {5, -3, 15}, {45, 37, 55},
			{5, -3, 15}, {45, 37, 55}, {5, -3, 15}, {55, 47, 65}, {15, 7, 25},
			{55, 47, 65}, {15, 7, 25}, {55, 47, 65}, {15, 7, 25}, {45, 37, 55},
			{5, -3, 15}, {45, 37, 55}, {5, -3, 15}, {45, 37, 55}, {5, -3, 15},
			{55, 47, 65}, {15, 7, 25}, {55, 47, 65}, {15, 7, 25}, {55, 47, 65},
			{15, 7, 25}};

	private static final int[][] SpY = {{45, 37, 55}, {45, 37, 55},
			{45, 37, 55}, {45, 37, 55}, {45, 37, 55}, {45, 37, 55},
			{55, 47, 65}, {55, 47, 65}, {55, 47, 65}, {55, 47, 65},
			{55, 47, 65}, {55, 47, 65}, {45, 37, 55}, {45, 37, 55},
			{45, 37, 55}, {45, 37, 55}, {45, 37, 55}, {45, 37, 55},
			{55, 47, 65}, {55, 47, 65}, {55, 47, 65}, {55, 47, 65},
			{55, 47, 65}, {55, 47, 65}};

	/**
	 * On the betting screen this is true while the bet-change button is selected; up and down then
	 * adjust Bet, and FIRE does not deal.
	 */
	private static boolean makeBet = false;

	/**
	 * Time the current outcome was reached; the outcome stays on screen for 3000 ms before moving
	 * on.
	 */
	private static long resultTimer = 0L;

	private static boolean altCardOn = false;

	private int secretCodeCurr = 0;
	// digit sequence that toggles the alternate card back image
	private int[] secretCode = {7, 7, 2, 2, 3};
  	
	/**
	 * lastBet is set when a deduction leaves Coin at exactly 0. A loss while it is set sets
	 * userLost, which sends the table to state 21 instead of the betting screen.
	 */
	private boolean lastBet = false;
	private boolean userLost = false;
	
	/**
	 * Full-screen buffer that drawGame draws into; its contents persist between frames.
	 */
	private static Graphics tmpG;
	private static Image tmpImage = null;
	private static boolean done = false;

	/**
	 * Edge animation: rows are 22 px apart, and scrollPosY runs from -22 up to 0 before the cards
	 * shift by one row.
	 */
	private static int numScrollCards = 0;
	private static int scrollPosY = -22;

	/**
	 * Image indices for the scrolling edge cards; cardSuite uses the same suit image range 14..17
	 * as CardRnd.
	 */
	private static final int[] cardNum = {11, 5, 1, 7, 9, 13, 0, 4, 12, 8, 2, 10, 3, 6};
	private static final int[] cardSuite = {15, 16, 14, 17};

	/**
	 * Rotation of the rank and suit sequences in the edge columns; both advance by one whenever
	 * scrollPosY wraps.
	 */
	private static int cardIndex1 = 0;
	private static int cardIndex2 = 0;

	/**
	 * Sets up the palette and the screen contents of the game.
	 */
	public void GameClassInit() 
	{
		//初期化処理

		//デフォルトのパレットをセットする
		setColors(0x6824,0x5004,0xFFFFFF,0xF3E17B,0x000000,0xFFFF00,0x000000,0xe0c116);

		//タイトルのコンテント(スコアを含める)
		setScreenData(0, "/DwangoLogoWhite.png#2003");
		// Screen data strings are '#'-separated fields. Screen 1 carries the stored top score from
		// statsText and is rebuilt in stateActionOne and gameSetHighScore so the shown value stays
		// current.
		setScreenData(1, "/IMG42.PNG" + "#" + "Top $$: " + statsText);
		setScreenData(4, "/IMG39.PNG");
		
		setScreenData(2, "/IMG39.PNG#"
						+"Main Menu"	+"#"		+"4"
						+"#you"	+"#"+ "Play"
						+"#you"	+"#"+ "Help"
						+"#you"	+"#"+ "Upgrade"
						+"#you"	+"#"+ "End"
						);

		//HelpScreenの表示コンテントのセット	
		setScreenData(3,
				"text#Key Controls#_#"
				+ "hr#_#"
				+ "text#D-Pad Left/Right#true#_#"
				+ "text#(Highlight Object)#true#_#"
				+ "br#_#"
				+ "text#'*' or Select Key#true#_#"
				+ "text#(Select Object)#true#_#"
				+ "br#_#"
				+ "text#D-Pad Up/Down#true#_#"
				+ "text#(Change Bet)#true#_#"
				+ "exit#Back#_"
				);

		setScreenData(5,"/DwangoLogoGreen.png");

		setScreenData(10,
				"text#Blackjack#_#"
				+ "text#1.0.0#_#"
				+ "text#9/24/2003 10:04am#_#"
				+ "text#(c)examplesoft 2003#_#"
				+ "exit#Back#_"
				);
		
		// scrollings elements
		numScrollCards = (screenHeight / 22) + 2;
	}
	
	
	/**
	 * ゲームを初期化する
	 */
	public void stateActionOne()
	{
		// progressOffset counts up as setup steps finish and ends at 100.
		progressOffset = 0;

		PlusX=-7;PlusY=-2;
		UseFont = fontNormal;

		// 相対位置合わせ
		xx = new int[7];
		progressOffset++;
		Point = new int[24];
		progressOffset++;
		SpPoint1 = new int[24];
		progressOffset++;
		SpPoint2 = new int[24];
		progressOffset++;
		CardRnd = new int[24][2];
		progressOffset++;
		SpCardRnd = new int[24][2];
		progressOffset++;
		CardChk = new int[14][4];
		progressOffset++;
		// Moves every slot of the static layout tables from table-relative to screen coordinates
		// by adding LF and TP.
		for (int j = 0; j < x.length; j++) {
			x[j] += LF;
			SpX[j] += LF;
			for (int i = 0; i < 3; i++) {
				y[j][i] += TP;
				SpY[j][i] += TP;
				progressOffset++;
			}
		}

		// Button x positions: 0-4 are split, hit, stand, double and insurance; 5-6 are the two
		// betting-screen buttons.
		xx[0] = LF + 6;
		xx[1] = LF + 34;
		xx[2] = LF + 50;
		xx[3] = LF + 82;
		xx[4] = LF + 98;

		xx[5] = LF + 39;
		xx[6] = LF + 57;

		for (int j = 0; j < CardChk.length; j++) {
			for (int i = 0; i < 4; i++) {
				CardChk[j][i] = 0;
			}
			progressOffset++;
		}

		// A DLFlg of 2 restarts the StreamCnt count before the images are reloaded. StartFlg 0
		// then makes the first drawGame paint the table and open the betting screen.
		if (DLFlg == 1 || DLFlg == 2) {
			if (DLFlg == 2) {
				DLFlg = 1;
				StreamCnt = 0;
			}

			LoadImage();
			progressOffset = 40 >> 4;

			StartFlg = 0;
		}
		
		setScreenData(1, "/IMG42.PNG" + "#" + "Top $$: " + statsText);
		
		// drawGame draws into tmpG from its first frame, so the buffer is created here, before any
		// drawing.
		setUpImageBuffer();
		
		
		progressOffset = 100;
		
	}

	public void saveOnSuspend() {

	}

	/**
	 * Repaints the whole screen: a black fill, the table image at LF,TP, the status bar 82 px
	 * lower, and Coin and Bet in white. States that must erase old cards draw through this method.
	 */
	private void drawBG(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(imgs[30], LF, TP, Graphics.LEFT | Graphics.TOP);
		g.drawImage(imgs[31], LF, TP + 82, Graphics.LEFT | Graphics.TOP);
		g.setColor(255, 255, 255);
		g.drawString(String.valueOf(Coin), LF + 48 + PlusX, TP + 86+ PlusY, Graphics.LEFT | Graphics.TOP );

		g.drawString(String.valueOf(Bet), LF + 99 + PlusX, TP + 86 + PlusY, Graphics.LEFT | Graphics.TOP);
		
	}
	
	/**
	 * Creates a mutable image the size of the screen; if that fails, exitOnError ends the program,
	 * since nothing can be drawn without the buffer.
	 */
	private void setUpImageBuffer()
	{
		try {
			tmpImage = Image.createImage(screenWidth, screenHeight);
			tmpG = tmpImage.getGraphics();
		}
		catch(Exception e) {
		exitOnError("Mutable image creation failed.");
		}
	
	}
	
	private void drawImageBuffer(Graphics g)
	{
		g.drawImage(tmpImage, 0, 0, Graphics.LEFT | Graphics.TOP);
	}
	
	

	/**
	 * Advances the table one step per call as well as drawing it. Dealing, totals, dealer draws
	 * and payouts all happen here, keyed on StartFlg, and everything goes into tmpG before the
	 * final copy to g. Because tmpG keeps earlier frames, most states draw only what changed.
	 */
	public void drawGame(Graphics g) 
	{
		if(done)
		{
			setRunning(false);
		}
		
		tmpG.translate(0, 0);
		tmpG.setFont(UseFont);

		if (SMode == 0) 
		{
			tmpG.setColor(0, 0, 0);
			int Rnd;
			
			// State 0 paints the empty table once and opens the betting screen.
			if (StartFlg == 0) {
				drawBG(tmpG);
				StartFlg = 20;
			}

			// The first call of a deal (CardFlg 0) pre-deals all cards and decides which actions
			// are offered. Each call then shows one card, with CardFlg running 0 to 3 and
			// alternating between player and dealer.
			if (StartFlg == 1) {
				int SpCnt1 = 0, SpCnt2 = 0;
				if (CardFlg == 0) {

					AllFlgClear();

					drawBG(tmpG);
					random = new Random();

					SpCnt1 = 0;
					SpCnt2 = 0;
					Rnd = 0;

					// Pre-deals 24 slots for the main hands and 24 for split hands. nextInt() % 13
					// ranges from -12 to 12, so abs gives 0..12 and the +1 makes the rank image
					// index 1..13; the suit index becomes 14..17.
					for (int n = 0; n < 24; n++) {

					
						CardRnd[n][0] = Math.abs(random.nextInt() % 13) + 1;
						CardRnd[n][1] = Math.abs(random.nextInt() % 4) + 14;

						SpCardRnd[n][0] = Math.abs(random.nextInt() % 13) + 1;
						SpCardRnd[n][1] = Math.abs(random.nextInt() % 4) + 14;

						Rnd = 0;

						// When this rank and suit were already dealt twice, the loop replaces the
						// rank with the highest rank from 12 down whose CardChk column 0 count is
						// under 2, keeping the suit. Setting Rnd to 12 ends the loop after the
						// first match.
						if (CardChk[CardRnd[n][0]][CardRnd[n][1] - 14] == 2) {

							for (int i = 12; i > Rnd; i--) {
								if (CardChk[i][0] < 2) {
									CardRnd[n][0] = i;
									Rnd = 12;
								}
							}
						}

						CardChk[CardRnd[n][0]][CardRnd[n][1] - 14]++;
						// Converts the rank image index r to r+1: indices 1..9 give 2..10, indices
						// 10..12 give 11..13, which count as 10, and index 13 gives 14, which
						// counts as 11. Example: index 13 → 14 → 11.
						Point[n] = CardRnd[n][0] + 1;
						if (Point[n] >= 11 && Point[n] <= 13)
							Point[n] = 10;
						if (Point[n] == 14)
							Point[n] = 11;

						// Split values alternate between the two hands. SpCnt1 toggles and SpCnt2
						// counts pairs, so SpCardRnd[2k] feeds SpPoint1[k] and SpCardRnd[2k+1]
						// feeds SpPoint2[k].
						if (SpCnt1 == 0) {

							SpPoint1[SpCnt2] = SpCardRnd[n][0] + 1;
							if (SpPoint1[SpCnt2] >= 11 && SpPoint1[SpCnt2] <= 13)
								SpPoint1[SpCnt2] = 10;
							if (SpPoint1[SpCnt2] == 14)
								SpPoint1[SpCnt2] = 11;

							SpCnt1 = 1;

						} else {
							SpPoint2[SpCnt2] = SpCardRnd[n][0] + 1;
							if (SpPoint2[SpCnt2] >= 11 && SpPoint2[SpCnt2] <= 13)
								SpPoint2[SpCnt2] = 10;
							if (SpPoint2[SpCnt2] == 14)
								SpPoint2[SpCnt2] = 11;

							SpCnt1 = 0;
							SpCnt2++;
						}

					}

					// A two-card 21 in slots 0 and 2 preselects Stand.
					if (Point[0] + Point[2] == 21) {
						StandFlg = 1;
						SelectFlg = 2;
					}

					// A pair in the first two player cards offers a split (SelectMin 0) when the
					// balance covers a second bet.
					if (Point[0] == Point[2] && Coin - Bet >= 0) {
						SplitFlg = 9;
						SelectMin = 0;
					} else
						SelectMin = 1;

					// Double is offered on 10 or 11, and insurance when the dealer's face-up card
					// (slot 3) is 11, widening the selectable range to 3 or 4. If the balance
					// cannot cover another bet, the range stays 1..2.
					if (Coin - Bet >= 0) {
						if (Point[0] + Point[2] == 10
								|| Point[0] + Point[2] == 11) {
							SelectMax = 3;
							DDFlg = 9;
						} else
							SelectMax = 2;

						if (Point[3] == 11) {
							SelectMax = 4;
							InsFlg = 9;
						}
					} else {
						SelectMax = 2;
					}

					// InsFlg is also set when the dealer holds 21 with an 11 showing and the
					// balance covers half the bet.
					if (Point[1] + Point[3] == 21 && Point[3] == 11
							&& Coin - (Bet >> 1) >= 0)
						InsFlg = 9;
					
					
				}

				// the dealer's second card (CardFlg 1) is dealt face down
				if (CardFlg == 1)
				{
					
					tmpG.drawImage(imgs[29], x[CardFlg], y[CardFlg][0],
							Graphics.LEFT | Graphics.TOP);
				}
				else {
					// Face-up slots show the card back (the alternate image when altCardOn is set)
					// with the rank and suit images over it.
					tmpG.drawImage(imgs[altCardOn ? 43 : 28], x[CardFlg],
							y[CardFlg][0], Graphics.LEFT | Graphics.TOP);
					tmpG.drawImage(imgs[CardRnd[CardFlg][0]], x[CardFlg],
							y[CardFlg][1], Graphics.LEFT | Graphics.TOP);
					tmpG.drawImage(imgs[CardRnd[CardFlg][1]], x[CardFlg],
							y[CardFlg][2], Graphics.LEFT | Graphics.TOP);

				}

				// Once slot 3 is shown the deal is complete. CardFlg returns to 2, the last player
				// slot, so a hit's +2 lands on slot 4, and both hands count two cards.
				CardFlg++;
				if (CardFlg == 4) {
					CardFlg = 2;
					StartFlg = 2;
					TSpeed = 100;
					P1Cnt = 2;
					D1Cnt = 2;
				}
			}

			// State 3 shows the card a hit just added. With three player cards, image 37 is drawn
			// first at the message position used by the insurance and result images.
			if (StartFlg == 3) {
				if (P1Cnt == 4)
					tmpG.drawImage(imgs[37], LF,
							TP + 28, Graphics.LEFT | Graphics.TOP);

				
				tmpG.drawImage(imgs[31], LF, TP + 82, Graphics.LEFT
						| Graphics.TOP);

				
				tmpG.setColor(255, 255, 255);
				tmpG.drawString(String.valueOf(Coin), LF + 48 + PlusX, TP + 86 + PlusY, Graphics.LEFT
						| Graphics.TOP);
				tmpG.drawString(String.valueOf(Bet), LF + 99 + PlusX, TP + 86+ PlusY, Graphics.LEFT
						| Graphics.TOP);
				tmpG.drawImage(imgs[altCardOn ? 43 : 28], x[CardFlg],
						y[CardFlg][0], Graphics.LEFT | Graphics.TOP);
				tmpG.drawImage(imgs[CardRnd[CardFlg][0]], x[CardFlg],
						y[CardFlg][1], Graphics.LEFT | Graphics.TOP);
				tmpG.drawImage(imgs[CardRnd[CardFlg][1]], x[CardFlg],
						y[CardFlg][2], Graphics.LEFT | Graphics.TOP);

			}

			// State 4 is the dealer's turn. On its first frame (D1Cnt 2) both dealer cards are
			// redrawn, replacing the face-down card, and CardFlg becomes 3. Every frame, while the
			// total from the previous frame is 16 or less, the dealer takes the next odd slot;
			// otherwise FinishFlg marks the hand for comparison.
			if (StartFlg == 4) {
				if (D1Cnt == 2)
					tmpG.drawImage(imgs[37], LF,
							TP + 28, Graphics.LEFT | Graphics.TOP);

				
				tmpG.drawImage(imgs[31], LF, TP + 82, Graphics.LEFT
						| Graphics.TOP);
		
				
				tmpG.setColor(255, 255, 255);
				tmpG.drawString(String.valueOf(Coin), LF + 48 + PlusX, TP + 86+ PlusY, Graphics.LEFT
						| Graphics.TOP);
				tmpG.drawString(String.valueOf(Bet), LF + 99 + PlusX, TP + 86+ PlusY, Graphics.LEFT
						| Graphics.TOP);
				if (D1Cnt == 2) {
					for (int n = 1; n < 4; n += 2) {
						tmpG.drawImage(imgs[altCardOn ? 43 : 28], x[n],
								y[n][0], Graphics.LEFT | Graphics.TOP);
						tmpG.drawImage(imgs[CardRnd[n][0]], x[n],
								y[n][1], Graphics.LEFT | Graphics.TOP);
						tmpG.drawImage(imgs[CardRnd[n][1]], x[n],
								y[n][2], Graphics.LEFT | Graphics.TOP);
					}

					CardFlg = 3;
				}

				if (StartFlg == 4) {
					if (D1Pnt <= 16) {
						CardFlg += 2;
						D1Cnt += 2;
						TSpeed = 250;
					} else
						FinishFlg = 1;
				}

				tmpG.drawImage(imgs[altCardOn ? 43 : 28], x[CardFlg],
						y[CardFlg][0], Graphics.LEFT | Graphics.TOP);
				tmpG.drawImage(imgs[CardRnd[CardFlg][0]], x[CardFlg],
						y[CardFlg][1], Graphics.LEFT | Graphics.TOP);
				tmpG.drawImage(imgs[CardRnd[CardFlg][1]], x[CardFlg],
						y[CardFlg][2], Graphics.LEFT | Graphics.TOP);

			}

			// State 5 shows the single doubled card. DDFlg 2 then makes the button block below
			// pass the turn to the dealer.
			if (StartFlg == 5) {
				
				tmpG.drawImage(imgs[31], LF, TP + 82, Graphics.LEFT
						| Graphics.TOP);
			
				
				tmpG.setColor(255, 255, 255);
				tmpG.drawString(String.valueOf(Coin), LF + 48+ PlusX, TP + 86+ PlusY , Graphics.LEFT
						| Graphics.TOP);
				tmpG.drawString(String.valueOf(Bet), LF + 99+ PlusX, TP + 86+ PlusY, Graphics.LEFT
						| Graphics.TOP);
				tmpG.drawImage(imgs[altCardOn ? 43 : 28], x[CardFlg],
						y[CardFlg][0], Graphics.LEFT | Graphics.TOP);
				tmpG.drawImage(imgs[CardRnd[CardFlg][0]], x[CardFlg],
						y[CardFlg][1], Graphics.LEFT | Graphics.TOP);
				tmpG.drawImage(imgs[CardRnd[CardFlg][1]], x[CardFlg],
						y[CardFlg][2], Graphics.LEFT | Graphics.TOP);

				DDFlg = 2;
			}

			// State 6 settles insurance. A ten-value dealer hole card (slot 1) ends the hand;
			// otherwise insurance is withdrawn and play continues, with double still offered if it
			// was before.
			if (StartFlg == 6) {
				tmpG.drawImage(imgs[31], LF, TP + 82, Graphics.LEFT
						| Graphics.TOP);
				
			
				tmpG.setColor(255, 255, 255);
				tmpG.drawString(String.valueOf(Coin), LF + 48+ PlusX, TP + 86+ PlusY, Graphics.LEFT | Graphics.TOP );
				tmpG.drawString(String.valueOf(Bet), LF + 99+ PlusX, TP + 86+ PlusY, Graphics.LEFT | Graphics.TOP);

				if (Point[1] == 10) {
					tmpG.drawImage(imgs[35], LF + 18,
							TP + 28, Graphics.LEFT | Graphics.TOP);
				
					StartFlg = 2;

					FinishFlg = 1;
				} else {
					tmpG.drawImage(imgs[36], LF + 6,
							TP + 28, Graphics.LEFT | Graphics.TOP);
					StartFlg = 2;
					InsFlg = 0;
					if (DDFlg == 9) {
						SelectMax = 3;

					} else
						SelectMax = 2;
				}
			}

			// State 7 plays a split. SplitFlg 1 redraws the table with the original pair and the
			// first hand's second card, then copies the pair into split slots 0 and 1. SplitFlg 2
			// and 3 draw the latest card of each hand, and SplitFlg 4 lets the dealer draw as in
			// state 4.
			if (StartFlg == 7) {

				if (SplitFlg == 1)
				{
					tmpG.setColor(0,0,0);
					tmpG.fillRect(0, 0, screenWidth, screenHeight);
					
						tmpG.drawImage(imgs[30],
								LF, TP, Graphics.LEFT | Graphics.TOP);
						tmpG.drawImage(imgs[31],
								LF, TP + 82, Graphics.LEFT
										| Graphics.TOP);

						
						tmpG.drawImage(imgs[29],
								x[1], y[1][0], Graphics.LEFT | Graphics.TOP);
						
						tmpG.drawImage(imgs[altCardOn ? 43 : 28],
								x[3], y[3][0], Graphics.LEFT | Graphics.TOP);
						tmpG.drawImage(imgs[CardRnd[3][0]], x[3],
								y[3][1], Graphics.LEFT | Graphics.TOP);
						tmpG.drawImage(imgs[CardRnd[3][1]], x[3],
								y[3][2], Graphics.LEFT | Graphics.TOP);

						tmpG.drawImage(imgs[altCardOn ? 43 : 28],
								SpX[0], SpY[0][0], Graphics.LEFT
										| Graphics.TOP);
						tmpG.drawImage(imgs[CardRnd[0][0]], SpX[0],
								SpY[0][1], Graphics.LEFT | Graphics.TOP);
						tmpG.drawImage(imgs[CardRnd[0][1]], SpX[0],
								SpY[0][2], Graphics.LEFT | Graphics.TOP);

						tmpG.drawImage(imgs[altCardOn ? 43 : 28],
								SpX[1], SpY[1][0], Graphics.LEFT
										| Graphics.TOP);
						tmpG.drawImage(imgs[CardRnd[2][0]], SpX[1],
								SpY[1][1], Graphics.LEFT | Graphics.TOP);
						tmpG.drawImage(imgs[CardRnd[2][1]], SpX[1],
								SpY[1][2], Graphics.LEFT | Graphics.TOP);

						tmpG.drawImage(imgs[altCardOn ? 43 : 28],
								SpX[2], SpY[2][0], Graphics.LEFT
										| Graphics.TOP);
						tmpG.drawImage(imgs[SpCardRnd[2][0]],
								SpX[2], SpY[2][1], Graphics.LEFT
										| Graphics.TOP);
						tmpG.drawImage(imgs[SpCardRnd[2][1]],
								SpX[2], SpY[2][2], Graphics.LEFT
										| Graphics.TOP);

						SpPoint1[0] = Point[0];
						SpCardRnd[0][0] = CardRnd[0][0];
						SpCardRnd[0][1] = CardRnd[0][1];

						SpPoint2[0] = Point[2];
						SpCardRnd[1][0] = CardRnd[2][0];
						SpCardRnd[1][1] = CardRnd[2][1];

					SplitFlg = 2;

				} else if (SplitFlg == 2) {
					tmpG.drawImage(imgs[altCardOn ? 43 : 28],
							SpX[SpCardFlg1], SpY[SpCardFlg1][0],
							Graphics.LEFT | Graphics.TOP);
					tmpG.drawImage(imgs[SpCardRnd[SpCardFlg1][0]],
							SpX[SpCardFlg1], SpY[SpCardFlg1][1],
							Graphics.LEFT | Graphics.TOP);
					tmpG.drawImage(imgs[SpCardRnd[SpCardFlg1][1]],
							SpX[SpCardFlg1], SpY[SpCardFlg1][2],
							Graphics.LEFT | Graphics.TOP);
				} else if (SplitFlg == 3) {
					tmpG.drawImage(imgs[altCardOn ? 43 : 28],
							SpX[SpCardFlg2], SpY[SpCardFlg2][0],
							Graphics.LEFT | Graphics.TOP);
					tmpG.drawImage(imgs[SpCardRnd[SpCardFlg2][0]],
							SpX[SpCardFlg2], SpY[SpCardFlg2][1],
							Graphics.LEFT | Graphics.TOP);
					tmpG.drawImage(imgs[SpCardRnd[SpCardFlg2][1]],
							SpX[SpCardFlg2], SpY[SpCardFlg2][2],
							Graphics.LEFT | Graphics.TOP);
				} else if (SplitFlg == 4) {

					if (D1Cnt == 2) {
						for (int n = 1; n < 4; n += 2) {
							tmpG.drawImage(imgs[altCardOn ? 43 : 28],
									x[n], y[n][0], Graphics.LEFT
											| Graphics.TOP);
							tmpG.drawImage(imgs[CardRnd[n][0]],
									x[n], y[n][1], Graphics.LEFT
											| Graphics.TOP);
							tmpG.drawImage(imgs[CardRnd[n][1]],
									x[n], y[n][2], Graphics.LEFT
											| Graphics.TOP);
						}

						CardFlg = 3;
					}

					if (StartFlg == 7) {
						if (D1Pnt <= 16) {
							CardFlg += 2;
							D1Cnt += 2;
							TSpeed = 250;
						} else
							FinishFlg = 1;
					}

					tmpG.drawImage(imgs[altCardOn ? 43 : 28],
							x[CardFlg], y[CardFlg][0], Graphics.LEFT
									| Graphics.TOP);
					tmpG.drawImage(imgs[CardRnd[CardFlg][0]],
							x[CardFlg], y[CardFlg][1], Graphics.LEFT
									| Graphics.TOP);
					tmpG.drawImage(imgs[CardRnd[CardFlg][1]],
							x[CardFlg], y[CardFlg][2], Graphics.LEFT
									| Graphics.TOP);
				}

				SpP1Pnt1 = 0;
				SpP1Pnt2 = 0;
				D1Pnt = 0;

				// Split totals sum the first SpP1Cnt values of each hand, then soften 11s the same
				// way as the main hands.
				for (int n = 0; n < SpP1Cnt1; n++)
					SpP1Pnt1 += SpPoint1[n];

				for (int n = 0; n < SpP1Cnt2; n++)
					SpP1Pnt2 += SpPoint2[n];

				// A total over 21 is summed again, counting each 11 as 1 while the running total
				// is still over 21. Example: 11+11+5 = 27; the first 11 becomes 1 and drops
				// tmpPoint to 17, so the second 11 stays, giving 17.
				tmpPoint = SpP1Pnt1;
				if (SpP1Pnt1 > 21) {
					SpP1Pnt1 = 0;
					for (int n = 0; n < SpP1Cnt1; n++) {
						if (SpPoint1[n] == 11 && tmpPoint > 21) {
							SpP1Pnt1 += 1;
							tmpPoint -= 10;
						} else
							SpP1Pnt1 += SpPoint1[n];
					}
				}

				tmpPoint = SpP1Pnt2;
				if (SpP1Pnt2 > 21) {
					SpP1Pnt2 = 0;
					for (int n = 0; n < SpP1Cnt2; n++) {
						if (SpPoint2[n] == 11 && tmpPoint > 21) {
							SpP1Pnt2 += 1;
							tmpPoint -= 10;
						} else
							SpP1Pnt2 += SpPoint2[n];
					}
				}

				// A split hand that reaches 21 forces Stand.
				if (SplitFlg == 2 && SpP1Pnt1 == 21)
					StandFlg = 1;

				if (SplitFlg == 3 && SpP1Pnt2 == 21)
					StandFlg = 1;

				tmpG.drawImage(imgs[31], LF, TP + 82, Graphics.LEFT
						| Graphics.TOP);
				tmpG.setColor(255, 255, 255);
				tmpG.drawString(String.valueOf(Coin), LF + 48+ PlusX, TP + 86+ PlusY, Graphics.LEFT
						| Graphics.TOP);
				tmpG.drawString(String.valueOf(Bet), LF + 99+ PlusX, TP + 86+ PlusY, Graphics.LEFT
						| Graphics.TOP);
			}

			// States 2 to 7 compute totals, draw the buttons, decide the outcome and pay out. On
			// later frames the outcome states 8-10 land in the else branch, so the payout below
			// runs only once.
			if (StartFlg >= 2 && StartFlg < 8) {
				if (StartFlg != 7) {
					P1Pnt = 0;
					D1Pnt = 0;

					// Player cards are the even slots 0..P1Cnt and dealer cards the odd slots
					// 1..D1Cnt+1; both totals are rebuilt from scratch every frame.
					for (int n = 0; n < P1Cnt + 1; n += 2)
						P1Pnt += Point[n];

					tmpPoint = P1Pnt;
					if (P1Pnt > 21) {
						P1Pnt = 0;
						for (int n = 0; n < P1Cnt + 1; n += 2) {
							if (Point[n] == 11 && tmpPoint > 21) {
								P1Pnt += 1;
								tmpPoint -= 10;
							} else
								P1Pnt += Point[n];
						}
					}
				}

				for (int n = 1; n < D1Cnt + 2; n += 2)
					D1Pnt += Point[n];

				tmpPoint = D1Pnt;
				if (D1Pnt > 21) {
					D1Pnt = 0;
					for (int n = 1; n < D1Cnt + 2; n += 2) {
						if (Point[n] == 11 && tmpPoint > 21) {
							D1Pnt += 1;
							tmpPoint -= 10;
						} else
							D1Pnt += Point[n];
					}
				}

				// Plain buttons are drawn for each available action, and the selected one is drawn
				// over them with imgs[19 + 2*SelectFlg], one past its plain image (Stand,
				// SelectFlg 2: 22 plain, 23 selected). A doubled hand skips the buttons and passes
				// the turn to the dealer.
				if (DDFlg != 2) {
					if (StartFlg != 7) {
						if (SelectMin == 0 && StartFlg < 3 && Coin - Bet >= 0)
							tmpG.drawImage(imgs[18],
									xx[0], TP + 100, Graphics.LEFT
											| Graphics.TOP);

						if (DDFlg == 9 && StartFlg < 3 && Coin - Bet >= 0)
							tmpG.drawImage(imgs[24],
									xx[3], TP + 100, Graphics.LEFT
											| Graphics.TOP);

						if (InsFlg == 9 && StartFlg < 3
								&& Coin - (Bet >> 1) >= 0)
							tmpG.drawImage(imgs[26],
									xx[4], TP + 100, Graphics.LEFT
											| Graphics.TOP);

						// At 21 the hit button is left out, and Stand is forced unless insurance
						// is highlighted.
						if (P1Pnt != 21) {
							tmpG.drawImage(imgs[20],
									xx[1], TP + 100, Graphics.LEFT
											| Graphics.TOP);
						} else {
							if (SelectFlg != 4)
								SelectFlg = 2;
						}
					} 
					else if (StandFlg != 1)
					{
						tmpG.drawImage(imgs[20],
								xx[1], TP + 100, Graphics.LEFT
										| Graphics.TOP);
					}
					else
						SelectFlg = 2;

					tmpG.drawImage(imgs[22], xx[2], TP + 100,
							Graphics.LEFT | Graphics.TOP);
					tmpG.drawImage(
							imgs[19 + (SelectFlg << 1)],
							xx[SelectFlg], TP + 100, Graphics.LEFT
									| Graphics.TOP);
				}
				else
					StartFlg = 4;

				// Checks run in this order, and a later one can overwrite an earlier one. The
				// player wins (9) on a dealer bust, a player blackjack or a higher finished total.
				// With insurance not pending, the player loses (8) on a bust, a dealer two-card 21
				// after hitting, or a higher dealer total. Equal finished totals or two blackjacks
				// push (10).
				if (StartFlg != 7) {
					if (D1Pnt >= 22)
					{
						StartFlg = 9;
						resultTimer = System.currentTimeMillis();
					}

					if (P1Pnt == 21 && P1Cnt == 2 && D1Pnt <= 21)
					{
						StartFlg = 9;OFlg = 1;
						FinishFlg = 1;
						resultTimer = System.currentTimeMillis();
					}

					if (FinishFlg == 1 && D1Pnt < P1Pnt && P1Pnt <= 21)
					{
						StartFlg = 9;
						resultTimer = System.currentTimeMillis();
					}

					if (InsFlg != 9)
					{
						if (P1Pnt >= 22)
						{
							StartFlg = 8;
							resultTimer = System.currentTimeMillis();
						}
						else if (D1Pnt == 21 && D1Cnt == 2 && P1Cnt != 2 && StartFlg == 4)
						{
							StartFlg = 8;
							resultTimer = System.currentTimeMillis();
						}
						else if (FinishFlg == 1 && D1Pnt > P1Pnt && D1Pnt <= 21)
						{
							StartFlg = 8;
							resultTimer = System.currentTimeMillis();
						}
					}

					if (FinishFlg == 1 && P1Pnt == D1Pnt && StartFlg < 8) {
						
						StartFlg = 10;
						
						resultTimer = System.currentTimeMillis();
						
					}

					if (FinishFlg == 1 && P1Cnt == 2 && D1Cnt == 2
							&& P1Pnt == 21 && D1Pnt == 21)
							{
					
							StartFlg = 10;
							
							OFlg = 1;
							resultTimer = System.currentTimeMillis();
						}

					// Without a split, the player's total is boxed at the left, in red on a loss.
					if (SplitFlg == 0 || SplitFlg == 9) {
						tmpG.setColor(0, 114, 51);
						tmpG.fillRect(LF + 33, TP + 44, 14, 14);
						if (StartFlg == 8)
							tmpG.setColor(255, 0, 0);
						else
							tmpG.setColor(255, 255, 255);
						tmpG.drawString(String.valueOf(P1Pnt), LF + 33,
								TP + 46, Graphics.LEFT | Graphics.TOP);
					}
				} 
				else {
					// With a split, each hand is judged on its own. A bust on the first hand moves
					// play to the second and gives it its second card; a bust on the second hands
					// play to the dealer.
					if (D1Pnt >= 22)
					{
						SpResult1 = 9;SpResult2 = 9;
					}
					else if (FinishFlg == 1)
					{
						if (SpP1Pnt1 > D1Pnt)
							SpResult1 = 9;
						else if (SpP1Cnt1 == 2 && SpP1Pnt1 == 21)
							SpResult1 = 9;

						if (SpP1Pnt2 > D1Pnt)
							SpResult2 = 9;
						else if (SpP1Cnt2 == 2 && SpP1Pnt2 == 21)
							SpResult2 = 9;
					}

					if (SpP1Pnt1 >= 22)
					{
						SpResult1 = 8;
						
						if (SplitFlg != 4)
						{
							SplitFlg = 3;
							
							if (SpP1Cnt2 == 1) SpP1Cnt2++;
						}
					}
					else if (FinishFlg == 1 && D1Pnt <= 21)
					{
						if (D1Pnt > SpP1Pnt1) {
							SpResult1 = 8;
						}
						else if (D1Pnt == 21 && D1Cnt == 2)
						{
							SpResult1 = 8;
						}
					}

					if (FinishFlg == 1 && SpP1Pnt1 == D1Pnt && SpResult1 < 8) {
						SpResult1 = 10;
					}

					if (FinishFlg == 1 && SpP1Cnt1 == 2 && D1Cnt == 2
							&& SpP1Pnt1 == 21 && D1Pnt == 21) {
						SpResult1 = 10;
					}

					if (SpP1Pnt2 >= 22) 
					{
						SelectFlg = 2;
						SpResult2 = 8;										
						SplitFlg = 4;
						TSpeed=250;
					}
					else if (FinishFlg == 1 && D1Pnt <= 21)
					{
						if (D1Pnt > SpP1Pnt2)
							SpResult2 = 8;
						else if (D1Pnt == 21 && D1Cnt == 2)
							SpResult2 = 8;
					}

					if (FinishFlg == 1 && SpP1Pnt2 == D1Pnt && SpResult2 < 8)
						SpResult2 = 10;

					if (FinishFlg == 1 && SpP1Cnt2 == 2 && D1Cnt == 2
							&& SpP1Pnt2 == 21 && D1Pnt == 21)
						SpResult2 = 10;

					tmpG.setColor(0, 114, 51);
					tmpG.fillRect(LF, TP + 46, 14, 14);
					tmpG.fillRect(LF + 52, TP + 46, 14, 14);

					if (SpResult1 == 8)
						tmpG.setColor(255, 0, 0);
					else
						tmpG.setColor(255, 255, 255);
					tmpG.drawString(String.valueOf(SpP1Pnt1), LF,
							TP + 46, Graphics.LEFT | Graphics.TOP);

					if (SpResult2 == 8)
						tmpG.setColor(255, 0, 0);
					else
						tmpG.setColor(255, 255, 255);
					tmpG.drawString(String.valueOf(SpP1Pnt2), LF + 52,
							TP + 46, Graphics.LEFT | Graphics.TOP);

					// Split outcome: two wins give 9, two losses 8, two pushes 10, and any other
					// pair of decided results shows as state 8. The state 8 payout still returns
					// 2*Bet for a winning hand and Bet for a pushed one.
					if (SpResult1 == 9 && SpResult2 == 9)
					{
						StartFlg = 9;
						resultTimer = System.currentTimeMillis();
					}
					else if (SpResult1 == 8 && SpResult2 == 8)
					{
						StartFlg = 8;
						resultTimer = System.currentTimeMillis();
					}
					else if (SpResult1 == 10 && SpResult2 == 10)
					{
						StartFlg = 10;
						resultTimer = System.currentTimeMillis();
					}
					else if (SpResult1 >= 8 && SpResult2 >= 8) 
					{
						StartFlg = 8;
						resultTimer = System.currentTimeMillis();
					}
				}

				// The dealer total appears once the dealer plays or the hand ends, in red when the
				// player won.
				if (StartFlg != 7) {
					if (StartFlg == 4 || StartFlg >= 8) {
						tmpG.setColor(0, 114, 51);
						tmpG.fillRect(LF + 33, TP + 4, 14, 14);
					}

					if (StartFlg == 9)
						tmpG.setColor(255, 0, 0);
					else
						tmpG.setColor(255, 255, 255);

					if (StartFlg == 4 || StartFlg >= 8) {
						tmpG.drawString(String.valueOf(D1Pnt), LF + 33,
								TP + 5, Graphics.LEFT | Graphics.TOP);
					}
				} 
				else {
					if (SplitFlg == 4) {
						tmpG.setColor(0, 114, 51);
						tmpG.fillRect(LF + 33, TP + 4, 14, 14);
						tmpG.setColor(255, 255, 255);
						tmpG.drawString(String.valueOf(D1Pnt), LF + 33,
								TP + 5, Graphics.LEFT | Graphics.TOP);
					}
				}

				// A loss before the dealer drew shows both dealer cards, turning over the
				// face-down one.
				if (D1Cnt == 2 && StartFlg == 8) {
					for (int n = 1; n < 4; n += 2) {
						tmpG.drawImage(imgs[altCardOn ? 43 : 28], x[n],
								y[n][0], Graphics.LEFT | Graphics.TOP);
						tmpG.drawImage(imgs[CardRnd[n][0]], x[n],
								y[n][1], Graphics.LEFT | Graphics.TOP);
						tmpG.drawImage(imgs[CardRnd[n][1]], x[n],
								y[n][2], Graphics.LEFT | Graphics.TOP);
					}

					CardFlg = 3;
				}

				// The stake was taken at the deal. A win returns 2*Bet, or 4*Bet after a double or
				// split. A player blackjack adds half the bet, raised by 3 when not a multiple of
				// 5 (Bet 10: 20+5; Bet 15: 30+10). A push returns Bet, twice over for doubled or
				// split hands.
				if (StartFlg == 9) {
					if (DDFlg == 2 || SplitFlg == 4) {
						Coin += Bet << 2;
					} else {
						Coin += Bet << 1;

						if (P1Pnt == 21 && P1Cnt == 2) {
							int bonus = Bet >> 1;
							if (bonus % 5 != 0)
								bonus += 3;
							Coin += bonus;
						}
					}
				} 
				else if (StartFlg == 8) {
					if (SpResult1 == 9 || SpResult2 == 9) 
					{
						Coin += Bet << 1;
					} 
					else {
						// With insurance bought, a loss returns Bet plus the same amount that was
						// paid for insurance.
						if (InsFlg == 1) {
							int bonus = Bet >> 1;
							if (bonus % 5 != 0)
								bonus += 3;

							Coin += Bet + bonus;
						}
						
					}
					
					if (SpResult1 == 10 || SpResult2 == 10) Coin += Bet;

				} else if (StartFlg == 10) 
				{
					Coin += Bet; 

					if (DDFlg == 2 || SplitFlg == 4) 
					{
						Coin += Bet;
					}
				}
			} else 
			{
					// Outcome states keep the result on screen for 3 seconds, then go to the
					// betting screen, or to state 21 once the last coins were lost.
					if (StartFlg == 8 || StartFlg == 9 || StartFlg == 10)
					{
						if (System.currentTimeMillis() - resultTimer > 3000)
						{
							if (!userLost)
							{
								StartFlg = 20;
							}
							else
							{
								StartFlg = 21;
							}
						}
					
						// Result images are 33 for a win, 34 for a loss and 38 for a push; after a
						// loss the bet is lowered to what remains in Coin.
						if (InsFlg != 1 && SplitFlg != 4) {
							if (StartFlg == 9) {
								tmpG.drawImage(imgs[33], LF + 26, TP + 28, Graphics.LEFT
										| Graphics.TOP);
						
								lastBet = false;
							} else if (StartFlg == 8) {
								tmpG.drawImage(imgs[34], LF + 26,
										TP + 28, Graphics.LEFT | Graphics.TOP);
								if (lastBet) userLost = true;
								if (Bet > Coin) Bet = Coin;
							} else if (StartFlg == 10) {
								tmpG.drawImage(imgs[38], LF + 37,
										TP + 28, Graphics.LEFT | Graphics.TOP);
								
								lastBet = false;
							}
						} else {
							if (SplitFlg != 4) {
							} 
							else {
								if (SpResult1 == 9 || SpResult2 == 9)
								{
									tmpG.drawImage(imgs[33], LF + 26, TP + 28,Graphics.LEFT | Graphics.TOP);
									lastBet = false;
								}
								else if (SpResult1 == 8 && SpResult2 == 8) 
								{
									tmpG.drawImage(imgs[34], LF + 26, TP + 28, Graphics.LEFT | Graphics.TOP);
									if (lastBet) userLost = true;
									if (Bet > Coin) Bet = Coin;
								} 
								else if (SpResult1 == 10 && SpResult2 == 10) 
								{
									tmpG.drawImage(imgs[38], LF + 37,TP + 28, Graphics.LEFT | Graphics.TOP);
									lastBet = false;
								} 
								else 
								{
									tmpG.drawImage(imgs[34], LF + 26,TP + 28, Graphics.LEFT | Graphics.TOP);
									lastBet = false;
								}
							}
						}

						tmpG.drawImage(imgs[31], LF, TP + 82, Graphics.LEFT| Graphics.TOP);
						tmpG.setColor(255, 255, 255);
						tmpG.drawString(String.valueOf(Coin), LF + 48+ PlusX, TP + 86+ PlusY, Graphics.LEFT | Graphics.TOP);
						tmpG.drawString(String.valueOf(Bet), LF + 99+ PlusX, TP + 86+ PlusY, Graphics.LEFT | Graphics.TOP);
					}
			}

			// The betting screen redraws the table with two buttons whose images swap with
			// makeBet, plus a boxed hint while the bet is being changed.
			if (StartFlg == 20) {
				drawBG(tmpG);
				tmpG.drawImage(imgs[makeBet ? 39 : 40], xx[5],
						TP + 100, Graphics.LEFT | Graphics.TOP);
				tmpG.drawImage(imgs[makeBet ? 42 : 41], xx[6],
						TP + 100, Graphics.LEFT | Graphics.TOP);
				
				// bet amount message
				if (makeBet)
				{
					tmpG.setColor(0, 110, 52); 
				 	tmpG.fillRect(0, TP+34, screenWidth, 40);
				
					tmpG.setColor(0xe0c116);
					tmpG.drawRect(0, TP+34, screenWidth, 40);

					// (screenWidth - text width) >> 1 centres the text, because - binds tighter
					// than >>.
					drawShadowText(tmpG, "Change bet amount",
					 screenWidth - fontNormal.stringWidth("Change bet amount")
					 >>  1, 
					 TP+36+ fontHeight);
					drawShadowText(tmpG, "with up/down keys",
					 screenWidth - fontNormal.stringWidth("with up/down keys")
					 >> 1,
					 TP+52+ fontHeight);

					tmpG.setColor(255, 255, 0); 
				 	tmpG.drawRect(1, TP+35, screenWidth-2, 38);
				}
			}
			else if (StartFlg == 21)
			{
				// State 21 shows the out-of-credit notice; the next key press ends the game.
				drawBG(tmpG);
				
				tmpG.setColor(0x006E34);
				tmpG.fillRect(0, TP+34, screenWidth, 40);
				tmpG.setColor(0xe0c116);
				tmpG.drawRect(0, TP+34, screenWidth, 40);
			
				drawShadowText(tmpG, 
				 "No credit left!",
				 screenWidth - fontNormal.stringWidth("No credit left!")
				 >>  1, TP+36+ fontHeight);
				drawShadowText(tmpG, 
				 "Press a key to end",
				 screenWidth - fontNormal.stringWidth("Press a key to end")
				 >> 1, TP+52+ fontHeight);
				
				tmpG.setColor(0xffff00); 
				tmpG.drawRect(1, TP+35, screenWidth-2, 38);
			}

			drawImageBuffer(g);
		}
		// Releases the hit lock once a frame has processed the last hit.
		LockFlg = 0;
		
	}

	public void saveOnExit() {

	}

	/**
	 * Starts a new game: clears the per-hand flags, returns to state 0 so the next frame opens the
	 * betting screen, and resets the balance to 500 and the bet to 10.
	 */
	public void stateActionTwo() {
		AllFlgClear();
		StartFlg = 0;
		SMode = 0;
		Coin = 500;
		Bet = 10;
		lastBet = false;
		userLost = false;		
	}

	/**
	 * Key handling only changes state; drawGame does the dealing and drawing on its next call.
	 */
	public void onGameKeyPressed(int keyCode)
	{
		int gameAction = getGameAction(keyCode);
		if (SMode == 0) 
		{
			if (StartFlg == 21) setRunning(false);
			
			// Digits are matched against secretCode in order, and a full match toggles altCardOn,
			// which swaps image 28 for 43 on card backs and in the edge columns. A wrong digit
			// restarts the match without counting itself, so 7,7,7,2,2,3 does not toggle.
			if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			{
				if (secretCode[secretCodeCurr] == keyCode-KEY_NUM0)
				{
					secretCodeCurr++;	
			
					if (secretCodeCurr == secretCode.length)
					{
						secretCodeCurr = 0;
						altCardOn = !altCardOn;
					}
				}
				else
				{
					secretCodeCurr = 0;
				}
			}
			
			
			if ((gameAction == Canvas.FIRE) || 
				(keyCode == '*') ||
				(keyCode == KEY_SELECT) ||
				(keyCode == -23)) 
			{
				// During play, FIRE acts on the highlighted action, SelectFlg.
				if (StartFlg >= 2 && StartFlg < 8) 
				{
					
					if (SelectFlg == 0)
					{
						// split the hand
						StartFlg = 7;
						// A split costs a second bet, withdraws insurance and double, and limits
						// the choices to hit and stand. The first hand starts with two cards and
						// the second with one; SpCardFlg1 2 and SpCardFlg2 3 are the split slots
						// drawn next.
						InsFlg = 0;
						DDFlg = 0;
						SelectMax = 2;
						SelectMin = 1;
						SelectFlg = 2;

						SplitFlg = 1;
						SpP1Cnt1 = 2;
						SpP1Cnt2 = 1;
						SpCardFlg1 = 2;
						SpCardFlg2 = 3;
						
						Coin -= Bet;
						
						// A balance of exactly 0 marks this as the last bet, so a loss then ends
						// the game.
						if (Coin == 0) lastBet = true;
						
					}
					else 
					if (SelectFlg == 1) 
					{
						// Hit 
						if (LockFlg == 0)
						{
							// LockFlg is cleared only at the end of drawGame, so repeated presses
							// before the next frame add just one card.
							LockFlg = 1;
	
							// In a split, a hit adds the next slot of the current hand. Otherwise
							// state 3 draws slot CardFlg+2, and split, double and insurance are
							// withdrawn.
							if (SplitFlg == 2) {
								SpCardFlg1 += 2;
								SpP1Cnt1++;
								SelectFlg = 2;
							} else if (SplitFlg == 3) {
								SpCardFlg2 += 2;
								SpP1Cnt2++;
								SelectFlg = 2;
							} else {
								StartFlg = 3;
								P1Cnt += 2;
								CardFlg += 2;
								InsFlg = 0;
								DDFlg = 0;
								SelectMax = 2;
								SelectMin = 1;
								SelectFlg = 2;
							}
						}
					} else 
					if (SelectFlg == 2) 
					{
						// Stand 
						if (SplitFlg == 2) 
						{
							// Standing on the first split hand moves play to the second and gives
							// it its second card. Standing on the second starts the dealer, and
							// without a split state 4 starts the dealer's turn.
							SplitFlg = 3;
							SelectFlg = 2;
							SpP1Cnt2++;
							StandFlg = 0;							
						} 
						else 
						if (SplitFlg == 3) 
						{
							SplitFlg = 4;
							InsFlg = 0;
						} else {
							StartFlg = 4;
							InsFlg = 0;
						}
					} 
					else 
					if (SelectFlg == 3)
					{
						// Double down pays the bet a second time and adds one card in state 5;
						// DDFlg 1 becomes 2 when that card is shown.
						StartFlg = 5;
						P1Cnt += 2;
						CardFlg += 2;
						InsFlg = 0;
						DDFlg = 1;
	
						Coin -= Bet;
						
						if (Coin == 0) lastBet = true;
					} 
					else 
					if (SelectFlg == 4) 
					{
						// Insurance costs half the bet, raised by 3 when not a multiple of 5 (Bet
						// 15: 7+3 = 10); state 6 then checks the dealer's hole card.
						int insurance = Bet >> 1;
	
						if (insurance % 5 != 0)
							insurance += 3;
	
						StartFlg = 6;
						InsFlg = 1;
						SelectFlg = 1;
	
						Coin -= insurance;
						
						if (Coin == 0) lastBet = true;
					}
				}
				else if (StartFlg == 20)
				{
					// A hand is dealt only with the deal button selected and enough coins; the
					// stake is taken here, before the cards are shown.
					if (!makeBet && Coin - Bet >= 0) 
					{
						// deal a new hand
						TSpeed = 400;
						StartFlg = 1;
						CardFlg = 0;
						
						Coin -= Bet;
						
						if (Coin == 0) lastBet = true;
					}
				}
			}
			// Left and right cycle SelectFlg within SelectMin..SelectMax, skipping 3 unless double
			// is offered. Example: with range 1..2, pressing right at 2 gives 3, which is skipped
			// to 4 and wraps to 1.
			if (gameAction == Canvas.LEFT && StartFlg < 8) {
				SelectFlg--;
				if (DDFlg == 0 && SelectFlg == 3)
					SelectFlg--;

				if (SelectFlg < SelectMin)
					SelectFlg = SelectMax;
			} else if (gameAction == Canvas.RIGHT && StartFlg < 8) {
				SelectFlg++;
				if (DDFlg == 0 && SelectFlg == 3)
					SelectFlg++;
				if (SelectFlg > SelectMax)
					SelectFlg = SelectMin;
			}

			// On the betting screen, left and right only switch between the two buttons.
			if ((gameAction == Canvas.LEFT ||
					gameAction == Canvas.RIGHT) && StartFlg == 20)
			{
				makeBet = !makeBet;
				
			}
			
			if (makeBet)
			{
				if (gameAction == Canvas.UP && StartFlg == 20)
				{
					// Bets change in steps of 5. Up stops once Bet equals Coin, and down subtracts
					// only while Bet is at least 10.
					if (Coin != Bet) Bet+=5;
				}
				else if (gameAction == Canvas.DOWN && StartFlg == 20)
				{
					if (Bet >= 10) Bet-=5;
				}
			}
		}
	
	}

	public void onGameKeyReleased(int keyCode) {

	}

	public void stateActionThree() {

	}

	public void stateActionFour() {

	}

	public void onCheatEntered(String strMessage) {

	}
	
	
	/**
	 * Resets the table to state 0 with double (3) highlighted and logs its entry and exit.
	 */
	public void GameScreen() { 
		System.out.println("GameClass::GameScreen() - Begin");
		StartFlg = 0;
		SMode = 0;
		SelectFlg = 3;
		
		System.out.println("GameClass::GameScreen() - End");
	}


	
	/**
	 * Draws the animated card columns for background types 2 and 5; other types draw nothing. Each
	 * call moves the columns down one pixel.
	 */
	public void screenBackgroundDraw(Graphics g, int nBackgroundType)
	{
		switch (nBackgroundType) 
		{
		case 2:
		case 5:		
		{
			int i;
			g.setColor(0,0,0);
			g.fillRect(0, 0, 17, screenHeight);
			g.fillRect(screenWidth-17, 0, 17, screenHeight);
			int leftX = 0;
			int rightX = screenWidth - 17;
			int cardImg = (altCardOn ? 43 : 28);
			// After 22 one-pixel steps the offset returns to -22 and both counters advance, so
			// each row takes the card the row above had and the motion looks continuous.
			if (scrollPosY >= 0)
			{
				scrollPosY = -22;
				cardIndex1++;
				cardIndex2++;

			}
			else
			{
				
				scrollPosY++;
			}
			
			if (cardIndex1 >= 13) cardIndex1 = 0;
			if (cardIndex2 >= 4) cardIndex2 = 0;
			
			int cardMod1 = 0;
			int cardMod2 = 0;
			for (i = 0; i < numScrollCards; i++)
			{
				// Rank and suit positions wrap by 13 and 4. With cardIndex1 at 2, row 0 shows
				// cardNum[11] and row 2 shows cardNum[0].
				int posY = scrollPosY + i * 22;
			
				// draw card
				cardMod1 = i - cardIndex1;
				if (cardMod1 < 0) cardMod1 += 13;
				if (cardMod1 > 12) cardMod1 -= 13;
				
				cardMod2 = i - cardIndex2;
				if (cardMod2 < 0) cardMod2 += 4;
				while (cardMod2 > 3) cardMod2 -= 4;
				
				g.drawImage(imgs[cardImg], leftX, 
				  posY, 
				  Graphics.LEFT | Graphics.TOP);
	
				g.drawImage(imgs[cardNum[cardMod1]], leftX, 
				  posY-8, 
				  Graphics.LEFT | Graphics.TOP);
				g.drawImage(imgs[cardSuite[cardMod2]], leftX, 
				  posY+10 , 
				  Graphics.LEFT | Graphics.TOP);

				
				g.drawImage(imgs[cardImg], rightX, 
				  posY, 
				  Graphics.LEFT | Graphics.TOP);
	
				g.drawImage(imgs[cardNum[cardMod1]], rightX, 
				  posY-8, 
				  Graphics.LEFT | Graphics.TOP);
				g.drawImage(imgs[cardSuite[cardMod2]], rightX, 
				  posY+10 , 
				  Graphics.LEFT | Graphics.TOP);
			}

			// Two-pixel borders separate the card columns from the menu area.
			g.setColor(0xe0c116);
			g.drawLine(17, 0, 17, screenHeight);
			g.drawLine(screenWidth-17, 0, screenWidth-17, screenHeight);
			g.setColor(0xFFFF00);// bright yellow
			g.drawLine(18, 0, 18, screenHeight);
			g.drawLine(screenWidth-18, 0, screenWidth-18, screenHeight);


		}
		break;
		}
	}

	public void gameSoftKeyDown(int nKeyCode) 
	{ 

	}

	public void gameExit()
	{
	}

	/**
	 * Records Coin as the top score when statsText is empty or holds a lower number, and updates
	 * the title screen text. Text that does not parse as a number makes this return false.
	 */
	public boolean gameSetHighScore() 
	{
		
		// true when a new top score was recorded
		try
		{
			if ( ("".equals(statsText)) || (Coin > Integer.parseInt(statsText)))
			{
				// new high score
				statsText = "" + Coin;
				setScreenData(1, "/IMG42.PNG" + "#" + "Top $$: " + statsText);
				return true;
			}
			return false;
		}
		catch (Exception e)
		{
		}
		
		return false;
	}
	
	/**
	 * Loads IMG10.PNG to IMG53.PNG into imgs[0..43], so imgs[i] is file 10+i. StreamCnt grows by 2
	 * for each of the first 24 images and by 3 for the rest. An exception stops loading at that
	 * image and leaves the later entries null.
	 */
	private void LoadImage() {
		System.out.println("GameClass::LoadImage() - Begin");
		try 
		{

			imgs = new Image[44];
			for (int i = 0; i < imgs.length; i++) 
			{
				imgs[i] = Image.createImage("/IMG" + (10 + i) + ".PNG");
                
				if (i < 24) 
				{
					StreamCnt += 2;
				} else if (i >= 24 && i < imgs.length) 
				{
					StreamCnt += 3;
				}
			}
		} catch (Exception e) 
		{
			
			System.err.println("GameClass::LoadImage() - " + e.toString());
		}
		
		System.out.println("GameClass::LoadImage() - End");
	}

	/**
	 * Resets the per-hand flags and the duplicate counts before a new deal; Stand is highlighted
	 * by default.
	 */
	private void AllFlgClear() {
		for (int j = 0; j < CardChk.length; j++) {
			for (int i = 0; i < 4; i++) {
				CardChk[j][i] = 0;
			}
		}

		SelectFlg = 2;
		FinishFlg = 0;
		StandFlg = 0;
		SplitFlg = 0;
		DDFlg = 0;
		InsFlg = 0;
		SpResult1 = 0;
		SpResult2 = 0;
		OFlg = 0;
	}

}
