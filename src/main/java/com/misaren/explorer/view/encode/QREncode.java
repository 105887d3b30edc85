package com.misaren.explorer.view.encode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a QR code (zxing core) as a Bitmap: modules in one colour, the three finder patterns in their
 * own colours, an optional icon in the centre. With a background image the result is the background
 * with the name and money lines near the top and the QR code (on a white square) near the bottom.
 */
public class QREncode {
    private final Builder b;

    private QREncode(Builder builder) {
        b = builder;
    }

    public Bitmap encodeAsBitmap() {
        ByteMatrix matrix;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // High correction so the centre icon does not break decoding.
            matrix = Encoder.encode(b.contents, ErrorCorrectionLevel.H, hints).getMatrix();
        } catch (WriterException e) {
            throw new IllegalArgumentException("cannot encode QR contents", e);
        }
        if (b.background == null) {
            Bitmap out = Bitmap.createBitmap(b.size, b.size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.drawColor(Color.WHITE);
            drawQr(canvas, matrix, new RectF(0, 0, b.size, b.size), b.margin);
            return out;
        }

        Bitmap out = b.background.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth(), h = out.getHeight();
        Canvas canvas = new Canvas(out);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setShadowLayer(2f, 1f, 1f, 0x80000000);
        float y = h * 0.2f;
        if (b.name != null) {
            text.setTextSize(w / 18f);
            canvas.drawText(b.name, w / 2f, y, text);
            y += w / 18f * 0.6f;
        }
        if (b.money != null) {
            text.setTextSize(w / 8f);
            text.setTypeface(Typeface.DEFAULT_BOLD);
            canvas.drawText(b.money, w / 2f, y + w / 8f, text);
        }

        float side = Math.min(b.size, Math.min(w * 0.6f, h * 0.4f));
        float pad = side / 14f;
        float left = (w - side) / 2f, top = h - h / 10f - side;
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        canvas.drawRect(left - pad, top - pad, left + side + pad, top + side + pad, white);
        drawQr(canvas, matrix, new RectF(left, top, left + side, top + side), b.margin);
        return out;
    }

    /** Draws the modules (plus a quiet zone of margin modules) into the square dst. */
    private void drawQr(Canvas canvas, ByteMatrix matrix, RectF dst, int margin) {
        int n = matrix.getWidth();
        float cell = dst.width() / (n + 2 * margin);
        float ox = dst.left + margin * cell, oy = dst.top + margin * cell;
        Paint paint = new Paint();
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                if (matrix.get(x, y) != 1) continue;
                if (x < 7 && y < 7) paint.setColor(b.topLeftColor);
                else if (x >= n - 7 && y < 7) paint.setColor(b.topRightColor);
                else if (x < 7 && y >= n - 7) paint.setColor(b.bottomLeftColor);
                else paint.setColor(b.qrColor);
                // Slight overlap avoids hairline gaps between scaled cells.
                canvas.drawRect(ox + x * cell, oy + y * cell, ox + (x + 1) * cell + 0.5f, oy + (y + 1) * cell + 0.5f, paint);
            }
        }
        if (b.icon != null) {
            float iconSide = dst.width() / 5f;
            float cx = dst.centerX(), cy = dst.centerY();
            RectF iconRect = new RectF(cx - iconSide / 2, cy - iconSide / 2, cx + iconSide / 2, cy + iconSide / 2);
            canvas.drawBitmap(b.icon, new Rect(0, 0, b.icon.getWidth(), b.icon.getHeight()), iconRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
    }

    public static class Builder {
        private int qrColor = Color.BLACK, topLeftColor = Color.BLACK, topRightColor = Color.BLACK, bottomLeftColor = Color.BLACK;
        private Bitmap background;
        private int margin = 4;
        private String contents = "";
        private int size = 400;
        private String money;
        private String name;
        private Bitmap icon;

        public Builder(Context context) {
        }

        /** Colours of the ordinary modules and of the top-left, top-right and bottom-left finder patterns. */
        public Builder setColors(int qrColor, int topLeftColor, int topRightColor, int bottomLeftColor) {
            this.qrColor = qrColor;
            this.topLeftColor = topLeftColor;
            this.topRightColor = topRightColor;
            this.bottomLeftColor = bottomLeftColor;
            return this;
        }

        public Builder setQrBackground(Bitmap background) {
            this.background = background;
            return this;
        }

        /** Quiet zone around the code, in modules. */
        public Builder setMargin(int margin) {
            this.margin = Math.max(0, margin);
            return this;
        }

        /** The kind of contents. Contents are encoded as given (the app passes a URI). */
        public Builder setParsedResultType(ParsedResultType type) {
            return this;
        }

        public Builder setContents(String contents) {
            this.contents = contents;
            return this;
        }

        /** Side of the QR code in pixels. */
        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public Builder setMoney(String money) {
            this.money = money;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setIocn(Bitmap icon) {
            this.icon = icon;
            return this;
        }

        public QREncode build() {
            return new QREncode(this);
        }
    }
}
