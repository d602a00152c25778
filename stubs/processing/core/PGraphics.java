/* Stand-in for Processing 1.x's processing.core.PGraphics: a Java2D drawing surface whose pixels[]
 * is the picture's own buffer, so a write to pixels shows at once. */
package processing.core;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;


/**
 * Draws with Java2D into an ARGB image whose int buffer is pixels, so writes to pixels show
 * without loadPixels or updatePixels.
 */
public class PGraphics extends PImage {

	BufferedImage image;
	Graphics2D g2;
	Color fillColor = Color.WHITE;
	Color strokeColor = Color.BLACK;

	public PGraphics(int width, int height) {
		super(0, 0);
		this.width = width;
		this.height = height;
		image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
		pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
		g2 = image.createGraphics();
	}

	BufferedImage getImage() {
		return image;
	}

	public void beginDraw() {
		g2.setTransform(new java.awt.geom.AffineTransform());
	}

	public void endDraw() {
	}

	public void loadPixels() {
	}

	public void updatePixels() {
	}

	static Color color(int r, int g, int b) {
		return new Color(r, g, b);
	}

	public void fill(int gray) {
		fillColor = color(gray, gray, gray);
	}

	public void fill(int r, int g, int b) {
		fillColor = color(r, g, b);
	}

	public void stroke(int gray) {
		strokeColor = color(gray, gray, gray);
	}

	public void stroke(int r, int g, int b) {
		strokeColor = color(r, g, b);
	}

	public void scale(float x, float y) {
		g2.scale(x, y);
	}

	public void rect(float x, float y, float w, float h) {
		g2.setColor(fillColor);
		g2.fill(new java.awt.geom.Rectangle2D.Float(x, y, w, h));
		g2.setColor(strokeColor);
		g2.draw(new java.awt.geom.Rectangle2D.Float(x, y, w, h));
	}

	public void point(float x, float y) {
		g2.setColor(strokeColor);
		g2.fill(new java.awt.geom.Rectangle2D.Float(x, y, 1, 1));
	}

	public void text(String s, float x, float y) {
		g2.setColor(fillColor);
		g2.drawString(s, x, y);
	}

	public void text(int n, float x, float y) {
		text(String.valueOf(n), x, y);
	}

	public void text(float n, float x, float y) {
		// This prints two decimals in the default locale, while Processing shows floats with
		// three.
		text(String.format("%.2f", n), x, y);
	}

	public void image(PImage img, float x, float y) {
		image(img, x, y, img.width, img.height);
	}

	/** a negative width or height draws the same rectangle, normalised */
	public void image(PImage img, float x, float y, float w, float h) {
		if (w < 0) {
			x += w;
			w = -w;
		}
		if (h < 0) {
			y += h;
			h = -h;
		}
		g2.drawImage(img.getImage(), Math.round(x), Math.round(y), Math.round(w), Math.round(h), null);
	}

	public void save(String fileName) {
		PApplet.writeImage(image, fileName);
	}
}
