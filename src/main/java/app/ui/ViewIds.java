/*
 * Copies R.id values into constant fields so the list adapters look up all their row view ids
 * through one class; each value is the same resource id and changes only when R is regenerated.
 */
package app.ui;

import com.cyvelia.hindienglishkeyboard.R;

/**
 * The view ids the list adapters look up in their row layouts.
 */
public final class ViewIds {

    public static final int clBackgroundTheme = R.id.clBackgroundTheme;
    public static final int clBottomHistoryView = R.id.clBottomHistoryView;
    public static final int clBottomView = R.id.clBottomView;
    public static final int clHistory = R.id.clHistory;
    public static final int clSelect = R.id.clSelect;
    public static final int clWhiteBg = R.id.clWhiteBg;
    public static final int cvGreen = R.id.cvGreen;
    public static final int ivArrow = R.id.ivArrow;
    public static final int ivArrowBlack = R.id.ivArrowBlack;
    public static final int ivCopy = R.id.ivCopy;
    public static final int ivDelete = R.id.ivDelete;
    public static final int ivFavourite = R.id.ivFavourite;
    public static final int ivRound = R.id.ivRound;
    public static final int ivSelect = R.id.ivSelect;
    public static final int ivShare = R.id.ivShare;
    public static final int ivSpace = R.id.ivSpace;
    public static final int lottieSpeaker = R.id.lottieSpeaker;
    public static final int tvDefinition = R.id.tvDefinition;
    public static final int tvExample = R.id.tvExample;
    public static final int tvLanguageFrom = R.id.tvLanguageFrom;
    public static final int tvLanguageTo = R.id.tvLanguageTo;
    public static final int tvLanguageTranslateFrom = R.id.tvLanguageTranslateFrom;
    public static final int tvLanguageTranslateTo = R.id.tvLanguageTranslateTo;
    public static final int tvPartOfSpeech = R.id.tvPartOfSpeech;
    public static final int tvSynonyms = R.id.tvSynonyms;

    /**
     * Private so the class is only a holder of constants and is never instantiated.
     */
    private ViewIds() {
    }
}
