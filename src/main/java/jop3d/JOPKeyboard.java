package jop3d;

/** keeps which keys, by key code, are held down */
public class JOPKeyboard {

	boolean[] down = new boolean[1024];
	
	public void keyPressed(int code) {
		if(code < down.length) {
			down[code] = true;
		}
	}
	
	public void keyReleased(int code) {
		if(code < down.length) {
			down[code] = false;
		}
	}
	
	public boolean keyDown(int code) {
		return code < down.length && down[code];
	}
	
	/** called once a frame by the state; held keys stay down until released, so there is nothing to advance */
	public void update() {
	}
}
