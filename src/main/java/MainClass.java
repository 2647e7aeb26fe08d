/*
 * MIDlet entry point that builds one GameClass canvas, initializes it, shows it and runs it on two
 * threads, one as its own Runnable and one in processLoop, forwarding pause and destroy to it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainClass extends MIDlet implements Runnable {

	public static MainClass m_app;
	
	static boolean Started = false;

	GameClass g ;
    Display display;
    public MainClass() {
    	m_app = this;
    }

    public void startApp() {
    	display = Display.getDisplay(this);
    	// Resuming after pauseApp calls startApp again, so this static guard stops a second game
    	// and duplicate threads from being created.
    	if (!Started) {
    		Started = true;
    		g = new GameClass();
    		g.DwangoObjectInit();
    		g.GameClassInit();
    		display.setCurrent(g);
    		new Thread(g).start(); 
    		new Thread(this).start();
    	}
    }
    
    public void run() {
    	g.processLoop();
    }

    public void destroyApp(boolean unconditional) {
    	g.endApp();
    }

    public void pauseApp() {
    	g.pauseApp();
    }
}
