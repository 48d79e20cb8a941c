// Stand-in for the com.vc library's video view (no registry serves it): a plain GLSurfaceView (a renderer).
package com.vc.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GLView extends GLSurfaceView {
    public GLView(Context context) {
        super(context);
    }

    public GLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
