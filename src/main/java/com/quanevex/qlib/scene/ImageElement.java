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
     * Creates an image element the same size as the src.
     * 
     * @param extent
     *            What a touch on this image reports, or null for none.
     * @param src
     *            The image for this element.
     */
    public ImageElement(Extent extent, Image src) {
        super(extent);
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
