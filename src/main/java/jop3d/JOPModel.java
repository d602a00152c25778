/*
 * Loads models from OBJ text into polygon arrays and draws them with a translate and rotate.
 * Models are cached by name and GL texture ids by key in static maps shared by every instance.
 * Both maps are read without a null check, so they must be assigned before any load call,
 * including the addModel calls inside JOPBridge.setPApplet; p and gl must also be set before
 * anything loads or draws.
 */
package jop3d;

import com.sun.opengl.util.BufferUtil;

import java.nio.ByteBuffer;
import java.util.HashMap;

import javax.media.opengl.GL;

import processing.core.PImage;
import processing.core.PVector;

public class JOPModel extends JOPBridge {

	/**
	 * A repeated name returns the cached instance, so all callers of one name share a single
	 * JOPModel and its position fields.
	 */
	public static HashMap<String,JOPModel> modelArchive;
	/**
	 * Keys take the form "<model name>_<texture name>".
	 */
	public static HashMap<String,Integer> textureArchive;
	
	JOPPolygon[] polygons;
	
	public int textureId = 0;
	public String name = "";
	public PVector position,rotation,scale;
	public boolean wireFrame = false;
	/**
	 * This is ORed with each instance's wireFrame in render, so true forces wireframe on every
	 * model.
	 */
	public static boolean wireFrameMode = false;
	public boolean rendered = false;
	
	public static JOPModel addModel(String name, boolean loadTex) {
		if(modelArchive.containsKey(name)) {
			return modelArchive.get(name);
		}
		JOPModel m = new JOPModel(name,loadTex);
		modelArchive.put(name, m);
		return m;
	}
	
	private JOPModel(String name, boolean loadTex) {
		position = new PVector();
		rotation = new PVector();
		scale = new PVector(1,1,1);
		this.name = name;
		polygons = new JOPPolygon[0];
		
		rendered = true;
		
		// Path is models/<name>/<name>.obj, read through p.
		String[] file = p.loadStrings("models/"+name+"/"+name+".obj");
		
		loadModel(file);
		if(loadTex) {
			loadModelTexture(name);
		}
	}
	
	public JOPModel() {
		position = new PVector();
		rotation = new PVector();
		scale = new PVector(1,1,1);
	}
	
	/**
	 * Uses two passes: the first gathers every v, vn and vt line, the second builds faces, whose
	 * indices refer to those lists. Every line needs at least one character, and fields must be
	 * separated by single spaces.
	 */
	public void loadModel(String[] file) {
		
		PVector[] vertices = new PVector[0];
		PVector[] normals = new PVector[0];
		PVector[] textureVertices = new PVector[0];
		
		String[] line;
		for(int i = 0; i < file.length; i++) {
			// line is vertex position/normal/texture coordinate data
			if(file[i].charAt(0) == 'v') {
				// line[1] to line[3] hold x, y and z; texture vertices keep only the first two.
				line = p.split(file[i],' ');
				// normal
				if(file[i].charAt(1) == 'n') {
					normals = (PVector[])p.append(normals,new PVector(Float.valueOf(line[1]),Float.valueOf(line[2]),Float.valueOf(line[3])));
				}
				// texture vertex
				else if(file[i].charAt(1) == 't') {
					textureVertices = (PVector[])p.append(textureVertices,new PVector(Float.valueOf(line[1]),Float.valueOf(line[2])));
				}
				// vertex
				else {
					vertices = (PVector[])p.append(vertices,new PVector(Float.valueOf(line[1]),Float.valueOf(line[2]),Float.valueOf(line[3])));
				}
			}
		}
		
		String[] nums;
		for(int i = 0; i < file.length; i++) {
			// line is polygon
			if(file[i].charAt(0) == 'f') {
				line = p.split(file[i],' ');
				
				polygons = (JOPPolygon[])p.append(polygons,new JOPPolygon());
				
				for(int k = 1; k < line.length; k++) {
					// Each face token must have the form v/vt/vn with all three indices; they are
					// 1-based, so "3/1/2" uses vertices[2], textureVertices[0] and normals[1].
					nums = p.split(line[k],'/');
					
					polygons[polygons.length-1].addVertex(vertices[Integer.valueOf(nums[0])-1]);
					polygons[polygons.length-1].addTextureVertex(textureVertices[Integer.valueOf(nums[1])-1]);
					polygons[polygons.length-1].addVertexNormal(normals[Integer.valueOf(nums[2])-1]);
				}
				
				// Runs after all of the face's vertices are added.
				polygons[polygons.length-1].computeNormal();
			}
		}
	}
	
	/** load a texture from a PImage.  Texture names will be looked up in and stored in JOPModel's static texture bank. */
	public int loadTexture(PImage image, String texName) {
		
		// On a cache hit the existing id is reused, but the image is still uploaded below, so a
		// repeated call replaces the texture's pixels.
		if(!textureArchive.containsKey(name+"_"+texName)) {
			textureId = genTexture(gl);
			
			textureArchive.put(name+"_"+texName, textureId);
		}
		else {
			textureId = textureArchive.get(name+"_"+texName);
		}
		
		gl.glEnable(GL.GL_TEXTURE_2D);
		gl.glBindTexture(GL.GL_TEXTURE_2D, textureId);
		// set max shrink filter
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
		// set max growth filter
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
		ByteBuffer texture = getTextureByteBuffer(true,image);
		gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, image.width, image.height, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, texture);
		
