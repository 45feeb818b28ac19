package com.quanevex.qlib.scene;

import com.quanevex.qlib.Color;
import com.quanevex.qlib.MathUtil;
import com.quanevex.qlib.Rect2;
import com.quanevex.qlib.Size;
import com.quanevex.qlib.TextRenderer;
import com.quanevex.qlib.android.canvas.CanvasPainter;

public final class TextElement extends Element {
    /** Size of the renderable text. */
    public Size size;
    /**
     * Style. The color's alpha is scaled by the painter's alpha when drawn, so
     * the text fades with the rest of the scene.
     */
    protected String text;
    protected TextRenderer font;
    protected Color color;
    
    public TextElement(Extent extent, String text, TextRenderer font,
            Color color) {
        super(extent);
        this.size = new Size(0, 0);
        this.text = text;
        this.font = font;
        this.color = color;
        // Only the height is derived, one lineSpacing per line; the width stays 0, so the text
        // centers on offset.x.
        size.height = MathUtil.max(size.height, (int) font.lineSpacing * getLineCount());
    }
    
    /** Counts the lines of the text, split at newlines. */
    private final int getLineCount() {
        // Text without a newline counts as one line.
        int count = 1;
        int i = 0;
        while ((i = text.indexOf("\n", i)) >= 0) {
            count++;
            i++;
        }
        return count;
    }
    
    @Override
    public final Rect2 getBounds() {
        return new Rect2(offset, size);
    }
    
    @Override
    public final void draw(CanvasPainter painter) {
        // Draw text centered in the bounds of the element.
        Rect2 dst = getBounds();
        // Modify the text color to have the proper alpha for fading.
        Color colorN = color;
        // At full painter alpha the stored color is used as is, with no allocation per draw.
        if (painter.getAlpha() < 1.0f) {
            // Keeps red, green and blue and scales the alpha: alpha 200 at painter alpha 0.5
            // becomes 100.
            colorN = new Color((colorN.argb >> 16) & 0xFF,
                    (colorN.argb >> 8) & 0xFF, (colorN.argb >> 0) & 0xFF,
                    (int) (colorN.alpha() * painter.getAlpha()));
        }
        // Moves the first baseline so the block sits around the vertical center: with lineSpacing
        // 20, one line draws at center + 10 and three lines at center - 10.
        font.drawText(painter, colorN, dst.x + dst.width / 2, dst.y
                + dst.height / 2
                + font.lineSpacing * (1.0f - getLineCount() * 0.5f), text,
                CanvasPainter.Align.CENTER);
    }
}
