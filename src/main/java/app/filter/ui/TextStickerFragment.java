/*
 * Runs a full-screen editor for a text sticker: an EditText, four tool buttons that switch panels
 * (keyboard, font grid, text colour grid, background colour grid), an alignment button and an OK
 * button. onCreateView either copies the "text_data" argument into its own TextData or builds a
 * new one placed in the upper middle of the screen, then wires every control so each change
 * updates both textData and the look of editText. Typing writes textData.text through
 * TextChangeListener, and OK hands textData to the OnTextUpdatedListener set by setTextListener.
 * showPanel chooses the visible panel and updateIcons matches the button icons to it, with
 * alignIcon carrying the alignment icon between setAlignment and updateIcons.
 */
package app.filter.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garreza.photo.util.DensityUtils;
import com.garreza.photo.widgets.collage.TextStickerEditText;

import app.editor.core.widget.drawing.text.PaintUtils;
import app.editor.core.widget.drawing.text.TypefaceUtils;
import app.filter.core.adapter.ColorAdapter;
import app.filter.core.adapter.FontAdapter;
import app.filter.core.model.text.TextData;
import filtersforselfie.sweet.face.camera.R;

import java.io.IOException;

public class TextStickerFragment extends Fragment {
    public Activity activity;
    public ImageView alignButton;
    /**
     * Unselected icon for the current alignment. setAlignment sets it, and updateIcons puts it
     * back on the align button.
     */
    public int alignIcon = R.drawable.ic_paragraph;
    /**
     * 0 left, 1 center, 2 right, as mapped in setAlignment.
     */
    public int alignment = 0;
    public ImageView bgColorButton;
    public GridView bgColorGrid;
    public View bgColorContainer;
    public View colorContainer;
    public GridView colorGrid;
    public ImageView colorButton;
    public FontAdapter fontAdapter;
    public ImageView fontButton;
    public GridView fontGrid;
    public String[] fontNames;
    public ImageView keyboardButton;
    public ImageView okButton;
    /**
     * May be null, in which case OK only hides the keyboard.
     */
    public OnTextUpdatedListener textListener;
    public TextStickerEditText editText;
    public View.OnClickListener clickListener = new TextLibClickListener();
    /**
     * The fragment's working TextData, filled through copyFrom rather than holding the argument
     * object itself.
     */
    public TextData textData;
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener();
    /**
     * Filled in onCreateView in the same order as the panel numbers 0 to 3 used by showPanel.
     */
    public View[] toolButtons = new View[4];

