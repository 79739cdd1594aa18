/*
 * Builds a custom action bar with a left icon, two right icons, a right text button, a title and a
 * search bar, all inflated from one layout. setActionBar must run first: it inflates the layout,
 * looks up the child views, attaches one shared click listener to the four buttons, and then
 * shows, hides or reskins buttons for the chosen AB_TYPE. Each click is routed by view id to the
 * matching IKidsTimeActionBarListener callback. The other setters change the title, background,
 * enabled state and visibility of those children, so they depend on setActionBar having filled the
 * fields.
 */
package com.caldavo.gater.anisearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldavo.gater.anisearch.R;
import com.caldavo.gater.anisearch.util.CompUtil;

public class ActionBarView extends FrameLayout {

    private FrameLayout actionbarLayout;
    private ImageView actionbarLeft;
    private ImageView actionbarRight;
    private ImageView actionbarRightAnother;
    private Button actionbarRightButton;
    public RelativeLayout searchBar;
    /**
     * Set by setActionBar; receives the clicks from all four buttons through mOnClickListener.
     */
    private IKidsTimeActionBarListener listener;

    public TextView titleTextView;

    private Context context = null;

    /**
     * Each constant carries a number readable through getValue, but setActionBar switches on the
     * constant itself, not on that number.
     */
    public enum AB_TYPE {
        LEFT_RIGHT(1), BACK(2), NONE(3), VODLIST(4), SEARCH(5), WEBVIEW(6), DOCREGIST(7), DOCDETAIL(8), LEFT(9);
        private int value;

        private AB_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * One callback per clickable button; the title and search bar have none.
     */
    public interface IKidsTimeActionBarListener {
        public void leftClicked();

        public void rightClicked();

        public void rightAnotherClicked();

        public void rightButtonClicked();
    }

    /**
     * Shared by all four buttons and dispatched on the clicked view's id. The listener field is
     * read at click time, so a click only reaches whatever listener setActionBar stored last.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actionbarLeft:
                    listener.leftClicked();
                    break;
                case R.id.actionbarRightAnother:
                    listener.rightAnotherClicked();
                    break;
                case R.id.actionbarRight:
                    listener.rightClicked();
                    break;
                case R.id.actionbarRightButton:
                    listener.rightButtonClicked();
                    break;
            }
        }
    };

    /**
     * The constructors only keep the context; nothing is inflated until setActionBar calls
     * initLayout.
     */
    public ActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ActionBarView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Each type starts from the visibility set in the inflated layout and then changes only the
     * views it names. For example, LEFT_RIGHT leaves the layout as inflated, while BACK hides the
     * right icon and gives the left icon the back drawables, with the normal and pressed states
     * passed to CompUtil.setSelector.
     */
    public void setActionBar(IKidsTimeActionBarListener listener, AB_TYPE type) {
        this.listener = listener;
        initLayout();

        switch (type) {
            case LEFT_RIGHT:
                break;
            case BACK:
                actionbarRight.setVisibility(ImageView.GONE);
                CompUtil.setSelector(context, actionbarLeft, R.drawable.icon_back_n, R.drawable.icon_back_p);
                break;
            case NONE:
                actionbarRight.setVisibility(ImageView.GONE);
                actionbarLeft.setVisibility(ImageView.VISIBLE);
                actionbarRightAnother.setVisibility(ImageView.VISIBLE);
                break;
            case VODLIST:
                actionbarRight.setVisibility(ImageView.GONE);
                actionbarRightAnother.setVisibility(ImageView.GONE);
                actionbarRightButton.setVisibility(ImageView.VISIBLE);
                CompUtil.setSelector(context, actionbarLeft, R.drawable.icon_back_n, R.drawable.icon_back_p);
                break;
            case SEARCH:
                // SEARCH disables the left icon and both right icons but leaves the text button's
                // enabled state alone, then reveals the search bar.
                setBtnState(false);
                searchBar.setVisibility(View.VISIBLE);
                break;
            case WEBVIEW:
                actionbarRight.setVisibility(ImageView.VISIBLE);
                actionbarRightAnother.setVisibility(ImageView.GONE);
                CompUtil.setSelector(context, actionbarLeft, R.drawable.icon_back_n, R.drawable.icon_back_p);
                break;
            case DOCREGIST:
                actionbarRight.setVisibility(ImageView.GONE);
                actionbarRightAnother.setVisibility(ImageView.GONE);
                actionbarRightButton.setVisibility(ImageView.VISIBLE);
                CompUtil.setSelector(context, actionbarLeft, R.drawable.icon_back_n, R.drawable.icon_back_p);
                break;
            case DOCDETAIL:
                actionbarRight.setVisibility(ImageView.GONE);
                actionbarRightAnother.setVisibility(ImageView.GONE);
                actionbarRightButton.setVisibility(ImageView.VISIBLE);
                CompUtil.setSelector(context, actionbarLeft, R.drawable.icon_back_n, R.drawable.icon_back_p);
                break;
            // LEFT has no break and runs on into default, which only breaks, so the effect is the
            // three lines here.
            case LEFT:
                CompUtil.setSelector(context, actionbarLeft, R.drawable.icon_back_n, R.drawable.icon_back_p);
                actionbarRight.setVisibility(ImageView.GONE);
                actionbarRightAnother.setVisibility(ImageView.GONE);
            default:
                break;
        }
        // Requests a redraw after the visibility and drawable changes.
        invalidate();
    }

