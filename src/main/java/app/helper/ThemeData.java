package app.helper;

import com.cyvelia.hindienglishkeyboard.R;

/**
 * The 12 keyboard background drawables, in the order the keyboard's applyThemeFromPrefs reads
 * SELECTED_THEME: index 0 is theme 11, 1 is theme 12, then 2..11 are themes 1..10.
 */
public class ThemeData {
    private final int[] themes = {
            R.drawable.drawable_bg_theme11,
            R.drawable.drawable_bg_theme12,
            R.drawable.drawable_bg_theme1,
            R.drawable.drawable_bg_theme2,
            R.drawable.drawable_bg_theme3,
            R.drawable.drawable_bg_theme4,
            R.drawable.drawable_bg_theme5,
            R.drawable.drawable_bg_theme6,
            R.drawable.drawable_bg_theme7,
            R.drawable.drawable_bg_theme8,
            R.drawable.drawable_bg_theme9,
            R.drawable.drawable_bg_theme10
    };

    public int[] getThemes() {
        return themes;
    }
}
