import com.garnera.iden.multimedia.Lighting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * GameScreen is the core framework of the game.
 * This object is responsible for managing the game screen states, running the game at a specific
 * framerate and the GUI system. Most methods and variables are left protected/public to allow
 * subclasses to interact with them as they need to. Subclasses can also add custom states (like
 * more complex game screens).
 */
abstract class GameScreen extends Canvas implements Runnable, CommandListener {
	/** Game-specifid reference to the MIDlet that the game was launched from */
	protected MainClass app;

	/** Commands for menu items */
	private static Command[] cmd = { null, null };
	/** Use to manage the game's screen width values */
	public static int screenWidth, screenHeight, /** Center X of the screen */ centerX,
					/** Center Y of the screen */ centerY;
	/** Fonts used for text rendering */
	public static Font fontNormal, fontLarge, fontSmall;
	/** Font heights in pixels */
	public static int fontHeight, charWidth, fontLargeHeight, fontSmallHeight;
	/** Transient game statistics for quick-keeping and saving */
	public static int unusedCount, statsValue/* Custom game value */;
	/** Transient game statistics for quick-keeping and saving */
	public static String unusedText, statsText/* Custom game string */;
	/** Current value/offset of the progress bar */
	public static int progressOffset;
	/** Arguments for the application launch */
	public static String gameArgs[];
	/** RMS Record Store for game information (like high-scores) */
	private RecordStore rs = null;
	/** RMS storage key */
	static final String REC_STORE = "DO_" + 4;

	/** Unused bit */
	public static boolean unusedFlag = false;
	/** Trial Version indicator */
	public static boolean trialVersion = false;
	/** Sound or no sound? */
	public static boolean soundOn = true;
	/** Vibrate or no vibrate? */
	public static boolean vibeOn = true;
	/** Status flag for whether a player has entered the cheat code or not. */
	public static boolean usedCheat = false;

	// Framework State Information
		/** Current game state information */
		private static int screenState = 0;
		/** Previous game state information */
		private static int previousState;
		/** Timer used for framerate */
		private static long lastFrameMillis = 0;
		/** Pause state has been painted? */
		private static boolean pausedPainted = false;
		/** Keep the paint loop running? */
		private static boolean running = true;
		/** Repaint event pending? */
		private static boolean repaintPending = true;
		/** State has been initiliazed? */
		private static boolean[] stateInitialized = new boolean[15];
		/** Text (screen) data for all megastates */
		private static String[] screenData = new String[15];
		/** Colors used by the framework */
		private static int colorBg/* Background */, colorHighlight/* Highlight */,
				colorText/* Text */, colorMain, colorDark/* Darker than colorMain */,
				colorLink/* Link color */, colorLinkShadow/* Shadow color for link text */,
				colorProgressBar/* Progress bar color */;

	// Web Request State Information
		/** Current web server URL request string **/
		private static String requestUrl;
		/** Current web server data request string **/
		private static String requestData;
		/** Data passed in form submission */
		private static String connectData = "";

	// Game Statistics
		/** Game statistics quick-access fields for saving/reading */
		private static int statsFlags, playCount, playSeconds, statsCounter;
		/** Current marquee available to user */
		private static String marqueeText;
		/** Timestamp for play tracking */
		private static long sessionStartMillis;

	// Threads
		/** Thread used for updating/painting the game */
		private static Thread paintThread;
		/** Thread used for making web server requests */
		private static Thread processThread;

	// Misc. Variables
		/** Upgrade trigger */
		private static boolean upgradeOn = false;
		/** The state was "just set" (used for screen initialization) */
		private static boolean screenInitActive = true;

	// Key Objects
		/** Select key ID */
		public static int KEY_SELECT = 0;
		/** Up key ID */
		public static int KEY_UP = 0;
		/** Down key ID */
		public static int KEY_DOWN = 0;
		/** Left key ID */
		public static int KEY_LEFT = 0;
		/** Right key ID */
		public static int KEY_RIGHT = 0;

	// Error Variables
		/** Error thrown during game initialization */
		private static boolean appFailed = false;

	// Tokenizer variables
		/** Source for tokenization */
		private static String tokenSource;
		/** Current delimiter for tokenization */
		private static char tokenDelimiter;
		/** Current position in the source */
		private static int tokenPos;
		/** Length of current tokenization source */
		private static int tokenLength;

	// Panels
		/** Left panel slide position */
		private static int panelPosX_L = centerX-10;
		/** Right panel slide position */
		private static int panelPosX_R = centerX+10;
		/** Left panel action (see constants for more info) */
		private static int panelAction_L = -1;
		/** Right panel action (see constants for more info) */
		private static int panelAction_R = -1;
		/** Text in the left command panel */
		private static String panelStringL = "";
		/** Text in the right command panel */
		private static String panelStringR = "";
		/** Command panel status (left side) */
		private static boolean panelOn_L = false;
		/** Command panel status (right side) */
		private static boolean panelOn_R = false;
		/** Left panel deletable flag */
		private static boolean panelDelete_L = false;
		/** Right panel deletable flag */
		private static boolean panelDelete_R = false;
		/** Panel timeout timer (for left side) */
		private static long panelTimer_L = 0;
		/** Panel timeout timer (for right side) */
		private static long panelTimer_R = 0;
		/** Used to stay open/close the panels based on the state */
		private static boolean panelsStayOpen = false;
		/** Hide the panel arrows in certain states */
		private static boolean panelArrow_L = false;
		/** Hide the right panel arrow in certain states */
		private static boolean panelArrow_R = false;
	// Panel Constants
		/** Panel opening state */
		private static final int PANEL_OPEN = 0x0A;
		/** Panel closing state */
		private static final int PANEL_CLOSE = 0x14;
		/** Panel open for x duration state */
		private static final int PANEL_OPEN_FOR_X = 0x28;
	/** Allow panels to scroll back and forth, or only "in-out" scroll */
	public static boolean useScrollingPanels = true;

	/**
	 * Default constructor for the framework
	 */
	public GameScreen() {
		// Since we have multiple files, we need a reference to the MIDlet object.
		// This has been packaged into a class accessed like so...
		app = MainClass.m_app;

		// Next, we set up the command listener and the soft key commands (the framework draws their labels)
		cmd[0] = new Command("", Command.BACK, 1);
		// Both labels are empty because the sliding panels draw the soft-key text. commandAction
		// maps these commands to the key codes -20 and -21.
		cmd[1] = new Command("", Command.SCREEN, 1);
		addCommand(cmd[0]);
		addCommand(cmd[1]);
		setCommandListener(this);


		// -- Set-up the canvas keys --
		KEY_SELECT = getKeyCode(Canvas.FIRE);
		// The key codes are looked up once, and the key handlers compare raw codes against them.
		KEY_UP = getKeyCode(Canvas.UP);
		KEY_DOWN = getKeyCode(Canvas.DOWN);
		KEY_LEFT = getKeyCode(Canvas.LEFT);
		KEY_RIGHT = getKeyCode(Canvas.RIGHT);


		// -- Set up state variables --
		for (int i = 0; i < 15; i++) {
			// There are 15 slots, one per screen index 0-14.
			stateInitialized[i] = false;
			screenData[i] = "";
		}
		requestData = "";
	}

	/**
	 * Called when the game screen object is instantiated.  This is because it is a Canvas object,
	 * and as a result depends on the screen to set various values in it.  As a result, this function
	 * was created to setup any variables that depend on screen size and other such values.
	 */
	public void DwangoObjectInit() {
		screenWidth = getWidth();
		// Shifting halves the size: a 176-pixel-wide screen gives centerX 88.
		centerX = screenWidth >> 1;
		screenHeight = getHeight();
		centerY = screenHeight >> 1;
		// -- Choose fonts complete with sizes --
		fontNormal = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		fontLarge = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		fontSmall = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		// Eighteen wide characters must fit across the screen. Otherwise step down one size, and
		// again if the text is still too wide.
		if (fontNormal.stringWidth("MMMMMMMMMMMMMMMMMM") > screenWidth) {
			fontNormal = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			fontLarge = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
			fontSmall = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			if (fontNormal.stringWidth("MMMMMMMMMMMMMMMMMM") > screenWidth) {
				fontNormal = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				fontLarge = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			}
		}

		gameArgs = new String[3];

		fontHeight = fontNormal.getHeight();
		charWidth = fontNormal.stringWidth("M");
		fontLargeHeight = fontLarge.getHeight();
		fontSmallHeight = fontSmall.getHeight();

		// Retrieve saved stats
		getStats();
		// Check to see how many times the user has played and increment
		++playCount;
		// The incremented count is saved right away, without waiting for a later save.
		setStats();
		// Check the authorization flags and "update" game variables
		if ((statsFlags&0x03) == 0x02) {
			trialVersion = false;
		}
		if ((statsFlags&0x04) != 0x00) {
			upgradeOn = false;
		}
		// This marks the start of the session's play time, which endApp() adds to playSeconds.
		sessionStartMillis = System.currentTimeMillis();
	}

	@Override
	protected void showNotify(){
		BacklightOn(MainClass.m_app.display);
	}

	void BacklightOn(final Display m_display){
		final Runnable r = new Runnable(){
			public void run(){
				try{
					Lighting.javaOverRideLighting(true);
					Lighting.setLighting(Lighting.LIGHT_DISPLAY, Lighting.LIGHT_STATE_ON);
				}catch(IllegalArgumentException exc){}
			}//end run()
		};//end Runnable r

        // This runs r on the display's event thread, after any pending paint or key events; an
        // IllegalArgumentException from the lighting calls is ignored.
        m_display.callSerially(r);
    }

