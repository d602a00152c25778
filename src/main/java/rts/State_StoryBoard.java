/*
 * Shows a storyboard as a sequence of full-screen images, one per mouse press, then hands control
 * to a state that was passed in. `create()` reads the frame count for this storyboard name from an
 * index file and loads frame 0. Each press loads the next image. After the last frame it creates
 * the waiting state and makes it the current one.
 */
package rts;

import javax.media.opengl.GL;

import jop3d.JOPButton;
import jop3d.JOPState;

import processing.core.PApplet;
import processing.core.PImage;
import processing.opengl.PGraphicsOpenGL;

public class State_StoryBoard extends JOPState {
  
  String name;
  /**
   * Default frame count, used when the index file has no line for this name.
   */
  int frames = 9;
  int frame = 0;
  
  JOPButton background;
  JOPButton fade;
  
  JOPState next;
  
  public State_StoryBoard(String name, JOPState next) {
    this.name = name;
    this.next = next;
  }
  
  public void create() {
    super.create();
    
    String[] index = p.loadStrings("textures/storyBoards/index.txt");
    for (int i = 0; i < index.length; i++) {
      String[] splitLine = PApplet.split(index[i], ' ');
      // Each index line has the form "name count"; if several lines match, the last one wins.
      if (splitLine[0].equals(name)) {
        frames = Integer.valueOf(splitLine[1]);
      }
    }
    
    // The frame number is appended directly to the name, so "level3" frame 0 loads "level30.png".
    PImage image = p.loadImage("textures/storyBoards/" + name + frame + ".png");
    background = new JOPButton(0, 0, p.width, p.height, image, "button_storyboard");
  }
  
  public void render(PGraphicsOpenGL pgl) {
    super.render(pgl);

    gl.glMatrixMode(GL.GL_PROJECTION);
    gl.glLoadIdentity();
    gl.glOrtho(0, p.width, p.height, 0, 0, 1);
    gl.glMatrixMode(GL.GL_MODELVIEW);
    gl.glLoadIdentity();
    
    background.render();
    
    pgl.endGL();
  }
  
  public void keyPressed() {
    
  }
  
  public void keyReleased() {
    
  }
  
  public void mousePressed() {
    frame ++;
    // With 9 frames, images 0 to 8 are shown and the ninth press switches to the next state.
    if (frame >= frames) {
      next.create();
      Chess_RTS.state = next;
      return;
    }
    PImage image = p.loadImage("textures/storyBoards/" + name + frame + ".png");
    background.replaceTexture(image);
  }
  
  public void mouseReleased() {
    
  }
  
  public void mouseDragged() {
    
  }
  
  public void mouseClicked(){};
  
  public void mouseWheel(int d) {
    
  }
  
  public void executeTerminal() {
    
  }
  
}
