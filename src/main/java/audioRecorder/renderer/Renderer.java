package audioRecorder.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws one frame of the visualizer from the FFT bytes captured off the playing audio.
 */
public abstract class Renderer {

    /**
     * fft holds the captured FFT as Visualizer gives it: byte 0 the DC part, byte 1 the real part
     * at half the sampling rate, then real/imaginary pairs per frequency.
     */
    public abstract void render(Canvas canvas, byte[] fft, Rect rect);
}
