// Stand-in for the Emojicon library (github.ankushsachdeva.emojicon), which no registry serves
// here. A PopupWindow whose content is the root view it is given: it fills that view with a
// scrolling grid of emoji built in code and a backspace button, and reports a tapped emoji to
// the OnEmojiconClickedListener and the backspace to the OnEmojiconBackspaceClickedListener.
// setSizeForSoftKeyboard watches the root view's visible frame and reports the soft keyboard
// opening (with its height) and closing again.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class EmojiconsPopup extends PopupWindow {
    private static final int COLUMNS = 8;
    /** Smiles, gestures, hearts and a few objects. */
    private static final int[] EMOJI_CODE_POINTS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609,
            0x1F60A, 0x1F60B, 0x1F60D, 0x1F60E, 0x1F618, 0x1F617, 0x1F642, 0x1F643,
            0x1F914, 0x1F610, 0x1F611, 0x1F636, 0x1F644, 0x1F60F, 0x1F623, 0x1F625,
            0x1F62E, 0x1F62A, 0x1F62B, 0x1F634, 0x1F60C, 0x1F61B, 0x1F61C, 0x1F61D,
            0x1F612, 0x1F613, 0x1F614, 0x1F615, 0x1F632, 0x1F61E, 0x1F61F, 0x1F622,
            0x1F62D, 0x1F626, 0x1F627, 0x1F628, 0x1F629, 0x1F62C, 0x1F630, 0x1F631,
            0x1F633, 0x1F635, 0x1F621, 0x1F620, 0x1F637, 0x1F607, 0x1F608, 0x1F44D,
            0x1F44E, 0x1F44C, 0x1F44F, 0x1F64F, 0x1F44B, 0x1F4AA, 0x270C, 0x2764,
            0x1F494, 0x1F495, 0x1F496, 0x1F49B, 0x1F49A, 0x1F499, 0x1F49C, 0x1F525,
            0x2B50, 0x1F31F, 0x1F389, 0x1F381, 0x1F382, 0x1F339, 0x1F33B, 0x2600,
    };

    private final View rootView;
    private final Context context;
    private int keyboardHeight;
    private boolean keyboardOpen;
    private OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;
    private OnEmojiconClickedListener onEmojiconClickedListener;
    private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;

    public EmojiconsPopup(View rootView, Context context, int backgroundRes) {
        super(context);
        this.rootView = rootView;
        this.context = context;
        if (backgroundRes != 0) {
            rootView.setBackgroundResource(backgroundRes);
        }
        if (rootView instanceof ViewGroup) {
            fill((ViewGroup) rootView);
        }
        // This stub makes the given root view itself the popup's content and fills it with one
        // fixed grid of emoji. The library's popup instead builds its own view, with pages of
        // emoji by category and a page of recent ones, and uses the root view only to place itself
        // and to watch the keyboard.
        setContentView(rootView);
    }

    private void fill(ViewGroup root) {
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < EMOJI_CODE_POINTS.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                grid.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            Emojicon emojicon = Emojicon.fromCodePoint(EMOJI_CODE_POINTS[i]);
            TextView cell = newKey(emojicon.getEmoji());
            cell.setOnClickListener(v -> {
                if (onEmojiconClickedListener != null) {
                    onEmojiconClickedListener.onEmojiconClicked(emojicon);
                }
            });
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(grid);

        TextView backspace = newKey("\u232B");
        backspace.setContentDescription("backspace");
        backspace.setOnClickListener(v -> {
            if (onEmojiconBackspaceClickedListener != null) {
                onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
            }
        });
        LinearLayout bottomBar = new LinearLayout(context);
        bottomBar.setGravity(Gravity.END);
        bottomBar.addView(backspace, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (root instanceof LinearLayout) {
            root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            root.addView(bottomBar, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            column.addView(bottomBar);
            root.addView(column, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private TextView newKey(String text) {
        TextView key = new TextView(context);
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        key.setPadding(padding, padding, padding, padding);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(24);
        key.setText(text);
        key.setClickable(true);
        return key;
    }

    /**
     * Watches the root view's visible frame: when the bottom of the screen is hidden by more than
     * 100 px the soft keyboard is taken as open (reported once, with its height), and as closed
     * when it shows again.
     */
    public void setSizeForSoftKeyboard() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            rootView.getWindowVisibleDisplayFrame(visible);
            int screenHeight = rootView.getResources().getDisplayMetrics().heightPixels;
            int hidden = screenHeight - visible.bottom;
            if (hidden > 100) {
                keyboardHeight = hidden;
                if (!keyboardOpen && onSoftKeyboardOpenCloseListener != null) {
                    onSoftKeyboardOpenCloseListener.onKeyboardOpen(keyboardHeight);
                }
                keyboardOpen = true;
            } else if (keyboardOpen) {
                keyboardOpen = false;
                if (onSoftKeyboardOpenCloseListener != null) {
                    onSoftKeyboardOpenCloseListener.onKeyboardClose();
                }
            }
        });
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        this.onSoftKeyboardOpenCloseListener = listener;
    }

    public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        this.onEmojiconClickedListener = listener;
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        this.onEmojiconBackspaceClickedListener = listener;
    }

    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyboardHeight);

        void onKeyboardClose();
    }

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }
}
