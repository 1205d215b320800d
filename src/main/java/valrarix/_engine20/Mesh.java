/*
 * Loads an animated mesh from a chunked binary stream, a line-based text stream or raw arrays,
 * uploads it to GL buffer objects, and draws it, optionally blending two frames in the shader.
 * Both file readers parse into flat float and short arrays and pass them to createFromArrays. That
 * method can derive per-vertex tangents, then creates a vertex, normal and optional tangent buffer
 * for each frame, plus one index and one texture-coordinate buffer shared by all frames. Drawing
 * runs setup, draw, clear: setup binds the frame's attributes and the index buffer the indexed
 * draw reads. Named tags hold a position and normal per frame, and failed lookups fall back to a
 * shared origin tag.
 */
package valrarix._engine20;

import android.opengl.GLES20;
import android.util.Log;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Set;

/**
 * Holds the GL buffer names and counts for one loaded mesh; a create method has to run before
 * rendering or unloading, because frames stays null until then.
 */
public class Mesh {
	/**
	 * Shared fallback tag with one frame at the origin facing +Z. The first constructor call
	 * builds it, and it is returned whenever a tag or a tag frame cannot be found.
	 */
	private static Tag tagOrigin = null;

	/**
	 * One entry per animation frame, each owning its own buffer names; the array length sets the
	 * valid frame range 0 to length-1.
	 */
	protected Frame frames[];
	/**
	 * Vertex count per frame; used as the point count in renderPoints and as the per-frame stride
	 * in the flat arrays.
	 */
	protected int numElements;
	/**
	 * Number of shorts in the index buffer, three per triangle, passed as the count to
	 * glDrawElements.
	 */
	protected int numIndices;
	protected int numTriangles;
	
	public String meshName;
	
	/**
	 * Tag name to tag map; stays null when the loaded data had no tags, which getTag and
	 * getTagNames treat as the empty case.
	 */
	private HashMap<String, Tag> tags = null;
	
	/**
	 * GL buffer names shared by every frame; 0 until createFromArrays runs.
	 */
	private int bufTCHandle = 0;
	private int bufIndexHandle = 0;
	
	/**
	 * The null check runs on every construction, but only the first one finds tagOrigin unset and
	 * builds it.
	 */
	public Mesh() {
		if (tagOrigin == null) {
			tagOrigin = new Tag(1);
			tagOrigin.addPosition(0.0f, 0.0f, 0.0f, 0);
			tagOrigin.addNormal(0.0f, 0.0f, 1.0f, 0);
		}
	}
	

	/**
	 * GL buffer names for one animation frame; a tangent name of 0 means no tangent buffer, which
	 * the render setup tests with > 0.
	 */
	protected class Frame {
		public int bufVertexHandle = 0;
		public int bufNormalHandle = 0;
		public int bufTangentHandle = 0;
	}
	
	/**
	 * Returns the frame number of the last frame in the model.
	 */
	public int getLastFrame() {
		// A mesh with a single frame returns 0.
		return frames.length - 1;
	}
	
	/**
	 * Returns null rather than an empty array when there are no tags; otherwise the names come in
	 * the key set's iteration order, which HashMap does not fix.
	 */
	public String[] getTagNames() {
    	if (tags == null || tags.size() == 0)
    		return null;
    	
    	Set<String> tagNames = tags.keySet();
    	int numTags = tagNames.size();
    	
    	// Sized to the key count so toArray fills and returns this array instead of allocating
    	// another.
    	String [] sReturn = new String[numTags];
    	return tagNames.toArray(sReturn);
	}
    
	/**
	 * Never returns null: a mesh with no tags and a name not in the map both log an error and
	 * yield the shared origin tag.
	 */
	public Tag getTag(String tagName) {
		if (tags == null) {
			Log.v("KF Engine", "ERROR: Attempted to acquire tag, but model " + meshName + " has no tags: " + tagName);
			return tagOrigin;
		}
		
		// A missing key gives null from the map, which falls through to the fallback below, as
		// does any exception thrown during the lookup.
		try {
			Tag result = tags.get(tagName);
			if (result != null)
				return result;
		} catch (Exception e) {
		}
		
		Log.v("KF Engine", "ERROR: Couldn't find tag in model " + meshName + ": " + tagName);
		return tagOrigin;
	}
	
	/**
	 * Frees the per-frame vertex, normal and tangent buffers, then the shared index and texture
	 * coordinate buffers. A single two-slot direct buffer is reused for every delete call.
	 */
	public synchronized void unload(GL20 gl) {
		ByteBuffer idBufferBytes = ByteBuffer.allocateDirect(8);  // 8 bytes for two integers (vertex + normal)
		idBufferBytes.order(ByteOrder.nativeOrder());
		IntBuffer idBuffer = idBufferBytes.asIntBuffer();
		
		// For each frame, the normal and vertex names are deleted in one two-name call; the
		// tangent name then reuses slot 0 and is deleted with a count of 1.
		for (int i=0; i<frames.length; i++) {
			idBuffer.put(0, frames[i].bufNormalHandle);
			idBuffer.put(1, frames[i].bufVertexHandle);
			((Buffer) idBuffer).position(0);
			gl.glDeleteBuffers(2, idBuffer);
			// 0 when no tangents were generated, and GL ignores a name of 0.
			idBuffer.put(0, frames[i].bufTangentHandle);
			gl.glDeleteBuffers(1, idBuffer);
		}
		
		// Extra handles, not attached to particular frames, go here
		idBuffer.put(0, bufIndexHandle);
		idBuffer.put(1, bufTCHandle);
		((Buffer) idBuffer).position(0);
		gl.glDeleteBuffers(2, idBuffer);
	}
	
	
	/***** Mesh creation *****/
	
