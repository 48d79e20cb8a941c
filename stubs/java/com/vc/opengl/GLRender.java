// Stand-in for the com.vc library's video renderer (no registry serves it): a plain renderer that clears the view
// and tells its listener when it is created, reset and flushed; no video frames come in.
package com.vc.opengl;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The display mode, peer clip and rotation are only stored and started is never read; each surface
 * callback sets the viewport or clears to black, then tells the listener, and onRenderInfoNotify
 * is never called.
 */
public class GLRender implements GLSurfaceView.Renderer {
    public interface GLRenderListener {
        void onRenderInfoNotify(GLRender render, int fmt, int w, int h, boolean displayPorts);

        void onRenderDestroyed(GLRender render);

        void onRenderFlush(GLRender render);

        void onRenderCreated(GLRender render);

        void onRenderReset(GLRender render);
    }

    private final GLView view;
    private final GLRenderListener listener;
    private boolean landscape, peerClip, started;
    private int rotation;

    public GLRender(GLView view, GLRenderListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public void setDisplayMode(boolean landscape, boolean peerClip) {
        this.landscape = landscape;
        this.peerClip = peerClip;
    }

    public void onStarted() {
        started = true;
    }

    public void onStoped() {
        started = false;
        if (listener != null) listener.onRenderDestroyed(this);
    }

    public void setGLRotation(int rotation) {
        this.rotation = rotation;
    }

    public void requestRender() {
        if (view != null) view.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (listener != null) listener.onRenderCreated(this);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        if (listener != null) listener.onRenderReset(this);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (listener != null) listener.onRenderFlush(this);
    }
}
