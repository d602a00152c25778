/*
 * Terrain keeps a row-major heightmap of cellWidth by cellHeight grid points, drawn in world space
 * at a uniform scale of worldWidth / cellWidth and textured as a tiledScale by tiledScale grid of
 * tiles. Heights feed loadFaceNormals, which builds two face normals per cell, averaged vertex
 * normals, and per-face inclination and azimuth. Rendering, height sampling and slope queries all
 * split each cell along the same diagonal, using the fractionX + fractionZ < 1 test. Brush edits
 * change heights but leave normals stale until redoNormals runs, while saveMap and loadMap
 * exchange a line-per-key text format in which the size keys must come before the rows that depend
 * on them. Pathfinding picks the nodes nearest the start and destination, searches their
 * connections exhaustively for the shortest route, then drops end nodes that a slope-checked
 * straight line can bypass.
 */
package rts;

import java.util.ArrayList;
import java.util.HashMap;

import jop3d.JOPGroup;
import jop3d.JOPModel;
import jop3d.JOPObject;
import jop3d.JOPUtil;

import processing.core.PGraphics;
import processing.core.PImage;
import processing.core.PVector;

public class Terrain extends JOPModel {
	/**
	 * Row-major heights in grid units: point (x, y) lives at y * cellWidth + x, and the length is
	 * cellWidth * cellHeight.
	 */
	float[] heightData;
	
	String mapName = "temp";
	
	/**
	 * faceNormals holds two entries per grid point, at i * 2 and i * 2 + 1, for the two triangles
	 * of the cell whose top-left corner is i; vertexNormals holds one entry per grid point.
	 */
	PVector[] faceNormals, vertexNormals;
	/**
	 * Parallel to faceNormals and filled from the y and z components of JOPUtil.coordToSphere for
	 * each face normal.
	 */
	float[] faceInclinations;
	float[] faceAzimuths;
	
	JOPGroup nodes = new JOPGroup();
	
	float worldWidth, worldHeight;

	//segmented texture stuff
	float cellHeight, cellWidth;
	/**
	 * Tile size in grid cells, for example (129 - 1) / 4 = 32 cells for a 129-point grid cut into
	 * 4 tiles per side.
	 */
	float tileWidth, tileHeight;
	
	//the size of the terrain, measured in tiles
	//a single tile is cellwidth/scale by cellheight/scale
	public int tiledScale = 4;
	/**
	 * Tile ids are stored as tileY * tiledScale + tileX and have the form name_number;
	 * generateMinimap splits each id at the underscore to pick an image.
	 */
	String[] tileTextureIds;

	int heightMapEditRadius = 10;
	
	/**
	 * Shared by every Terrain. generateMinimap looks up the list by the name part of a tile id and
	 * then takes the image at the number part, so the map must be filled first.
	 */
	public static HashMap<String, ArrayList<PImage>> tiles = null;
	//minimap
	public PGraphics minimap;
	
	String brush = "circle";
	
	/**
	 * waterHeight oscillates around defaultWaterHeight with amplitude waterDelta; waterSpeed
	 * divides the frame count, so a larger value gives a slower swell.
	 */
	float waterHeight = 0;
	float defaultWaterHeight = 0;
	float waterDelta = 0;
	float waterSpeed = 0;
	float waterDamage = 0;
	
	
	/**
	 * Range that changeHeightMap clamps every edited height into, in grid units before scaling.
	 */
	float maxHeight = 3;
	float minHeight = -3;
	
	public Terrain() {
		
		// cellWidth and cellHeight are still 0 here, so the tile sizes below come out as (0 - 1) /
		// 4, which truncates to 0. heightData stays null until loadMap allocates it.
		tileTextureIds = new String[tiledScale * tiledScale];
		
		for(int k = 0; k < tileTextureIds.length; k++) {
			tileTextureIds[k] = "grass_0";
		}
		
		tileWidth = ((int)cellWidth - 1) / tiledScale;
		tileHeight = ((int)cellHeight - 1) / tiledScale;
		
		
	}
	
	public Terrain(int worldWidth, int worldHeight, int cellWidth, int cellHeight, int textureScale) {
		
		this.worldWidth = worldWidth;
		this.worldHeight = worldHeight;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.tiledScale = textureScale;
		
		tileTextureIds = new String[tiledScale * tiledScale];
		
		for(int k = 0; k < tileTextureIds.length; k++) {
			tileTextureIds[k] = "grass_0";
		}
		
		//use cell width - 1 as cell width includes the 1st cell of the next texture
		//which it doesn't need
		tileWidth = (cellWidth - 1) / tiledScale;
		tileHeight = (cellHeight - 1) / tiledScale;
		
		heightData = new float[cellWidth * cellHeight];
		
		p.println(heightData.length);
		
		// World units per grid step, for example 512 / 128 = 4. The same factor is used on all
		// three axes, so heights are scaled exactly like horizontal distances.
		float s = this.worldWidth / this.cellWidth;
		scale = new PVector(s, s, s);
		// clearMap fills the tile ids and builds the normals before generateMinimap reads those
		// tile ids.
		clearMap();
		
		generateMinimap(100);
	}
	
