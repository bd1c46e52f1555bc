/*
 * Renders one full-screen quad whose fragment shader remaps every color channel through a
 * two-dimensional overlay table. The matching channel of a blackboard texture picks the column,
 * and the source channel picks the row. getTextureIds must run first: it decodes and uploads the
 * image resources and returns the texture ids, which onDraw then binds to units 0 to 3 in array
 * order. onInit must also have run, since it records the sampler locations and sets the flag that
 * onDraw checks.
 */
package com.meltavex.filter.gpuimage.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;

import com.meltavex.filter.gpuimage.MultiTextureFilter;
import com.meltavex.filter.gpuimage.R;
import com.meltavex.filter.gpuimage.TextureLoader;

import java.nio.FloatBuffer;

/**
 * Maps each channel through an overlay lookup indexed by a blackboard texture.
 */
public class BlackboardOverlayFilter extends MultiTextureFilter {

	/**
	 * Set only by onInit. Until then onDraw still runs pending tasks but draws nothing.
	 */
	private boolean initialized;

	/**
	 * Sampler locations looked up by name in onInit; onDraw binds units 1, 2 and 3 to them in that
	 * order.
	 */
	private int blackboardTextureLocation;
	private int overlayTextureLocation;
	private int amaroTextureLocation;

	/**
	 * Decoded once and kept across calls; getTextureIds decodes a bitmap again only when it is
	 * null or has been recycled.
	 */
	private Bitmap blackboardBitmap;
	private Bitmap overlayBitmap;
	private Bitmap amaroBitmap;

	public BlackboardOverlayFilter() {
		// For red, the overlay texture is sampled at (blackboard red, source red) and its red is
		// kept. For example, source red 0.8 over blackboard red 0.3 reads the overlay at (0.3,
		// 0.8). Green and blue work the same way, and source alpha passes through unchanged.
		super("precision lowp float;varying highp vec2 textureCoordinate;uniform sampler2D inputImageTexture;uniform sampler2D inputImageTexture2;uniform sampler2D inputImageTexture3;uniform sampler2D inputImageTexture4;void main(){\tvec4 texel = texture2D(inputImageTexture, textureCoordinate);\tvec3 bbTexel = texture2D(inputImageTexture2, textureCoordinate).rgb;\ttexel.r = texture2D(inputImageTexture3, vec2(bbTexel.r, texel.r)).r;\ttexel.g = texture2D(inputImageTexture3, vec2(bbTexel.g, texel.g)).g;\ttexel.b = texture2D(inputImageTexture3, vec2(bbTexel.b, texel.b)).b;\tgl_FragColor = texel;}");
	}

	@Override
	public void onInit() {
		super.onInit();

		blackboardTextureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture2");
		overlayTextureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture3");
		amaroTextureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture4");

		initialized=true;
	}

	@Override
	public void onDraw(int[] textureID, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
		GLES20.glUseProgram(programId);
		// Queued tasks run after the program is made current, so any uniform calls queued there
		// apply to this program.
		runPendingTasks();
		if (initialized) {

			// Both buffers are rewound because glVertexAttribPointer reads from their current
			// position; each vertex has two floats.
			vertexBuffer.position(0);
			GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
			GLES20.glEnableVertexAttribArray(positionAttribute);
			textureBuffer.position(0);
			GLES20.glVertexAttribPointer(textureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
			GLES20.glEnableVertexAttribArray(textureCoordinateAttribute);

			// An id of -1 leaves that unit and its sampler untouched. Each sampler is pointed at
			// the unit with its own index.
			if (textureID[0] != -1) {
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID[0]);
				GLES20.glUniform1i(inputTextureUniform, 0);
			}
			if (textureID[1] != -1) {
				GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID[1]);
				GLES20.glUniform1i(blackboardTextureLocation, 1);
			}
			if (textureID[2] != -1) {
				GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID[2]);
				GLES20.glUniform1i(overlayTextureLocation, 2);
			}
			if (textureID[3] != -1) {
				GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID[3]);
				GLES20.glUniform1i(amaroTextureLocation, 3);
			}

			// Four vertices drawn as a triangle strip form the quad.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			GLES20.glDisableVertexAttribArray(positionAttribute);
			GLES20.glDisableVertexAttribArray(textureCoordinateAttribute);
			// Only the unit activated last is unbound here; the other units keep their textures.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		}
	}

	@Override
	public int[] getTextureIds(int sourceTexID, Context mCtx) {

		// Slot 0 is the caller's source texture and slots 1 to 3 receive the uploaded bitmaps,
		// matching the unit order onDraw uses.
		int[] textures = new int[4];
		// Generate textures
		GLES20.glGenTextures(4, textures, 0);

		textures[0] = sourceTexID;

		Log.e("KLV", "getTextureIds mCtx ==" + mCtx);
		//Grab blackboard texture if we need it
		if (blackboardBitmap == null || blackboardBitmap.isRecycled())
			blackboardBitmap = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.blackboard256);
		// Each slot is reset to -1 before being passed to TextureLoader.loadTexture, and the id it
		// returns is stored back in the slot.
		textures[1] = -1;
		textures[1] = TextureLoader.loadTexture(blackboardBitmap, textures[1], true);

		if (overlayBitmap == null || overlayBitmap.isRecycled())
			overlayBitmap = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.overlaymap);
		textures[2] = -1;
		textures[2] = TextureLoader.loadTexture(overlayBitmap, textures[2], true);

		if (amaroBitmap == null || amaroBitmap.isRecycled())
			amaroBitmap = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.amaromap9);
		textures[3] = -1;
		textures[3] = TextureLoader.loadTexture(amaroBitmap, textures[3], true);

		return textures;
	}
}
