/*
 * Shows a colour picker whose current value lives in color. It starts as the given colour, and
 * each slider move rebuilds it from all three slider values and repaints the swatch. OK passes the
 * colour to the listener and closes the dialog.
 */
package com.solvoza.android.strikersoccer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Colour picker built in code: a preview swatch, one slider for each of red, green and blue, and
 * an OK button that reports the colour once and closes. Cancelling reports nothing.
 */
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private final OnColorChangedListener listener;
    private final SeekBar[] barras = new SeekBar[3];
    private View muestra;
    /**
     * After any slider moves only the RGB parts survive, because Color.rgb sets alpha to 255. A
     * translucent initial colour therefore becomes opaque.
     */
    private int color;

    public ColorPickerDialog(Context context, OnColorChangedListener l, int initialColor) {
        super(context);
        listener = l;
        color = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pick_a_color);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        muestra = new View(getContext());
        muestra.setBackgroundColor(color);
        layout.addView(muestra, LinearLayout.LayoutParams.MATCH_PARENT, 60);
        int[] valores = { Color.red(color), Color.green(color), Color.blue(color) };
        for (int i = 0; i < 3; i++) {
            barras[i] = new SeekBar(getContext());
            barras[i].setMax(255);
            // The progress is set before the listener is attached, so building the bars never
            // calls onProgressChanged while later bars are still null.
            barras[i].setProgress(valores[i]);
            barras[i].setOnSeekBarChangeListener(this);
            layout.addView(barras[i]);
        }
        Button ok = new Button(getContext());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reports the colour as it stands when OK is pressed.
                listener.colorChanged(color);
                dismiss();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reads all three bars, not just the one that moved. For example, 255, 128 and 0 give
        // opaque orange 0xFFFF8000.
        color = Color.rgb(barras[0].getProgress(), barras[1].getProgress(), barras[2].getProgress());
        muestra.setBackgroundColor(color);
    }

    /**
     * The start and end of a drag need nothing, since the colour already follows each change.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
