package app.util;

import javax.microedition.lcdui.Image;

/**
 * Base of a map: clearing and image loading.
 */
public abstract class MapBase {
    public void clear() {
    }

    protected Image loadMapImage(String path) {
        return RandomUtil.loadImage("/n97/rpg/img/" + path);
    }
}
