/*
 * Draws a number string as a row of image digits. The constructor reads value and color attributes
 * from the layout XML and at once rebuilds its children, one ImageView per recognised character.
 * Each image comes from the static digitImages table, indexed by colour and character. There are
 * three colour sets, and characters other than +, -, . and 0 to 9 are skipped.
 */
package com.ez08.support.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ez08.support.DrawableIds;
import com.ez08.support.EzApp;

public class ImageNumber extends LinearLayout {
    /**
     * Both defaults are always replaced in the constructor: a missing value attribute gives null,
     * which draws nothing, and a missing color gives 0.
     */
    private int colorIndex = 1;
    private String valueText = "8888.88";
    private Context context;

    /**
     * Only the XML constructor exists, so attributes must be non-null.
     */
    public ImageNumber(Context context, AttributeSet attributes) {
        super(context, attributes);
        this.context = context;
        valueText = attributes.getAttributeValue("http://www.ez08.com/apk/res/ez08", "value");
        // color must be 0, 1 or 2, the rows of digitImages; any other value throws
        // ArrayIndexOutOfBoundsException once the first recognised character is drawn.
        colorIndex = attributes.getAttributeIntValue("http://www.ez08.com/apk/res/ez08", "color",
                0);
        drawNumber(this, colorIndex, valueText);
    }

    // Per colour: '+', '-', '.', then the digits 0 to 9.
    public static int digitImages[][] = new int[3][13];

    static {
        // Column order must match drawNumber's mapping: columns 0 to 2 hold the signs and the dot,
        // and digit d sits in column d + 3.
        digitImages[0][0] = DrawableIds.number0Plus;
        digitImages[0][1] = DrawableIds.number0Minus;
        digitImages[0][2] = DrawableIds.number0Dot;
        digitImages[0][3] = DrawableIds.number0Digit0;
        digitImages[0][4] = DrawableIds.number0Digit1;
        digitImages[0][5] = DrawableIds.number0Digit2;
        digitImages[0][6] = DrawableIds.number0Digit3;
        digitImages[0][7] = DrawableIds.number0Digit4;
        digitImages[0][8] = DrawableIds.number0Digit5;
        digitImages[0][9] = DrawableIds.number0Digit6;
        digitImages[0][10] = DrawableIds.number0Digit7;
        digitImages[0][11] = DrawableIds.number0Digit8;
        digitImages[0][12] = DrawableIds.number0Digit9;
        digitImages[1][0] = DrawableIds.number1Plus;
        digitImages[1][1] = DrawableIds.number1Minus;
        digitImages[1][2] = DrawableIds.number1Dot;
        digitImages[1][3] = DrawableIds.number1Digit0;
        digitImages[1][4] = DrawableIds.number1Digit1;
        digitImages[1][5] = DrawableIds.number1Digit2;
        digitImages[1][6] = DrawableIds.number1Digit3;
        digitImages[1][7] = DrawableIds.number1Digit4;
        digitImages[1][8] = DrawableIds.number1Digit5;
        digitImages[1][9] = DrawableIds.number1Digit6;
        digitImages[1][10] = DrawableIds.number1Digit7;
        digitImages[1][11] = DrawableIds.number1Digit8;
        digitImages[1][12] = DrawableIds.number1Digit9;
        digitImages[2][0] = DrawableIds.number2Plus;
        digitImages[2][1] = DrawableIds.number2Minus;
        digitImages[2][2] = DrawableIds.number2Dot;
        digitImages[2][3] = DrawableIds.number2Digit0;
        digitImages[2][4] = DrawableIds.number2Digit1;
        digitImages[2][5] = DrawableIds.number2Digit2;
        digitImages[2][6] = DrawableIds.number2Digit3;
        digitImages[2][7] = DrawableIds.number2Digit4;
        digitImages[2][8] = DrawableIds.number2Digit5;
        digitImages[2][9] = DrawableIds.number2Digit6;
        digitImages[2][10] = DrawableIds.number2Digit7;
        digitImages[2][11] = DrawableIds.number2Digit8;
        digitImages[2][12] = DrawableIds.number2Digit9;
    }

    private static void drawNumber(LinearLayout layout, int colorIndex, String valueText) {
        // Only a null layout returns early here.
        if ((layout == null) || !(layout instanceof LinearLayout)) {
            return;
        }

        // Old children are removed first, so a redraw replaces the row instead of appending to it.
        layout.removeAllViews();

        if (valueText != null) {
            int len = valueText.length();
            for (int i = 0; i < len; i++) {
                // Each one-character substring is mapped to a column; for example "-12.5" gives
                // columns 1, 4, 5, 2, 8.
                String ch = valueText.substring(i, i + 1);
                int digitIndex = -1;
                if ("+".equalsIgnoreCase(ch)) {
                    digitIndex = 0;
                } else if ("-".equalsIgnoreCase(ch)) {
                    digitIndex = 1;
                } else if (".".equalsIgnoreCase(ch)) {
                    digitIndex = 2;
                } else if ("0".equalsIgnoreCase(ch)) {
                    digitIndex = 3;
                } else if ("1".equalsIgnoreCase(ch)) {
                    digitIndex = 4;
                } else if ("2".equalsIgnoreCase(ch)) {
                    digitIndex = 5;
                } else if ("3".equalsIgnoreCase(ch)) {
                    digitIndex = 6;
                } else if ("4".equalsIgnoreCase(ch)) {
                    digitIndex = 7;
                } else if ("5".equalsIgnoreCase(ch)) {
                    digitIndex = 8;
                } else if ("6".equalsIgnoreCase(ch)) {
                    digitIndex = 9;
                } else if ("7".equalsIgnoreCase(ch)) {
                    digitIndex = 10;
                } else if ("8".equalsIgnoreCase(ch)) {
                    digitIndex = 11;
                } else if ("9".equalsIgnoreCase(ch)) {
                    digitIndex = 12;
                }

                // Unmatched characters keep -1 and add no view, so "1,000" draws four digits with
                // no separator.
                if (digitIndex >= 0) {
                    int imageId = ImageNumber.digitImages[colorIndex][digitIndex];
                    ImageView image = new ImageView(EzApp.appContext);
                    image.setImageResource(imageId);
                    image.setAdjustViewBounds(true);
                    // Each image wraps its drawable's size, and setAdjustViewBounds keeps its
                    // aspect ratio if it is scaled.
                    image.setLayoutParams(new Gallery.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT));
                    layout.addView(image);
                }
            }
        }
    }
}