	public void updateWater() {
		
		// For example, with waterSpeed 100 at frame 157 the sine argument is 1.57, so waterHeight
		// is about defaultWaterHeight + waterDelta.
		float delta = p.sin(p.frameCount / waterSpeed) * waterDelta;
		
		waterHeight = defaultWaterHeight + delta;
	}
	
	@Override
	public void render(PVector cameraLocation) {
		
		gl.glEnable(gl.GL_TEXTURE_2D);
		gl.glPushMatrix();
		gl.glTranslatef(position.x, position.y, position.z);
		gl.glRotatef(p.degrees(rotation.x), 1, 0, 0);
		gl.glRotatef(p.degrees(rotation.y), 0, 1, 0);
		gl.glRotatef(p.degrees(rotation.z), 0, 0, 1);
		
		// Each tile binds its own texture once and then draws its tileWidth by tileHeight cells,
		// with a separate glBegin/glEnd pair per cell.
		for(int tileX = 0; tileX < tiledScale; tileX++) {
			for(int tileY = 0; tileY < tiledScale; tileY++) {
				
				String id = tileTextureIds[(tileY * tiledScale) + tileX];
				useTexture("terrainTexture_" + id, false);
				gl.glBindTexture(gl.GL_TEXTURE_2D, textureId);
				
				for(int cellX = 0; cellX < (tileWidth); cellX++) {
					for(int cellY = 0; cellY < (tileHeight); cellY++) {
						// In wireframe the six vertices of renderCell form one line loop that
						// outlines both triangles.
						if(wireFrame || wireFrameMode) {
							gl.glBegin(gl.GL_LINE_LOOP);
						} else {
							gl.glBegin(gl.GL_TRIANGLES);
						}
						
						renderCell(tileX, tileY, cellX, cellY, scale.x);
						
						gl.glEnd();
					}
				}
				
			}
		}
		
		gl.glPopMatrix();
		
	}
	
	/**
	 * Draws a 4 by 4 grid of textured quads. Their side length uses worldWidth on both axes, so
	 * each quad is square. The alpha follows a slow sine of the frame count, and the colour goes
	 * back to opaque white at the end so later drawing is not tinted.
	 */
	public void renderWater() {
		
		useTexture("terrainTexture_water_12", false);
		gl.glBindTexture(gl.GL_TEXTURE_2D, textureId);
		gl.glColor4f(0, 0, 1, p.sin(p.frameCount / 200f));
		
		for(int i = 0; i < 16; i++) {
	
			// For example, i = 6 gives column 6 % 4 = 2 and row 6 / 4 = 1, so x = 0.5 * worldWidth
			// and z = 0.25 * worldHeight.
			float x = ((i%4) / 4f) * worldWidth;
			float z = ((i/4) / 4f) * worldHeight;
			float u = (1 / 4f) * worldWidth;
			float n = 0;
			gl.glBegin(gl.GL_QUADS);
			gl.glTexCoord2f(0, 0);
			// Each corner is raised by a noise value times 2. The noise is sampled at the corner's
			// position with z shifted by frameCount / 200, so the surface drifts over time.
			n = p.noise(x,z+(p.frameCount / 200f))*2;
			gl.glVertex3f(x, waterHeight+n, z);
			gl.glTexCoord2f(1, 0);
			n = p.noise(x+u,z+(p.frameCount / 200f))*2;
			gl.glVertex3f(x+u, waterHeight+n, z);
			gl.glTexCoord2f(1, 1);
			n = p.noise(x+u,z+u+(p.frameCount / 200f))*2;
			gl.glVertex3f(x+u, waterHeight+n, z+u);
			gl.glTexCoord2f(0, 1);
			n = p.noise(x,z+u+(p.frameCount / 200f))*2;
			gl.glVertex3f(x, waterHeight+n, z+u);
			gl.glEnd();
		}
		gl.glColor4f(1, 1, 1, 1);
	}
	
