package audioRecorder.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the FFT as vertical bars, one every mDivisions frequencies, rising from the bottom edge
 * (or hanging from the top when mTop is true). The bar height is the magnitude in decibels.
 */
public class BarGraphRenderer extends Renderer {

    private final int mDivisions;
    private final Paint mPaint;
    private final boolean mTop;

    public BarGraphRenderer(int divisions, Paint paint, boolean top) {
        mDivisions = divisions;
        mPaint = paint;
        mTop = top;
    }

    @Override
    public void render(Canvas canvas, byte[] fft, Rect rect) {
        // E.g. 1024 FFT bytes with mDivisions 16 give 64 bars; the loop draws 63 lines, width/63
        // apart starting at x = 0.
        int bars = fft.length / mDivisions;
        // With fewer than two bars there is no spacing to divide by, so nothing is drawn.
        if (bars < 2) {
            return;
        }
        for (int i = 0; i < bars - 1; i++) {
            int k = i * mDivisions;
            if (k + 1 >= fft.length) {
                break;
            }
            byte rfk = fft[k];
            byte ifk = fft[k + 1];
            // Bytes are signed (-128..127), so magnitude is at most 2 * 128 * 128 = 32768; the +1
            // keeps log10 off zero, giving 0 dB for silence and 45 dB at most.
            float magnitude = (rfk * rfk + ifk * ifk);
            int dbValue = (int) (10 * Math.log10(magnitude + 1));
            float x = rect.width() * i / (float) (bars - 1);
            // The height is twice the dB value as a percentage of the height, so 45 dB fills 90%
            // of it.
            float height = dbValue * 2 * rect.height() / 100f;
            if (mTop) {
                canvas.drawLine(x, 0, x, height, mPaint);
            } else {
                canvas.drawLine(x, rect.height(), x, rect.height() - height, mPaint);
            }
        }
    }
}
