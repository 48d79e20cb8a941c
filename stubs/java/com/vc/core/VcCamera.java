// Stand-in for the com.vc library's camera (no registry serves it): a device, kept as plain state.
package com.vc.core;

import android.view.SurfaceHolder;

public class VcCamera {
    private int rotation;
    private boolean front;
    private SurfaceHolder holder;

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean switchCamera() {
        front = !front;
        return true;
    }

    public boolean startCamera(SurfaceHolder holder) {
        this.holder = holder;
        return holder != null;
    }
}