    /**
     * Sets the background of the inner actionbarLayout, not of this outer FrameLayout.
     */
    public void setActionbarResouce(int resid) {
        actionbarLayout.setBackgroundResource(resid);
    }

    /**
     * Covers the three icons only; the text button is enabled separately through setRightBtnState.
     */
    public void setBtnState(boolean state) {
        actionbarRight.setEnabled(state);
        actionbarLeft.setEnabled(state);
        actionbarRightAnother.setEnabled(state);
    }

    public void setRightBtnState(boolean state) {
        actionbarRightButton.setEnabled(state);
    }

    public void setRightBtnText(String text) {
        actionbarRightButton.setText(text);
    }

    public void setRightBtnVisible(boolean visible) {
        if (visible) {
            actionbarRightButton.setVisibility(View.VISIBLE);
        } else {
            actionbarRightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Switches all four buttons together. GONE, unlike INVISIBLE, also frees the space they took
     * in the layout.
     */
    public void setBtnVisiable(boolean value) {
        if (value) {
            actionbarRight.setVisibility(View.VISIBLE);
            actionbarLeft.setVisibility(View.VISIBLE);
            actionbarRightAnother.setVisibility(View.VISIBLE);
            actionbarRightButton.setVisibility(View.VISIBLE);
        } else {
            actionbarRight.setVisibility(View.GONE);
            actionbarLeft.setVisibility(View.GONE);
            actionbarRightAnother.setVisibility(View.GONE);
            actionbarRightButton.setVisibility(View.GONE);
        }
    }

    /**
     * This overload takes literal text; the next one takes a string resource id.
     */
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setTitle(int resid) {
        titleTextView.setText(resid);
    }

    /**
     * Inflating with attachToRoot set to true makes the layout's views children of this
     * FrameLayout, so the findViewById calls below search this view's own tree.
     */
    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(com.caldavo.gater.anisearch.R.layout.component_action_bar, this, true);

        actionbarLayout = (FrameLayout) findViewById(R.id.actionbarLayout);
        actionbarLeft = (ImageView) findViewById(R.id.actionbarLeft);
        actionbarRight = (ImageView) findViewById(R.id.actionbarRight);
        actionbarRightAnother = (ImageView) findViewById(R.id.actionbarRightAnother);
        actionbarRightButton = (Button) findViewById(R.id.actionbarRightButton);
        searchBar = (RelativeLayout) findViewById(R.id.searchBar);

        actionbarLeft.setOnClickListener(mOnClickListener);
        actionbarRight.setOnClickListener(mOnClickListener);
        actionbarRightAnother.setOnClickListener(mOnClickListener);
        actionbarRightButton.setOnClickListener(mOnClickListener);

        // Only the title is looked up here and gets no click listener.
        titleTextView = (TextView) findViewById(R.id.titleTextView);

    }
}
