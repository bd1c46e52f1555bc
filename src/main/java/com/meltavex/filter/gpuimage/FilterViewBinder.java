/*
 * Renders camera preview frames, or a still bitmap, through a Layer filter on a GLSurfaceView.
 * Calls from other threads and frames from onPreviewFrame are wrapped as task objects in the
 * runOnDraw queue. onDrawFrame drains that queue on the GL thread and then draws textureId using
 * cubeBuffer and textureBuffer. The tasks read and write this class's package-private fields
 * directly. SetupPreviewTask and PreviewFrameTask do nothing until setEnabled(true), and
 * setEnabled(false) or setFilter discard whatever is still queued.
 */
package com.meltavex.filter.gpuimage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import com.meltavex.filter.gpuimage.callback.ResultCallback;
import com.meltavex.filter.gpuimage.util.FaceDetector;
import com.meltavex.filter.gpuimage.util.TextureRotationUtil;
import com.meltavex.filter.gpuimage.util.YUVConvertor;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("WrongCall")
public class FilterViewBinder implements Camera.PreviewCallback,GLSurfaceView.Renderer {
	/**
	 * Clip-space quad corners in the order bottom-left, bottom-right, top-left, top-right.
	 * adjustImageScaling reads this array or scales a copy of it, and never writes to it.
	 */
	static public final float PREVIEW_VERTICES[] = { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f, };
	/**
	 * Counts preview frames seen while the detector reports recording. PreviewFrameTask copies it
	 * into frameProcessor.videoFrame, and resetFrameCount sets it back to zero.
	 */
	static int frameCount = 0;

	int imageWidth;
    int imageHeight;
	int paddingColumns;
    int surfaceWidth;
    int surfaceHeight;

	/**
	 * Work for the GL thread, run at the start of the next onDrawFrame. Adding, clearing and
	 * draining all lock on the queue itself.
	 */
	private final Queue runOnDraw;
	private final Queue pendingTasks;
    Layer filter;
    FaceDetector frameProcessor;
    ResultCallback faceRectSetter;

	private final FloatBuffer cubeBuffer;
	private final FloatBuffer textureBuffer ;
    IntBuffer rgbaBuffer;
	private Rotation rotation;
    private boolean flipHorizontal, flipVertical;
    private String rendererName = "";
	public final Object surfaceLock = new Object();
	int textureId = -1;
	SurfaceTexture surfaceTexture = null;
	private ScaleType scaleType = ScaleType.CENTER_CROP;
    /**
     * While this is true, onDrawFrame draws nothing. After it clears, holdCountdown keeps drawing
     * off for further frames.
     */
    boolean frameHold=false ;
    private int holdCountdown = 0 ;
    boolean enabled = false;
    YUVConvertor yuvConverter;
	private int previewWidth ;
	private int previewHeight;

    public static AudioSink frameListener = null;
    public static void resetFrameCount() {
        frameCount = 0;
    }

    public static void setFrameListener(AudioSink sink) {
        frameListener = sink;
    }

	public FilterViewBinder(Layer filter) {
		// Slower devices process a smaller preview frame
		if(Build.MODEL.contains("MI 3")||Build.MODEL.contains("PLK-CL00")||
				Build.MODEL.contains("GT-I9300")){
			previewWidth = 384;
			previewHeight = 216;
		}else{
			previewWidth = 768;
			previewHeight = 432;
		}
		this.filter = filter;
		this.runOnDraw = new LinkedList ();
		this.pendingTasks = new LinkedList ();

		this.cubeBuffer = ByteBuffer.allocateDirect(PREVIEW_VERTICES.length * 4)
				.order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		((Buffer) this.cubeBuffer.put(PREVIEW_VERTICES)).position(0);

		this.textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
									.order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Every size is still 0 here, so ratio1 is 0/0 = NaN and Math.round gives 0. Both second
		// ratios then stay 1, so the buffers start with the full quad and uninset rotation
		// coordinates.
		applyRotation(Rotation.NORMAL, false, false);

		yuvConverter = YUVConvertor.getInstance();
	}

	/**
	 * Returns 1 - value when the source coordinate is nonzero, otherwise returns value. A
	 * coordinate of 0 therefore moves in to value and a 1 moves in to 1 - value, insetting the
	 * crop equally from both edges.
	 */
	private float flipIfNeeded(float kkof, float value) {
		return kkof!= 0 ? 1 - value : value;
	}