	public synchronized void createFromBinaryFile(GL20 gl, InputStream inputStream, String name, boolean generateTangents) {
		// Chunks are read in a fixed order: header, WIND, TEXT, VERT, NORM, then TAGS for version
		// 5 and above. Each chunk tag is preceded by 4 skipped bytes and followed by a count and
		// padding.
		float [] vertexList;
		float [] normalList;
		float [] tcList;
		short [] indices;
		// Tags are collected here and only assigned to the field after createFromArrays returns,
		// so a failed read leaves the field as it was.
		HashMap<String, Tag> tagList = new HashMap<String, Tag>();
		
		Log.v("KF Engine", " - reading as binary");
		
		// Set before parsing so the error log and createFromArrays see the given name;
		// createFromArrays supplies a default only when this is null.
		meshName = name;
		
		try {
			// DataInputStream reads ints, shorts and floats in big-endian order.
			DataInputStream inData = new DataInputStream(inputStream);

			// File header
			byte [] segchars = new byte[4];
			inData.read(segchars, 0, 4);
			// Any chunk mismatch throws a bare Exception, which the catch at the end turns into a
			// RuntimeException naming the model.
			if (segchars[0] != 'B' || segchars[1] != 'M' || segchars[2] != 'D' || segchars[3] != 'L') {
				Log.v("KF Engine", " - invalid chunk tag: BMDL");
				throw new Exception();
			}

			// File version
			int fileVersion = inData.readInt();

			// Number of elements
			int fileElements = inData.readInt();
			
			// Number of frames
			int fileFrames = inData.readInt();
			
			// 12 bytes of padding
			inData.skip(12);
			
			// Index (winding order) buffer
			inData.skip(4); inData.read(segchars, 0, 4);
			if (segchars[0] != 'W' || segchars[1] != 'I' || segchars[2] != 'N' || segchars[3] != 'D') {
				Log.v("KF Engine", " - invalid chunk tag: WIND");
				throw new Exception();
			}
			// Each winding is one triangle of three 16-bit indices, so 10 windings fill 30 shorts.
			int numWindings = inData.readInt();
			indices = new short[numWindings * 3];
			inData.skip(8);		// Padding
			int curReadIndex = 0;
			for (int i=0; i<numWindings; i++) {
				indices[curReadIndex  ] = inData.readShort();
				indices[curReadIndex+1] = inData.readShort();
				indices[curReadIndex+2] = inData.readShort();
				curReadIndex += 3;
			}

			// Texture coordinates
			inData.skip(4); inData.read(segchars, 0, 4);
			if (segchars[0] != 'T' || segchars[1] != 'E' || segchars[2] != 'X' || segchars[3] != 'T') {
				Log.v("KF Engine", " - invalid chunk tag: TEXT");
				throw new Exception();
			}
			// Texture coordinates are stored once, two floats each, and shared by every frame.
			int numTC = inData.readInt();
			tcList = new float[numTC * 2];
			inData.skip(8);		// Padding
			curReadIndex = 0;
			for (int i=0; i<numTC; i++) {
				tcList[curReadIndex  ] = inData.readFloat();
				tcList[curReadIndex+1] = inData.readFloat();
				curReadIndex += 2;
			}

			// Vertices
			inData.skip(4); inData.read(segchars, 0, 4);
			if (segchars[0] != 'V' || segchars[1] != 'E' || segchars[2] != 'R' || segchars[3] != 'T') {
				Log.v("KF Engine", " - invalid chunk tag: BVRT");
				throw new Exception();
			}
			// The vertex count is per frame. The chunk holds all frames back to back with frame 0
			// first, which createFromArrays slices by vertex count times 3.
			int numVertices = inData.readInt();
			vertexList = new float[numVertices * 3 * fileFrames];
	        // Divisor for version 4 and later short coordinates; a stored 0 becomes 128, so a
	        // short value of 256 reads as 2.0.
	        int vertScale = inData.readInt();
	        if (vertScale == 0)
	            vertScale = 128;
			inData.skip(4);		// Padding
			curReadIndex = 0;
			// The version decides the storage: 4 and above reads three shorts per vertex divided
			// by vertScale, older files three floats. The number of bytes consumed differs
			// accordingly.
			for (int i=0; i < numVertices*fileFrames; i++) {
				if (fileVersion >= 4) {
					// Version 4 compressed coordinates as shorts
					vertexList[curReadIndex  ] = (float)inData.readShort()/vertScale;
					vertexList[curReadIndex+1] = (float)inData.readShort()/vertScale;
					vertexList[curReadIndex+2] = (float)inData.readShort()/vertScale;
					curReadIndex += 3;
				} else {
					vertexList[curReadIndex  ] = inData.readFloat();
					vertexList[curReadIndex+1] = inData.readFloat();
					vertexList[curReadIndex+2] = inData.readFloat();
					curReadIndex += 3;
				}
			}
			
			// Normals
			inData.skip(4); inData.read(segchars, 0, 4);
			if (segchars[0] != 'N' || segchars[1] != 'O' || segchars[2] != 'R' || segchars[3] != 'M') {
				Log.v("KF Engine", " - invalid chunk tag: NORM");
				throw new Exception();
			}
			// Like the vertex count, the normal count is per frame and is multiplied by the frame
			// count to size the array.
			int numNormals = inData.readInt();
			normalList = new float[numNormals * 3 * fileFrames];
			inData.skip(8);		// Padding
			curReadIndex = 0;
			for (int i=0; i < numNormals*fileFrames; i++) {
				// Each component is a signed byte divided by 127, so 127 maps to 1.0 and -127 to
				// -1.0.
				if (fileVersion >= 3) {
					// Version 3 compressed normals as bytes
					normalList[curReadIndex  ] = (float)inData.readByte()/127.0f;
					normalList[curReadIndex+1] = (float)inData.readByte()/127.0f;
					normalList[curReadIndex+2] = (float)inData.readByte()/127.0f;
					curReadIndex += 3;
				} else {
					normalList[curReadIndex  ] = inData.readFloat();
					normalList[curReadIndex+1] = inData.readFloat();
					normalList[curReadIndex+2] = inData.readFloat();
					curReadIndex += 3;
				}
			}
			
			// Tags (if any)
			if (fileVersion >= 5) {
				inData.skip(4); inData.read(segchars, 0, 4);
				if (segchars[0] != 'T' || segchars[1] != 'A' || segchars[2] != 'G' || segchars[3] != 'S') {
					Log.v("KF Engine", " - invalid chunk tag: TAGS");
					throw new Exception();
				}
				// Each tag record is a 16-byte name followed, for each frame, by a position and a
				// normal of three floats each. One tag in a 2-frame file therefore takes 16 + 2*24
				// = 64 bytes.
				int numTags = inData.readInt();
				inData.skip(8);		// Padding
				for (int i=0; i<numTags; i++) {
					// Read the tag's attributes
					Tag currentTag = new Tag(fileFrames);
					byte rawTagName [] = new byte[16];
					inData.read(rawTagName, 0, 16);
					for (int ii=0; ii<fileFrames; ii++) {
						float x, y, z;
						x = inData.readFloat();
						y = inData.readFloat();
						z = inData.readFloat();
						currentTag.addPosition(x, y, z, ii);
						x = inData.readFloat();
						y = inData.readFloat();
						z = inData.readFloat();
						currentTag.addNormal(x, y, z, ii);
					}
					
					// Clean up the tag name into a more useful format
					String tagName = new String(rawTagName).trim();
					
					// The trim above strips padding at both ends, including zero bytes, because
					// trim drops every character at or below a space. A repeated name overwrites
					// the earlier tag.
					tagList.put(tagName, currentTag);
					Log.v("KF Engine", " - Reading tag \"" + tagName + "\"");
				}
			}

			// Done reading, create the VBOs
			createFromArrays(gl, vertexList, normalList, tcList, indices, fileElements, fileFrames, generateTangents);
			
			// Transfer over the tag data if any was present
			if (tagList.size() > 0)
				tags = tagList;
			
			inputStream.close();
			
		} catch (Exception e) {
			Log.v("KF Engine", " - ERROR reading model!");
			e.printStackTrace();
			// Every failure inside the try, including a bad chunk tag, an early end of stream or
			// an exception from createFromArrays, surfaces as a RuntimeException with the cause
			// attached.
			throw new RuntimeException("Couldn't read model " + name, e);
		}
	}
	