	/**
	 * Splits the cell along the diagonal from (1,0) to (0,1), giving triangles (0,0),(1,0),(0,1)
	 * and (0,1),(1,1),(1,0). getHeight, getNormal and getInclination use the matching fractionX +
	 * fractionZ < 1 test.
	 */
	private void renderCell(int tileX, int tileY, int cellX, int cellY, float scale) {
		
		cellVertex(tileX, tileY, cellX, cellY, 0, 0, scale);
		cellVertex(tileX, tileY, cellX, cellY, 1, 0, scale);
		cellVertex(tileX, tileY, cellX, cellY, 0, 1, scale);
		
		cellVertex(tileX, tileY, cellX, cellY, 0, 1, scale);
		cellVertex(tileX, tileY, cellX, cellY, 1, 1, scale);
		cellVertex(tileX, tileY, cellX, cellY, 1, 0, scale);
	}
	
	private void cellVertex(int tileX, int tileY, int cellX, int cellY, int addX, int addY, float scale) {
		
		// Converts tile-relative cell indices to grid indices. For example, with tileWidth 32,
		// tileX 1, cellX 5 and addX 1, the vertex sits at grid x 38 with texU 6 / 32, so one
		// texture stretches once across each tile.
		int x = (tileX * (int)tileWidth) + cellX;
		int y = (tileY * (int)tileHeight) + cellY;
		
		PVector n = getNormal(x + addX, y + addY);
		
		gl.glNormal3f(n.x, n.y, n.z);
						
		float texU = (cellX + addX) / tileWidth;
		float texV = (cellY + addY) / tileHeight;
		gl.glTexCoord2f(texU, texV);
		gl.glVertex3f((x + addX) * scale, getHeight(x + addX, y + addY) *  scale, (y + addY) * scale);
	}
	
	/**
	 * Clamps the indices to the grid edges, so neighbour reads such as x + 1 on the last column
	 * return the edge height instead of indexing past the row.
	 */
	public float getHeight(int x, int y) {
		
		if(x < 0) {
			x = 0;
		}
		
		if(y < 0) {
			y = 0;
		}
		
		if(x > cellWidth - 1) {
			x = (int)cellWidth - 1;
		}
		
		if(y > cellHeight - 1) {
			y = (int)cellHeight - 1;
		}
		
		int n = (y * (int)cellWidth) + x;
	
		return heightData[n];
	
	}
	
	/**
	 * Takes world coordinates and returns the height, in world units, of the triangle under the
	 * point. For example, grid point (2.5, 1.25) has fractions 0.5 and 0.25, which sum to less
	 * than 1, so the result is the value halfway between h(2,1) and h(3,1) plus (h(2,2) - h(2,1))
	 * * 0.25, all times scale.y.
	 */
	public float getHeight(float x, float z) {

		x /= scale.x;
		z /= scale.z;
		
		int x1 = (int)x;
		int z1 = (int)z;
		
		float fractionX = x - x1;
		float fractionZ = z - z1;
		
		if(fractionX + fractionZ < 1) {
			float out = p.lerp(getHeight(x1, z1),getHeight(x1 + 1, z1),fractionX);
			out += ((getHeight(x1,z1+1) - getHeight(x1, z1)) * fractionZ);
			return out * scale.y;
		} else {
			// Upper triangle: interpolate along row z1 + 1, then move back up toward row z1 by (1
			// - fractionZ) using the x1 + 1 column.
			float out = p.lerp(getHeight(x1, z1+1),getHeight(x1 + 1, z1+1),fractionX);
			out += ((getHeight(x1+1,z1) - getHeight(x1+1, z1+1)) * (1 - fractionZ));
			return out * scale.y;
		}
		
	}
	
	/**
	 * Unlike getHeight this does not clamp, so the point must lie inside the grid; checkPathLinear
	 * calls constrainToBounds first for that reason.
	 */
	public float getInclination(float x, float z) {
		
		x /= scale.x;
		z /= scale.z;
		
		int x1 = (int)x;
		int z1 = (int)z;
		
		float fractionX = x - x1;
		float fractionZ = z - z1;
		
		// Cell index doubled, because each cell owns two consecutive face entries.
		int id = ((z1 * (int)cellWidth) + x1) * 2;
		
		if(fractionX + fractionZ < 1) {
			return faceInclinations[id];
		} else {
			return faceInclinations[id + 1];
		}	

	}
	
	public float getAzimuth(float x, float z) {
		
		x /= scale.x;
		z /= scale.z;
		
		int x1 = (int)x;
		int z1 = (int)z;
		
		float fractionX = x - x1;
		float fractionZ = z - z1;
		
		int id = ((z1 * (int)cellWidth) + x1) * 2;
		
		if(fractionX + fractionZ < 1) {
			return faceAzimuths[id];
		} else {
			return faceAzimuths[id + 1];
		}	

	}
	
