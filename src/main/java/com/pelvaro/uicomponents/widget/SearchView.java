/*
 * A search bar layout that looks up its child views by id after inflation: a text input, clear and
 * cancel buttons, a search icon and a sort icon. Text edits, editor submit actions, focus changes
 * and sort clicks are passed to optional listeners set by the host. Focusing the input or setting
 * a non-empty query enters search mode, which shows cancel and hides sort. closeSearch, reached
 * through cancel or a second Back press, notifies the close listener, hides the keyboard, empties
 * the query and leaves search mode. The child fields stay null until onFinishInflate, so the
 * public methods that use them rely on inflation having finished.
 */
package com.pelvaro.uicomponents.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvaro.uicomponents.resources.ColorResources;
import com.pelvaro.uicomponents.resources.DrawableResources;
import com.pelvaro.uicomponents.resources.IdResources;
import com.pelvaro.uicomponents.utility.SoftInputUtils;

/**
 * SearchView widget data feed, sort options, on display settings and used for search
 */

public class SearchView extends RelativeLayout {
    //Interface for QueryTextListener
    public interface QueryTextListener {
        boolean onQueryTextSubmit(String query);
        boolean onQueryTextChange(String newText);
    }

    //Interface for CloseListener
    public interface CloseListener {
        boolean onClose();
    }

    //Interface for SortOptionListener
    public interface SortOptionListener{
        void onSortOptionSelected();
    }

    //Interface for FocusChange of SearchView
    public interface FocusChangeListener{
        void onFocusChanged(View v, boolean hasFocus);
    }

    private View sortIcon;
    private EditText searchInput;
    private ImageView searchIcon;
    private ImageView clearButton;
    private TextView cancelButton;
    private Context context;
    private InputMethodManager inputMethodManager;
    private QueryTextListener queryTextListener;
    private CloseListener closeListener;
    private SortOptionListener sortOptionListener;
    private FocusChangeListener focusChangeListener;
    /**
     * When true, the next text change skips onQueryTextChange once; setQuery sets it and
     * afterTextChanged resets it.
     */
    private boolean suppressTextCallback = false;
    /**
     * True while the cancel button is shown; it decides whether a Back press with the input
     * unfocused closes the search.
     */
    private boolean searchMode = false;
    /**
     * When false, setSearchMode leaves the sort icon alone, so it stays hidden after
     * setSortOptions(false).
     */
    private boolean sortOptionsEnabled = true;

