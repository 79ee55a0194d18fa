import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class ScorpionKingApp extends MIDlet implements Runnable {
   // volatile: run() spins on it while the canvas is hidden, and showNotify sets it from another
   // thread; without it the JVM may never see the change and the game stays stopped.
   public volatile boolean running = true;
   public Display display;

      
    public static int phase;     public long lastTime;
   public static int languageIndex;
    public static String languages[] = 
        {
        "English", "German", "French", "Italian", "Spanish"};
   
   public static GameScreen currentScreen;    
   private static GameCanvas canvas;  
   public boolean started;
     
   public ScorpionKingApp() {
       canvas = new GameCanvas( this );
      canvas.screen = -2;
      display = Display.getDisplay(this);
      display.setCurrent(canvas);     
   }   
   
   public void startApp() throws MIDletStateChangeException {
      // MicroEmulator calls this when its window is restored: the canvas is shown again.
      canvas.showNotify();
      // The thread starts here, once the MIDlet's resources can be read (a thread started by the
      // constructor may find none yet). startApp runs again after a pause, so this guard keeps a
      // second thread from starting.
      if (!started)
         new Thread(this).start();
      started = true;
    }
   
   public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
      // As the menu's quit does: the game loop stops with the MIDlet.
      running = false;
    }
   
   public void pauseApp() {
      // MicroEmulator calls this when its window is minimised: the canvas is hidden, as by a call.
      canvas.hideNotify();
    }

   private boolean isUpPressed() 
   {
      return GameCanvas.keyStates[GameScreen.KEY_UP];
   }
   
   private boolean isDownPressed() 
   {
      return GameCanvas.keyStates[GameScreen.KEY_DOWN];
   }
   
   private boolean isFirePressed() 
   {
      return GameCanvas.keyStates[GameScreen.KEY_FIRE];
   }
    
           
   public void delayFrame(long delay) 
   {
      // Returns before painting until startApp has set started, so no frame is drawn before
      // the worker thread exists.
      if (!started)
         return; 
     
      canvas.repaint();
      canvas.serviceRepaints(); 
      // Busy-waits until delay ms have passed since lastTime, so callers must set lastTime at the
      // start of their frame or the wait returns at once.
      while (System.currentTimeMillis() - lastTime < delay)
         Thread.yield();      
   }
   
   private void loadImages() 
   {
      canvas.frameCounter = 0;
      try 
      {
         GameCanvas.logoImage = Image.createImage("/Javapowered.png");
         GameCanvas.barImage = Image.createImage("/beatthis.png");
         GameCanvas.iconImage = Image.createImage("/arrows.png");
      } 
      catch (Exception exception) {}
   }
         
   public void handleLanguageMenuInput()
   {
       lastTime = System.currentTimeMillis();
       
           if (isUpPressed()) 
           {
               // Each key flag is cleared once handled, so holding a key moves the selection one
               // step per press, not once per frame.
               GameCanvas.keyStates[GameScreen.KEY_UP] = false;
          
               languageIndex--;
               if (languageIndex < 0) 
               {
                   // Wraps from the first entry to the last; the byte cast is harmless while the
                   // list has fewer than 128 entries.
                   languageIndex = (byte)(languages.length - 1);
               }           
           } 
           else if (isDownPressed()) 
           {
               GameCanvas.keyStates[GameScreen.KEY_DOWN] = false;
          
               languageIndex++;
               if (languageIndex >= languages.length) 
               {
                   languageIndex = 0;
               }
           }
           else if (isFirePressed()) 
           {
               GameCanvas.keyStates[GameScreen.KEY_FIRE] = false;
          
              canvas.frameCounter = 0;
              canvas.screen = 0;
             
              // Returns without the 120 ms delay so the switch to screen 0 takes effect on the
              // next loop pass.
              return;
   }            
           delayFrame(120);
      }
      
      public void paintLanguageMenu(Graphics g) {
         // red gradient background, brightest in the middle
         for (int i = GameCanvas.canvasHeight / 2; i >= 0; i--) {
            g.setColor(i & 0xFF, 0, 0);
            g.drawLine(0, i, GameCanvas.canvasWidth, i);
         }
         for (int i = GameCanvas.canvasHeight / 2; i <= GameCanvas.canvasHeight; i++) {
            g.setColor((GameCanvas.canvasHeight - i) & 0xFF, 0, 0);
            g.drawLine(0, i, GameCanvas.canvasWidth, i);
         }
         g.setColor(0xffffff);
         for (int i = 0; i < languages.length; i++) {
            g.drawString(languages[i], GameCanvas.canvasWidth >> 1, 50 + i * 20, Graphics.TOP | Graphics.HCENTER);
         }
         // The highlight colour follows the low 8 bits of lastTime, so the selected entry flickers
         // between black and cyan as time passes.
         g.setColor(0, (int)(lastTime & 0xff), (int)(lastTime & 0xff));
         g.drawString(languages[languageIndex], GameCanvas.canvasWidth >> 1, 50 + languageIndex * 20, Graphics.TOP | Graphics.HCENTER);
      }
      
      
      
      
      public void run() {
      loadImages();
      
      // The outer loop only repeats the inner one; once running is false, a phase-0 loop spins
      // here without delay.
      while (phase == 0) {
         while (running) {
            lastTime = System.currentTimeMillis();

            canvas.updateSplash();
            delayFrame(1);
            if (phase != 0) 
               break;
         }
      }      
      
      while (phase == 1) {
         while (running) {         
            switch (canvas.screen) 
            {
               case -1:
                  handleLanguageMenuInput();
                  break;
               
               case 0:                  
                  if (currentScreen == null  ) {
                     // Screen 0 loads in two passes: frameCounter is set to 1 and a frame is
                     // painted before initGame runs.
                     if (canvas.frameCounter == 0 && currentScreen == null) {
                        canvas.frameCounter = 1;
                     }
                     canvas.repaint();
                     canvas.serviceRepaints();
                     if (canvas.frameCounter == 1 && currentScreen == null) {
                        canvas.initGame();
                     }
                  }
                  else 
                  {
                      // Once initGame has set currentScreen, screen 0 hands each frame to the new
                      // screen.
                      currentScreen.updateLoading();
                  }
                  break;
                          
               case 1:
                  currentScreen.updateTitle();
                  break;
                
                case 2:
                  currentScreen.update();
                  break;
               case 3:
                  currentScreen.runLoop();
                  break;
                  
               case 4:
                  currentScreen.loadStartup();
                  break;
                  
            }                      
            if (phase != 1) 
               break;
         }         
      }      
   }   
}
