// Stand-in for AndEngine: the texture manager; nothing is drawn.
package org.andengine.opengl.texture;

public class TextureManager {
}
