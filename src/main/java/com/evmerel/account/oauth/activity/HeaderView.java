/*
 * Custom title bar built from an XML layout. Once inflation finishes, it looks up a left button, a
 * right button, a main title and a smaller second title by resource name. It then offers setters
 * for their text, colors, backgrounds, click listeners, enabled state and visibility. A child
 * reference stays null when the layout has no view of that name, so each child setter checks for
 * null and does nothing in that case. The setters for text, backgrounds and click listeners first
 * make their target visible, so callers never need to show a child before filling it.
 */
package com.evmerel.account.oauth.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmerel.account.oauth.dispatch.ResourceHelper;

public class HeaderView extends RelativeLayout {
    /**
     * Child views assigned in initViews; each stays null until onFinishInflate runs, or for good
     * if the inflated layout has no view with the looked-up name.
     */
    private Button leftButton;
    private Button rightButton;
    private TextView title;
    private TextView secondTitle;
    // 当前layout view
    private View rootView;
    private ResourceHelper resourceHelper;
    /**
     * Read during field initialization, after the RelativeLayout constructor has run; used only to
     * turn string resource ids into text for the button setters.
     */
    private Resources resources = getResources();

    /**
     * Target list of the header click installed by setTitleClickToListViewSelection0; kept in a
     * field so the listener always scrolls the most recently passed list.
     */
    private ListView listView;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        // Passes defStyle -1 on to the three-argument constructor, so every construction path
        // creates the ResourceHelper.
        this(context, attrs, -1);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resourceHelper = new ResourceHelper(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children only exist after inflation, so the lookups happen here rather than in the
        // constructors.
        initViews();
    }

    /**
     * Resolves child ids by name through ResourceHelper instead of compile-time constants, then
     * records this view as the click target used by setTitleClickToListViewSelection0.
     */
    public void initViews() {
        leftButton = findViewById(getResourceId("left_button"));
        rightButton = findViewById(getResourceId("right_button"));
        title = findViewById(getResourceId("middle_title"));
        secondTitle = findViewById(getResourceId("small_title"));
        rootView = this;
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public Button getRightButton() {
        return rightButton;
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        setTitleVisibility(View.VISIBLE);
        if (this.title != null) {
            this.title.setText(title);
        }
    }
    
    public void setTitle(int titleResId) {
        setTitleVisibility(View.VISIBLE);
        if (this.title != null) {
            this.title.setText(titleResId);
        }
    }
    
    public void setTitleColor(int color) {
        if (this.title != null) {
            this.title.setTextColor(color);
        }
    }
    
    public TextView getSecondTitle() {
        return secondTitle;
    }

    public void setSecondTitle(CharSequence title) {
        setSecondTitleVisibility(View.VISIBLE);
        if (this.secondTitle != null) {
            this.secondTitle.setText(title);
        }
    }

    public void setSecondTitle(int titleResId) {
        setSecondTitleVisibility(View.VISIBLE);
        if (this.secondTitle != null) {
            this.secondTitle.setText(titleResId);
        }
    }

    public void setSecondTitleColor(int color) {
        if (this.secondTitle != null) {
            this.secondTitle.setTextColor(color);
        }
    }

    /**
     * Image mode: clears the text first so only the background resource shows.
     */
    public void setLeftButtonBackground(int bgResId) {
        setLeftButtonVisibility(View.VISIBLE);
        if (leftButton != null) {
            leftButton.setText(null);
            leftButton.setBackgroundResource(bgResId);
        }
    }

    public void setLeftButtonBackground(Drawable drawable) {
        setLeftButtonVisibility(View.VISIBLE);
        if (leftButton != null) {
            leftButton.setText(null);
            // View.setBackground exists from API 16 on; on older devices this overload only
            // changes visibility and clears the text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                leftButton.setBackground(drawable);
            }
        }
    }

    /**
     * Resolves the string through the view's Resources and forwards to the String overload.
     */
    public void setLeftButtonText(int textResId) {
        setLeftButtonText(resources.getString(textResId));
    }

    /**
     * Text mode: setLeftButtonBackground(null) removes any image background (on API 16 and up)
     * before the text is set, so switching from image to text leaves no old background behind.
     */
    public void setLeftButtonText(String text) {
        setLeftButtonVisibility(View.VISIBLE);
        if (leftButton != null) {
            setLeftButtonBackground(null);
            leftButton.setText(text);
        }
    }

    public void setLeftButtonTextColor(int color) {
        if (leftButton != null) {
            leftButton.setTextColor(color);
        }
    }

    public void setRightButtonBackground(int bgResId) {
        setRightButtonVisibility(View.VISIBLE);
        if (rightButton != null) {
            rightButton.setText(null);
            rightButton.setBackgroundResource(bgResId);
        }
    }

    public void setRightButtonBackground(Drawable drawable) {
        setRightButtonVisibility(View.VISIBLE);
        if (rightButton != null) {
            rightButton.setText(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rightButton.setBackground(drawable);
            }
        }
    }

    public void setRightButtonText(int textResId) {
        setRightButtonText(resources.getString(textResId));
    }

    public void setRightButtonText(String text) {
        setRightButtonVisibility(View.VISIBLE);
        if (rightButton != null) {
            setRightButtonBackground(null);
            rightButton.setText(text);
        }
    }

    public void setRightButtonTextColor(int color) {
        // Unlike setLeftButtonTextColor, this also makes the right button visible.
        setRightButtonVisibility(View.VISIBLE);
        if (rightButton != null) {
            rightButton.setTextColor(color);
        }
    }

    /**
     * A null listener is ignored rather than clearing an existing one, but the button is still
     * made visible.
     */
    public void setLeftButtonClickListener(View.OnClickListener listener) {
        setLeftButtonVisibility(View.VISIBLE);
        if (listener != null && leftButton != null) {
            leftButton.setOnClickListener(listener);
        }
    }

    public void setRightButtonClickListener(View.OnClickListener listener) {
        setRightButtonVisibility(View.VISIBLE);
        if (listener != null && rightButton != null) {
            rightButton.setOnClickListener(listener);
        }
    }

    public void setOnTitleClickListener(View.OnClickListener listener) {
        setTitleVisibility(View.VISIBLE);
        if (listener != null && title != null) {
            title.setOnClickListener(listener);
        }
    }

    public void setLeftButtonEnable(boolean enable) {
        if (leftButton != null) {
            leftButton.setEnabled(enable);
        }
    }

    public void setRightButtonEnable(boolean enable) {
        if (rightButton != null) {
            rightButton.setEnabled(enable);
        }
    }

    public void setLeftButtonVisibility(int visibility) {
        if (leftButton != null) {
            leftButton.setVisibility(visibility);
        }
    }

    public void setRightButtonVisibility(int visibility) {
        if (rightButton != null) {
            rightButton.setVisibility(visibility);
        }
    }

    public void setTitleVisibility(int visibility) {
        if (title != null) {
            title.setVisibility(visibility);
        }
    }

    public void setSecondTitleVisibility(int visibility) {
        if (secondTitle != null) {
            secondTitle.setVisibility(visibility);
        }
    }

    /**
     * Makes a tap anywhere on the header jump the given list to its first item. rootView is only
     * assigned in initViews, so this must be called after inflation; a null list leaves any
     * earlier listener in place.
     */
    public void setTitleClickToListViewSelection0(ListView view) {
        if (null != view) {
            listView = view;
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listView.setSelection(0);
                }
            });
        }
    }

    private int getResourceId(String name) {
        return resourceHelper.getId(name);
    }
}
