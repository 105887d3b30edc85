/* Stand-in for mylhyl's zxing scanner library (com.mylhyl.zxing.scanner.ScannerOptions): how ScannerView draws its
 * scan frame, laser and tip. Sizes are in dp, the tip text size in sp, colours are ARGB values. */
package com.mylhyl.zxing.scanner;

/**
 * Holds the drawing settings for ScannerView, with defaults that apply to any field no setter
 * changes. Builder writes into the one instance it owns, and build() returns that same instance
 * rather than a copy, so a setter called after build() still changes options that were already
 * handed out.
 */
public class ScannerOptions {

    public enum LaserStyle {
        /** a drawable resource (a grid image) drawn inside the frame */
        RES_GRID
    }

    int frameStrokeColor = 0xFFFFFFFF;
    float frameStrokeWidth = 1;
    int frameWidth = 240;
    int frameHeight = 240;
    int frameCornerLength = 15;
    int frameCornerWidth = 2;
    int frameCornerColor = 0xFFFFFFFF;
    boolean frameCornerInside;
    int laserLineColor = 0xFF00FF00;
    int laserLineHeight = 2;
    LaserStyle laserStyle;
    int laserResId;
    boolean scanFullScreen;
    boolean frameHide;
    boolean frameCornerHide;
    boolean laserMoveFullScreen; // no moving laser here: kept only
    String tipText;
    int tipTextSize = 14;
    int tipTextColor = 0xFFFFFFFF;
    double cameraZoomRatio; // no camera here: kept only

    public static class Builder {
        private final ScannerOptions o = new ScannerOptions();

        public Builder setFrameStrokeColor(int color) { o.frameStrokeColor = color; return this; }

        public Builder setFrameStrokeWidth(float dp) { o.frameStrokeWidth = dp; return this; }

        public Builder setFrameSize(int widthDp, int heightDp) { o.frameWidth = widthDp; o.frameHeight = heightDp; return this; }

        public Builder setFrameCornerLength(int dp) { o.frameCornerLength = dp; return this; }

        public Builder setFrameCornerWidth(int dp) { o.frameCornerWidth = dp; return this; }

        public Builder setFrameCornerColor(int color) { o.frameCornerColor = color; return this; }

        public Builder setFrameCornerInside(boolean inside) { o.frameCornerInside = inside; return this; }

        public Builder setLaserLineColor(int color) { o.laserLineColor = color; return this; }

        public Builder setLaserLineHeight(int dp) { o.laserLineHeight = dp; return this; }

        public Builder setLaserStyle(LaserStyle style, int resId) { o.laserStyle = style; o.laserResId = resId; return this; }

        public Builder setScanFullScreen(boolean fullScreen) { o.scanFullScreen = fullScreen; return this; }

        public Builder setFrameHide(boolean hide) { o.frameHide = hide; return this; }

        public Builder setFrameCornerHide(boolean hide) { o.frameCornerHide = hide; return this; }

        public Builder setLaserMoveFullScreen(boolean fullScreen) { o.laserMoveFullScreen = fullScreen; return this; }

        public Builder setTipText(String text) { o.tipText = text; return this; }

        public Builder setTipTextSize(int sp) { o.tipTextSize = sp; return this; }

        public Builder setTipTextColor(int color) { o.tipTextColor = color; return this; }

        public Builder setCameraZoomRatio(double ratio) { o.cameraZoomRatio = ratio; return this; }

        public ScannerOptions build() { return o; }
    }
}
