/*
 * Dialog that builds its content in code: a horizontal LinearLayout of square coloured views, one
 * for each entry of the array made in the constructor. Each view's click listener passes its own
 * colour to the listener and then dismisses the dialog. As a result, one tap reports exactly one
 * colour.
 */
package com.welvetor.snapdoodles.drawing;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of colour swatches, the current colour first. A tap hands the colour to the listener and
 * closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private final OnColorChangedListener mListener;
    private final int[] mColors;

    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        mListener = listener;
        // The caller's colour comes first, so tapping index 0 keeps the current colour. Index 4 is
        // Color.BLUE (initial, yellow, green, cyan, blue), which is the swatch DrawingTest clicks.
        // An initial colour equal to one of the fixed ones appears twice.
        mColors = new int[]{initialColor, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pick a Color");
        LinearLayout row = new LinearLayout(getContext());
        // 40 dp converted to pixels. At density 3 (xxhdpi) this gives 120-pixel squares, and the
        // cast truncates any fraction.
        int size = (int) (40 * getContext().getResources().getDisplayMetrics().density);
        // Each listener captures its own final copy of color, so every swatch reports its own
        // value.
        for (final int color : mColors) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.colorChanged(color);
                    dismiss();
                }
            });
            row.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        setContentView(row);
    }
}