	/**
	 * Paints the game
	 */
	public void paint(Graphics g){
		// Time to determine what the current state is so we know which game function call to use
		if (screenState <= -1) {
			// -- Draw either pause transition or core game-play state --
			if (!pausedPainted) {
				// Release any resources the framework screens may be holding on to.
				for (int i = 0;i < 15;++i) {
					// Entering gameplay releases every framework screen once. pausedPainted stops
					// this from repeating every frame and is cleared when a framework screen is
					// next initialized.
					if (stateInitialized[i]) {
						stateInitialized[i] = false;
						releaseScreen(i);
					}
				}
				pausedPainted = true;
				// During gameplay the left panel shows "Pause", and the left soft key (-20)
				// pauses.
				setSoftLabel(0, "Pause");
			}
			drawGame(g);
		} else {
			// Initialize the screen the first time its state is painted
			int state = screenState&0xFF;
			// The low byte must be below 15, the size of stateInitialized. initScreen runs on the
			// first paint of a screen, not when screenState is set.
			if (!stateInitialized[state]) {
				// Before anything else, we release any screen resources and set the last state
				for (int i = 0;i < 15;++i) {
					if (stateInitialized[i]) {
						stateInitialized[i] = false;
						releaseScreen(i);
						// This ends as the highest screen that was initialized, normally the one
						// just left.
						previousState = i;
					}
				}
				pausedPainted = false;
				setSoftLabel(0, "");
				setSoftLabel(1, "");
				stateInitialized[state] = true;
				initScreen();
			}

			// Draw the "standard", non-gameplay screens first
			if (state < 14) {
				// Paint our current screen (the GUI screen)
				drawScreen(g);
			} else {
				// Paint the menu that this state contains
				drawMenuScreen(g, mainMenuSelected);
			}
		}
		// The panels are drawn last so they sit on top of the screen.
		drawSoftLabel(g);
		// This lets run() request the next frame.
		repaintPending = false;
	}

	/**
	 * Contains the logic for a state-specific game loop
	 */
	public void processLoop() {
		// Layout of screenState as this class uses it: the low byte is the screen index (0-14,
		// with 14 being the subclass menu screen), bits 8-15 hold an action code that this loop
		// runs once, bit 31 (any negative value) marks core gameplay, and bits 16-30 hold a state
		// to return to. Masking with 0x8000FF00 keeps bit 31, so gameplay values never match an
		// action case and always fall to the default.
		while (true) {
			// Process based on state
			switch (screenState&0x8000FF00) {

				case 0x200:
					// Game state-specific action set #1
					stateActionOne();
					// Clearing bits 8-15 marks the action as done, so it runs only once. Screens
					// that wait for it (0 and 8) move on only after this.
					screenState &= ~0x00FF00;
					break;

				case 0x400:
					// Game state-specific action set #2
					stateActionTwo();
					screenState &= ~0x00FF00;
					break;

				case 0x600:
					// Game state-specific action set #3
					stateActionThree();
					screenState &= ~0x00FF00;
					break;

				case 0x700:
					// Save the stats, then switch to the state queued in the upper half
					setStats();
					if ((screenState>>16&0x8000FF00) != 0x00) {
						// Worked example: 0x02000705 becomes 0x00000205, which is screen 5 with
						// action 0x02 queued. The low byte of the upper half moves into bits
						// 16-23, and the rest of the upper half is dropped. With nothing queued
						// the 0x700 action is left in place, so this case runs again on the next
						// pass.
						screenState = (((screenState>>16&0x8000FF00)|(screenState&0x0000FF))|(screenState>>16&0xFF)<<16);
					}
					break;

				case 0x900:
					// Exit out of game application
					gameExit();
					screenState &= ~0x00FF00;
					break;

				default:
					gameProcessThread();
					try {
						// With nothing queued, let the subclass work and then poll ten times a
						// second.
						Thread.sleep(100/*100ms*/);
					} catch (Exception e) {
						/*Shouldn't happen unless interrupted*/
					}
					break;
			}
		}
	}

	/**
	 * The game thread (conducts threaded animation)
	 */
	public void run(){
		long waitMillis;
		while (running) {
			// Time remaining until the next frame
			waitMillis = (lastFrameMillis+65 /*Target rate of 15fps, which is 65ms*/)-System.currentTimeMillis();
			if (!repaintPending && (waitMillis <= 0)) {
				// Update the elapsed delta between frames
				lastFrameMillis = System.currentTimeMillis();
				// Request a repaint
				repaintPending = true;
				repaint();
				// This blocks until paint() has run, so this thread paces the frames itself.
				serviceRepaints();
			} else {
				try {
					if (waitMillis < 0) {
						// A negative wait here means a paint is still pending, so poll again after
						// 5 ms.
						waitMillis = 5;
					}
					Thread.sleep(waitMillis);
				} catch (Exception e) { /*Interruption*/ }
			}
		}
		// The loop ends only when setRunning(false) or the credits timeout in drawScreen clears
		// running.
		setStats();
		// Clearing bit 31 ends gameplay, and action 0x09 makes the process loop call gameExit().
		// The low byte and upper half are kept.
		screenState = (screenState&0x7FFF00FF)|0x0900;
		app.destroyApp(false);
		app.notifyDestroyed();
	}
	//--------------------------------------------------------------------------------------/
	//	Tokenizer code
	//--------------------------------------------------------------------------------------/
	/**
	 * Sets up the parameters for a new string for tokenization.
	 * @param sourceString		The string to be tokenized
	 * @param delimiter			The character being used as the delimiter
	 */
	public void initTokenGrabber(String sourceString, char delimiter) {
		tokenSource = sourceString;
		tokenLength = tokenSource.length();
		tokenDelimiter = delimiter;
		tokenPos = 0;
	}

	/**
	 * Returns the next token in the current token sequence
	 * @return		The next substring up to the delimiter used, or an empty string if no more tokens
	 */
	public String nextToken() {
		// Return an empty string now if no more tokens remaining
		if (tokenPos >= tokenLength) {
			// The parse loops stop on this literal "" through their != "" checks.
			return "";
		}
		// Go until we reach a new token
		boolean foundCurrentToken = false;
		String currentToken = "";
		// A doubled delimiter stands for one literal delimiter. With '#', "a##b#c" yields "a#b"
		// and then "c".
		while (!foundCurrentToken) {
			// If the last character is a delimiter, charAt(tokenPos+1) throws. The token so far is
			// then returned without advancing tokenPos, so every later call returns "".
			try {
				// Check for a current token, otherwise go to the next position
				if (tokenSource.charAt(tokenPos) == tokenDelimiter) {
					// In this case, we have a delimiter; if the next character is also a delimiter we add.
					// Otherwise it's a real delimiter and we've reached the end of the current token
					if (tokenSource.charAt(tokenPos+1) == tokenDelimiter) {
						// A doubled delimiter stands for the delimiter character itself
						currentToken = currentToken + tokenSource.charAt(tokenPos);
						tokenPos++;
					} else {
						// Yes, this is a new token
						foundCurrentToken = true;
					}
				} else {
					// Append to current token
					currentToken = currentToken + tokenSource.charAt(tokenPos);
				}
			} catch (Exception e) {
				// Array index out of bounds (a delimiter ends the source), so just stop here
				return currentToken;
			}
			tokenPos++;
			if (tokenPos >= tokenLength) {
				// We've just grabbed the last token
				foundCurrentToken = true;
			}
		}
		return currentToken;
	}

	//--------------------------------------------------------------------------------------/
	//	Save/Load code
	//--------------------------------------------------------------------------------------/
	/**
	 * Clears out all stats and saves.  This will initialize the data and save it to the device.
	 */
	private void clearStats() {
		statsText = "0";
		statsValue = 0;
		playCount = 1;
		statsCounter = 0;
		playSeconds = 0;
		marqueeText = "text#Please Visit#true#_#text#www.acmesoft.example#true#_";
		setStats();
	}