	// Alternate, text-based mesh creation.
	public synchronized void createFromTextFile(GL20 gl, InputStream inputStream, String name, boolean generateTangents) {
		// Line-oriented reader: a keyword line allocates an array and sets readState, and each
		// following line with more than two tokens is parsed into the array that state selects.
		float [] vertexList = null;
		float [] normalList = null;
		float [] tcList = null;
		short [] indices = null;
		HashMap<String, Tag> tagList = new HashMap<String, Tag>();
		Tag currentTag = null;
		
		// readState is 1 for vertices, 2 for texture coordinates, 3 for normals, 4 for windings
		// and 5 for tag frames. It is 0 until a section keyword appears, so data lines before any
		// keyword match no case.
		int readState = 0;
		int vReadIndex = 0, nReadIndex = 0, tReadIndex = 0, iReadIndex = 0, tagReadIndex = 0;
		// Defaults to 1. A numframes line must come before the vertex, normal and tag lines for
		// their arrays to get one slot per frame.
		int numFrames = 1;
		
		// Holds the current line so the error message can show where parsing stopped.
		String line = "";
		
		Log.v("KF Engine", " - reading as text");
		
		meshName = name;
		
		try {
			// Load the entire file into one big string
			byte b[] = new byte[inputStream.available()];
			inputStream.read(b);
			// Lowercasing makes keywords case-insensitive, and it also lowercases tag names.
			String fileLines[] = new String(b).toLowerCase().split("\n");
			
			// Now go through the lines and do something with them
			for (int i=0; i < fileLines.length; i++) {
				line = fileLines[i].trim();
				// Splits on single whitespace characters, so two spaces in a row yield an empty
				// token and shift the later fields.
				String segs[] = line.split("\\s");

				// Is this a keyword or a data line?
				if (segs[0].contains("vertex")) {
					// Keywords are matched with contains in this order, so the tc test comes
					// before tag and frame, and numframes before frame. Only the first vertex
					// header allocates an array.
					if (vertexList == null)
						vertexList = new float[Integer.parseInt(segs[1]) * 3 * numFrames];
					readState = 1;
				} else if (segs[0].contains("normal")) {
					if (normalList == null)
						normalList = new float[Integer.parseInt(segs[1]) * 3 * numFrames];
					readState = 3;
				} else if (segs[0].contains("tc")) {
					// Texture coordinates are per element, not per frame, with two floats each.
					tcList = new float[Integer.parseInt(segs[1]) * 2];
					readState = 2;
				} else if (segs[0].contains("winding")) {
					indices = new short[Integer.parseInt(segs[1]) * 3];
					readState = 4;
				} else if (segs[0].contains("numframes")) {
					numFrames = Integer.parseInt(segs[1]);
				} else if (segs[0].contains("tag")) {
					String tagName = segs[1];
					// Each tag gets numFrames slots; its data lines fill frames 0, 1, 2 in order
					// through tagReadIndex.
					currentTag = new Tag(numFrames);
					tagList.put(tagName, currentTag);
					readState = 5;
					tagReadIndex = 0;
				} else if (segs[0].contains("frame")) {
					// Frame markers are ignored
				} else if (segs.length > 2) {
					// segs[0] is skipped, so a vertex line reads tokens 1 to 3 and a tag line
					// reads tokens 1 to 6.
					switch (readState) {
					case 1:
						vertexList[vReadIndex  ] = Float.parseFloat(segs[1]);
						vertexList[vReadIndex+1] = Float.parseFloat(segs[2]);
						vertexList[vReadIndex+2] = Float.parseFloat(segs[3]);
						vReadIndex += 3;
						break;
					case 2:
						tcList[tReadIndex  ] = Float.parseFloat(segs[1]);
						tcList[tReadIndex+1] = Float.parseFloat(segs[2]);
						tReadIndex += 2;
						break;
					case 3:
						normalList[nReadIndex  ] = Float.parseFloat(segs[1]);
						normalList[nReadIndex+1] = Float.parseFloat(segs[2]);
						normalList[nReadIndex+2] = Float.parseFloat(segs[3]);
						nReadIndex += 3;
						break;
					case 4:
						indices[iReadIndex  ] = Short.parseShort(segs[1]);
						indices[iReadIndex+1] = Short.parseShort(segs[2]);
						indices[iReadIndex+2] = Short.parseShort(segs[3]);
						iReadIndex += 3;
						break;
					case 5:
						float posX, posY, posZ, normX, normY, normZ;
						posX = Float.parseFloat(segs[1]);
						posY = Float.parseFloat(segs[2]);
						posZ = Float.parseFloat(segs[3]);
						normX = Float.parseFloat(segs[4]);
						normY = Float.parseFloat(segs[5]);
						normZ = Float.parseFloat(segs[6]);
											
						currentTag.addPosition(posX, posY, posZ, tagReadIndex);
						currentTag.addNormal(normX, normY, normZ, tagReadIndex);
						tagReadIndex++;
						break;
					}
				}
			}
			
			// Sanity checks
			assert tReadIndex/2 == vReadIndex/numFrames/3;
			// Asserts only run when assertions are enabled. They compare the texture-coordinate
			// count with the per-frame vertex and normal counts.
			assert tReadIndex/2 == nReadIndex/numFrames/3;
			assert tReadIndex == tcList.length;
			
			// The element count comes from the texture coordinates: 4 tc lines give a tReadIndex
			// of 8 and 4 elements.
			int numElements = tReadIndex/2;
			createFromArrays(gl, vertexList, normalList, tcList, indices, numElements, numFrames, generateTangents);
			
			// Transfer over the tag data if any was present
			if (tagList.size() > 0)
				tags = tagList;

			inputStream.close();
			
		} catch (Exception e) {
			Log.v("KF Engine", "ERROR reading model, line: " + line);
			// Rethrown unchecked, with the last line read appended, for any parse, index or GL
			// failure.
			throw new RuntimeException("Couldn't read model " + name + ", line: " + line, e);
		}
	}

