/* Stand-in for Processing 1.x's processing.core.PImage: an ARGB picture, width by height. */
package processing.core;

import java.awt.image.BufferedImage;

public class PImage {

	public int width, height;
	public int[] pixels;

	public PImage(int width, int height) {
		this.width = width;
		this.height = height;
		pixels = new int[width * height];
	}

	PImage(BufferedImage image) {
		this(image.getWidth(), image.getHeight());
		image.getRGB(0, 0, width, height, pixels, 0, width);
	}

	/** the picture as an AWT image, for drawing it and writing it out */
	BufferedImage getImage() {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, width, height, pixels, 0, width);
		return image;
	}
}
