/*
 * Stand-in for the audio visualizer library, which no registry here serves: a view that
 * captures the waveform of an audio session with android.media.audiofx.Visualizer and draws it
 * as bars.
 */
package com.gauravk.audiovisualizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

public class BarVisualizer extends View {

    private static final int BARS = 32;

    private final Paint paint = new Paint();

    private Visualizer visualizer;

    private byte[] waveform;

    public BarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF4FC3F7);
    }

    public void setAudioSessionId(int audioSessionId) {
        release();
        visualizer = new Visualizer(audioSessionId);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                waveform = bytes;
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
    }

    public void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (waveform == null) return;
        float width = getWidth() / (float) BARS;
        for (int i = 0; i < BARS; i++) {
            // Samples are unsigned 8-bit with silence at 128.
            int sample = (waveform[i * waveform.length / BARS] & 0xFF) - 128;
            float height = Math.abs(sample) / 128f * getHeight();
            canvas.drawRect(i * width + 1, getHeight() - height, (i + 1) * width - 1, getHeight(), paint);
        }
    }
}
