package com.quanevex.qlib.scene;

import com.quanevex.qlib.Bounds;
import com.quanevex.qlib.Rect2;
import com.quanevex.qlib.Size;
import com.quanevex.qlib.android.canvas.CanvasPainter;
import com.quanevex.qlib.android.canvas.Image;

public class ImageElement extends Element {
    public Image texture;
    /** The size of the image. */
    public Size size;
    
    /**
     * Creates an image at the specified offset, same size as the src.
     * 
     * @param offset
     *            Where in the parent to place this image.
     * @param src
     *            The image for this element.
     */
    public ImageElement(Extent offset, Image src) {
        super(offset);
        this.texture = src;
        // A null image gives a zero size, and draw() then paints nothing.
        if (src != null) {
            this.size = src.getSize();
        } else {
            this.size = new Size(0, 0);
        }
    }
    
    @Override
    public Rect2 getBounds() {
        // The size is fixed from the image at construction; replacing texture later does not
        // change the bounds.
        return new Rect2(offset, size);
    }
    
    @Override
    public void draw(CanvasPainter painter) {
        if (texture != null) {
            // Drawn at the stored size, so a texture of another size is stretched to fit.
            painter.drawImage(new Bounds(offset.x, offset.y, size.width, size.height),
                    texture);
        }
    }
}