    //Text watcher to create a supressible callback for onTextChanged
    //i.e. to decide whether to update the query in search activity after onTextChanged
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the flag here hides only the single change caused by setQuery(..., false)
            // from the listener; later typing is reported again.
            if (suppressTextCallback) {
                suppressTextCallback = false;
            } else if (queryTextListener != null) {
                queryTextListener.onQueryTextChange(s.toString());
            }
            // The clear button shows only when text exists: typing "a" shows it, and deleting back
            // to "" hides it.
            clearButton.setVisibility(TextUtils.isEmpty(searchInput.getText().toString()) ?
                    View.GONE : View.VISIBLE);
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            //enter search mode - show cancel button and 'X' click (if already typed)
            if (hasFocus) {
                // Gaining focus enters search mode, but losing focus does not leave it; only
                // closeSearch does that.
                enterSearchMode();
            }
            if (focusChangeListener != null) {
                focusChangeListener.onFocusChanged(v, hasFocus);
            }
        }
    };

    public SearchView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        // Looked up once and used by clearFocus and showKeyboard; SoftInputUtils does nothing if
        // it is null.
        inputMethodManager = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must exist in the inflated layout, because the listener setup below calls
        // methods on each view it finds.
        clearButton = (ImageView)findViewById(IdResources.clear_search);
        cancelButton = (TextView)findViewById(IdResources.cancel_search);
        searchInput = (EditText)findViewById(IdResources.search_input);
        searchIcon = (ImageView)findViewById(IdResources.search_icon);
        sortIcon = findViewById(IdResources.sort_icon_actionbar);

        searchInput.setOnFocusChangeListener(focusListener);

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text runs the watcher, which reports "" through onQueryTextChange
                // and hides this button; the keyboard is then shown again so typing can continue.
                searchInput.setText(null);
                showKeyboard();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });

        sortIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sortOptionListener != null)
                    sortOptionListener.onSortOptionSelected();
            }
        });

        searchInput.addTextChangedListener(textWatcher);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = searchInput.getText().toString();
                    // an empty query is consumed without submitting
                    if (query.isEmpty()) {
                        consumed = true;
                    }
                    else {
                        // Focus and keyboard are dropped before the listener gets the text;
                        // returning false here leaves the action to default handling as well.
                        clearFocus();
                        if (queryTextListener != null) {
                            //update the search query in the SearchActivity
                            queryTextListener.onQueryTextSubmit(searchInput.getText().toString());
                        }
                    }
                }
                return consumed;
            }
        });
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Back is seen here before the input method handles it. ACTION_DOWN with no repeat starts
        // tracking and is consumed, so the matching ACTION_UP can be recognized. On that up, a
        // press while the input has focus only clears focus and hides the keyboard, and a later
        // press while in search mode closes the search.
        if (event.getKeyCode() == (KeyEvent.KEYCODE_BACK)) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    state.startTracking(event, this);
                    return true;
                }
                else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()
                        && state.isTracking(event)) {
                    if (searchInput.hasFocus()) {
                        clearFocus();
                        return true;
                    }
                    else if (searchMode) {
                        closeSearch();
                        return true;
                    }
                }
            }
        }
        // Other keys, and Back when there is no dispatcher state or neither branch above applies,
        // go through normal dispatch.
        return super.dispatchKeyEventPreIme(event);
    }

    //Functions external to SearchView
    public void setQueryHint(String hint){
        searchInput.setHint(hint);
    }

    public void setQuery(CharSequence query, boolean submit) {
        // submit only decides whether onQueryTextChange fires for this text; onQueryTextSubmit is
        // not called here. E.g. setQuery("cats", false) shows "cats" without a callback and enters
        // search mode.
        suppressTextCallback = !submit;
        searchInput.setText(query);
        // A null or empty query leaves the current search mode as it is.
        if (!TextUtils.isEmpty(query)) {
            enterSearchMode();
        }
    }

    public void setImeOptions(int imeOptions){
        searchInput.setImeOptions(imeOptions);;
    }

    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        searchIcon.setImageResource(DrawableResources.wuic_ico_search);
        searchInput.setEnabled(enabled);
        searchInput.setTextColor(getResources().getColor(enabled?
                ColorResources.wuic_text_grey_dark : ColorResources.wuic_disabled_items_color));
        // With the listener removed, focusing a disabled input neither enters search mode nor
        // reaches focusChangeListener.
        searchInput.setOnFocusChangeListener(enabled?focusListener:null);
        cancelButton.setEnabled(enabled);
        sortIcon.setEnabled(enabled);
        clearButton.setEnabled(enabled);
    }

    public CharSequence getQuery() {
        return searchInput.getText();
    }

    public void showKeyboard() {
        // The keyboard is only requested while this view is enabled, and appears after the delay
        // in SoftInputUtils.
        if (isEnabled())
            SoftInputUtils.focusAndShowKeyboard(inputMethodManager,searchInput);
    }

    public void setOnFocusChangeListener(FocusChangeListener listener) {
        // This overload takes the widget's own FocusChangeListener, which focusListener calls
        // after its own handling; the View.OnFocusChangeListener of the layout is not changed.
        this.focusChangeListener = listener;
    }

    public void setOnQueryTextListener(QueryTextListener listener) {
        this.queryTextListener = listener;
    }

    public void setOnCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    public void setOnSortOptionListener(SortOptionListener listener) {
        this.sortOptionListener = listener;
    }

    @Override
    public void clearFocus() {
        // Acts on the input rather than the layout, and hides the keyboard using the input's
        // window token.
        searchInput.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    private void enterSearchMode() {
        setSearchMode(true);
    }

    public void closeSearch() {
        if (closeListener != null) {
            // The listener runs before the state is reset, and its boolean result is ignored.
            closeListener.onClose();
        }
        clearFocus();
        // Passing false suppresses the change callback, so clearing the text on close does not
        // report an empty query.
        setQuery(null, false);
        setSearchMode(false);
    }

    private void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
        // Cancel and sort swap places: in search mode cancel is visible and sort is gone, and the
        // reverse outside it.
        cancelButton.setVisibility(searchMode ? View.VISIBLE : View.GONE);
        if(sortOptionsEnabled)
            sortIcon.setVisibility(searchMode ? View.GONE : View.VISIBLE);
    }

    public void setSortOptions(boolean sortOptionsEnabled) {
        this.sortOptionsEnabled = sortOptionsEnabled;
        // Visibility is set directly here, independent of the current search mode.
        sortIcon.setVisibility(sortOptionsEnabled ? View.VISIBLE : View.GONE);
    }
}
