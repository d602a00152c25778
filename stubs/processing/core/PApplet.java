/* Stand-in for Processing 1.x's processing.core.PApplet, with only the members Reign calls. The sketch is
 * a JOGL 2 GLCanvas in a Frame: setup() once, then draw() at the frame rate, with the GL context current.
 * Mouse and key events are queued and handled after draw(), before frameCount advances. */
package processing.core;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Array;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLCanvas;

import processing.opengl.PGraphicsOpenGL;

/**
 * Runs a sketch as a JOGL canvas in an AWT frame: main builds it from the class name and starts a
 * thread that calls display at the target rate, and display calls setup on the first frame and
 * draw after that, then handles the queued input.
 */
public class PApplet extends GLCanvas implements GLEventListener {

	public static final float PI = (float) Math.PI;
	public static final float TWO_PI = PI * 2;
	public static final float HALF_PI = PI / 2;

	public static final String OPENGL = "processing.opengl.PGraphicsOpenGL";
	public static final String P2D = "processing.core.PGraphics2D";
	public static final int CORNERS = 1;

	public static final char ENTER = '\n';
	public static final char BACKSPACE = 8;
	public static final int SHIFT = KeyEvent.VK_SHIFT;
	public static final int LEFT = 37;
	public static final int UP = 38;
	public static final int RIGHT = 39;
	public static final int DOWN = 40;

	public Frame frame;
	public PGraphics g;
	public int width = 100, height = 100;

	public int mouseX, mouseY, mouseButton;
	public boolean mousePressed;
	public char key;
	public int keyCode;

	public int frameCount = 0;
	public float frameRate = 10;
	float targetFrameRate = 60;
	long startTime = System.currentTimeMillis();
	long lastFrameTime = System.nanoTime();

	final ConcurrentLinkedQueue<InputEvent> events = new ConcurrentLinkedQueue<InputEvent>();

