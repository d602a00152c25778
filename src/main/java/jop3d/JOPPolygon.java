/*
 * Holds one face's vertices, vertex normals and texture coordinates and draws them as a filled
 * polygon or a line loop. The arrays are set whole by the setters or grown one entry at a time
 * with Processing's append. render reads index i of all three arrays, so the normal and texture
 * arrays need at least as many entries as vertices.
 */
package jop3d;

import processing.core.PVector;

public class JOPPolygon extends JOPBridge
{
	
	PVector[] vertices = new PVector[0];
	PVector[] vertexNormals = new PVector[0];
	PVector[] textureVertices = new PVector[0];
	
	PVector normal;
	
	public void setVertices(PVector[] in)
	{
		vertices = in;
	}
	
	public void addVertex(PVector in)
	{
		vertices = (PVector[])p.append(vertices, in);
	}
	
	public void setVertexNormals(PVector[] in)
	{
		vertexNormals = in;
	}
	
	public void addVertexNormal(PVector in)
	{
		vertexNormals = (PVector[])p.append(vertexNormals, in);
	}
	
	public void setTextureVertices(PVector[] in)
	{
		textureVertices = in;
	}
	
	public void addTextureVertex(PVector in)
	{
		textureVertices = (PVector[])p.append(textureVertices, in);
	}
	
	public void computeNormal()
	{
		// Needs at least three vertices. The normal is (v2-v0) x (v1-v0), so its sign follows the
		// winding order.
		PVector u = PVector.sub(vertices[2], vertices[0]);
		PVector v = PVector.sub(vertices[1], vertices[0]);
		
		normal = u.cross(v);
		normal.normalize();
	}
	
	
	public void render(PVector rot, boolean wireFrame, float scale)
	{
		if (wireFrame)
		{
			gl.glBegin(gl.GL_LINE_LOOP);
		} else {
			
			gl.glBegin(gl.GL_POLYGON);
		}
		
		for (int i = 0; i < vertices.length; i++)
		{
			gl.glNormal3f(vertexNormals[i].x, vertexNormals[i].y, vertexNormals[i].z);
			gl.glTexCoord2f(textureVertices[i].x, textureVertices[i].y);
			// Only positions are scaled; normals and texture coordinates are sent unchanged.
			gl.glVertex3f(vertices[i].x * scale, vertices[i].y * scale, vertices[i].z * scale);
		}
		
		gl.glEnd();
	}
}