	/**
	 * Takes flat arrays laid out frame after frame. vertex and normal hold 3*aNumElements floats
	 * per frame, tc holds 2 per element shared by all frames, and indices holds three per
	 * triangle. Tangents are derived if requested, then buffers are uploaded per frame plus a
	 * shared index and texture-coordinate pair.
	 */
	public synchronized void createFromArrays(GL20 gl, float [] vertex, float [] normal, float [] tc, short [] indices, int aNumElements, int numFrames, boolean generateTangents) {
		int iCapacity = indices.length;
		// Integer division drops any trailing indices that do not make a full triangle.
		numTriangles = iCapacity / 3;
		this.frames = new Frame[numFrames];
		this.numElements = aNumElements;
		if (this.meshName == null)
			this.meshName = "CreatedFromArrays";
		
		// Pre-calculate some useful values
		int length2 = aNumElements * 2;
		int length3 = aNumElements * 3;
		int length4 = aNumElements * 4;
		// Byte sizes for one frame; 100 elements give 1200 vertex bytes, 800 texture-coordinate
		// bytes and 1600 tangent bytes.
		int vertexBufferBytes = length3 * 4;  // 3 coordinates, 4 bytes per float
		int normalBufferBytes = length3 * 4;  // 3 coordinates, 4 bytes per float
		int tcBufferBytes = length2 * 4;      // 2 coordinates, 4 bytes per float
		int tangentBufferBytes = length4 * 4; // 4 coordinates, 4 bytes per float
		int indexBufferBytes = iCapacity * 2; // 2 bytes per short
		
		float [] tempTangent;
		float [] tempBiTangent;
		float [] tangent = null;
		
		// Generate tangents, if requested		
		if (generateTangents) {
			// Scratch sums of triangle tangents and bitangents, three floats per vertex per frame.
			tempTangent = new float[numElements * 3 * numFrames];		// Temp
			tempBiTangent = new float[numElements * 3 * numFrames];		// Temp
			// Output: four floats per vertex per frame, an xyz tangent plus a handedness sign.
			tangent = new float[numElements * 4 * numFrames];			// RETURN VALUE
			// First pass: adds each triangle's tangent onto its three vertices for every frame.
			// Only positions change between frames, and the frame is picked by the offset
			// fnum*3*numElements.
			for (int fnum=0; fnum < numFrames; fnum++)
				for (int i=0; i < numTriangles; i++)
					tangentsForTriangleList(tempTangent, tempBiTangent, vertex, tc, fnum * 3 * numElements, indices[i*3], indices[i*3+1], indices[i*3+2]);
			// This pass must run after the first is complete because it reads the finished sums.
			// Its index numElements*fnum+i is scaled to 3 or 4 floats inside the callee.
			for (int fnum=0; fnum < numFrames; fnum++)
				for (int i=0; i < numElements; i++)
					normalizeTangentsList(tangent, tempTangent, tempBiTangent, normal, numElements * fnum + i);
		}
		
		// Now we create the GL buffers.  Buffers must persist so we can access them later		
		
		ByteBuffer idBufferBytes = ByteBuffer.allocateDirect(8);
		idBufferBytes.order(ByteOrder.nativeOrder());
		// The vertex and normal staging buffers are one frame long and are refilled for each frame
		// before its upload.
		ByteBuffer bufVertexDirect = ByteBuffer.allocateDirect(vertexBufferBytes);
		bufVertexDirect.order(ByteOrder.nativeOrder());
		ByteBuffer bufNormalDirect = ByteBuffer.allocateDirect(normalBufferBytes);
		bufNormalDirect.order(ByteOrder.nativeOrder());
		IntBuffer idBuffer = idBufferBytes.asIntBuffer();
		FloatBuffer bufVertex = bufVertexDirect.asFloatBuffer();
		FloatBuffer bufNormal = bufNormalDirect.asFloatBuffer();
		
		for (int i=0; i<numFrames; i++) {
			frames[i] = new Frame();
			Frame f = frames[i];
			
			// Vertex buffer
			((Buffer) bufVertex).position(0);
			// Copies frame i's slice starting at i*length3; the following position(0) rewinds so
			// glBufferData reads from the start.
			bufVertex.put(vertex, i * length3, length3);
			((Buffer) bufVertex).position(0);
			
			// Normal Buffer
			((Buffer) bufNormal).position(0);
			bufNormal.put(normal, i * length3, length3);
			((Buffer) bufNormal).position(0);
			
			// Create and bind vertex and normal buffers
			gl.glGenBuffers(2, idBuffer);
			f.bufVertexHandle = idBuffer.get(0);
			gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, f.bufVertexHandle);
			gl.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBufferBytes, bufVertex, GLES20.GL_STATIC_DRAW);
			// Unbinding after each upload leaves GL_ARRAY_BUFFER at 0 for the next step.
			gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			
			f.bufNormalHandle = idBuffer.get(1);
			gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, f.bufNormalHandle);
			gl.glBufferData(GLES20.GL_ARRAY_BUFFER, normalBufferBytes, bufNormal, GLES20.GL_STATIC_DRAW);
			gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			
			// Tangent Buffer, if we're generating
			if (generateTangents) {
				// A new direct buffer for each frame, sized for one frame's tangents.
				ByteBuffer bufTangentDirect = ByteBuffer.allocateDirect(tangentBufferBytes);
				bufTangentDirect.order(ByteOrder.nativeOrder());
				FloatBuffer bufTangent = bufTangentDirect.asFloatBuffer();
	
				((Buffer) bufTangent).position(0);
				bufTangent.put(tangent, i * length4, length4);
				((Buffer) bufTangent).position(0);
				
				// Overwrites slot 0 only; slot 1 still holds the normal name and is not read here.
				gl.glGenBuffers(1, idBuffer);
				f.bufTangentHandle = idBuffer.get(0);
				gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, f.bufTangentHandle);
				gl.glBufferData(GLES20.GL_ARRAY_BUFFER, tangentBufferBytes, bufTangent, GLES20.GL_STATIC_DRAW);
				gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			}
		}
		
		// Texture coordinates are shared by all frames, so they go outside of the loop
		ByteBuffer bufTCDirect = ByteBuffer.allocateDirect(tcBufferBytes);
		bufTCDirect.order(ByteOrder.nativeOrder());	// Use the device hardware's native byte order
		ByteBuffer bufIndexDirect = ByteBuffer.allocateDirect(indexBufferBytes);
		bufIndexDirect.order(ByteOrder.nativeOrder());				// Use the device hardware's native byte order
		FloatBuffer bufTC = bufTCDirect.asFloatBuffer();  // Create a floating point buffer from the ByteBuffer
		ShortBuffer bufIndex = bufIndexDirect.asShortBuffer();
		((Buffer) bufTC).clear();						  // Clear it in case it was used before
		bufTC.put(tc);						  // Assign the tc data
		((Buffer) bufTC).position(0);					  // Reset the buffer position to the beginning		
		((Buffer) bufIndex).clear();
		bufIndex.put(indices);
		((Buffer) bufIndex).position(0);
		// Equals indices.length, because the buffer was sized at two bytes per short.
		numIndices = bufIndex.capacity();

        gl.glGenBuffers(2, idBuffer);			// Get handles for buffer objects
        bufIndexHandle = idBuffer.get(0);
        // It is bound and then unbound, so renderFrame_setup has to bind it again before an
        // indexed draw.
        gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, bufIndexHandle);    // Bind the buffer and send the data to GL
        gl.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferBytes, bufIndex, GLES20.GL_STATIC_DRAW);
        gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        
		bufTCHandle = idBuffer.get(1);
		gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufTCHandle);
		gl.glBufferData(GLES20.GL_ARRAY_BUFFER, tcBufferBytes, bufTC, GLES20.GL_STATIC_DRAW);
		gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}
	
	/**
	 * Sets up tangent and bitangent vectors based on a set of positions and texture coordinates
	 * @param destTan - The tangent vector list to fill out
	 * @param destBiTan - The bitangent vector list to fill out
	 * @param pos - A list of triangle or vertex positions
	 * @param uv - UV coords for the vertices
	 * @param posOffset - The offset into pos and destTan/destBiTan at which this list starts
	 * @param aIndex - Indexes of the vertices that make up this triangle
	 * @param bIndex - Indexes of the vertices that make up this triangle
	 * @param cIndex - Indexes of the vertices that make up this triangle
	 */
	private void tangentsForTriangleList(float [] destTan, float [] destBiTan, float [] pos, float [] uv, int posOffset, int aIndex, int bIndex, int cIndex) {
		//	Calculate the edge/delta info
        float x1,x2,y1,y2,z1,z2;
        // Edges from vertex a: (x1,y1,z1) runs to b and (x2,y2,z2) to c. Position indices are
        // scaled by 3 and shifted by posOffset to select the frame.
        x1 = pos[(bIndex*3)+posOffset+0] - pos[(aIndex*3)+posOffset+0];
        x2 = pos[(cIndex*3)+posOffset+0] - pos[(aIndex*3)+posOffset+0];
        y1 = pos[(bIndex*3)+posOffset+1] - pos[(aIndex*3)+posOffset+1];
        y2 = pos[(cIndex*3)+posOffset+1] - pos[(aIndex*3)+posOffset+1];
        z1 = pos[(bIndex*3)+posOffset+2] - pos[(aIndex*3)+posOffset+2];
        z2 = pos[(cIndex*3)+posOffset+2] - pos[(aIndex*3)+posOffset+2];
        
        float s1,s2,t1,t2;
        // UV deltas take no offset, since uv is shared by every frame.
        s1 = uv[bIndex*2+0] - uv[aIndex*2+0];
        s2 = uv[cIndex*2+0] - uv[aIndex*2+0];
        t1 = uv[bIndex*2+1] - uv[aIndex*2+1];
        t2 = uv[cIndex*2+1] - uv[aIndex*2+1];
        
        // Tangent calculation; degenerate UVs contribute nothing
        float sx, sy, sz;
        float tx, ty, tz;
        // Determinant of the UV deltas. With s1=1, t1=0, s2=0 and t2=1 it is 1, the tangent equals
        // the edge to b and the bitangent the edge to c.
        float coef = s1*t2-s2*t1;
        if (coef != 0) {
            float r = 1.0f/coef;
            
            sx = (t2 * x1 - t1 * x2) * r;
            sy = (t2 * y1 - t1 * y2) * r;
            sz = (t2 * z1 - t1 * z2) * r;
            
            tx = (s1 * x2 - s2 * x1) * r;
            ty = (s1 * y2 - s2 * y1) * r;
            tz = (s1 * z2 - s2 * z1) * r;
        } else {
            sx = sy = sz = 0;
            tx = ty = tz = 0;
        }
        
        // Add the tangents to the destination array
        destTan[(aIndex*3)+posOffset+0] += sx;
        destTan[(aIndex*3)+posOffset+1] += sy;
        destTan[(aIndex*3)+posOffset+2] += sz;
        destTan[(bIndex*3)+posOffset+0] += sx;
        destTan[(bIndex*3)+posOffset+1] += sy;
        destTan[(bIndex*3)+posOffset+2] += sz;
        destTan[(cIndex*3)+posOffset+0] += sx;
        destTan[(cIndex*3)+posOffset+1] += sy;
        destTan[(cIndex*3)+posOffset+2] += sz;
        
        // Add the bitangents to the destination array
        destBiTan[(aIndex*3)+posOffset+0] += tx;
        destBiTan[(aIndex*3)+posOffset+1] += ty;
        destBiTan[(aIndex*3)+posOffset+2] += tz;
        destBiTan[(bIndex*3)+posOffset+0] += tx;
        destBiTan[(bIndex*3)+posOffset+1] += ty;
        destBiTan[(bIndex*3)+posOffset+2] += tz;
        destBiTan[(cIndex*3)+posOffset+0] += tx;
        destBiTan[(cIndex*3)+posOffset+1] += ty;
        destBiTan[(cIndex*3)+posOffset+2] += tz;
	}
	
	// After the tangent/bitangent list has been filled out, this averages out the
	// list so each vertex has a valid tangent to go with it; includes handedness
	private void normalizeTangentsList(float [] destTan, float [] tan, float [] biTan, float [] normal, int offset) {
		Vector3 n, t;
		float handedness;
		
		// offset is a vertex index across all frames; inputs use three floats per vertex and the
		// output four.
		int offset3 = offset * 3;
		int offset4 = offset * 4;
		
		n = new Vector3(normal[offset3], normal[offset3+1], normal[offset3+2]);
		t = new Vector3(tan[offset3], tan[offset3+1], tan[offset3+2]);

		// Gram-Schmidt orthonormalize the tangent
		float dot = n.dotProduct(t);
		// n becomes the normal scaled by the dot product; subtracting it leaves t perpendicular to
		// the normal before normalize.
		n.multiply(dot);
		t.subtract(n);
		t.normalize();
		
		// Reloaded because multiply changed n in place.
		n.set(normal[offset3], normal[offset3+1], normal[offset3+2]);
		// n is replaced by the cross product of the normal and the tangent. Handedness is -1 when
		// it points away from the summed bitangent, otherwise 1.
		Vector3.crossProduct(n, n, t);
		handedness = (n.dotProduct(biTan[offset3], biTan[offset3+1], biTan[offset3+2]) < 0.0f) ? -1.0f : 1.0f;
		
		destTan[offset4 + 0] = t.x;
		destTan[offset4 + 1] = t.y;
		destTan[offset4 + 2] = t.z;
		destTan[offset4 + 3] = handedness;
	}

	
	/***** Rendering *****/
	
	public void renderPoints(GL20 gl, ShaderProgram prog, int frameNum) {	
		// Draws every vertex of the frame as an unindexed point.
		prog.setAttribute(gl, ShaderProgram.ARG_ATTRIB_NORMAL, frames[frameNum].bufNormalHandle);
		prog.setAttribute(gl, ShaderProgram.ARG_ATTRIB_POSITION, frames[frameNum].bufVertexHandle);
		gl.glDrawArrays(GLES20.GL_POINTS, 0, numElements);
		gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}
	
	public void render(GL20 gl, ShaderProgram prog) {
		// Frame 0 with no blending.
		renderFrame(gl, prog, 0);
	}
	
	public synchronized void renderFrame(GL20 gl, ShaderProgram prog, int frameNum) {
		// A blendFrame of -1 tells setup to skip the blend attributes.
		renderFrame_setup(gl, prog, frameNum, -1, 0);
		renderFrame_render(gl);
		renderFrame_clear(gl);
	}
	
	public synchronized void renderFrameBlend(GL20 gl, ShaderProgram prog, AnimPlayer player) {
		// Frame indices and blend amount come from the player's current state.
		renderFrameBlend(gl, prog, player.getCurrentFrame(), player.getBlendFrame(), player.getBlendFrameAmount());
	}
	
	public synchronized void renderFrameBlend(GL20 gl, ShaderProgram prog, int frameNum, int blendFrame, float blendAmount) {
		renderFrame_setup(gl, prog, frameNum, blendFrame, blendAmount);
		renderFrame_render(gl);
		renderFrame_clear(gl);
	}
	
	public void renderFrame_setup(GL20 gl, ShaderProgram prog, int frameNum, int blendFrame, float blendAmount) {
		// Safety checks
		if (frameNum >= frames.length || frameNum < 0) {
			Log.v("KF Engine", "ERROR: Mesh.renderFrame (" + meshName + ") given a frameNum outside of frames.length: " + frameNum);
			// After logging, an out-of-range frame falls back to 0, so a bad index draws the first
			// frame.
			frameNum = 0;
		}
		if (blendFrame >= frames.length) {
			Log.v("KF Engine", "ERROR: Mesh.renderFrame (" + meshName + ") given a blendFrame outside of frames.length: " + blendFrame);
			// A blendFrame past the end falls back to frame 0; -1 is left as is and means no
			// blending.
			blendFrame = 0;
		}
		
		// Set the attribute handles needed for rendering
		prog.setAttribute(gl, ShaderProgram.ARG_ATTRIB_POSITION, frames[frameNum].bufVertexHandle);
		prog.setAttribute(gl, ShaderProgram.ARG_ATTRIB_NORMAL, frames[frameNum].bufNormalHandle);
		prog.setAttribute(gl, ShaderProgram.ARG_ATTRIB_TEXCOORD0, bufTCHandle);
		// Tangents are bound only when this frame has a tangent buffer.
		if (frames[frameNum].bufTangentHandle > 0)
			prog.setAttribute(gl, ShaderProgram.ARG_ATTRIB_TANGENT, frames[frameNum].bufTangentHandle);
		
		// Set blending parameters if necessary
		if (blendFrame != -1 && prog.hasArgument(ShaderProgram.ARG_ATTRIB_POSITION_BLEND)) {
			// Blend attributes are set only when the shader declares a blend position input, so
			// other shaders ignore blendFrame and blendAmount.
			prog.setAttribute(gl, ShaderProgram.ARG_ATTRIB_POSITION_BLEND, frames[blendFrame].bufVertexHandle);
			prog.setAttribute(gl, ShaderProgram.ARG_ATTRIB_NORMAL_BLEND, frames[blendFrame].bufNormalHandle);
			if (frames[blendFrame].bufTangentHandle > 0)
				prog.setAttribute(gl, ShaderProgram.ARG_ATTRIB_TANGENT_BLEND, frames[blendFrame].bufTangentHandle);
			prog.setUniform(gl, ShaderProgram.ARG_UNIFORM_FLOAT_BLENDAMOUNT, blendAmount);
		}
		
		// Bind the index buffer for the draw call
		gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, bufIndexHandle);
	}
	
	public void renderFrame_render(GL20 gl) {
		// Offset 0 is a byte offset into the bound index buffer, so renderFrame_setup must run
		// first; numIndices shorts form numIndices/3 triangles.
		gl.glDrawElements(GLES20.GL_TRIANGLES, numIndices, GLES20.GL_UNSIGNED_SHORT, 0);
	}
	
	public void renderFrame_clear(GL20 gl) {
		// Leaves none of this mesh's buffers bound after the draw.
		gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
	}
	
	
	/***** Tag class *****/
	public class Tag {
		/**
		 * Three floats per frame, with frame f starting at index 3f.
		 */
		private float [] position;
		private float [] normal;
		
		public Tag(int numFrames) {
			position = new float[numFrames * 3];
			normal = new float[numFrames * 3];
		}
		
		public String toString(int frameNum) {
			float px = position[frameNum*3];
			float py = position[frameNum*3+1];
			float pz = position[frameNum*3+2];
			float nx = normal[frameNum*3];
			float ny = normal[frameNum*3+1];
			float nz = normal[frameNum*3+2];
			
			return "Tag Pos " + px + " " + py + " " + pz + "   Normal: " + nx + " " + ny + " " + nz;
		}
				
		public Vector3 getPosition() {
			return getPosition(0);
		}
		/**
		 * Only the upper bound is checked; a frame past the end returns the origin tag's frame 0
		 * position.
		 */
		public Vector3 getPosition(int frameNum) {
			if ((frameNum * 3) >= position.length) {
				Log.v("KF Engine", "ERROR: Tried to get tag position on invalid frame " + frameNum);
				return tagOrigin.getPosition(0);
			} else {
				int frameNum3 = frameNum * 3;
				return new Vector3(position[frameNum3], position[frameNum3 + 1], position[frameNum3 + 2]);
			}
		}
		/**
		 * Fills dest instead of allocating; a frame past the end yields (0,0,0).
		 */
		public void getPosition(Vector3 dest, int frameNum) {
			if ((frameNum * 3) >= position.length) {
				Log.v("KF Engine", "ERROR: Tried to get tag position on invalid frame " + frameNum);
				dest.x = dest.y = dest.z = 0;
			} else {
				int frameNum3 = frameNum * 3;
				dest.x = position[frameNum3];
				dest.y = position[frameNum3 + 1];
				dest.z = position[frameNum3 + 2];
			}
		}
		
		public Vector3 getNormal() {
			return getNormal(0);
		}
		/**
		 * A frame past the end returns the origin tag's normal, (0,0,1).
		 */
		public Vector3 getNormal(int frameNum) {
			if ((frameNum * 3) >= normal.length) {
				Log.v("KF Engine", "ERROR: Tried to get tag position on invalid frame " + frameNum);
				return tagOrigin.getNormal(0);
			} else {
				int frameNum3 = frameNum * 3;
				return new Vector3(normal[frameNum3], normal[frameNum3 + 1], normal[frameNum3 + 2]);
			}
		}
		/**
		 * Out of range gives the same +Z default that the origin tag holds.
		 */
		public void getNormal(Vector3 dest, int frameNum) {
			if ((frameNum * 3) >= normal.length) {
				Log.v("KF Engine", "ERROR: Tried to get tag normal on invalid frame " + frameNum);
				dest.x = dest.y = 0;
				dest.z = 1;
			} else {
				int frameNum3 = frameNum * 3;
				dest.x = normal[frameNum3];
				dest.y = normal[frameNum3 + 1];
				dest.z = normal[frameNum3 + 2];
			}
		}
		
		// Internal accessors to set data in the tag
		protected void addPosition(float x, float y, float z, int frameNum) {
			// No bounds check; frameNum must be below the frame count given to the constructor.
			position[frameNum * 3] = x;
			position[frameNum * 3 + 1] = y;
			position[frameNum * 3 + 2] = z;
		}
		
		protected void addNormal(float x, float y, float z, int frameNum) {
			normal[frameNum * 3] = x;
			normal[frameNum * 3 + 1] = y;
			normal[frameNum * 3 + 2] = z;
		}
	}
}