    /**
     * Rebuilds the quad and texture coordinates from the surface size, image size, rotation and
     * flips. A 90 or 270 rotation swaps the surface sides first. CENTER_CROP keeps the full quad
     * and insets the texture coordinates; any other scale type keeps the coordinates and shrinks
     * the quad. imageWidth and imageHeight are overwritten with the fitted size.
     */
    final void adjustImageScaling() {

        float outputWidth = this.surfaceWidth;
        float outputHeight = this.surfaceHeight;
        if (this.rotation == Rotation.ROTATION_270 || this.rotation == Rotation.ROTATION_90) {
            outputWidth = this.surfaceHeight;
            outputHeight = this.surfaceWidth;
        }

        // Example: a 1080x1920 surface with no rotation and a 768x432 image gives ratio1 =
        // min(1.40625, 4.44) = 1.40625. The image becomes 1080x608, so the width now matches,
        // ratio2Y = 608/1920 ≈ 0.317 and ratio2X stays 1.
        float ratio1 = Math.min(outputWidth / this.imageWidth, outputHeight / this.imageHeight);
        this.imageWidth = Math.round(this.imageWidth * ratio1);
        this.imageHeight = Math.round(this.imageHeight * ratio1);

        float ratio2X = 1.0f;
        float ratio2Y = 1.0f;
        if (this.imageWidth != outputWidth) {
            ratio2X = this.imageWidth / outputWidth;
        } else if (this.imageHeight != outputHeight) {
            ratio2Y = this.imageHeight / outputHeight;
        }

        float vertices[] = PREVIEW_VERTICES;
        float textureCords[] = TextureRotationUtil.getRotation(this.rotation, this.flipHorizontal, this.flipVertical);
        if (this.scaleType== ScaleType.CENTER_CROP) {
            // With the numbers above, distHorizontal = 0 and distVertical = (1/0.317 - 1)/2 ≈
            // 1.08. distVertical goes to the first component of each coordinate pair and
            // distHorizontal to the second. A ratio of 1 always gives a distance of 0.
            float distHorizontal = (1 / ratio2X - 1) / 2;
            float distVertical = (1 / ratio2Y - 1) / 2;
            textureCords = new float[]{
                    flipIfNeeded(textureCords[0], distVertical), flipIfNeeded(textureCords[1], distHorizontal),
                    flipIfNeeded(textureCords[2], distVertical), flipIfNeeded(textureCords[3], distHorizontal),
                    flipIfNeeded(textureCords[4], distVertical), flipIfNeeded(textureCords[5], distHorizontal),
                    flipIfNeeded(textureCords[6], distVertical), flipIfNeeded(textureCords[7], distHorizontal),
            };
        } else {
            vertices = new float[]{ PREVIEW_VERTICES[0] * ratio2X, PREVIEW_VERTICES[1] * ratio2Y, PREVIEW_VERTICES[2] * ratio2X, PREVIEW_VERTICES[3] * ratio2Y,
                                    PREVIEW_VERTICES[4] * ratio2X, PREVIEW_VERTICES[5] * ratio2Y, PREVIEW_VERTICES[6] * ratio2X, PREVIEW_VERTICES[7] * ratio2Y};
        }

        ((Buffer) this.cubeBuffer).clear();
        ((Buffer) this.cubeBuffer.put(vertices)).position(0);
        ((Buffer) this.textureBuffer).clear();
        ((Buffer) this.textureBuffer.put(textureCords)).position(0);
	}

	public void setImage(final Bitmap bitmap, boolean recycle) {
        if(bitmap != null){
            this.runOnDraw(new SetImageTask(this, bitmap, recycle));
        }
	}

    public void setUpPreview(final Camera camera) {
		this.runOnDraw(new SetupPreviewTask(this, camera));
	}