	/**
	 * Only an index past the end of the array is clamped, to the last vertex.
	 */
	public PVector getNormal(int x, int y) {
		int id = (y * (int)cellWidth) + x;
		
		if(id >= vertexNormals.length) {
			id = vertexNormals.length - 1;
		}
		
		return vertexNormals[id];
	}
		
	public PVector getNormal(float x, float z) {
		x /= scale.x;
		z /= scale.z;
		
		int x1 = (int)x;
		int z1 = (int)z;
		
		float fractionX = x - x1;
		float fractionZ = z - z1;
		
		//two face normals per cell
		if(fractionX + fractionZ < 1) {
			return faceNormals[((z1 * (int)cellWidth) + x1) * 2];
		} else {
			return faceNormals[(((z1 * (int)cellWidth) + x1) * 2) + 1];
		}
		
	}
	
	/**
	 * Zeroes heights, drops all nodes and resets every tile to "grass_0", then rebuilds normals so
	 * they match the flat map.
	 */
	public void clearMap() {
		
		for (int i = 0; i < heightData.length; i++) {
			heightData[i] = 0;
		}
		
		nodes = new JOPGroup();
		
		for(int i = 0; i < tileTextureIds.length; i++) {
			tileTextureIds[i] = "grass_0";
		}
		
		redoNormals();
	}
	
	public void redoNormals() {
		
		loadFaceNormals(heightData);
	}
	
	/**
	 * Heights are read through getHeight from heightData, so in only sets the array sizes. Every
	 * normal starts as (0,1,0), and grid points on the last column or row create no faces, so
	 * their face entries stay pointing straight up.
	 */
	public void loadFaceNormals(float[] in) {
		
		//2 * number of square
		faceNormals = new PVector[in.length * 2];
		vertexNormals = new PVector[in.length];
		
		for (int i = 0; i < vertexNormals.length; i++) {
			vertexNormals[i] = new PVector(0, 1, 0);
		}
		
		for (int i = 0; i < faceNormals.length; i++) {
			faceNormals[i] = new PVector(0, 1, 0);
		}
			
		for (int i = 0; i < in.length; i++) { //number of cells == vertices
			
			int x = i % (int)cellWidth;
			int y = i / (int)cellWidth;
					
			if(x != cellWidth-1 && y != cellHeight-1) {
						
				PVector t1 = new PVector(x,getHeight(x,y),y);
				PVector t2 = new PVector(x+1,getHeight(x+1,y),y);
				PVector t3 = new PVector(x,getHeight(x,y+1),y+1);
				PVector t4 = new PVector(x+1,getHeight(x+1,y+1),y+1);
				
				PVector v = PVector.sub(t2, t1);
				PVector u = PVector.sub(t3, t1);
				// For flat ground (t3 - t1) x (t2 - t1) = (0,0,1) x (1,0,0) = (0,1,0), so this
				// winding points the normal up. Because the grid spacing is 1 and the scale is
				// uniform, the direction matches the rendered mesh.
				faceNormals[i * 2] = u.cross(v);
				
				//for the two triangles around this, there are 6 vertices, and 2 of those are shared.
				//adjust the normal by those two. The vertex coordinates are a certain order. 
				//Depending on this order the indexes will change.
				vertexNormals[i].add(faceNormals[i * 2]);
				// The unnormalized face normal is added to each of the triangle's three corners,
				// so steeper faces weigh more. The initial (0,1,0) of every vertex also stays in
				// the sum.
				vertexNormals[i + 1].add(faceNormals[i * 2]);
				vertexNormals[i + (int)cellWidth].add(faceNormals[i * 2]);
				
				v = PVector.sub(t3, t4);
				u = PVector.sub(t2, t4);
				// Second triangle (t2, t4, t3): (t2 - t4) x (t3 - t4) also gives (0,1,0) on flat
				// ground.
				faceNormals[i * 2 + 1] = u.cross(v);
				
				vertexNormals[i + 1].add(faceNormals[i * 2 + 1]);
				vertexNormals[i + (int)cellWidth].add(faceNormals[i * 2 + 1]);
				vertexNormals[i + (int)cellWidth + 1].add(faceNormals[i * 2 + 1]);
			}
			
		}
		
		for (int i = 0; i < vertexNormals.length; i++) {
			vertexNormals[i].normalize();
		}
		//vector coordinate in the coord form of the normal vector
		
		faceInclinations = new float[faceNormals.length];
		faceAzimuths = new float[faceNormals.length];
		
		// Normalizing before coordToSphere makes inclination and azimuth depend only on the
		// direction.
		for (int i = 0; i < faceNormals.length; i++) {
			faceNormals[i].normalize();
			
			PVector v = JOPUtil.coordToSphere(faceNormals[i]);
			faceInclinations[i] = v.y;
			faceAzimuths[i] = v.z;
			
		}
		
		
		
	}
	