	/**
	 * Retrieves the basic stats for the game, in this order:
	 * 		statsFlags, statsValue, playCount, statsCounter, playSeconds
	 * followed by the marquee text and the stats text.
	 */
	private void getStats() {
		DataInputStream dis = null;
		ByteArrayInputStream bais = null;
		// Any failure is swallowed, and fields not yet read keep their current values.
		try {
			// Open up the records then read
			rs = RecordStore.openRecordStore(REC_STORE, true);
			int numRecords = rs.getNumRecords();
			// Anything other than exactly three records is treated as unknown data. The store is
			// deleted and recreated so that the fresh records get IDs 1-3 again, and then defaults
			// are written.
			if (numRecords == 0 || numRecords != 3) {
				// We'll assume that if there is no data to read, then no high score.
				// We do however; reset the play count and stuff.
				if (numRecords > 0) {
					// Get rid of the other stuff and write fresh
					rs.closeRecordStore();
					RecordStore.deleteRecordStore(REC_STORE);
					rs = RecordStore.openRecordStore(REC_STORE, true);
				}
				clearStats();
				return;
			}
			// First record is the statistics
			byte[] stats = new byte[100];
			bais = new ByteArrayInputStream(stats);
			dis = new DataInputStream(bais);
			rs.getRecord(1/*stats*/, stats, 0);
			// Grab the stats
			statsFlags = dis.readInt();
			statsValue = dis.readInt();
			playCount = dis.readInt();
			statsCounter = dis.readInt();
			playSeconds = dis.readInt();
			// After that is the scrolling marquee string
			byte[] marqueeData = new byte[rs.getRecordSize(2/*marquee*/)];
			int marqueeDataLength = rs.getRecord(2/*marquee*/, marqueeData, 0);
			marqueeText = new String(marqueeData, 0, marqueeDataLength);

			// Our next piece of data is one of the strings that may be used in a game
			byte[] statsTextData = new byte[100];
			int statsTextLength = rs.getRecord(3/*StatsText*/, statsTextData, 0);
			statsText = new String(statsTextData, 0, statsTextLength);

		} catch (Exception e) {
		} finally {
			try {
				// Close the streams
				if (bais != null) {
					bais.close();
				}
				if (dis != null) {
					dis.close();
				}
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sets the basic stats for the game, the order is as such:
	 * 		statsFlags, statsValue, playCount, statsCounter, playSeconds
	 * followed by the marquee text and the stats text.
	 */
	private void setStats() {
		DataOutputStream dos = null;
		ByteArrayOutputStream baos = null;
		try {
			// Open up the records then write
			rs = RecordStore.openRecordStore(REC_STORE, true);
			// Write out the stats
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			// The write order must match the read order in getStats.
			dos.writeInt(statsFlags);
			dos.writeInt(statsValue);
			dos.writeInt(playCount);
			dos.writeInt(statsCounter);
			dos.writeInt(playSeconds);
			dos.flush();
			byte[] statsData = baos.toByteArray();
			// Records are only ever added to an empty store, so they get IDs 1, 2 and 3 in this
			// order. setRecord and getStats address those IDs directly.
			if (rs.getNumRecords() == 0) {
				// Initialize the 3 records
				rs.addRecord(statsData, 0, statsData.length);
				rs.addRecord(marqueeText.getBytes(), 0, marqueeText.length());
				rs.addRecord(statsText.getBytes(), 0, statsText.length());
			} else {
				// Just update them
				rs.setRecord(1, statsData, 0, statsData.length);
				rs.setRecord(2, marqueeText.getBytes(), 0, marqueeText.length());
				rs.setRecord(3, statsText.getBytes(), 0, statsText.length());
			}
		} catch (Exception e) {
		} finally {
			try {
				// Close the stream
				if (dos != null) {
					dos.close();
				}
				if (baos != null) {
					baos.close();
				}
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	//--------------------------------------------------------------------------------------/
	//	Key event handling code
	//--------------------------------------------------------------------------------------/
	/**
	 * Handles a key press event
	 */
	protected void keyPressed(int keyCode){
		if (screenState <= -1) {
			if (keyCode == -20) {
				// Left soft key pauses the game
				if (soundOn) {
					saveOnSuspend();
				}
				pauseApp();
			} else {
				// It's up to the corresponding key press to handle the rest
				onGameKeyPressed(keyCode);
			}
		} else {
			// If not a pause state, handle it as a regular key event
			handleGameKey(keyCode);
		}
	}

	/**
	 * Handles a key release event
	 */
	protected void keyReleased(int keyCode) {
		if (screenState <= -1) {
			onGameKeyReleased(keyCode);
		} else {
			handleKeyRelease(keyCode);
		}
	}

	/**
	 * Command action event handler
	 */
	public void commandAction(Command commandID, Displayable s) {
		if (screenState <= -1) {
			if (commandID == cmd[0]) {
				// First command pauses the game
				if (soundOn) {
					saveOnSuspend();
				}
				pauseApp();
			}
			if (commandID == cmd[1]) {
				gameSoftKeyDown(-21);
			}
		} else {
			// If not a pause state, handle it as a regular key event, except remap the commands
			if (commandID == cmd[0]) {
				handleGameKey(-20);
			}
			if (commandID == cmd[1]) {
				handleGameKey(-21);
			}
		}
	}

	// XXX Code for panel and softkey operations

	private void drawSoftLabel(Graphics g) {
		// Each panel is a small state machine advanced once per painted frame. Position 0 is fully
		// shown and centerX is fully hidden. With scrolling on, opening and closing move 4 pixels
		// a frame; with centerX 88 that takes 22 frames, about 1.4 s at 65 ms.
		g.setFont(fontSmall);
		// -- right panel --
		switch (panelAction_R) {
			case PANEL_OPEN:
				panelArrow_R = false;
				if (panelPosX_R <= 0) {
					if (panelsStayOpen) {
						panelAction_R = -1;
					} else {
						// Unless the state keeps panels open, an opened panel stays for 3000 ms
						// and then closes.
						panelAction_R = PANEL_OPEN_FOR_X;
					}
				} else {
					if (useScrollingPanels) {
						panelPosX_R -= 4;
					} else {
						panelPosX_R = 0;
					}
				}
				break;
			case PANEL_CLOSE:
				if (panelPosX_R >= centerX) {
					// Panel has closed; remove?
					if (panelDelete_R) {
						panelOn_R = false;
						panelDelete_R = false;
					}
					panelOn_R = false;
					panelAction_R = -1;
				} else {
					if (useScrollingPanels) {
						panelPosX_R += 4;
					} else {
						panelPosX_R = centerX;
					}
				}
				break;
			case PANEL_OPEN_FOR_X:
				panelsStayOpen = false;
				panelTimer_R = System.currentTimeMillis();
				// 0x2D is the waiting step. It does not collide with 0x0A, 0x14 or 0x28.
				panelAction_R = PANEL_OPEN_FOR_X + 5;
				break;
			case PANEL_OPEN_FOR_X + 5:// Next time up here
				if (System.currentTimeMillis() - panelTimer_R >= 3000) {
					panelAction_R = PANEL_CLOSE;
				}
				break;
		}
		// -- left panel --
		switch (panelAction_L) {
			case PANEL_OPEN:
				panelArrow_L = false;
				if (panelPosX_L <= 0) {
					if (panelsStayOpen) {
						panelAction_L = -1;
					} else {
						panelAction_L = PANEL_OPEN_FOR_X;
					}
				} else {
					if (useScrollingPanels) {
						panelPosX_L -= 4;
					} else {
						panelPosX_L = 0;
					}
				}
				break;
			case PANEL_CLOSE:
				if (panelPosX_L >= centerX) {
					// Panel has closed; remove?
					if (panelDelete_L) {
						panelDelete_L = false;
						panelOn_L = false;
					}
					panelOn_L = false;
					panelAction_L = -1;
				} else {
					if (useScrollingPanels) {
						panelPosX_L += 4;
					} else {
						panelPosX_L = centerX;
					}
				}
				break;
			case PANEL_OPEN_FOR_X:
				panelsStayOpen = false;
				panelTimer_L = System.currentTimeMillis();
				panelAction_L = PANEL_OPEN_FOR_X + 5;
				break;
			case PANEL_OPEN_FOR_X + 5:// Next time up here
				if (System.currentTimeMillis() - panelTimer_L >= 3000) {
					panelAction_L = PANEL_CLOSE;
				}
				break;
		}
		// Draw-time
		int sw2 = centerX>>1;
		if (panelOn_L) {
			// Panel background
			g.setColor(colorBg);
			// The left panel spans x = -5-pos to centerX-5-pos. At pos 0 on a 176-pixel screen
			// that is -5 to 83, so its left rounded edge lies off screen.
			g.fillRoundRect(-5-panelPosX_L, screenHeight - 16, centerX, 16, 10, 16);
			g.setColor(colorDark);
			g.drawRoundRect(-5-panelPosX_L, screenHeight - 16, centerX, 16, 10, 16);
			// Draw the text
			drawShadowText(g, panelStringL,
					(sw2-((charWidth*panelStringL.length())>>1)/*Center*/)-panelPosX_L, screenHeight-16+fontHeight);
		}
		if (panelOn_R) {
			// Panel background
			g.setColor(colorBg);
			// This mirrors the left panel: at pos 0 it starts at centerX+5.
			g.fillRoundRect(centerX+5+panelPosX_R, screenHeight - 16, centerX, 16, 10, 16);
			g.setColor(colorDark);
			g.drawRoundRect(centerX+5+panelPosX_R, screenHeight - 16, centerX, 16, 10, 16);
			// Draw the text
			drawShadowText(g, panelStringR,
					(screenWidth-sw2+10/*Center*/)-((charWidth*panelStringR.length())>>1)+panelPosX_R, screenHeight-16+fontHeight);
		}
	}

	/**
	 * Set text for one of the "sliding panels" (e.g., "soft" keys).  The panels will open up when set and close when cleared to "" or null
	 * @param softkeyID		The ID of the soft key (0-left, 1-right)
	 * @param text			The text to set the softkey to, null/"" to delete it
	 */
	public void setSoftLabel(int softkeyID, String text) {
		// Screen 6, the pause screen, keeps its Resume/End panels open instead of timing them out.
		if ((screenState&0xFF) == 0x06) {
			panelsStayOpen = true;
		} else {
			panelsStayOpen = false;
		}
		if (softkeyID == 0) {
			// Formulate what the thing is to the left
			if (text == "" || text == null) {
				// Are we already closed? quit.
				if (panelPosX_L == centerX - 5) {
					return;
				}
				// Close the panel
				panelDelete_L = true;
				panelAction_L = PANEL_CLOSE;
			} else {
				panelDelete_L = false;
				panelOn_L = true;
				panelStringL = text;
				panelAction_L = PANEL_OPEN;
			}
		}
		if (softkeyID == 1) {
			// Formulate what the thing is to the right
			if (text == "" || text == null) {
				// Are we already closed? quit.
				if (panelPosX_R == centerX - 5) {
					return;
				}
				// Close the panel
				panelDelete_R = true;
				panelAction_R = PANEL_CLOSE;
			} else {
				panelDelete_R = false;
				panelOn_R = true;
				panelStringR = text;
				panelAction_R = PANEL_OPEN;
			}
		}
	}

	// XXX Code for in-game menu handling

	private int titleY, selectedItem, chosenAction, itemCount; // *NULL VALUE* for action is -1
	private String title, itemTexts[] = new String[15];
	private boolean[] itemIsText = new boolean[15]; // All else is link
	private int[] itemActions = new int[15];
	/** Logo image and text of the game logo screen */
	private static String gameLogo = null;
	private static String gameLogoText = null;
	/** Logo data has been replaced and must be re-read */
	private static boolean gameLogoUpdated = false;
	/** Sets the menu title and clears the items */
	public void setMenuTitle(String name) {
		itemCount = 0;
		selectedItem = 0;
		chosenAction = -1;
		title = name;
		titleY = 2;
	}
	/** Adds a menu item to the list */
	public void addMenuItem(String text, int action, boolean isRegularText) {
		itemTexts[itemCount] = text;
		if (isRegularText) {
			itemActions[itemCount] = action;
		} else {
			// Link items get -2, and no action can be chosen for them, because handleMenuKey only
			// accepts text items.
			itemActions[itemCount] = -2; // No action, just link info
		}
		itemIsText[itemCount] = isRegularText;
		++itemCount;
	}
	/** Sets the title Y position */
	public void setTitleY(int y) {
		titleY = y;
	}
	/** Draws the current menu */
	public void drawMenu(Graphics g) {
		// Draw title
		String stringText = title;
		int xPos = ((screenWidth - fontLarge.stringWidth(stringText))>>1);
		int yPos = titleY + fontLargeHeight;
		g.setFont(fontLarge);
		drawShadowText(g, stringText, xPos, yPos);
		yPos += 3;
		// Draw menu items
		g.setFont(fontNormal);
		for (int i = 0;i < itemCount;++i) {
			stringText = itemTexts[i];
			// Mark selected
			if (i == selectedItem) {
				stringText = "-" + stringText + "-";
			}
			xPos = ((screenWidth - fontNormal.stringWidth(stringText))>>1);
			if (itemIsText[i]) {
				// Draw as text
				drawShadowText(g, stringText, xPos, yPos+1+(i+1)*fontHeight);
			} else {
				// Draw as link
				g.setColor(colorLinkShadow);
				// The shadow is drawn one pixel below and one pixel below-right, then the link
				// text goes on top.
				g.drawString(stringText, xPos, yPos+1+(i+1)*fontHeight, Graphics.LEFT|Graphics.BASELINE);
				g.drawString(stringText, xPos+1, yPos+1+(i+1)*fontHeight, Graphics.LEFT|Graphics.BASELINE);
				g.setColor(colorLink);
				g.drawString(stringText, xPos, yPos+(i+1)*fontHeight, Graphics.LEFT|Graphics.BASELINE);
			}
		}
	}
	/** Handle a key event for menus */
	public void handleMenuKey(int keyCode) {
		// Once an action is chosen, keys are ignored until updateMenuItem or setMenuTitle resets
		// chosenAction to -1.
		if (chosenAction == -1) {
			if (keyCode == KEY_DOWN || keyCode == KEY_RIGHT) {
				// Move down
				++selectedItem;
				// Selection wraps around at both ends.
				if (selectedItem == itemCount) {
					selectedItem = 0;
				}
			} else if (keyCode == KEY_UP || keyCode == KEY_LEFT) {
				// Move up
				--selectedItem;
				if (selectedItem == -1) {
					selectedItem = itemCount-1;
				}
			} else {
				// Only text items carry an action
				if (itemIsText[selectedItem]) {
					chosenAction = itemActions[selectedItem];
				}
			}
		}
	}
	/** Returns the chosen menu action */
	public int getChosenAction() {
		return chosenAction;
	}
	/** Updates a menu item's text with the given action */
	public void updateMenuItem(int action, String text) {
		for (int i = 0;i < itemCount;++i) {
			if (itemActions[i] == action) {
				itemTexts[i] = text;
			}
		}
		// This re-arms selection so a toggle is not applied again on the next key.
		chosenAction = -1;
	}

	// XXX Code for settings colors and controlling aspects of the engine

	/** Set the various colors */
	public void setColors(int bg, int highlight, int text, int textMain, int textDark,
							int linkText, int linkShadow, int barColor) {
		colorBg = bg;
		colorHighlight = highlight;
		colorText = text;
		colorMain = textMain;
		colorDark = textDark;
		colorLink = linkText;
		colorLinkShadow = linkShadow;
		colorProgressBar = barColor;
	}
	/** Exits when an error occurs (displays it, waits, then terminates) **/
	public void exitOnError(String errMsg) {
		setScreenData(13, errMsg);
		// Screen 13 shows the page for 5000 ms and then destroys the MIDlet.
		screenState = 13;
	}
	/** Set the screen data and flags as default or carrier-specific to support multiple layouts */
	public void setScreenData(int state, String data) {
		switch (state) {
			// Case 1 flags the logo tokens for re-reading in initScreen and then falls through to
			// store the data as given.
			case 1: // Logo screen
				gameLogoUpdated = true;
			default:
				screenData[state] = data;
				break;
			case 5: // Credits
				// Credits and error data are wrapped in page markup. For credits the data is an
				// image name; for the error screen it is the message text.
				screenData[5] = "br#_#br#_#br#_#img#" + data + "#_#br#_#text#Thanks YOU#true#_#text#For Playing#true#_";
				break;
			case 13: // Error
				screenData[13] = "text#ERROR#_#hr#_#ltext#" + data + "#_";
				break;
		}
	}
	/** Draws the particular menu screen provided by an extension object */
	public void drawMenuScreen(Graphics g, int id) { }

	/** Screen Background (drawn on top of fillBackground()) */
	public void screenBackgroundDraw(Graphics g, int screen) { }

	// Code to be overridden by extension objects

	public abstract void stateActionOne();
	public abstract void stateActionTwo();
	public abstract void stateActionThree();
	public abstract void stateActionFour();
	public void gameProcessThread() { }
	public abstract void drawGame(Graphics g);
	public abstract void onGameKeyPressed(int key);
	public abstract void onGameKeyReleased(int key);
	public abstract void onCheatEntered(String cheatString);
	public abstract void saveOnExit();
	public abstract void saveOnSuspend();
	public abstract void gameExit();
	public abstract boolean gameSetHighScore();

	/** Key event handling for RSK 'touched' */
	public abstract void gameSoftKeyDown(int rsk);
	/** Transition to the main menu screen (for extension access) */
	public void gotoMainMenuScreen() {
		// Screen 2 with action 0x04, so the process loop calls stateActionTwo() once.
		screenState = 0x0402;
	}
	/** Transition to the game logo screen (for extension access) */
	public void gotoGameLogoScreen() {
		// Screen 1, also with action 0x04.
		screenState = 0x0401;
	}
	/** Call this function for any event where the player loses (GAME OVER).
	 *	This function saves the high score and leaves through the credits screen */
	public void onGameOver(boolean showHighScores) {
		if (soundOn) {
			saveOnSuspend();
		}
		previousState = -1;
		if (!usedCheat) {
			if (gameSetHighScore()) {
				setStats();
			}
		}
		// Screen 5 (credits) with 1 in the upper half. Because of that, drawScreen returns to the
		// logo screen after 3000 ms instead of shutting down.
		screenState = 0x00010005;
	}

	// Game events -------------------------------------------------------------

	/** Pause the game **/
	public void pauseApp() {
		if (screenState <= -1) {
			if (soundOn) {
				saveOnSuspend();
			}
			// Screen 6 (pause) with action 0x06, so stateActionThree() runs once. This happens
			// only from gameplay.
			screenState = 0x00000606;
		}
	}

	/** Adds the session's play time and saves the stats **/
	public void endApp() {
		// The cast applies before the division, and the remainder is dropped: 90,500 ms adds 90
		// seconds.
		playSeconds += (int) (System.currentTimeMillis() - sessionStartMillis)/1000;
		setStats();
	}

	/** Keeps the paint loop running, or ends it (and with it the MIDlet) **/
	public void setRunning(boolean isRunning) {
		running = isRunning;
	}

	// Extension object code for basic GUI drawing/set-up/manipulation -------------------------------------------------------------
	/** Draws text wrapped at the screen width, starting at the given baseline; returns the height used */
	public int drawWrappedText(Graphics g, String text, int y) {
		// Loop through each space and check the width to determine what wrap point to use
		String line = "";
		String string = "";
		int spaceIdx;
		int spaceIdxOld = 0;
		int currentHeight = GameScreen.fontHeight;
		g.setFont(fontNormal);
		g.setColor(colorText);
		// Check if there is any spaces in the values
		if (text.indexOf(' ') == -1) {
			// Draw the whole thing and exit
			g.drawString(text, 0, y, Graphics.LEFT|Graphics.BASELINE);
			return currentHeight;
		}
		// Greedy wrap at spaces: words are added to a line while it stays narrower than the
		// screen. The return value is fontHeight times the line count, e.g. 3 lines at 12 pixels
		// return 36. Text without spaces is drawn on one line, however wide it is.
		while (true) {
			spaceIdx = text.indexOf(' ', spaceIdxOld);
			if (spaceIdx == -1) {
				// Only the last word is left
				g.drawString(text.substring(spaceIdxOld), 0, y, Graphics.LEFT|Graphics.BASELINE);
				return currentHeight;
			}
			// First word of the line
			line = text.substring(spaceIdxOld, spaceIdx);
			string = line;
			spaceIdxOld = spaceIdx + 1;
			// Add words until the line gets too wide
			while (true) {
				spaceIdx = text.indexOf(' ', spaceIdxOld);
				if (spaceIdx == -1) {
					// Try to fit the rest of the text on this line
					String lastLine = line + " " + text.substring(spaceIdxOld);
					// A line exactly screenWidth wide counts as too wide.
					if (fontNormal.stringWidth(lastLine) < screenWidth) {
						g.drawString(lastLine, 0, y, Graphics.LEFT|Graphics.BASELINE);
						return currentHeight;
					}
					g.drawString(string, 0, y, Graphics.LEFT|Graphics.BASELINE);
					y += GameScreen.fontHeight;
					currentHeight += GameScreen.fontHeight;
					break;
				}
				line = line + " " + text.substring(spaceIdxOld, spaceIdx);
				// Check the width
				if (fontNormal.stringWidth(line) >= screenWidth) {
					// Draw what fits and start the next line at the current word
					g.drawString(string, 0, y, Graphics.LEFT|Graphics.BASELINE);
					y += GameScreen.fontHeight;
					currentHeight += GameScreen.fontHeight;
					// spaceIdxOld still points at the word that did not fit, so the next line
					// starts with that word.
					break;
				}
				string = line;
				spaceIdxOld = spaceIdx + 1;
			}
		}
	}

	/**
	 * Fills the entire screen with the background color
	 * @param g		The graphics object with which to operate on
	 */
	public void fillBackground(Graphics g) {
		g.setColor(colorBg);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}
	/**
	 * Draws the text with the color scheme
	 * @param g		The graphics object with which to operate on
	 * @param s		The text to print
	 * @param x		The X position to left-align the text at
	 * @param y		The Y position of the text baseline
	 */
	public void drawShadowText(Graphics g, String s, int x, int y) {
		// The shadow is drawn in colorDark one pixel below and one pixel below-right, then the
		// text in colorMain.
		g.setColor(colorDark);
		g.drawString(s, x, y+1, Graphics.LEFT|Graphics.BASELINE);
		g.drawString(s, x+1, y+1, Graphics.LEFT|Graphics.BASELINE);
		g.setColor(colorMain);
		g.drawString(s, x, y, Graphics.LEFT|Graphics.BASELINE);
	}

	// Framework Subfunctions ---------------------------------------------------------------------------------------

	/**
	 * Called during state initialization
	 * (e.g. the first time that state has been set/painted)
	 */
	private void initScreen() {
		// handleGameKey ignores keys until this is cleared at the end.
		screenInitActive = true;
		int state = (screenState&0xFF);
		initTokenGrabber(screenData[state], '#');
		switch (state) {
			case 0:
				stateStartMillis = System.currentTimeMillis();
				try {
					images[0] = Image.createImage(nextToken());
					strings[0] = "(C)acmesoft " + nextToken();
					textX = ((screenWidth - fontSmall.stringWidth(strings[0]))>>1);
					// Action 0x02 runs stateActionOne(). The splash leaves after 2000 ms, but only
					// once that action has cleared.
					screenState |= 0x0200;
				} catch (Exception e) {
					// Doin nothin'
				}
				break;
			case 1:
				if (gameLogoUpdated) {
					// "Refresh" logo
					gameLogo = nextToken();
					gameLogoText = nextToken();
					gameLogoUpdated = false;
				}
				if (trialVersion) {
					// Screens under 150 pixels high get the layout without blank lines.
					// marqueeText is page markup and is appended as is.
					if (screenHeight < 150) {
						screenData[1] = "img#" + gameLogo + "#_#text#Trial Version#true#_#" + marqueeText;
					} else {
						screenData[1] = "br#_#img#" + gameLogo + "#_#br#_#text#Trial Version#true#_#br#_#" + marqueeText;
					}
				} else {
					if (screenHeight < 150) {
						screenData[1] = "img#" + gameLogo + "#_#text#" + gameLogoText + "#true#_#" + marqueeText;
					} else {
						screenData[1] = "br#_#img#" + gameLogo + "#_#br#_#text#" + gameLogoText + "#true#_#br#_#" + marqueeText;
					}
				}
				parseScreenData();
				break;
			case 3:
				parseScreenData();
				setSoftLabel(1, "About");
				break;
			case 2:
				try {
					images[0] = Image.createImage(nextToken());
				} catch (Exception e) { }
				// Get the title
				entryCount = 0;
				// Built-in items use actions 0-5. Each "me" entry gets the next action from 6 on,
				// which handleGameKey turns into mainMenuSelected = action - 6.
				nextItemAction = 6;
				setMenuTitle(nextToken());
				// Get the rest
				try {
					// Menu data is an image, a title, an entry count, and then per entry either
					// "you#Name" for a built-in item or "me#Text" for a custom one. A bad count
					// leaves 0 entries.
					entryCount = Integer.parseInt(nextToken(), 10);
				} catch (Exception e) {}
				for (int i = 0;i < entryCount;++i) {
					// Usage: <entrytype> <displaystring>
					String x = nextToken();
					if ((x.compareTo("you")) == 0) {
						x = nextToken();
						if ((x.compareTo("Play")) == 0) {
							addMenuItem("Play", 0, true);
						}else if ((x.compareTo("End")) == 0) {
							addMenuItem("End", 1, true);
						}else if ((x.compareTo("Help")) == 0) {
							addMenuItem("Help", 2, true);
						}else if ((x.compareTo("Upgrade")) == 0) {
							/*No menu item for the upgrade*/
						}else if ((x.compareTo("Sound")) == 0) {
							if (soundOn) {
								addMenuItem("Sound On", 4, true);
							} else {
								addMenuItem("Sound Off", 4, true);
							}
						}else if ((x.compareTo("Vibe")) == 0) {
							if (vibeOn) {
								addMenuItem("Vibe On", 5, true);
							} else {
								addMenuItem("Vibe Off", 5, true);
							}
						}
						itemIsYou[i] = true;
					} else if ((x.compareTo("me")) == 0) {
						// Add the item
						addMenuItem(nextToken(), nextItemAction, true);
						itemIsYou[i] = false;
						++nextItemAction;
					}
					// This centers the title plus entries vertically, as (entryCount+2) rows of
					// fontHeight.
					setTitleY(centerY-(((entryCount+2)*fontHeight)>>1));
				}
				break;
			case 4:
				progressOffset = 0;
				try {
					images[0] = Image.createImage(nextToken());
					screenState |= 0x0300;
				} catch (Exception e) {
				}
				break;
			case 5:
				stateStartMillis = System.currentTimeMillis();
				parseScreenData();
				screenState |= 0x0400;
				break;
			case 6:
				setSoftLabel(0, "Resume");
				setSoftLabel(1, "End");
				textX = ((screenWidth-fontNormal.stringWidth("Paused"))>>1);
				entryCount = 0;
				// Get the cheats
				try {
					String cheatString;
					while ((cheatString = nextToken()) != "") {
						cheatProgress[entryCount] = 0;
						cheatLengths[entryCount] = Integer.parseInt(cheatString, 10);
						strings[entryCount] = nextToken();
						byte[] txt = strings[entryCount].getBytes();
						for (int j = 0;j < cheatLengths[entryCount];++j) {
							// Cheat data comes as pairs "length#digits". Subtracting 48 turns each
							// ASCII digit into its value, so "42" gives 4, 2. There is room for 10
							// cheats of 10 digits each.
							cheatDigits[entryCount][j] = txt[j]-48;
						}
						++entryCount;
					}
				}catch (Exception e) {}
				break;
			case 7:
				// FALL THROUGH
			case 9:
				stateStartMillis = System.currentTimeMillis();
				parseScreenData();
				break;
			case 8:
				// Frame counter for the animated dots on the "Contacting Server" screen.
				waitDots = 0;
				textX = ((screenWidth-fontNormal.stringWidth("Contacting Server..."))>>1);
				break;
			case 10:
				parseScreenData();
				break;
			case 12:
				// FALL THROUGH (Thanks screen)
			case 13:
				stateStartMillis = System.currentTimeMillis();
				parseScreenData();
				break;
		}
		screenInitActive = false;
	}

	private Image[] images = new Image[15];
	private String[] strings = new String[15];
	private int textX, labelX, entryCount, imageCount, stringIndex, waitDots;
	/**
	 * Draws a screen based on the current active state
	 * @param g		The graphics object for which to paint onto
	 */
	private void drawScreen(Graphics g) {
		int state = (screenState&0xFF);
		int yPos;

		// Draw the active screen
		switch (state) {
			case 0:
				// Clear to white
				g.setColor(0x00FFFFFF);
				g.fillRect(0, 0, screenWidth, screenHeight);
				// Display the pretty icon
				g.drawImage(images[0], (screenWidth-images[0].getWidth())>>1,
						centerY-images[0].getHeight(), Graphics.LEFT|Graphics.TOP);
				// Progress bar
				drawProgressBar(g, screenHeight-fontSmallHeight-14);
				// Show the copyright text
				g.setColor(0x00000000);
				g.setFont(fontSmall);
				g.drawString(strings[0], textX, screenHeight-2, Graphics.LEFT|Graphics.BASELINE);
				// Timeout & switch
				if ((screenState&0x8000FF00) == 0x00) {
					if (stateStartMillis+2000 < System.currentTimeMillis()) {
						screenState = 1;
					}
				}
				break;
			case 1:
			case 3:
				fillBackground(g);
				screenBackgroundDraw(g, state);
				// Draw the page
				drawPage(g);
				break;
			case 2:
				fillBackground(g);
				screenBackgroundDraw(g, state);
				// Draw the icon
				yPos = titleY - images[0].getHeight();
				g.drawImage(images[0], (screenWidth-images[0].getWidth())>>1, yPos > 0 ? (yPos>>1) : 0, Graphics.LEFT|Graphics.TOP);
				// Draw the menu
				drawMenu(g);
				break;
			case 4:
				// Game specific art
				fillBackground(g);
				g.drawImage(images[0], (screenWidth-images[0].getWidth())>>1, centerY-images[0].getHeight(), Graphics.LEFT|Graphics.TOP);
				// Progress bar
				drawProgressBar(g, centerY+5);
				// Text
				String text = "Downloading Levels";
				g.setFont(fontNormal);
				g.setColor(colorText);
				g.drawString(text, (screenWidth-fontNormal.stringWidth(text))>>1,
						screenHeight-fontHeight-5, Graphics.LEFT|Graphics.BASELINE);
				// The downloading screen is drawn once and then switches to the logo screen.
				screenState = 1;
				break;
			case 5:
				fillBackground(g);
				screenBackgroundDraw(g, state);
				// Draw the page
				drawPage(g);
				if ((screenState&0x8000FF00) == 0x00) {
					if ((System.currentTimeMillis()-stateStartMillis) > 3000) {
						// An upper half of 0 means the credits end the application. Any other
						// value returns to the logo screen.
						if ((screenState>>>16) == 0x0000) {
							// Shutdown
							running = false;
						} else {
							// Return
							screenState = 1;
						}
					}
				}
				break;
			case 6:
				fillBackground(g);
				g.setFont(fontNormal);
				g.setColor(colorText);
				g.drawString("Paused", textX, centerY, Graphics.LEFT|Graphics.BASELINE);
				break;
			case 7:
			case 9:
				// Return to the logo screen after a while
				if (((screenState>>>16) == 32767) && ((stateStartMillis+5000) < System.currentTimeMillis())) {
					gotoGameLogoScreen();
				}
				// FALL THROUGH
			case 10:
				fillBackground(g);
				drawPage(g);
				break;
			case 8:
				fillBackground(g);
				g.setColor(colorText);
				g.setFont(fontNormal);
				// The dots cycle every 20 frames in steps of 5 (none, ".", "..", "..."), about 1.3
				// s per cycle at 65 ms a frame.
				if (waitDots < 5) {
					strings[0] = "";
				} else if (waitDots < 10) {
					strings[0] = ".";
				} else if (waitDots < 15) {
					strings[0] = "..";
				} else if (waitDots < 20) {
					strings[0] = "...";
				} else {
					strings[0] = "";
					waitDots = 0;
				}
				++waitDots;
				g.drawString("Contacting Server" + strings[0], textX, centerY, Graphics.LEFT|Graphics.BASELINE);
				// Once the action byte is clear, go to the screen named in the upper half (7 or
				// 9), keeping the upper half.
				if ((screenState&0x8000FF00) == 0x0000) {
					if ((screenState>>>16) == 7) {
						screenState=7|(screenState&0x7FFF0000);
					} else if ((screenState>>>16) == 9) {
						screenState=9|(screenState&0x7FFF0000);
					}
				}
				break;
			case 12:
				fillBackground(g);
				screenBackgroundDraw(g, state);
				// Draw the page
				drawPage(g);
				if ((System.currentTimeMillis()-stateStartMillis) > 6000) {
					// 65541 is 0x00010005: the credits, then back to the logo screen.
					screenState = 65541/*Back to main menu*/;
				}
				break;
			case 13:
				fillBackground(g);
				// Draw the page
				drawPage(g);
				if ((System.currentTimeMillis()-stateStartMillis) > 5000) {
					// Shutdown
					app.destroyApp(false);
					app.notifyDestroyed();
				}
				break;
		}
	}

	/**
	 * Handles a key pressed event
	 * @param gameAction		The game key action being pressed
	 */
	private void handleGameKey(int gameAction) {
		// Ignore keys while a screen is being initialized
		if (screenInitActive) {
			// Wait till the next cycle
			return;
		}
		int action = (screenState&0xFF);
		switch (action) {
			case 0:
				// None; drawScreen() catches this
				break;
			case 1:
				// Any key leaves the logo screen for the menu, but only once no action is pending.
				if ((screenState&0x8000FF00) == 0x0) {
					// Go to the game menu
					screenState = 0x0002;
				}
				break;
			case 2:
				if ((screenState&0x8000FF00) == 0x0) {
					handleMenuKey(gameAction);
				}
				// GET SELECTION
				if (getChosenAction() != -1) {
					// Check what was selected
					switch (getChosenAction()) {
						case 0:
							// -1 enters gameplay, and paint() then releases the framework screens.
							screenState = -1;
							break;
						case 1:
							// Credits with nothing in the upper half, which ends the application
							// after 3000 ms.
							screenState = 0x05;
							break;
						case 2:
							screenState = 0x03;
							break;
						case 4:
							// Sound toggle
							soundOn = !soundOn;
							updateMenuItem(4, (soundOn ? "Sound On" : "Sound Off"));
							break;
						case 5:
							// Vibe toggle
							vibeOn = !vibeOn;
							updateMenuItem(5, (vibeOn ? "Vibe On" : "Vibe Off"));
							break;
						default:
							// Launch new game screen
							mainMenuSelected = getChosenAction()-6/*Taken up slots*/;
							screenState = 0x0E;
							break;
					}
				}
				break;
			case 3:
				// Default page key handler, also used by other states
				if (gameAction == -21) {
					// Show the second about page
					screenState = 10;
				}
				// FALL THROUGH
			case 7:
				// FALL THROUGH
			case 9:
			case 10:
				// Normal page key handling
				handlePageKey(gameAction);
				break;
			case 4:
				// None; drawScreen() catches this
				break;
			case 6:
				if (gameAction == -21) {
					// End the game
					onGameOver(false);
					break;
				}
				if (gameAction == -20) {
					// Resume the game
					if (soundOn) {
						saveOnExit();
					}
					screenState = -1;
					break;
				}
				// Then check for cheat codes
				if (gameAction >= KEY_NUM0 && gameAction <= KEY_NUM9) {
					// Check cheats
					for (int i = 0;i < entryCount;++i) {
						// The digit value is the key code minus KEY_NUM0. A wrong digit resets
						// that cheat's progress to 0 and is not retried as a new first digit.
						if (cheatDigits[i][cheatProgress[i]] == (gameAction-KEY_NUM0)/*Not ASCII*/) {
							++cheatProgress[i];
							if (cheatProgress[i] == cheatLengths[i]) {
								// We found a match, call to developer
								onCheatEntered(strings[i]);
								cheatProgress[i] = 0;
							}
						} else {
							// Reset this
							cheatProgress[i] = 0;
						}
					}
				}
				break;
		}
	}
	/**
	 * Handles a key released event
	 * @param gameAction		The game key action being released
	 */
	private void handleKeyRelease(int gameAction) {
		int action = (screenState&0xFF);
		switch (action) {
			case 0x00:
				// State #0
				break;
		}
	}
	/**
	 * Called when a screen is destroyed to release it's data
	 * @param state The screen being destroyed
	 */
	private void releaseScreen(int state) {
		switch (state) {
			case 0:
			case 2:
			case 4:
				images[0] = null;
				break;
			case 1:
			case 3:
			case 5:
			case 9:
			case 10:
				// Images
				for (int i = 0;i < imageCount;++i) {
					images[i] = null;
				}
				setSoftLabel(0, "");
				setSoftLabel(1, "");
				break;
			case 6:
				// FALL THROUGH
			case 7:
				setSoftLabel(0, "");
				setSoftLabel(1, "");
				break;
		}
	}

	// Game-logic variables
	private boolean[] itemIsYou = new boolean[10];
	private int nextItemAction, mainMenuSelected;

	/**
	 * Draws a progress bar at the Y coordinate
	 * @param g		The graphics object to operate on
	 * @param y		The Y position to draw the progress bar
	 */
	private void drawProgressBar(Graphics g, int y) {
		// Outer boundaries
		g.setColor(0x00FFFFFF);
		// A white 104x10 frame, a black 102x8 inside, and a 100-pixel track from centerX-50.
		g.fillRect(centerX-52, y, 104, 10);
		g.setColor(0x00000000);
		g.fillRect(centerX-51, y+1, 102, 8);
		if ((screenState&0xFF) != 0) {
			g.setColor(colorProgressBar);
		} else {
			// Fixed color on the startup screen
			g.setColor(0x00103295);
		}
		// This equals testing for an action byte of 0x08 outside gameplay. The bar is then an
		// indeterminate 25-pixel block sliding 2 pixels per frame, clipped to the track. For
		// example, offset -10 gives startX centerX-60, which is clipped to a 15-pixel block at
		// centerX-50.
		if ((screenState&(screenState&0x8000FF00)) == 0x00000800/*Check progress*/) {
			// Unknown maximum value, so we're use a constant
			int barWidth = 25;
			// Update offset
			int startX = (progressOffset + (centerX-50));
			if (startX < (centerX-50)) {
				barWidth += startX-(centerX-50);
				startX = (centerX-50);
			}
			if (startX >= (centerX+50)-barWidth) {
				barWidth = (centerX+50)-startX;
			}
			g.fillRect(startX, y+2, barWidth, 6);
			progressOffset += 2;
			if (progressOffset > 100) {
				progressOffset = -25;
			}
		} else {
			// Progress is a value from 0 to 100, the max width
			if (progressOffset > 100) {
				progressOffset = 100;
			}
			g.fillRect(centerX-50, y+2, progressOffset, 6);
		}
	}
	/**
	 * Remove whitespace from a string
	 * @param s			The string to operate on
	 */
	private String chompWhitespace(String s) {
		// Convert string to character array
		char[] charArray = s.toCharArray();
		// Get the max. whitespace start index
		int startIdx = 0;
		// Trims spaces, CR and LF at both ends, so "  ab\n" gives "ab". Empty or all-blank input
		// gives "".
		for (;startIdx < charArray.length;++startIdx) {
			if (charArray[startIdx] != ' ' && charArray[startIdx] != '\n' && charArray[startIdx] != '\r') {
				break;
			}
		}
		// Get the max. whitespace end index
		int endIdx = charArray.length-1;
		for (;endIdx > startIdx;--endIdx) {
			if (charArray[endIdx] != ' ' && charArray[endIdx] != '\n' && charArray[endIdx] != '\r') {
				break;
			}
		}
		// Return the trimmed string
		return new String(charArray, startIdx, (endIdx+1)-startIdx);
	}

	private boolean exitRequested, hasSetSoftkey = false;
	private int elementTypes[] = new int[30], elementCount, linkCount, focusElement;
	private String submitTarget, pageData, linkTargets[] = new String[10], pageLinkData[] = new String[10];
	/**
	 * Parses screen data and formulates what elements have where on the screen to prepare for drawing
	 */
	private void parseScreenData() {
		String data;
		// Encoding of elementTypes: the low byte is the type (0 input, 1 text, 2 left text, 3
		// link, 4 image, 5 line, 6 break, 7 submit, 8 button). Bit 31 marks focusable elements,
		// bits 16-19 index the link or input arrays, and text adds 0x100 for shadow and 0x200 for
		// large.
		elementCount = imageCount = stringIndex = linkCount = 0;
		exitRequested = false;
		submitTarget = pageData = "";
		focusElement = -1;
		// Clear inputs
		inputCount = inputCurrCharacter = inputTick = 0;
		inputHasTyped = false;
		inputPrevKey = 0;
		for (int i = 0;i < 10;++i) {
			inputConfig[i] = 0x00000000; // Box count and box sizes, packed in nibbles
			for (int ii = 0;ii < 5;++ii) {
				inputValues[i][ii] = "";
			}
		}
		// Parse out the data
		initTokenGrabber(screenData[screenState&0xFF], '#');
		// Every element ends with a "_" token. A lone " " token stands for an empty value, because
		// an empty token would end this loop.
		while ((data = nextToken()) != "") {
			if (data.compareTo("exit") == 0) {
				// Grab the exit text
				exitRequested = true;
				setSoftLabel(0, nextToken());
				// Elements that draw nothing cancel the ++elementCount at the end of the loop.
				--elementCount;
			} else if (data.compareTo("submit") == 0) {
				elementTypes[elementCount] = 0x80000007; // Type 7: Submit
				strings[stringIndex] = nextToken();
				submitTarget = nextToken();
				pageData = nextToken();
				if (pageData.compareTo(" ") == 0) {
					pageData = "";
				}
				if (focusElement == -1) {
					focusElement = elementCount;
				}
				++stringIndex;
			} else if (data.compareTo("upgrade") == 0) {
				// Show the upgrade symbol
				upgradeOn = true;
				statsFlags |= 0x04;
				setStats();
				--elementCount;
			} else if (data.compareTo("auth") == 0) {
				if (nextToken().compareTo("true") == 0) {
					// Authorize -- the following token is skipped
					nextToken();
					// This replaces all flags, including the 0x04 upgrade bit. The value 0x02 is
					// what DwangoObjectInit tests for.
					statsFlags = 0x02;
					upgradeOn = trialVersion = false;
					setStats();
					// An upper half of 0x7FFF makes screens 7 and 9 return to the logo screen
					// after 5000 ms.
					screenState |= 0x7FFF0000;
				}
				--elementCount;
			} else if (data.compareTo("marquee") == 0) {
				// Refresh the marquee
				marqueeText = nextToken();
				setStats();
				--elementCount;
			} else if (data.compareTo("input") == 0) {
				// Input box
				int numChars = 0;
				elementTypes[elementCount] = 0x80000000|(inputCount<<16);
				// First token is for enabled (required) state. Mandatory.
				if (nextToken().compareTo("true") == 0) {
					inputRequired[inputCount] = true;
				} else {
					inputRequired[inputCount] = false;
				}
				// Second token tells us whether digits only.
				if (nextToken().compareTo("true") == 0) {
					inputNumeric[inputCount] = true;
				} else {
					inputNumeric[inputCount] = false;
				}

				// Third token is the number of boxes
				try {
					numChars = Integer.parseInt(nextToken(), 10);
					// Packing: the box count sits in bits 28-31 and box i's size in bits 4i to
					// 4i+3. For example "2#3# #4# " gives 0x20000043, two boxes of 3 and 4
					// characters. A size can be at most 15, and inputValues holds 5 boxes per
					// input.
					inputConfig[inputCount] |= numChars << 28; // Top 4 bits hold the box count
				} catch (Exception e) { }
				// Then the size and initial value of each box
				for (int n = 0;n < numChars;++n) {
					try {
						inputConfig[inputCount] |= Integer.parseInt(nextToken(), 10)<<(n<<2);
						inputValues[inputCount][n] = nextToken();
						if (inputValues[inputCount][n].compareTo(" ") == 0) {
							inputValues[inputCount][n] = "";
						}
					} catch (Exception e) { }
				}
				if (focusElement == -1) {
					focusElement = elementCount;
					setSoftLabel(1, "Delete");
				}
				++inputCount;
			} else if (data.compareTo("text") == 0) {
				elementTypes[elementCount] = 0x01;
				strings[stringIndex] = nextToken();
				int st = tokenPos;
				String str = nextToken();
				if (str.compareTo("true") == 0) {
					// Shadowed text; check for large
					elementTypes[elementCount] |= 0x100;
					st = tokenPos;
					str = nextToken();
					if (str.compareTo("true") == 0) {
						elementTypes[elementCount] |=0x200;
					} else if (str.compareTo("false") != 0) {
						// When the next token is neither "true" nor "false", it is put back. That
						// way a following "_" still ends this element in the skip loop below.
						tokenPos = st;
					}
				} else if (str.compareTo("false") == 0) {
					st = tokenPos;
					str = nextToken();
					if (str.compareTo("true") == 0) {
						elementTypes[elementCount] |=0x200;
					} else if (str.compareTo("false") != 0) {
						tokenPos = st;
					}
				} else {
					// Must have been another element
					tokenPos = st;
				}
				++stringIndex;
			} else if (data.compareTo("ltext") == 0) {
				elementTypes[elementCount] = 0x02;
				strings[stringIndex] = nextToken();
				++stringIndex;
			} else if (data.compareTo("link") == 0 || data.compareTo("button") == 0) {
				if (data.compareTo("link") == 0) {
					// The link index in bits 16-19 selects linkTargets and pageLinkData, which
					// have 10 slots each.
					elementTypes[elementCount] = 0x80000003|linkCount<<16;
				} else {
					elementTypes[elementCount] = 0x80000008|linkCount<<16;
				}
				// Grab the link text
				strings[stringIndex] = nextToken();
				// Grab the link target
				linkTargets[linkCount] = nextToken();
				// Check for a data passed in attribute
				pageLinkData[linkCount] = nextToken();
				if (pageLinkData[linkCount].compareTo(" ") == 0) {
					pageLinkData[linkCount] = ""; /*because " " is a space divider*/
				}
				if (focusElement == -1) {
					focusElement = elementCount;
				}
				++stringIndex;
				++linkCount;
			} else if (data.compareTo("img") == 0) {
				elementTypes[elementCount] = 0x04;
				try {
					images[imageCount] = Image.createImage(nextToken());
					++imageCount;
				} catch (Exception e) {
					// Break/ignore on exception
				}
			} else if (data.compareTo("hr") == 0) {
				elementTypes[elementCount] = 0x05;
			} else if (data.compareTo("br") == 0) {
				elementTypes[elementCount] = 0x06;
			} else {
				// Unknown element
				--elementCount;
			}
			// Skip to the end of the element
			while ((data = nextToken()) != "" && data.compareTo("_") != 0) {

			}
			++elementCount;
		}
		if (focusElement == -1) {
			// With no focusable element, focus rests on element 0.
			focusElement = 0;
		}
	}

	// Input-handling variables
	private boolean inputHasTyped, inputRequired[] = new boolean[10], inputNumeric[] = new boolean[10];
	private int inputPrevKey, inputCurrCharacter, inputTick, inputCount, inputConfig[] = new int[10];
	private String inputValues[][] = new String[10][5];
	/**
	 * Multi-tap letters per digit key, indexed by key code minus KEY_NUM0. Repeated presses of one
	 * key step through its row and wrap.
	 */
	private char[][] inputTritapCharacters = new char[][] {
		{ '0', '+', '-', '*', '\'', '"', '=' },
		{ '1', '.', '/', '\\', '@', '_' },
		{ 'A', 'B', 'C', '2' },
		{ 'D', 'E', 'F', '3' },
		{ 'G', 'H', 'I', '4' },
		{ 'J', 'K', 'L', '5' },
		{ 'M', 'N', 'O', '6' },
		{ 'P', 'Q', 'R', 'S', '7' },
		{ 'T', 'U', 'V', '8' },
		{ 'W', 'X', 'Y', 'Z', '9' },
	};
	/** Cheat code digits, lengths and entry progress */
	private int[][] cheatDigits = new int[10][10];
	private int[] cheatLengths = new int[10];
	private int[] cheatProgress = new int[10];
	/** Time at which the current state was entered */
	private long stateStartMillis;
	/**
	 * Handles the drawing of the current page
	 * @param g			The graphics object to operate on
	 */
	private void drawPage(Graphics g) {
		int curImage = 0, curString = 0, curInput = 0, curY = 2, x, topY, w;

		// Inputs typed?
		if (inputHasTyped) {
			// Count frames since the last key press
			++inputTick;
			// After 15 frames without a key (about 1 s at 65 ms), the next press of the same key
			// starts a new character instead of cycling.
			if (inputTick > 15) {
				// Time out
				inputTick = 0;
				inputHasTyped = false;
				inputCurrCharacter = 0;
			}
		}
		// Draw each "element" on the page
		for (int i = 0;i < elementCount;++i) {
			switch (elementTypes[i]&0x800000FF) {
				case 0x01/*Text*/:
					if ((elementTypes[i]&0x200) != 0) {
						// Large
						g.setFont(fontLarge);
						x = ((screenWidth - fontLarge.stringWidth(strings[curString]))>>1);
						// Text is drawn at a baseline, so curY moves down by the font height
						// before drawing.
						curY += fontLargeHeight;
					} else {
						// Normal
						g.setFont(fontNormal);
						x = ((screenWidth - fontNormal.stringWidth(strings[curString]))>>1);
						curY += fontHeight;
					}
					if ((elementTypes[i]&0x100) != 0) {
						// Dark shadow
						this.drawShadowText(g, strings[curString], x, curY);
					} else {
						// Plain
						g.setColor(colorText);
						g.drawString(strings[curString], x, curY-2, Graphics.LEFT|Graphics.BASELINE);
					}
					++curString;
					break;
				case 0x04/*Image*/:
					// Draw the image
					g.drawImage(images[curImage], (screenWidth-images[curImage].getWidth())>>1, curY, Graphics.LEFT|Graphics.TOP);
					curY += images[curImage].getHeight();
					++curImage;
					break;
				case 0x05/*Horizontal line*/:
					// Draw a nice, long line
					g.setColor(colorText);
					g.fillRect(0, curY+2, screenWidth, 1);
					curY += 5;
					break;
				case 0x06/*Break*/:
					curY += fontHeight;
					break;
				case 0x02/*Text - Left Alignment*/:
					// Draw the text flush w/ left side
					topY = curY+fontHeight;
					// This advances by the wrapped height, which drawWrappedText never returns
					// below fontHeight.
					curY += fontHeight + (drawWrappedText(g, strings[curString], topY)-fontHeight);
					++curString;
					break;
				case 0x80000003/*Link*/:
					g.setFont(fontNormal);
					g.setColor(colorText);
					if (focusElement == i) {
						// Draw a box in a highlight color
						g.setColor(colorHighlight);
						g.fillRect(7, curY+2, fontNormal.stringWidth(strings[curString])+3, fontHeight+1);
						g.setColor(colorText);
					}
					g.drawString(strings[curString], 8, curY+fontHeight+2, Graphics.LEFT|Graphics.BASELINE);
					g.fillRect(8, curY+fontHeight+2, fontNormal.stringWidth(strings[curString]), 1);
					curY += fontHeight + 6;
					++curString;
					break;
				case 0x80000008/*Button*/:
					g.setFont(fontNormal);
					g.setColor(colorText);
					w = ((screenWidth-(fontNormal.stringWidth(strings[curString])+6))>>1);
					g.drawRect(w, curY, fontNormal.stringWidth(strings[curString])+6, fontHeight+4);
					if (focusElement == i) {
						// Draw a box in a highlight color
						g.setColor(colorHighlight);
						g.fillRect(w+2, curY+2, fontNormal.stringWidth(strings[curString])+3, fontHeight+1);
						g.setColor(colorText);
					}
					g.drawString(strings[curString], w+3, curY+3, Graphics.LEFT|Graphics.TOP);
					curY += fontHeight + 6;
					++curString;
					break;
				case 0x80000007/*Submit Button*/:
					g.setFont(fontNormal);
					g.setColor(colorText);
					w = ((screenWidth-(fontNormal.stringWidth(strings[curString])+6))>>1);
					g.drawRect(w, curY, fontNormal.stringWidth(strings[curString])+6, fontHeight+4);
					if (focusElement == i) {
						// Draw a box in a highlight color
						g.setColor(colorHighlight);
						g.fillRect(w+2, curY+2, fontNormal.stringWidth(strings[curString])+3, fontHeight+1);
						g.setColor(colorText);
					}
					g.drawString(strings[curString], w+3, curY+fontHeight+2, Graphics.LEFT|Graphics.BASELINE);
					curY += fontHeight + 6;
					++curString;
					break;
				case 0x80000000/*Input*/:
					// Draw each box of the input
					int maxChars;
					int totalW = 0;
					maxChars = (inputConfig[curInput]>>28);
					for (int ii = 0;ii < maxChars;++ii) {
						int boxChars = (inputConfig[curInput]>>(ii<<2)&0x0F);
						// Three characters with charWidth 8 give a 28-pixel box. Boxes are spaced
						// 2 pixels apart.
						int boxW = charWidth*boxChars+4;
						g.setFont(fontNormal);
						g.setColor(colorText);
						// Draw the box
						g.drawRect(totalW, curY, boxW, fontHeight+4);
						if (focusElement == i) {
							// Draw a box in a highlight color
							g.setColor(colorHighlight);
							g.fillRect(totalW+1, curY+1, boxW-1, fontHeight+3);
						}
						this.drawShadowText(g, inputValues[curInput][ii], totalW+2, curY+fontHeight);
						totalW+= boxW+2;
					}
					curY += (fontHeight+6);
					++curInput;
					break;
			}
		}
	}
	/**
	 * Handles the key press event for a page
	 * @param gameAction		The game key action being pressed
	 */
	private void handlePageKey(int gameAction) {
		if (gameAction == -20) {
			// Leave the page if it has an exit
			if (exitRequested) {
				// Exit leads to the menu from server pages (upper half 7) and from the About page,
				// to About from its second page, and otherwise to the credits with a return to the
				// logo screen.
				if ((((screenState>>>16) == 7) /*Document Loaded from Server*/ || (
						((screenState&0xFF) == 3) /*About screen*/))) {
					// Return to the main menu
					screenState = 2;
				} else if ((screenState&0xFF) == 10) {
					// Return to about page
					screenState = 3;
				}
				else {
					screenState = 65541;
				}
			}
		} else if (gameAction == KEY_SELECT || getGameAction(gameAction) == Canvas.FIRE) {
			// Only links, buttons and submit buttons react to select
			if (((elementTypes[focusElement]&0x80000000) == 0x80000000 && (elementTypes[focusElement]&0x800000FF) == 0x80000003) ||
				((elementTypes[focusElement]&0x80000000) == 0x80000000 && (elementTypes[focusElement]&0x800000FF) == 0x80000008) ||
					((elementTypes[focusElement]&0x80000000) == 0x80000000 && (elementTypes[focusElement]&0x800000FF) == 0x80000007)) {
				int pageNum;
				if ((elementTypes[focusElement]&0x800000FF) != 0x80000007) {
					pageNum = (elementTypes[focusElement]>>16)&0x000F;
					requestUrl = linkTargets[pageNum];
					connectData = pageLinkData[pageNum];
					// 0x508 is screen 8 (Contacting Server) with action 0x05. The upper half is
					// kept and bit 31 is cleared.
					screenState = 0x508|(screenState&0x7FFF0000);
				} else {
					// Check for validation of data
					boolean inputsValidated = true;
					requestData = "";
					for (int i = 0;i < elementCount;++i) {
						// Collect the values of every input into the form data
						if ((elementTypes[i]&0x800000FF) == 0x80000000) {
							int inputNumber = (elementTypes[i]>>16)&0x000F;
							int maxChars = (inputConfig[inputNumber]>>28);
							if (inputRequired[inputNumber]) {
								// A required input must have its last box filled
								if (!(inputValues[inputNumber][maxChars-1].length() == (inputConfig[inputNumber]>>((maxChars-1)<<2)&0x0F))) {
									inputsValidated = false;
								}
							}
							// The form data is "input0=" followed by all of its boxes joined, with
							// entries separated by "&". For example, boxes "12" and "345" give
							// "input0=12345".
							requestData = requestData + "input" + inputNumber + "=";
							for (int jj = 0;jj < maxChars;++jj) {
								requestData = requestData + inputValues[inputNumber][jj];
							}
							requestData = requestData + "&";
						}
					}
					// A missing required input leaves the screen unchanged, but requestData has
					// been rebuilt anyway.
					if (inputsValidated) {
						// Remove the last & from the string
						if (requestData.length() > 0) {
							requestData = requestData.substring(0, requestData.length()-1);
						}
						requestUrl = submitTarget;
						connectData = pageData;
						screenState=0x508|(screenState&0x7FFF0000);
					}
				}
			}
		} else if (gameAction == KEY_UP || gameAction == KEY_LEFT) {
			// Go backwards until we reach an element that we can deal with or we reach the end
			for (int i = focusElement-1;i >= 0;--i) {
				// Focusable elements have the MSB set
				if ((elementTypes[i]&0x80000000) != 0x00000000) {
					focusElement = i;
					if ((elementTypes[i]&0x800000FF) == 0x80000000/*If it's an input type*/) {
						setSoftLabel(1, "Delete");
					} else {
						setSoftLabel(1, "");
					}
					// Exit out of the loop
					i = -1;
				}
			}
		} else if (gameAction == KEY_DOWN || gameAction == KEY_RIGHT) {
			// Go forwards until we reach an element that we can deal with or we reach the end
			for (int i = focusElement+1;i < elementCount;++i) {
				// Focusable elements have the MSB set
				if ((elementTypes[i]&0x80000000) != 0x00000000) {
					focusElement = i;
					if ((elementTypes[i]&0x800000FF) == 0x80000000/*If it's an input type*/) {
						setSoftLabel(1, "Delete");
					} else {
						setSoftLabel(1, "");
					}
					i = elementCount;
				}
			}
		} else if (gameAction == -21 ) {
			if ((elementTypes[focusElement]&0x800000FF) == 0x80000000/*If it's an input type*/) {
				// Remove the last character in the currently selected input
				int curInput = ((elementTypes[focusElement] >> 16) & 0x000F);
				int maxChars = (inputConfig[curInput] >> 28);
				// Find the last box that has text
				for (int ii = maxChars-1;ii >= 0;--ii) {
					if (inputValues[curInput][ii].length() > 0) {
						inputValues[curInput][ii] = inputValues[curInput][ii].substring(0, inputValues[curInput][ii].length()-1);
						ii = -1;
					}// else go back a box..
				}
			}
		}
		if (gameAction >= KEY_NUM0 && gameAction <= KEY_NUM9 && (elementTypes[focusElement]&0x800000FF) == 0x80000000/*If it's an input type*/) {
			// Put the digit key into the focused input
			int curInput = ((elementTypes[focusElement]>>16)&0x000F);
			int maxChars = (inputConfig[curInput]>>28);
			// Reset input flags if different key pressed
			if (inputPrevKey != gameAction) {
				inputPrevKey = gameAction;
				inputHasTyped = false;
				inputCurrCharacter = 0;
			}
			// Same key pressed again in a text box: cycle the last typed character
			if (!inputNumeric[curInput] && inputHasTyped) {
				for (int ii = maxChars-1;ii >= 0;--ii) {
					if (inputValues[curInput][ii].length() != 0) {
						inputTick = 0;
						++inputCurrCharacter;
						if (inputCurrCharacter == inputTritapCharacters[gameAction-KEY_NUM0].length) {
							inputCurrCharacter = 0;
						}
						inputValues[curInput][ii] = inputValues[curInput][ii].substring(0, inputValues[curInput][ii].length()-1); // Remove last character
						inputValues[curInput][ii] = inputValues[curInput][ii] + inputTritapCharacters[gameAction-KEY_NUM0][inputCurrCharacter];
						break;
					}
				}
				// Break
				return;
			}
			// Otherwise add a character to the first box that is not full
			for (int i = 0;i < maxChars;++i) {
				int boxChars = (inputConfig[curInput]>>(i<<2)&0x0F);
				if (inputValues[curInput][i].length() < boxChars) {
					if (inputNumeric[curInput]) {
						// Numeric inputs append the digit value itself.
						inputValues[curInput][i] = inputValues[curInput][i] + (gameAction-KEY_NUM0);
					} else {
						// TriTap
						inputTick = 0;
						inputHasTyped = true;
						inputValues[curInput][i] = inputValues[curInput][i] + inputTritapCharacters[gameAction-KEY_NUM0][inputCurrCharacter];
					}
					break;
				}
			}
		}
	}
}
