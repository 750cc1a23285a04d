package pl.droidsonroids.gif;

public final class i {
    // Styleable attribute ids and their indices for GifTextureView and GifView
    public static final class a {
        /**
         * Each index must match its attribute's position in the array of the same name.
         */
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int GifView_freezesAnimation = 0;
        public static final int[] GifTextureView = new int[]{2130968791, 2130968824};
        public static final int[] GifView = new int[]{2130968789};
    }
}