	public void changeTile(PVector cameraLocation, String tileTextureId, int x, int y) {
		
		// The picked terrain point is converted to grid units and then to a tile index; a point
		// outside the tile grid leaves the tiles unchanged.
		PVector ray = JOPUtil.screenToTerrain(cameraLocation, this);
		ray.div(scale.x);
		
		int tileX = (int)(ray.x / tileWidth);
		int tileZ = (int)(ray.z / tileHeight);
		
		if(tileX < 0 || tileZ < 0 || tileX >= tiledScale || tileZ >= tiledScale) {
			return;
		}
		int id = (tileZ * tiledScale) + tileX;
		
		tileTextureIds[id] = tileTextureId;

	}
	
	public void fill(String in) {
		for(int i = 0; i < tileTextureIds.length; i++) {
			tileTextureIds[i] = in;
		}
	}
	
	public void changeHeightMap(PVector cameraLocation, int x, int y, int delta) {
		
		// Edits a square of side 2 * heightMapEditRadius whose cells run from cellX - r to cellX +
		// r - 1, skipping cells outside the grid. Normals are not rebuilt here, so redoNormals
		// must follow before rendering or slope queries.
		PVector ray = JOPUtil.screenToGround(cameraLocation, x, y);
		ray.div(scale.x);
		
		int cellX = (int)ray.x;
		int cellZ = (int)ray.z;
		
		float amount = delta;
				
		for(int i = 0; i < (heightMapEditRadius * 2) * (heightMapEditRadius * 2); i++) {			
			int dX = i % (heightMapEditRadius * 2);
			int dZ = i / (heightMapEditRadius * 2);
			
			dX = cellX + dX - heightMapEditRadius;
			dZ = cellZ + dZ - heightMapEditRadius;

			if(dX < 0 || dZ < 0) {
				continue;
			}
			
			if(dX >= cellWidth || dZ >= cellHeight) {
				continue;
			}
			
			if(brush.equals("circle")) {
				float dist = p.dist(dX, dZ, cellX, cellZ);
				
				if(dist > heightMapEditRadius) {
					continue;
				}
				
				// Cosine falloff: full delta at the centre and zero at the radius. For example, r
				// = 10 and dist = 5 gives cos(pi/4), about 0.707 * delta. With "square" the amount
				// stays at delta.
				dist = dist / heightMapEditRadius;
				dist *= p.PI / 2;
				amount = p.cos(dist);
				
				amount *= delta;
				
			} else if(brush.equals("square")) {
				
			}
			
			heightData[(dZ * (int)cellWidth) + dX] += amount;
			
			// The result is clamped into [minHeight, maxHeight].
			if(heightData[(dZ * (int)cellWidth) + dX] > maxHeight) {
				heightData[(dZ * (int)cellWidth) + dX] = maxHeight;
			
			} 
			
			if(heightData[(dZ * (int)cellWidth) + dX] < minHeight) {
				heightData[(dZ * (int)cellWidth) + dX] = minHeight;
			
			} 
			
			
			
		}
	}
	
	public void changeEditRadius(int delta) {
		heightMapEditRadius += delta;
	}
	
	/**
	 * Returns the lines without writing them. Heights are first rounded to two decimals, and the
	 * header keys are written before the M rows because loadMap needs the sizes when it reads
	 * those rows. As a side effect the minimap is regenerated and saved under the new name.
	 */
	public String[] saveMap(String name) { //name without extension
		
		this.mapName = name;
		
		reduceDetail();
		
		String add = "";
		String[] out = new String[0];
		
		out = p.append(out,("N: " + name));
				
		out = p.append(out,("CW: " + cellWidth));
		out = p.append(out,("CH: " + cellHeight));
		out = p.append(out,("WW: " + worldWidth));
		out = p.append(out,("WH: " + worldHeight));
		out = p.append(out,("S: " + tiledScale));
		
		out = p.append(out,("WAH: " + defaultWaterHeight));
		out = p.append(out,("WAS: " + waterSpeed));
		out = p.append(out,("WAD: " + waterDelta));
		
		
		for(int z = 0; z < cellHeight; z++) {
		
			add = "M:";
			for(int x = 0; x < cellWidth; x++) {
				
				add += " ";
				add += heightData[(z * (int)cellWidth) + x];
			}
			
			out = p.append(out, add);
		}
		
		add = "T:";
		for(int i = 0; i < tileTextureIds.length; i++) {
			add += " ";
			add += tileTextureIds[i];
		}
		
		out = p.append(out, add);
		
		// Each node line holds its position followed by the list indices of its connections, which
		// recreateNodeConnections turns back into references after loading.
		for(int i = 0; i < nodes.size(); i++) {
			Node n = (Node)nodes.get(i);
			add = "n: ";
			add += JOPUtil.vectorToString(n.position);

			for(int k = 0; k < n.connections.size(); k++) {
				
				add += " ";
				add += getNodeId(n.connections.get(k));
				
			}
			out = p.append(out, add);
		}
		
		generateMinimap(100);
		
		return out;
		
	}
	
