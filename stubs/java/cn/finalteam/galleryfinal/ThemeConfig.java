// Stand-in for the GalleryFinal image picker: the picker screen's colours.
package cn.finalteam.galleryfinal;

/**
 * Unlike GalleryFinal's ThemeConfig, this stub keeps only the title bar colour.
 */
public class ThemeConfig {
    public static final ThemeConfig DEFAULT = new Builder().build();

    private final int titleBarBgColor;

    private ThemeConfig(Builder builder) {
        titleBarBgColor = builder.titleBarBgColor;
    }

    public int getTitleBarBgColor() {
        return titleBarBgColor;
    }

    public static class Builder {
        private int titleBarBgColor = 0xFF333333;

        public Builder setTitleBarBgColor(int color) {
            titleBarBgColor = color;
            return this;
        }

        public ThemeConfig build() {
            return new ThemeConfig(this);
        }
    }
}