    /**
     * Shared by both opacity seek bars; the view id picks which alpha changes. Progress outside 0
     * to 255 is ignored.
     */
    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            if (id == R.id.seekbar_text_color_opacity) {
                if (progress >= 0 && progress <= 255) {
                    textData.paint.setAlpha(progress);
                    // getColor includes the alpha just set, so editText shows the new text
                    // opacity.
                    editText.setTextColor(textData.paint.getColor());
                }
            } else if (id == R.id.seekbar_text_background_color_opacity && progress >= 0 && progress <= 255) {
                textData.setBackgroundAlpha(progress);
                editText.setBackgroundColor(textData.getBackgroundColor());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * One listener for all six buttons, dispatched by view id. The keyboard is hidden before the
     * colour panels open, and the font button hides it through DensityUtils.
     */
    public class TextLibClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String text;
            int id = view.getId();
            if (id == R.id.text_lib_font) {
                DensityUtils.hideKeyboard(getActivity());
                showPanel(1);
            } else if (id == R.id.text_lib_keyboard) {
                showPanel(0);
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else if (id == R.id.text_lib_color) {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                showPanel(2);
            } else if (id == R.id.text_lib_bg_color) {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                showPanel(3);
            } else if (id == R.id.text_lib_align) {
                // The counter is incremented and then reduced mod 3, and setAlignment stores the
                // result back. For example, 2 becomes 3, and setAlignment(0) stores 0, so the
                // button cycles left, center, right.
                alignment++;
                setAlignment(alignment % 3);
            } else if (id == R.id.text_lib_ok) {
                text = textData.text;
                // Rejects the placeholder in any case, and empty text, with a centred toast, and
                // returns without notifying the listener. TextChangeListener stores the
                // placeholder for an empty field, so an empty field arrives here as "Preview
                // Text".
                if (text.compareToIgnoreCase("Preview Text") == 0 || text.length() == 0) {
                    if (activity == null) {
                        activity = getActivity();
                    }
                    Toast toast = Toast.makeText(activity, getString(R.string.canvas_text_enter_text), Toast.LENGTH_LONG);
                    // Centred, with the default offsets halved.
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    return;
                }
                if (text.length() == 0) {
                    textData.text = "Preview Text";
                } else {
                    textData.text = text;
                }
                if (textListener != null) {
                    // The listener receives this fragment's own TextData instance.
                    textListener.onTextUpdated(textData);
                }
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

    /**
     * Keeps textData.text in step with every edit. An empty field is stored as "Preview Text", so
     * typing never leaves textData.text empty.
     */
    public class TextChangeListener implements TextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String text = charSequence.toString();
            // compareToIgnoreCase with "" is nonzero only for non-empty text.
            if (text.compareToIgnoreCase("") != 0) {
                text = charSequence.toString();
            } else {
                text = "Preview Text";
            }
            textData.text = text;
        }
    }
    public interface OnTextUpdatedListener {
        void onTextUpdated(TextData textData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_canvas_texview, container, false);
        this.activity = getActivity();
        // Both opacity seek bars share seekBarListener, and it tells them apart by id.
        SeekBar textOpacitySeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_text_color_opacity);
        textOpacitySeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        SeekBar backgroundOpacitySeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_text_background_color_opacity);
        backgroundOpacitySeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.keyboardButton = (ImageView) rootView.findViewById(R.id.text_lib_keyboard);
        this.fontButton = (ImageView) rootView.findViewById(R.id.text_lib_font);
        this.colorButton = (ImageView) rootView.findViewById(R.id.text_lib_color);
        this.bgColorButton = (ImageView) rootView.findViewById(R.id.text_lib_bg_color);
        this.alignButton = (ImageView) rootView.findViewById(R.id.text_lib_align);
        this.okButton = (ImageView) rootView.findViewById(R.id.text_lib_ok);
        // Listed in panel order, keyboard 0 through background colour 3.
        this.toolButtons[0] = this.keyboardButton;
        this.toolButtons[1] = this.fontButton;
        this.toolButtons[2] = this.colorButton;
        this.toolButtons[3] = this.bgColorButton;
        this.keyboardButton.setOnClickListener(this.clickListener);
        this.fontButton.setOnClickListener(this.clickListener);
        this.colorButton.setOnClickListener(this.clickListener);
        this.bgColorButton.setOnClickListener(this.clickListener);
        this.alignButton.setOnClickListener(this.clickListener);
        this.okButton.setOnClickListener(this.clickListener);
        this.editText = (TextStickerEditText) rootView.findViewById(R.id.text_lib_edittext);
        // Adds TYPE_TEXT_FLAG_NO_SUGGESTIONS and TYPE_TEXT_VARIATION_FILTER to the
        // current input type.
        this.editText.setInputType((this.editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) | InputType.TYPE_TEXT_VARIATION_FILTER);
        // Without arguments the editor starts a new text, as with no "text_data".
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        if (arguments != null) {
            TextData textData = (TextData) arguments.getSerializable("text_data");
            float dimension;
            float screenHeight;
            Rect rect;
            float y;
            // A new sticker uses the dimen font size. It is centred horizontally on the width of
            // "Preview Text" and placed a third of the way down. Example: width 1080 and text
            // bounds 300 give x = 540 - 150 = 390; height 1920 gives y = 640. rect.width() / 2 is
            // integer division, so a width of 301 also subtracts 150.
            if (textData == null) {
                dimension = this.activity.getResources().getDimension(R.dimen.myFontSize);
                textData = new TextData(dimension);
                float x = (float) getResources().getDisplayMetrics().widthPixels;
                screenHeight = (float) getResources().getDisplayMetrics().heightPixels;
                rect = new Rect();
                // 12 is the length of "Preview Text", so the bounds cover the whole placeholder.
                textData.paint.getTextBounds("Preview Text", 0, 12, rect);
                x = (x / 2.0f) - ((float) (rect.width() / 2));
                y = screenHeight / 3.0f;
                textData.x = x;
                textData.y = y;
                this.editText.setText("");
                this.textData = new TextData();
                this.textData.copyFrom(textData);
            } else {
                this.textData = new TextData();
                this.textData.copyFrom(textData);
                if (!this.textData.text.equals("Preview Text")) {
                    this.editText.setText(this.textData.text, TextView.BufferType.EDITABLE);
                }
                // Alignment is read back from the copied paint, so editText gravity and the align
                // button match the stored sticker.
                setAlignment(PaintUtils.getAlignment(this.textData.paint));
                this.editText.setTextColor(this.textData.paint.getColor());
                this.editText.setText(this.textData.text);
                // The stored font path is reloaded. If no typeface comes back, editText keeps its
                // current typeface.
                if (this.textData.getFontPath() != null) {
                    this.textData.setFont(this.textData.getFontPath(), this.activity);
                    Typeface typeface = TypefaceUtils.getTypeface(this.activity, this.textData.getFontPath());
                    if (typeface != null) {
                        this.editText.setTypeface(typeface);
                    }
                }
                // setProgress notifies seekBarListener when the value changes, which writes the
                // same alpha back to textData.
                backgroundOpacitySeekBar.setProgress(this.textData.getBackgroundAlpha());
                textOpacitySeekBar.setProgress(this.textData.paint.getAlpha());
                this.editText.setBackgroundColor(this.textData.getBackgroundColor());
            }
        }
        this.colorContainer = rootView.findViewById(R.id.gridViewColorContainer);
        this.bgColorContainer = rootView.findViewById(R.id.gridViewBackgroundColorContainer);
        this.fontGrid = (GridView) rootView.findViewById(R.id.gridview_font);
        try {
            // On failure the toast is shown and fontNames stays null.
            this.fontNames = getActivity().getAssets().list("font_text");
        } catch (IOException e) {
            e.printStackTrace();
            DensityUtils.showToast(getContext(), "Không load được fonts");
        }
        this.fontAdapter = new FontAdapter(this.activity, R.layout.item_row_text_sticker, this.fontNames);
        this.fontGrid.setAdapter(this.fontAdapter);
        this.fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The path stored in textData is "font_text/" plus the grid entry. editText
                // changes typeface only when it loads, but textData.setFont is called either way.
                Typeface typeface = TypefaceUtils.getTypeface(activity, "font_text/" + fontNames[position]);
                if (typeface != null) {
                    editText.setTypeface(typeface);
                }
                textData.setFont("font_text/" + fontNames[position], activity);
            }
        });
        final RelativeLayout panelContainer = (RelativeLayout) rootView.findViewById(R.id.text_lib_container);
        final RelativeLayout mainLayout = (RelativeLayout) rootView.findViewById(R.id.text_lib_main_layout);
        // Matches the panel height to the space taken by the soft keyboard
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = mainLayout.getHeight();
                Rect rect = new Rect();
                mainLayout.getWindowVisibleDisplayFrame(rect);
                // Keyboard height is the root height minus the visible frame. Example: a 1920 root
                // with a visible frame of 1100 gives 820, and the panel becomes 820 tall.
                // Differences of 150 or less leave the panel as it is.
                int keyboardHeight = height - (rect.bottom - rect.top);
                // Comparing with the current height stops requestLayout from being repeated on
                // every layout pass it triggers.
                if (keyboardHeight > 150 && panelContainer.getLayoutParams().height != keyboardHeight) {
                    panelContainer.getLayoutParams().height = keyboardHeight;
                    panelContainer.requestLayout();
                }
            }
        });
        // Focus and the soft keyboard are requested at once, so the editor opens ready for typing.
        this.editText.requestFocus();
        this.editText.addTextChangedListener(new TextChangeListener());
        this.editText.setFocusableInTouchMode(true);
        // Touching the text field returns to the keyboard panel and clears the other panels.
        this.editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the field still handle the touch, such as
                // cursor placement.
                if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                    showPanel(0);
                }
                return false;
            }
        });
        ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.editText, 0);
        this.bgColorGrid = (GridView) rootView.findViewById(R.id.gridViewBackgroundColor);
        // Background colours come from TextData.defaultBackgroundColor. The text colour grid below
        // is built with Color.WHITE instead.
        this.bgColorGrid.setAdapter(new ColorAdapter(this.activity, TextData.defaultBackgroundColor));
        this.bgColorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                textData.setBackgroundColor(((Integer) bgColorGrid.getItemAtPosition(position)).intValue());
                // editText shows the colour as reported back by textData, not the raw grid value.
                editText.setBackgroundColor(textData.getBackgroundColor());
            }
        });
        this.colorGrid = (GridView) rootView.findViewById(R.id.gridViewColor);
        this.colorGrid.setAdapter(new ColorAdapter(this.activity, Color.WHITE));
        this.colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // setTextColor returns the colour that editText then shows.
                editText.setTextColor(textData.setTextColor(((Integer) colorGrid.getItemAtPosition(position)).intValue()));
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void setTextListener(OnTextUpdatedListener textListener) {
        this.textListener = textListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Forces the keyboard open only when the fragment is already visible.
        if (isVisible()) {
            ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Any alignment other than 1 (center) or 2 (right) means left.
     * alignIcon is kept so updateIcons can restore the align button. The other four buttons are
     * reset to their unselected icons.
     */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
        Paint.Align align = Paint.Align.LEFT;
        this.alignIcon = R.drawable.ic_paragraph_left;
        int selectedIcon = R.drawable.ic_paragraph_left_sel;
        int gravity = Gravity.LEFT;
        if (alignment == 1) {
            gravity = Gravity.CENTER;
            align = Paint.Align.CENTER;
            selectedIcon = R.drawable.ic_paragraph_center_sel;
            this.alignIcon = R.drawable.ic_paragraph_center;
        }
        if (alignment == 2) {
            gravity = Gravity.RIGHT;
            align = Paint.Align.RIGHT;
            selectedIcon = R.drawable.ic_paragraph_right_sel;
            this.alignIcon = R.drawable.ic_paragraph_right;
        }
        // Setting both editText gravity and the paint alignment keeps the editor preview and
        // textData in agreement.
        this.editText.setGravity(gravity);
        this.textData.paint.setTextAlign(align);
        // The align button takes its selected icon while the four panel buttons are reset to
        // unselected.
        this.alignButton.setImageResource(selectedIcon);
        this.keyboardButton.setImageResource(R.drawable.ic_keyboard);
        this.fontButton.setImageResource(R.drawable.ic_font);
        this.colorButton.setImageResource(R.drawable.ic_color);
        this.bgColorButton.setImageResource(R.drawable.ic_text_bg_color);
    }

    /**
     * Panel 0 marks the keyboard, 1 the font and 2 the colour button as selected. For 3, every
     * button shows its plain icon, and any other value returns with no icon changed. The align
     * button always gets alignIcon, which replaces the selected icon left by setAlignment.
     */
    public final void updateIcons(int panel) {
        int colorIcon = R.drawable.ic_color;
        int fontIcon = R.drawable.ic_font;
        if (panel != 0) {
            if (panel == 1) {
                this.keyboardButton.setImageResource(R.drawable.ic_keyboard);
                this.fontButton.setImageResource(R.drawable.ic_font_sel);
            } else if (panel == 2) {
                this.keyboardButton.setImageResource(R.drawable.ic_keyboard);
                this.fontButton.setImageResource(R.drawable.ic_font);
                colorIcon = R.drawable.ic_color_sel;
            } else {
                if (panel != 3) {
                    return;
                }
                this.keyboardButton.setImageResource(R.drawable.ic_keyboard);
                this.fontButton.setImageResource(fontIcon);
            }
        } else {
            this.keyboardButton.setImageResource(R.drawable.ic_keybroad_sel);
            this.fontButton.setImageResource(fontIcon);
        }
        this.colorButton.setImageResource(colorIcon);
        this.bgColorButton.setImageResource(R.drawable.ic_text_bg_color);
        this.alignButton.setImageResource(this.alignIcon);
    }

    public void setIconState(int panel) {
        // Only forwards to updateIcons; showPanel calls this after each visibility change.
        updateIcons(panel);
    }

    /**
     * 0 hides all panels; 1 to 3 show exactly one. Other values do
     * nothing.
     */
    public void showPanel(int panel) {
        if (panel == 0) {
            this.fontGrid.setVisibility(View.GONE);
            this.colorContainer.setVisibility(View.GONE);
            this.bgColorContainer.setVisibility(View.GONE);
            setIconState(0);
        } else if (panel == 1) {
            this.fontGrid.setVisibility(View.VISIBLE);
            this.colorContainer.setVisibility(View.GONE);
            this.bgColorContainer.setVisibility(View.GONE);
            setIconState(1);
        } else if (panel == 2) {
            this.fontGrid.setVisibility(View.GONE);
            this.colorContainer.setVisibility(View.VISIBLE);
            this.bgColorContainer.setVisibility(View.GONE);
            setIconState(2);
        } else if (panel == 3) {
            this.fontGrid.setVisibility(View.GONE);
            this.colorContainer.setVisibility(View.GONE);
            this.bgColorContainer.setVisibility(View.VISIBLE);
            setIconState(3);
        }
    }

    @Override
    public void onDestroyView() {
        // Clears each typeface entry and then drops the list, so the adapter holds no Typeface
        // references once the view is gone.
        if (this.fontAdapter != null) {
            int size;
            int i;
            if (this.fontAdapter.typefaces != null) {
                size = this.fontAdapter.typefaces.size();
                for (i = 0; i < size; i++) {
                    this.fontAdapter.typefaces.set(i, null);
                }
            }
            this.fontAdapter.typefaces = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is taken back on every resume so typing can continue at once.
        this.editText.requestFocus();
    }
}