	/**
	 * Dispatches on the first character, then on the second and third. For example, "WAH" sets
	 * defaultWaterHeight while "WW" sets worldWidth, and lower-case 'n' (node) is told apart from
	 * 'N' (name). charAt(0) requires every line to be non-empty.
	 */
	public void loadMap(String[] in) {
		
		nodes = new JOPGroup();
		
		int heightCounter = 0;
		
		for(int i = 0; i < in.length; i++) {
			String[] parts = p.split(in[i],' ');
			switch(in[i].charAt(0)) {
				
				case 'M':
					// The array is allocated at the first M row using the CW and CH values read so
					// far, so those keys must appear earlier.
					if(heightData == null || heightData.length != (int)(cellWidth * cellHeight)) {
						heightData = new float[(int)(cellWidth * cellHeight)];
					}
					for(int n = 1; n < parts.length; n++) {
						// heightCounter counts M rows, so each row fills the next grid row in
						// order.
						heightData[(heightCounter * (int)cellWidth) + (n - 1)] = Float.valueOf(parts[n]);
					}
					heightCounter++;
					break;
				case 'C':
					if(in[i].charAt(1) == 'W') {
						cellWidth = Float.valueOf(parts[1]);
					} if(in[i].charAt(1) == 'H') {
						cellHeight = Float.valueOf(parts[1]);
					}
					break;
				case 'W':
					if(in[i].charAt(1) == 'W') {
						worldWidth = Float.valueOf(parts[1]);
					} if(in[i].charAt(1) == 'H') {
						worldHeight = Float.valueOf(parts[1]);
					}
					if(in[i].charAt(1) == 'A') {
						
						if(in[i].charAt(2) == 'H') {
							defaultWaterHeight = Float.valueOf(parts[1]);
						}
						if(in[i].charAt(2) == 'D') {
							waterDelta = Float.valueOf(parts[1]);
						}
						if(in[i].charAt(2) == 'S') {
							waterSpeed = Float.valueOf(parts[1]);
						}
						if(in[i].charAt(2) == 'd') {
							waterDamage = Float.valueOf(parts[1]);
						}
	
					}
					break;
				case 'S':
					tiledScale = Integer.valueOf(parts[1]);
					
					break;
					
				case 'T':
					
					// These lines must come after S, CW and CH. Integer division gives 129 / 4 =
					// 32, the same as the constructor's (129 - 1) / 4.
					tileWidth = (int)cellWidth / tiledScale;
					tileHeight = (int)cellHeight / tiledScale;
					
					tileTextureIds = new String[tiledScale * tiledScale];
					
					for(int n = 0; n < tileTextureIds.length; n++) {
						tileTextureIds[n] = "grass_0";
					}
					for(int n = 1; n < parts.length; n++) {
						if(parts[n].indexOf('_') == -1) {
							// A bare number gets the default prefix, so "3" becomes "grass_3".
							parts[n] = "grass_" + parts[n];
						}
						tileTextureIds[n-1] = parts[n];
					}
										
					break;
			
				case 'n':
					PVector position = JOPUtil.stringToVector(parts[1]);
					
					Node n = new Node(position);
					
					nodes.add(n);
					
					for(int k = 2; k < parts.length; k++) {
						// Stored as indices only, because a connection may point to a node that
						// appears later in the file.
						n.temporaryConnections.add(Integer.valueOf(parts[k]));
					}
					
					break;
					
				case 'N':
					mapName = parts[1];
					break;
			}
			
		}
		
		float s = worldWidth / cellWidth;
		scale = new PVector(s, s, s);
		
		
		//loading minimap
		PImage map = p.loadImage("maps/" + mapName + "_miniMap.png");
		minimap = p.createGraphics(map.width, map.height, p.P2D);
		minimap.beginDraw();
		minimap.image(map, 0, 0);
		minimap.endDraw();
		
		redoNormals();
		
		recreateNodeConnections();
	}
	