	public void setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
	}

    // The flip flags are handed to applyRotation in swapped order
    public void setRotation(final Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.applyRotation(rotation, flipVertical, flipHorizontal);
    }

	public void setFaceRectSetter(ResultCallback faceRectSetter) {
		this.faceRectSetter = faceRectSetter;
	}

    /**
     * Everything queued before this call is discarded without running, including pending frames
     * and texture deletes.
     */
    public void setFilter(final Layer filter) {
        this.clearRunOnDraw();
        this.runOnDraw(new SetFilterTask(this, filter));
	}

	public void setFrameProcessor(FaceDetector faceRectGen){
		frameProcessor = faceRectGen;
	}

	protected void runOnDraw(Runnable runnable) {
		synchronized (runOnDraw) {
			runOnDraw.add(runnable);
		}
	}

    /**
     * Passing true takes effect at once on the calling thread and sets a 25-frame countdown.
     * Passing false is queued; because the task receives false, it sleeps 20 ms on the GL thread
     * before clearing the hold. From 25, drawing stays off for 24 more frames and resumes on the
     * 25th.
     */
    public void setFrameHold(boolean flag) {
        if(flag) {
            this.holdCountdown =25;
            this.frameHold = true;
        } else {
           this.runOnDraw(new ResetFrameHoldTask(this, flag));
        }
    }

	public void deleteTexture() {
		this.runOnDraw(new DeleteTextureTask(this));
	}

    public void applyRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;

        this.adjustImageScaling();
    }

	/**
	 * Disabling empties the queue before the flag drops. Frame and preview tasks that were already
	 * taken also check enabled when they run.
	 */
	public void setEnabled(boolean flag) {
		if(!flag){
			synchronized (runOnDraw) {
				this.runOnDraw.clear();
			}
		}
        this.enabled = flag;
    }

	protected int getOutputWidth() {
		return this.surfaceWidth;
    }

    protected int getOutputHeight() {
        return this.surfaceHeight;
    }

    public String getRendererName() {
    	return rendererName;
     }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    public void clearRunOnDraw(){
        synchronized (runOnDraw) {
        	runOnDraw.clear();
		}
    }

	@Override
	public void onDrawFrame(GL10 gl) {
		rendererName = gl.glGetString(GL10.GL_RENDERER);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT|GLES20.GL_DEPTH_BUFFER_BIT);
		// Tasks run while the lock is held, so any thread calling runOnDraw blocks until the whole
		// queue has drained.
		synchronized (runOnDraw) {
			while (!runOnDraw.isEmpty()) {
				((Runnable) this.runOnDraw.poll()).run();
			}
		}

        // While held, textureId is reset on every frame, so the first frame task after release
        // hands -1 to TextureLoader.
        if(this.frameHold) {
            this.textureId = -1;
        }else if(this.holdCountdown >0) {
            this.holdCountdown--;
        }

        if(!this.frameHold && this.holdCountdown <=0) {
        filter.draw(this.textureId, cubeBuffer, textureBuffer);
        }

		// Only acts after SetupPreviewTask has created the SurfaceTexture the camera writes into.
		// What filter.draw shows comes from textureId.
		if (surfaceTexture != null) {
			surfaceTexture.updateTexImage();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		long start = System.currentTimeMillis();
		Camera.Size previewSize = camera.getParameters().getPreviewSize();
		if(!yuvConverter.isEnabled()) {
			yuvConverter.setSize(previewSize.width, previewSize.height, this.previewWidth, this.previewHeight);
			yuvConverter.setEnabled(true);
		}
		long s1 = System.currentTimeMillis();
		// Downscale the frame; the original buffer is returned to the camera later
		byte[] resizedData = yuvConverter.resize(data);
		// previewSize now describes the downscaled frame, which is the size rgbaBuffer and the
		// queued task use.
		previewSize.width=this.previewWidth;
		previewSize.height=this.previewHeight;
		Log.d("show-1","resizeYUV420P:"+(System.currentTimeMillis()-s1)+"ms");
		if(frameListener != null){
			// The resized frame goes to the recorder, which answers whether it is recording;
			// that drives the detector's per-frame face track. frameProcessor must already be set
			// whenever frameListener is set. The queued task also uses it unconditionally.
			this.frameProcessor.setRecording(frameListener.onAudioData(resizedData));
			if(frameProcessor.isRecording()){
				FilterViewBinder.frameCount++;
			}
		}
		if (rgbaBuffer == null )
			rgbaBuffer = IntBuffer.allocate(previewSize.width * previewSize.height);
		// Frames that arrive while tasks are still pending are dropped rather than queued behind
		// them.
		if (runOnDraw.isEmpty()) {
			runOnDraw(new PreviewFrameTask(this, resizedData, previewSize, camera, data));
		}
		Log.d("show","onPreviewFrame:"+(System.currentTimeMillis()-start)+"ms");
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.surfaceWidth = width;
        this.surfaceHeight = height;

		GLES20.glViewport(0, 0, width, height);
		GLES20.glUseProgram(this.filter.getProgram());
		filter.onOutputSizeChanged(width, height);
		synchronized (surfaceLock) {
			surfaceLock.notifyAll();
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        this.filter.init();
	}

}
