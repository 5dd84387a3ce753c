package audioRecorder.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import audioRecorder.renderer.Renderer;

import java.util.ArrayList;

/**
 * Shows the sound of the playing recording: once linked to a MediaPlayer it captures the FFT of
 * its output and has every added renderer draw it.
 */
public class VisualizerView extends View {

    private byte[] mFFTBytes;
    private final Rect mRect = new Rect();
    private Visualizer mVisualizer;
    private final ArrayList<Renderer> mRenderers = new ArrayList<>();

    public VisualizerView(Context context) {
        super(context);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Starts capturing the output of player; a previous link is released first. */
    public void link(MediaPlayer player) {
        // Only one Visualizer is held at a time, so relinking releases the old effect before a new
        // one is attached to the new session.
        release();
        // The capture size stays the effect's default.
        mVisualizer = new Visualizer(player.getAudioSessionId());
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                updateVisualizerFFT(bytes);
            }
        }, Visualizer.getMaxCaptureRate() / 2, false, true);
        mVisualizer.setEnabled(true);
    }

    public void addRenderer(Renderer renderer) {
        if (renderer != null) {
            mRenderers.add(renderer);
        }
    }

    /** Stops capturing and frees the audio effect. */
    public void release() {
        // setEnabled(false) stops the captures before the effect is freed; calling this again, or
        // before any link, does nothing.
        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    public void updateVisualizerFFT(byte[] bytes) {
        // Each capture replaces the last one, and onDraw draws whatever is held when it runs.
        mFFTBytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the first capture arrives.
        if (mFFTBytes == null) {
            return;
        }
        // Renderers always get the full view bounds with the origin at the top left.
        mRect.set(0, 0, getWidth(), getHeight());
        for (Renderer renderer : mRenderers) {
            renderer.render(canvas, mFFTBytes, mRect);
        }
    }
}