	/**
	 * Clamps x and z in place to [0, (cells - 1) * scale]. For example, with 129 cells and scale
	 * 4, x = 600 becomes 512.
	 */
	public void constrainToBounds(PVector in) {

		if(in.x < 0) {
			in.x = 0;
		} if(in.z < 0) {
			in.z = 0;
		}
		if(in.x/scale.x > cellWidth - 1) {
			in.x = (cellWidth - 1) * scale.x;
		} if(in.z/scale.z > cellHeight - 1) {
			in.z = (cellHeight - 1) * scale.z;
		}
	}
	
	public void generateMinimap(int size) {
		minimap = p.createGraphics(size, size, p.P2D);
		minimap.beginDraw();
		minimap.scale(1, -1);
		// int division, for example 100 / 3 gives tiles 33 pixels wide.
		float tileSize = size / tiledScale;
		
		for(int i = 0; i < tiledScale * tiledScale; i++) {
			int x = i % tiledScale;
			int y = i / tiledScale;
			
			// "grass_0" selects tiles.get("grass").get(0).
			String[] parts = p.split(tileTextureIds[i],'_');
			int id = Integer.valueOf(parts[1]);
						
			minimap.image(tiles.get(parts[0]).get(id), x * tileSize, -y * tileSize, tileSize, -tileSize);
		}
		
		minimap.loadPixels();
		
		PGraphics temp = p.createGraphics(minimap.width, minimap.height, p.P2D);
		temp.loadPixels();
		
		// Copying the pixels in reverse order rotates the image by 180 degrees.
		for(int i = 0; i < minimap.pixels.length; i++) {
			temp.pixels[temp.pixels.length - i - 1] = minimap.pixels[i];
		}
		
		minimap = temp;
		minimap.endDraw();
		
		minimap.save(p.dataPath("maps/" + mapName + "_miniMap.png"));
	}
	
	/**
	 * Truncates toward zero at two decimals, so 1.239 becomes 1.23 and -1.239 becomes -1.23, and
	 * then rebuilds normals from the new heights.
	 */
	public void reduceDetail() {
		
		for(int i = 0; i < heightData.length; i++) {
			float temp = heightData[i];
			
			temp *= 100;
			
			temp = (int)temp;

			temp /= 100;
			
			heightData[i] = temp;
						
		}
		
		redoNormals();
		
	}
	
	/**
	 * Each new point (x, z) takes the old height at (x * factor, z * factor). With factor 2, cell
	 * (10, 5) copies old (20, 10), so features shrink by half. Positions are divided by the same
	 * factor so they stay on the same ground; normals are not rebuilt here.
	 */
	public void scaleTerrain(float factor) {
		
		float[] newHeightData = new float[heightData.length];
		
		for(int i = 0; i < newHeightData.length; i++) {
			
			int x = i % (int)cellWidth;
			int z = i / (int)cellWidth;
			
			// Compound assignment casts back to int, so with factor 0.5 the value 3 becomes 1.
			x *= factor;
			z *= factor;
			
			newHeightData[i] = getHeight(x, z);
		}
		
		heightData = newHeightData;
		
		for(int i = 0; i < Entity.units.size(); i++) {
			Unit unit = (Unit)Entity.units.get(i);
			unit.position.x /= factor;
			unit.position.z /= factor;
		}
	
		for(int i = 0; i < Entity.scenery.size(); i++) {
			Scenery scenery = (Scenery)Entity.scenery.get(i);
			scenery.position.x /= factor;
			scenery.position.z /= factor;
		}
		
		for(int i = 0; i < Entity.terrain.nodes.size(); i++) {
			Node node = (Node)Entity.terrain.nodes.get(i);
			node.position.x /= factor;
			node.position.z /= factor;
		}
		
		for(int i = 0; i < Entity.gameState.hotspots.size(); i++) {
			Hotspot hotspot = (Hotspot)Entity.gameState.hotspots.get(i);
			hotspot.position.x /= factor;
			hotspot.position.z /= factor;
		}
		
	}
	
	public void recreateNodeConnections() {
		
		for(int i = 0; i < nodes.size(); i++) {
			Node n = (Node)nodes.get(i);
			
			for(int k = 0; k < n.temporaryConnections.size(); k++) {
				// Resolves the stored indices against the full node list, which must be complete
				// first.
				n.connections.add((Node)nodes.get(n.temporaryConnections.get(k)));
			}
		}
	}
	
	public int getNodeId(Node n) {
		
		for(int i = 0; i < nodes.size(); i++) {
			// Compares by identity and returns -1 when the node is not in the list.
			if(nodes.get(i) == n) {
				return i;
			}	
		}
		
		return -1;
	}
	
	////pathfinding stuff
	