		return textureId;
	}
	
	/**
	 * On a cache hit this returns the stored id without changing this instance's textureId.
	 */
	public int loadParticleTexture(String texName) {
		if(textureArchive.containsKey(name+"_"+texName)) {
			return textureArchive.get(name+"_"+texName);
		}
		else {
			textureId = genTexture(gl);
			
			textureArchive.put(name+"_"+texName, textureId);
		}
		PImage image = p.loadImage("textures/"+texName);
		
		gl.glEnable(GL.GL_TEXTURE_2D);
		gl.glBindTexture(GL.GL_TEXTURE_2D, textureId);
		// set max shrink filter
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
		// set max growth filter
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
		ByteBuffer texture = getTextureByteBuffer(true,image);
		gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, image.width, image.height, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, texture);
		
		return textureId;
	}
	
	/** load a texture from the model file */
	public int loadModelTexture(String texName) {
		// A name without a dot gets ".png"; for the model "collideBox" this gives the key
		// "collideBox_collideBox.png".
		if(texName.indexOf('.') == -1) {
			texName += ".png";
		}
		String fullName = name+"_"+texName;
		if(textureArchive.containsKey(fullName)) {
			return textureArchive.get(fullName);
		}
		
		PImage tex = p.loadImage("models/"+name+"/"+texName);
		
		textureId = genTexture(gl);
		
		textureArchive.put(fullName, textureId);
		
		gl.glEnable(GL.GL_TEXTURE_2D);
		gl.glBindTexture(GL.GL_TEXTURE_2D, textureId);
		// set max shrink filter
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
		// set max growth filter
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
		ByteBuffer texture = getTextureByteBuffer(true,tex);
		gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, tex.width, tex.height, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, texture);
		
		return textureId;
	}
	
	/** replace the image data of the texture with new image data */
	public void replaceTexture(PImage image) {
		gl.glEnable(GL.GL_TEXTURE_2D);
		gl.glBindTexture(GL.GL_TEXTURE_2D, textureId);
		ByteBuffer texture = getTextureByteBuffer(true,image);
		gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, image.width, image.height, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, texture);
	}
	
	/** use an existing texture on this model */
	public void useTexture(String texName, boolean staticTexture) {
		if(texName.indexOf('.') == -1) {
			texName += ".png";
		}
		
		String modelName = staticTexture ? "" : name;
		
		// With staticTexture the key is "_" plus texName, such as "_tex.png"; a missing key
		// returns null, and unboxing it to int throws NullPointerException.
		textureId = textureArchive.get(modelName+"_"+texName);
	}
	
	static int genTexture(GL gl) {
		int tmp[] = new int[1];
		// The one-element array receives the generated id.
		gl.glGenTextures(1,tmp,0);
		return tmp[0];
	} 

	/**
	 * Turns Processing's packed ARGB ints into RGBA bytes, reading rows from the bottom up to
	 * match GL's bottom-left texture origin. For example, 0x80FF0000 becomes FF, 00, 00, 80.
	 */
	static ByteBuffer getTextureByteBuffer(boolean useAlphaChannel, PImage tex) {
	
		int bytesPerPixel = useAlphaChannel ? 4 : 3;
		ByteBuffer unpackedPixels = BufferUtil.newByteBuffer(tex.pixels.length * bytesPerPixel);
	
		int packedPixel = 0;
		for (int row = tex.height - 1; row >= 0; row--) {
			for (int col = 0; col < tex.width; col++) {
				packedPixel = tex.pixels[row * tex.width + col];
				unpackedPixels.put((byte) ((packedPixel >> 16) & 0xFF)); // Red color channel
				unpackedPixels.put((byte) ((packedPixel >> 8) & 0xFF)); // Green color channel
				unpackedPixels.put((byte) ((packedPixel >> 0) & 0xFF)); // Blue color channel
				if (useAlphaChannel)
					unpackedPixels.put((byte) ((packedPixel >> 24) & 0xFF)); // Alpha channel
			}
		}
		// Flip sets the limit to the bytes written and the position to zero, so GL reads from the
		// start.
		unpackedPixels.flip();
	
		return unpackedPixels;
	}
	
	/**
	 * Does nothing here.
	 */
	public void render(PVector cameraLocation) {
		
	}
	
	public void render() {
		render(position, rotation, scale);
	}
	
	/**
	 * Models made with the public constructor leave rendered false, so they draw nothing until it
	 * is set. Rotation is in radians, applied X, then Y, then Z; scale is not put on the matrix,
	 * and only scale.x reaches the polygons.
	 */
	public void render(PVector position, PVector rotation, PVector scale) {
		if(!rendered) {
			return;
		}
		// set the texture to use
		gl.glEnable(GL.GL_TEXTURE_2D);
		gl.glBindTexture(GL.GL_TEXTURE_2D, textureId);
		// The push and the matching pop keep this model's transform from affecting later draws.
		gl.glPushMatrix();
			
		gl.glTranslatef(position.x,position.y,position.z);
		gl.glRotatef(p.degrees(rotation.x),1,0,0);
		gl.glRotatef(p.degrees(rotation.y),0,1,0);
		gl.glRotatef(p.degrees(rotation.z),0,0,1);
		
		for(int i = 0; i < polygons.length; i++) {
			polygons[i].render(rotation, wireFrame || wireFrameMode,scale.x);
		}
		
		gl.glPopMatrix();
	}
}
