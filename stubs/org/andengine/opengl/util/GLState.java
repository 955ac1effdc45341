// Stand-in for AndEngine: the GL state; nothing is drawn.
package org.andengine.opengl.util;

public class GLState {
	public void translateModelViewGLMatrixf(float pX, float pY, float pZ) {}
	public void rotateModelViewGLMatrixf(float pAngle, float pX, float pY, float pZ) {}
}