	public boolean checkPathLinear(PVector v1, PVector v2, float maxSlope) {
		
		// Steps every 0.5 world units from v1 toward v2, excluding v2 itself; a distance of 2
		// samples offsets 0, 0.5, 1 and 1.5. Each sample is clamped into the grid, and the first
		// face steeper than maxSlope fails the check. A zero distance returns true.
		float dist = PVector.dist(v1, v2);
		
		for(float offset = 0; offset < dist; offset += 0.5) {
			PVector loc = JOPUtil.lerpVector(v1, v2, offset / dist);
			
			constrainToBounds(loc);
			
			if(getInclination(loc.x, loc.z) > maxSlope) {
				return false;
			}
		}
		
		return true;
		
	}
	
	public ArrayList<Node> getNodePath(PVector start, PVector dest) {
		
		ArrayList<Node> out = new ArrayList<Node>();
		
		if(nodes.members.size() == 0) {
			return out;
		}
		
		Node startNode = getClosestNode(nodes.members, start);
		Node endNode = getClosestNode(nodes.members, dest);
		
		// The route is built from the end node backward, so after pathRecurse it runs from end to
		// start. Trimming against dest, reversing, and trimming against start lets each end skip
		// nodes it can reach in a straight line.
		out.add(endNode);
		
		out = pathRecurse(out, startNode);
		
		out = encroach(dest, out);
		
		out = reversePath(out);
		
		out = encroach(start, out);
		
		return out;
	}
	
	private ArrayList<Node> encroach(PVector test, ArrayList<Node> in) {
		
		// At least one node is always kept. For example, in [A, B, C], if test can reach B
		// directly then A is dropped, and the check moves on to C.
		while(in.size() >= 2) {
			
			if(checkPathLinear(test,in.get(1).position, 1)) {
				in.remove(0);
			} else {
				
				break;
			}
		}
		
		return in;
	}
	
	private ArrayList<Node> reversePath(ArrayList<Node> in) {
		ArrayList<Node> out = new ArrayList<Node>(in.size());
		
		for(int i = in.size() - 1; i >= 0; i--) {
			out.add(in.get(i));
		}
		
		return out;
	}
	
	/**
	 * Exhaustive depth-first search: if the last node connects straight to goal, goal is appended.
	 * Otherwise each unvisited neighbour is tried on a copy of the path, and the shortest complete
	 * result is kept. An empty list means no route exists, and the cost can grow exponentially
	 * with the node count.
	 */
	private ArrayList<Node> pathRecurse(ArrayList<Node> in, Node goal) {
		
		ArrayList<Node> connections = in.get(in.size() - 1).connections;
		
		if(listContainsNode(connections, goal)) {
			in.add(goal);
			return in;
		}
		
		ArrayList<Node> out = new ArrayList<Node>();
		
		float bestDistance = -1;
		float distance = 0;
		
		for(int i = 0; i < connections.size(); i++) {
			Node n = connections.get(i);
			
			if(!listContainsNode(in,n)) {
				ArrayList<Node> test = new ArrayList<Node>(in);
				
				test.add(n);
				
				test = pathRecurse(test, goal);
				
				distance = getDistanceOfPath(test);
				
				// Only non-empty results reached the goal, so dead ends are never chosen.
				if(test.size() > 0 && (bestDistance == -1 || distance < bestDistance)) {
					bestDistance = distance;
					out = test;
				}
			}
			
		}
		
		return out;
	}
	
	private float getDistanceOfPath(ArrayList<Node> path) {
		
		float out = 0;
		
		for(int i = 0; i < path.size() - 1; i++) {
			Node n = path.get(i);
			Node n2 = path.get(i + 1);
			
			// Distances are measured on the horizontal x-z plane; height differences are ignored.
			out += p.dist(n.position.x, n.position.z, n2.position.x, n2.position.z);
		}
		
		return out;
	}
	
	
	private Node getClosestNode(ArrayList<JOPObject> nodes, PVector position) {
		
		Node finalNode = null;
		float bestDistance = -1;
		
		for(int i = 0; i < nodes.size(); i++) {
			Node n = (Node)nodes.get(i);
			
			float d = p.dist(position.x, position.z, n.position.x, n.position.z);
			
			// The -1 marks that nothing has been seen yet; on ties the first node wins, and an
			// empty list yields null.
			if(bestDistance == -1 || d < bestDistance) {
				bestDistance = d;
				finalNode = n;
			}
			
		}
		
		return finalNode;
		
	}
	
	private boolean listContainsNode(ArrayList<Node> in, Node check) {
		
		for(int i = 0; i < in.size(); i++) {
			// Compares by identity, not equals.
			if(in.get(i) == check) {
				return true;
			}
		}
		
		return false;
	}
	
}