	public PApplet() {
		super(new GLCapabilities(GLProfile.get(GLProfile.GL2)));
		addGLEventListener(this);
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) { events.add(e); }
			public void mouseReleased(MouseEvent e) { events.add(e); }
			public void mouseClicked(MouseEvent e) { events.add(e); }
			public void mouseDragged(MouseEvent e) { events.add(e); }
			public void mouseMoved(MouseEvent e) { events.add(e); }
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) { events.add(e); }
			public void keyReleased(KeyEvent e) { events.add(e); }
		});
	}

	public void setup() {
	}

	public void draw() {
	}

	public void keyPressed() {
	}

	public void keyReleased() {
	}

	public void mousePressed() {
	}

	public void mouseReleased() {
	}

	public void mouseClicked() {
	}

	public void mouseDragged() {
	}

	/** options (only --bgcolor=#RRGGBB is read), then the name of the sketch's class */
	public static void main(String[] args) {
		try {
			PApplet sketch = (PApplet) Class.forName(args[args.length - 1]).getDeclaredConstructor().newInstance();
			Frame frame = new Frame();
			sketch.frame = frame;
			for (String arg : args) {
				if (arg.startsWith("--bgcolor=")) {
					frame.setBackground(Color.decode(arg.substring(10)));
				}
			}
			sketch.g = new PGraphicsOpenGL(1, 1);
			sketch.setSize(sketch.width, sketch.height);
			frame.add(sketch);
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					System.exit(0);
				}
			});
			frame.pack();
			frame.setVisible(true);
			sketch.requestFocus();

			Thread animation = new Thread(() -> {
				long next = System.nanoTime();
				while (true) {
					try {
						sketch.display();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					next += (long) (1e9 / sketch.targetFrameRate);
					long wait = next - System.nanoTime();
					if (wait > 0) {
						try {
							Thread.sleep(wait / 1000000, (int) (wait % 1000000));
						} catch (InterruptedException e) {
							return;
						}
					} else {
						next = System.nanoTime();
					}
				}
			}, "Animation Thread");
			animation.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// the OpenGL state that Processing's renderer leaves and Reign never sets
	public void init(GLAutoDrawable drawable) {
		GL gl = drawable.getGL();
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glDepthFunc(GL.GL_LEQUAL);
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
	}

	public void display(GLAutoDrawable drawable) {
		((PGraphicsOpenGL) g).gl.gl2 = drawable.getGL().getGL2();
		if (frameCount == 0) {
			setup();
		} else {
			draw();
		}
		InputEvent e;
		while ((e = events.poll()) != null) {
			handle(e);
		}
		frameCount++;
		long now = System.nanoTime();
		frameRate = frameRate * 0.9f + 0.1f * (1e9f / Math.max(now - lastFrameTime, 1));
		lastFrameTime = now;
	}

	public void reshape(GLAutoDrawable drawable, int x, int y, int w, int h) {
	}

	public void dispose(GLAutoDrawable drawable) {
	}

	void handle(InputEvent event) {
		if (event instanceof KeyEvent) {
			KeyEvent e = (KeyEvent) event;
			key = e.getKeyChar();
			keyCode = e.getKeyCode();
			if (e.getID() == KeyEvent.KEY_PRESSED) {
				keyPressed();
			} else {
				keyReleased();
			}
			return;
		}
		MouseEvent e = (MouseEvent) event;
		mouseX = e.getX();
		mouseY = e.getY();
		if (e.getButton() == MouseEvent.BUTTON1) {
			mouseButton = LEFT;
		} else if (e.getButton() == MouseEvent.BUTTON3) {
			mouseButton = RIGHT;
		} else if (e.getButton() == MouseEvent.BUTTON2) {
			mouseButton = 3;
		}
		switch (e.getID()) {
		case MouseEvent.MOUSE_PRESSED:
			mousePressed = true;
			mousePressed();
			break;
		case MouseEvent.MOUSE_RELEASED:
			mousePressed = false;
			mouseReleased();
			break;
		case MouseEvent.MOUSE_CLICKED:
			mouseClicked();
			break;
		case MouseEvent.MOUSE_DRAGGED:
			mouseDragged();
			break;
		}
	}

	public void size(int w, int h, String renderer) {
		// The renderer argument is ignored and g stays the 1x1 surface built in main, while
		// Processing makes g the named renderer at this size.
		width = w;
		height = h;
		EventQueue.invokeLater(() -> {
			setSize(w, h);
			frame.pack();
		});
	}

	public void frameRate(int rate) {
		targetFrameRate = rate;
	}

	/** the OpenGL renderer draws no rectangles of its own */
	public void rectMode(int mode) {
	}

	public void background(int gray) {
		GL2 gl = ((PGraphicsOpenGL) g).gl.gl2;
		gl.glClearColor(gray / 255f, gray / 255f, gray / 255f, 1);
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
	}

	public int millis() {
		return (int) (System.currentTimeMillis() - startTime);
	}

	public void cursor(PImage image) {
		// The hotspot is the image's top-left corner, while Processing's cursor(img) puts it at
		// the image's centre.
		setCursor(Toolkit.getDefaultToolkit().createCustomCursor(image.getImage(), new Point(0, 0), "cursor"));
	}

	// files

	public String dataPath(String where) {
		// This resolves under data in the working directory, while Processing resolves under the
		// sketch's folder.
		return new File("data", where).getAbsolutePath();
	}

	public String[] loadStrings(String fileName) {
		try {
			return Files.readAllLines(new File(dataPath(fileName)).toPath()).toArray(new String[0]);
		} catch (Exception e) {
			println("The file \"" + fileName + "\" is missing or inaccessible.");
			return null;
		}
	}

	public void saveStrings(String fileName, String[] lines) {
		File file = new File(fileName).getAbsoluteFile();
		// Paths resolve against the working directory, not against the sketch folder as in
		// Processing.
		file.getParentFile().mkdirs();
		try {
			Files.write(file.toPath(), java.util.Arrays.asList(lines));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public PImage loadImage(String fileName) {
		try {
			return new PImage(ImageIO.read(new File(dataPath(fileName))));
		} catch (Exception e) {
			println("The file \"" + fileName + "\" is missing or inaccessible.");
			return null;
		}
	}

	static void writeImage(BufferedImage image, String fileName) {
		File file = new File(fileName).getAbsoluteFile();
		file.getParentFile().mkdirs();
		try {
			// The image is always written as PNG whatever the extension, while Processing picks
			// the format from the file name.
			ImageIO.write(image, "png", file);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** writes what the window shows */
	public void save(String fileName) {
		IntBuffer buffer = IntBuffer.allocate(width * height);
		((PGraphicsOpenGL) g).gl.gl2.glReadPixels(0, 0, width, height, GL.GL_BGRA, GL.GL_UNSIGNED_BYTE, buffer);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			image.setRGB(0, height - 1 - y, width, 1, buffer.array(), y * width, width);
		}
		writeImage(image, fileName);
	}

	public PGraphics createGraphics(int w, int h, String renderer) {
		// The renderer argument is ignored and a Java2D surface comes back, while Processing
		// builds the named renderer.
		return new PGraphics(w, h);
	}

	// helpers

	public static String[] split(String what, char delim) {
		return split(what, String.valueOf(delim));
	}

	public static String[] split(String what, String delim) {
		return what.split(Pattern.quote(delim), -1);
	}

	public static String[] append(String[] array, String value) {
		return (String[]) append((Object) array, value);
	}

	public static Object append(Object array, Object value) {
		int length = Array.getLength(array);
		Object out = Array.newInstance(array.getClass().getComponentType(), length + 1);
		System.arraycopy(array, 0, out, 0, length);
		Array.set(out, length, value);
		return out;
	}

	public static void println(Object what) {
		System.out.println(what);
	}

	public static int unhex(String what) {
		return (int) Long.parseLong(what, 16);
	}

	public final float random(float high) {
		return (float) (Math.random() * high);
	}

	/** smooth value noise, 0 to 1 */
	public float noise(float x, float y) {
		// This is one hashed lattice layer, so its values differ from those of Processing's
		// multi-octave Perlin noise at the same point.
		int xi = (int) Math.floor(x), yi = (int) Math.floor(y);
		float u = x - xi, v = y - yi;
		u = u * u * (3 - 2 * u);
		v = v * v * (3 - 2 * v);
		return lerp(lerp(lattice(xi, yi), lattice(xi + 1, yi), u), lerp(lattice(xi, yi + 1), lattice(xi + 1, yi + 1), u), v);
	}

	static float lattice(int x, int y) {
		int h = x * 374761393 + y * 668265263;
		h = (h ^ (h >>> 13)) * 1274126177;
		return ((h ^ (h >>> 16)) & 0xFFFF) / 65535f;
	}

	public static float dist(float x1, float y1, float x2, float y2) {
		return sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}

	public static float lerp(float start, float stop, float amt) {
		return start + (stop - start) * amt;
	}

	public static float degrees(float radians) {
		return radians * 180 / PI;
	}

	public static float radians(float degrees) {
		return degrees * PI / 180;
	}

	public static float sin(float angle) {
		return (float) Math.sin(angle);
	}

	public static float cos(float angle) {
		return (float) Math.cos(angle);
	}

	public static float tan(float angle) {
		return (float) Math.tan(angle);
	}

	public static float acos(float value) {
		return (float) Math.acos(value);
	}

	public static float atan2(float y, float x) {
		return (float) Math.atan2(y, x);
	}

	public static float sqrt(float a) {
		return (float) Math.sqrt(a);
	}

	public static float abs(float n) {
		return Math.abs(n);
	}

	public static int month() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int day() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	public static int year() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static int hour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	public static int minute() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}

	public static int second() {
		return Calendar.getInstance().get(Calendar.SECOND);
	}
}
