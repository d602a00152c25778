/*
 * Shows the victory or defeat screen after a match, with buttons for the main menu, retrying the
 * same game and going on to the next one. The constructor stores the result and the two game
 * names. `create()` loads the textures and builds the buttons before `render` or the mouse
 * handlers can use them. A press on a button puts a new state into `Chess_RTS.state` and calls its
 * `create()`.
 */
package rts;

import javax.media.opengl.GL;

import jop3d.JOPButton;
import jop3d.JOPState;

import processing.core.PImage;
import processing.opengl.PGraphicsOpenGL;

public class State_PostGame extends JOPState {
  
  JOPButton background;
  JOPButton back;
  JOPButton retry;
  JOPButton next;
  
  /**
   * An empty name marks the game as unavailable, and `create()` then deactivates the matching
   * button.
   */
  String retryGame = "";
  String nextGame = "";
  boolean win;
  
  public State_PostGame(boolean win, String retryGame, String nextGame) {
    this.retryGame = retryGame;
    this.nextGame = nextGame;
    this.win = win;
  }
  
  public void create() {
    super.create();
    
    PImage image = p.loadImage("textures/buttons/button_mainMenu.png");
    back = new JOPButton(10, p.height/2, 100, 50, image, "button_mainMenu");
    
    image = p.loadImage("textures/buttons/button_nextGame.png");
    // The three buttons sit side by side halfway down the screen: main menu at the left edge,
    // retry centred (`width/2 - 50` for a 100-wide button), next game 110 pixels from the right
    // edge.
    next = new JOPButton(p.width-110, p.height/2, 100, 50, image, "button_nextGame");
    if (nextGame.equals("")) {
      next.active = false;
    }
    
    image = p.loadImage("textures/buttons/button_retry.png");
    retry = new JOPButton(p.width/2-50, p.height/2, 100, 50, image, "button_retry");
    if (retryGame.equals("")) {
      retry.active = false;
    }
    
    image = p.loadImage("textures/postGame_" + (win ? "victory":"defeat") + ".png");
    background = new JOPButton(0, 0, p.width, p.height, image, "background");
  }
  
  public void render(PGraphicsOpenGL pgl) {
    super.render(pgl);

    // Sets an orthographic projection in pixel units with the y axis flipped, so (0,0) is the
    // top-left corner and the buttons' screen coordinates map directly.
    gl.glMatrixMode(GL.GL_PROJECTION);
    gl.glLoadIdentity();
    gl.glOrtho(0, p.width, p.height, 0, 0, 1);
    gl.glMatrixMode(GL.GL_MODELVIEW);
    gl.glLoadIdentity();
    
    // The full-screen background is drawn first so the buttons appear on top of it.
    background.render();
    back.render();
    next.render();
    retry.render();
    
    pgl.endGL();
  }
  
  public void keyPressed() {
    
  }
  
  public void keyReleased() {
    
  }
  
  public void mousePressed() {
    if (back.checkClicked(p.mouseX, p.mouseY)) {
      Chess_RTS.state = new State_Menu();
      Chess_RTS.state.create();
    }
    if (next.checkClicked(p.mouseX, p.mouseY)) {
      State_Game g = new State_Game(nextGame);
      // Expects `nextGame` to contain "campaign" followed by a number; for example "campaign3"
      // gives 3, so the storyboard "level3" plays before the game starts.
      int nextGameId = Integer.valueOf(nextGame.split("campaign")[1]);
      // The storyboard holds the already built game state and switches to it when its frames run
      // out.
      Chess_RTS.state = new State_StoryBoard("level" + nextGameId, g);
      Chess_RTS.state.create();
    }
    if (retry.checkClicked(p.mouseX, p.mouseY)) {
      Chess_RTS.state = new State_Game(retryGame);
      Chess_RTS.state.create();
    }
  }
  
  public void mouseReleased() {
    
  }
  
  public void mouseClicked(){};
  
  public void mouseDragged() {
    
  }
  
  public void mouseWheel(int i) {
    
  }
  
  public void executeTerminal() {
    
  }
  
}
