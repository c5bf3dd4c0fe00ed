// Stand-in for material-intro's IntroActivity: shows its slides one after the other with back and next buttons, asks the navigation policy before each move and sets the result when the last slide is passed.
package com.heinrichreimersoftware.materialintro.app;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.heinrichreimersoftware.materialintro.slide.Slide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IntroActivity extends AppCompatActivity {
    /** setButtonBackFunction: 1 goes one slide back, 2 skips ahead to the last slide. */
    private static final int BUTTON_BACK_FUNCTION_BACK = 1;
    /** setButtonNextFunction: 1 hides the next button on the last slide, 2 finishes the intro there. */
    private static final int BUTTON_NEXT_FUNCTION_NEXT_FINISH = 2;
    private static final String KEY_POSITION = IntroActivity.class.getName() + ".position";
    private static final String SLIDE_TAG = IntroActivity.class.getName() + ".slide";

    private final List<Slide> slides = new ArrayList<>();
    private NavigationPolicy navigationPolicy;
    private boolean fullscreen;
    private int buttonBackFunction = BUTTON_BACK_FUNCTION_BACK;
    private int buttonNextFunction = BUTTON_NEXT_FUNCTION_NEXT_FINISH;
    private boolean buttonBackVisible = true;
    private boolean buttonNextVisible = true;
    private int position;

    private LinearLayout root;
    private FrameLayout container;
    private Button buttonBack;
    private Button buttonNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(KEY_POSITION);
            // The subclass adds its slides again, with new fragments, so the restored ones go.
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            for (Fragment fragment : manager.getFragments()) {
                if (fragment.getTag() != null && fragment.getTag().startsWith(SLIDE_TAG)) {
                    transaction.remove(fragment);
                }
            }
            transaction.commitNow();
        }
        if (fullscreen) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        buttonBack = new Button(this);
        buttonBack.setOnClickListener(v -> onButtonBack());
        buttonNext = new Button(this);
        // Slides change only through these buttons and the back key in this stub, unlike
        // material-intro, whose pager also lets the user swipe between slides, with the navigation
        // policy consulted there too.
        buttonNext.setOnClickListener(v -> nextSlide());
        // The bar holds only the two buttons and a spacer in this stub, with no page indicator,
        // unlike material-intro, which shows one.
        LinearLayout bar = new LinearLayout(this);
        bar.addView(buttonBack);
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 0, 1));
        bar.addView(buttonNext);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_POSITION, position);
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setNavigationPolicy(NavigationPolicy navigationPolicy) {
        this.navigationPolicy = navigationPolicy;
    }

    public void setButtonBackFunction(int function) {
        buttonBackFunction = function;
        updateScreen();
    }

    public void setButtonNextFunction(int function) {
        buttonNextFunction = function;
        updateScreen();
    }

    public void setButtonBackVisible(boolean visible) {
        buttonBackVisible = visible;
        updateScreen();
    }

    public void setButtonNextVisible(boolean visible) {
        buttonNextVisible = visible;
        updateScreen();
    }

    /** This stand-in has no call-to-action button: hidden is the only state it knows. */
    public void setButtonCtaVisible(boolean visible) {
    }

    public void addSlide(Slide slide) {
        int index = slides.size();
        slides.add(slide);
        Fragment fragment = slide.getFragment();
        // As in a pager, only the shown slide's fragment is told that the user sees it.
        fragment.setUserVisibleHint(index == position);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .add(container.getId(), fragment, SLIDE_TAG + index);
        if (index != position) {
            transaction.hide(fragment);
        }
        transaction.commit();
        updateScreen();
    }

    public List<Slide> getSlides() {
        return Collections.unmodifiableList(slides);
    }

    /** Goes to the next slide, or past the last one, which ends the intro with RESULT_OK. */
    public void nextSlide() {
        if (slides.isEmpty() || (navigationPolicy != null && !navigationPolicy.canGoForward(position))) {
            return;
        }
        if (position < slides.size() - 1) {
            showSlide(position + 1);
        } else {
            sendResult(RESULT_OK);
            finish();
        }
    }

    private void previousSlide() {
        if (position > 0 && (navigationPolicy == null || navigationPolicy.canGoBackward(position))) {
            showSlide(position - 1);
        }
    }

    private void onButtonBack() {
        if (buttonBackFunction == BUTTON_BACK_FUNCTION_BACK) {
            previousSlide();
            return;
        }
        int target = position;
        while (target < slides.size() - 1 && (navigationPolicy == null || navigationPolicy.canGoForward(target))) {
            target++;
        }
        if (target != position) {
            showSlide(target);
        }
    }

    @Override
    public void onBackPressed() {
        if (position > 0) {
            previousSlide();
        } else {
            sendResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    protected void sendResult(int resultCode) {
        setResult(resultCode);
    }

    private void showSlide(int newPosition) {
        Fragment hidden = slides.get(position).getFragment();
        Fragment shown = slides.get(newPosition).getFragment();
        hidden.setUserVisibleHint(false);
        shown.setUserVisibleHint(true);
        getSupportFragmentManager().beginTransaction().hide(hidden).show(shown).commit();
        position = newPosition;
        updateScreen();
    }

    private void updateScreen() {
        if (root == null || position >= slides.size()) {
            return;
        }
        Slide slide = slides.get(position);
        if (slide.getBackground() != 0) {
            root.setBackgroundColor(ContextCompat.getColor(this, slide.getBackground()));
        }
        if (slide.getBackgroundDark() != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, slide.getBackgroundDark()));
        }
        boolean last = position == slides.size() - 1;
        boolean back = buttonBackFunction == BUTTON_BACK_FUNCTION_BACK;
        // Text labels on plain buttons in this stub, unlike material-intro, which shows image
        // buttons with icons.
        buttonBack.setText(back ? "Back" : "Skip");
        buttonBack.setVisibility(buttonBackVisible && (back ? position > 0 : !last) ? View.VISIBLE : View.INVISIBLE);
        buttonNext.setText(last ? "Done" : "Next");
        buttonNext.setVisibility(buttonNextVisible && (!last || buttonNextFunction == BUTTON_NEXT_FUNCTION_NEXT_FINISH)
                ? View.VISIBLE : View.INVISIBLE);
    }
}
