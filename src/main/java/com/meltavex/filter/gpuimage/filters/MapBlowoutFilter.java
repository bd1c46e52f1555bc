/*
 * Renders a full-screen quad in two lookup stages. Each channel first passes through its own row
 * of a map texture, then through a blowout texture indexed by the squared distance from the image
 * centre, so the second adjustment varies radially. getTextureIds decodes and uploads both images
 * and returns ids that onDraw binds to units 0 to 2, after onInit has found the sampler locations.
 */
package com.meltavex.filter.gpuimage.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.meltavex.filter.gpuimage.MultiTextureFilter;
import com.meltavex.filter.gpuimage.R;
import com.meltavex.filter.gpuimage.TextureLoader;

import java.nio.FloatBuffer;

/**
 * Maps the colors through a lookup texture, then applies a radial blowout lookup.
 */
public class MapBlowoutFilter extends MultiTextureFilter {

	/**
	 * Set by onInit; onDraw skips drawing until then.
	 */
	private boolean initialized;

	private int mapTextureLocation;
	private int blowoutTextureLocation;

	/**
	 * Kept between calls and decoded again only when null or recycled.
	 */
	private Bitmap mapBitmap;
	private Bitmap blowoutBitmap;

	public MapBlowoutFilter() {
		// Map rows are read at heights 1/6, 1/2 and 5/6, the centres of three equal bands for red,
		// green and blue. Then tc spans -1 to 1, and d is its squared length: 0 at the centre, 1
		// at the middle of an edge, 2 at a corner. Each channel is looked up at (d, channel) in
		// the blowout texture, and alpha is forced to 1.
		super("precision lowp float;varying highp vec2 textureCoordinate;uniform sampler2D inputImageTexture;uniform sampler2D inputImageTexture2;uniform sampler2D inputImageTexture3;void main(){\tvec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\ttexel = vec3(\ttexture2D(inputImageTexture2, vec2(texel.r, .16666)).r,\ttexture2D(inputImageTexture2, vec2(texel.g, .5)).g,\ttexture2D(inputImageTexture2, vec2(texel.b, .83333)).b);\tvec2 tc = (2.0 * textureCoordinate) - 1.0;\tfloat d = dot(tc, tc);\tvec2 lookup = vec2(d, texel.r);\ttexel.r = texture2D(inputImageTexture3, lookup).r;\tlookup.y = texel.g;\ttexel.g = texture2D(inputImageTexture3, lookup).g;\tlookup.y = texel.b;\ttexel.b\t= texture2D(inputImageTexture3, lookup).b;\tgl_FragColor = vec4(texel, 1.0);}");
	}

	@Override
	public void onInit() {
		super.onInit();

		mapTextureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture2");
		blowoutTextureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture3");

		initialized=true;
	}

	@Override
	public void onDraw(int[] textureID, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
		GLES20.glUseProgram(programId);
		// Runs queued tasks with this program current, before the initialized check.
		runPendingTasks();
		if (initialized) {

			vertexBuffer.position(0);
			GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
			GLES20.glEnableVertexAttribArray(positionAttribute);
			textureBuffer.position(0);
			GLES20.glVertexAttribPointer(textureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
			GLES20.glEnableVertexAttribArray(textureCoordinateAttribute);

			// A -1 id skips that unit; sampler i is bound to unit i.
			if (textureID[0] != -1) {
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID[0]);
				GLES20.glUniform1i(inputTextureUniform, 0);
			}
			if (textureID[1] != -1) {
				GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID[1]);
				GLES20.glUniform1i(mapTextureLocation, 1);
			}
			if (textureID[2] != -1) {
				GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID[2]);
				GLES20.glUniform1i(blowoutTextureLocation, 2);
			}

			// The quad is drawn, then the attributes are disabled and only the last active unit is
			// unbound.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			GLES20.glDisableVertexAttribArray(positionAttribute);
			GLES20.glDisableVertexAttribArray(textureCoordinateAttribute);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		}
	}

	@Override
	public int[] getTextureIds(int sourceTexID, Context mCtx) {

		// Slot 0 holds the source texture, and slots 1 and 2 hold the map and blowout textures, in
		// the order onDraw binds them.
		int[] textures = new int[3];
		// Generate textures
		GLES20.glGenTextures(2, textures, 0);

		textures[0] = sourceTexID;

		//Grab map texture if we need it
		if (mapBitmap == null || mapBitmap.isRecycled())
			mapBitmap = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.map);
		// loadTexture is given -1, and its returned id replaces it.
		textures[1] = -1;
		textures[1] = TextureLoader.loadTexture(mapBitmap, textures[1], true);

		if (blowoutBitmap == null || blowoutBitmap.isRecycled())
			blowoutBitmap = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.blowout);
		textures[2] = -1;
		textures[2] = TextureLoader.loadTexture(blowoutBitmap, textures[2], true);

		return textures;
	}
}
