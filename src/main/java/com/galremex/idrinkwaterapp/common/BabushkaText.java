package com.galremex.idrinkwaterapp.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A TextView whose text is built from styled pieces: addPiece collects them, display shows them
 * one after another, each with its own colour, style and relative size.
 */
public class BabushkaText extends TextView {

    private final ArrayList<Piece> mPieces = new ArrayList<Piece>();

    public BabushkaText(Context context) {
        super(context);
    }

    public BabushkaText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BabushkaText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addPiece(Piece piece) {
        mPieces.add(piece);
    }

    /** Sets the text to the pieces added so far. */
    public void display() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (Piece piece : mPieces) {
            int start = builder.length();
            builder.append(piece.text);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(piece.textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(piece.style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new RelativeSizeSpan(piece.textSizeRelative), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(builder);
    }

    /** One run of text and its look. */
    public static class Piece {
        private final String text;
        private final int textColor;
        private final int style;
        private final float textSizeRelative;

        private Piece(Builder builder) {
            text = builder.text;
            textColor = builder.textColor;
            style = builder.style;
            textSizeRelative = builder.textSizeRelative;
        }

        public static class Builder {
            private final String text;
            private int textColor = Color.BLACK;
            private int style = Typeface.NORMAL;
            private float textSizeRelative = 1f;

            public Builder(String text) {
                this.text = text;
            }

            public Builder textColor(int textColor) {
                this.textColor = textColor;
                return this;
            }

            /** A Typeface style such as Typeface.BOLD. */
            public Builder style(int style) {
                this.style = style;
                return this;
            }

            /** The size as a multiple of the view's text size. */
            public Builder textSizeRelative(float textSizeRelative) {
                this.textSizeRelative = textSizeRelative;
                return this;
            }

            public Piece build() {
                return new Piece(this);
            }
        }
    }
}
