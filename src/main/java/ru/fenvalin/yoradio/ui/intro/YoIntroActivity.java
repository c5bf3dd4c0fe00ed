/*
 * Shows the onboarding slides for an upgrade path and reports back which intro version is now
 * complete. onCreate reads the completed version from EXTRA_CURRENT_VERSION and passes it to
 * generateStepperList, which adds only the slides newer than that version. A successful finish
 * goes through sendResult, which returns VERSION_TARGET under RESULT_VERSION. Results from
 * launched activities are passed to every slide fragment. nextSlide ignores repeat calls for
 * DELAY_NEXT ms after each advance.
 */
package ru.fenvalin.yoradio.ui.intro;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.LongDef;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.app.NavigationPolicy;
import com.heinrichreimersoftware.materialintro.slide.FragmentSlide;
import com.heinrichreimersoftware.materialintro.slide.Slide;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ru.fenvalin.yoradio.R;

public class YoIntroActivity extends IntroActivity {

    /**
     * Long intro version the caller has already completed; if it is absent, onCreate treats it as
     * VERSION_140 and shows the full sequence.
     */
    public static final String EXTRA_CURRENT_VERSION = "ru.fenvalin.yoradio.extra.current_version";
    /**
     * Result extra holding VERSION_TARGET, set only when the intro ends with RESULT_OK.
     */
    public static final String RESULT_VERSION = "ru.fenvalin.yoradio.result.version";

    /**
     * Restricts generateStepperList's argument to the three version constants at compile time; the
     * values are ordered so that incrementing one version gives the next.
     */
    @LongDef({VERSION_140, VERSION_170, VERSION_180})
    @Retention(RetentionPolicy.SOURCE)
    public @interface IntroVersion {
    }

    public static final long VERSION_140 = 0L;
    public static final long VERSION_170 = 1L;
    public static final long VERSION_180 = 2L;

    /**
     * Newest version; passed back as EXTRA_CURRENT_VERSION, it makes generateStepperList match no
     * branch and add no slides.
     */
    public static final long VERSION_TARGET = VERSION_180;

    private static final boolean DEFAULT_FULL_SCREEN_MODE = false;
    private static final boolean DEFAULT_NEXT_BUTTON_ENABLED = true;
    private static final boolean DEFAULT_BACK_BUTTON_ENABLED = true;
    private static final boolean DEFAULT_CTA_BUTTON_ENABLED = false;
    private static final boolean DEFAULT_CAN_GO_FORWARD = true;
    private static final boolean DEFAULT_CAN_GO_BACKWARD = true;

    /**
     * Milliseconds during which nextSlide ignores further calls after it advances.
     */
    public static final int DELAY_NEXT = 200;
    /**
     * Cleared by nextSlide and set again by the delayed task in invalidateNext; both run on the
     * main looper, so no synchronization is needed.
     */
    private boolean canNext = true;
    /**
     * Created with no looper argument, so it is bound to the thread that constructs the activity,
     * and its delayed tasks run there.
     */
    private Handler mHandler = new Handler();

    /**
     * Always allows moving in both directions, so no slide can stop the user from going forward or
     * back.
     */
    private final NavigationPolicy navigationPolicy = new NavigationPolicy() {
        @Override
        public boolean canGoForward(int i) {
            return DEFAULT_CAN_GO_FORWARD;
        }

        @Override
        public boolean canGoBackward(int position) {
            return DEFAULT_CAN_GO_BACKWARD;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen(DEFAULT_FULL_SCREEN_MODE);
        super.onCreate(savedInstanceState);

        setButtonBackFunction(1);
        setButtonNextFunction(2);

        setButtonBackVisible(DEFAULT_BACK_BUTTON_ENABLED);
        setButtonNextVisible(DEFAULT_NEXT_BUTTON_ENABLED);
        setButtonCtaVisible(DEFAULT_CTA_BUTTON_ENABLED);

        setNavigationPolicy(navigationPolicy);
        // Falls back to VERSION_140 when there is no intent or no extras, so a first launch shows
        // every slide.
        long fromVersion = getIntent() != null && getIntent().getExtras() != null ?
                getIntent().getExtras().getLong(EXTRA_CURRENT_VERSION, VERSION_140) : VERSION_140;
        generateStepperList(fromVersion);
    }

    /**
     * вручную вызываем метод onActivityResult у каждого фрагмента соответственно
     *
     * @param requestCode the integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  the integer result code returned by the child activity
     *                    through its setResult().
     * @param data        an Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every slide fragment receives every result, so each fragment must check requestCode to
        // tell whether the result is its own.
        for (Slide slide : getSlides()) {
            Fragment fragment = slide.getFragment();

            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void sendResult(int resultCode) {
        /**
         * передаём результат для обработки
         */
        if (resultCode == RESULT_OK) {
            // On success the result carries VERSION_TARGET and not the version the caller sent;
            // other result codes go to the base class unchanged.
            Intent data = new Intent();
            data.putExtra(RESULT_VERSION, VERSION_TARGET);
            setResult(RESULT_OK, data);
        } else {
            super.sendResult(resultCode);
        }
    }

    @Override
    public void nextSlide() {
        // A second call within DELAY_NEXT ms, for example from a double tap, finds canNext false
        // and is dropped. This keeps a single gesture from skipping a slide.
        if (canNext) {
            canNext = false;
            super.nextSlide();
            invalidateNext();
        }
    }

    /**
     * блокируем возможность переключения на след страницу, если только что переключили
     */
    private void invalidateNext() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                canNext = true;
            }
        }, DELAY_NEXT);
    }

    /**
     * Генерируем шаги для обновления.
     *
     * @param fromVersion версия приложения в которой предыдущий интро завершился (примерный путь обновления)
     */
    private void generateStepperList(@IntroVersion long fromVersion) {
        // Worked path: from VERSION_140 the method adds privacy, auth, the optional storage and SD
        // card slides, and question, then increments to VERSION_170 and falls into the next
        // branch, adding stream quality too. From VERSION_170 only stream quality is added. From
        // VERSION_180 nothing is added.
        if (fromVersion == VERSION_140) {
            addSlide(slidePrivacyPolicy());
            addSlide(slideAuth());
            /**
             * только для Android V 23+
             * запрашиваем доступ к внешнему хранилищу, если он ещё не выдан
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On first start the storage slide is added only if the permission is missing at
                // that moment.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    addSlide(slideExternalStoragePermission());
                }
            }
            /**
             * только для Android V 21+
             * отображаем наличие карты
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                addSlide(slideSdCard());
            }
            addSlide(slideQuestion());
            // Advances to the next version so this path continues into the VERSION_170 slides.
            fromVersion++;
        }
        if (fromVersion == VERSION_170) {
            addSlide(slideStreamQuality());
        }
    }

    private FragmentSlide slidePrivacyPolicy() {
        return new FragmentSlide.Builder()
                .fragment(AgreementYoSlide.newInstance())
                .background(R.color.intro_legal_bg)
                .backgroundDark(R.color.intro_legal_bg_dark)
                .build();
    }

    private FragmentSlide slideQuestion() {
        return new FragmentSlide.Builder()
                .fragment(QuestionYoSlide.newInstance())
                .background(R.color.intro_joinus_bg)
                .backgroundDark(R.color.intro_joinus_bg_dark)
                .build();
    }

    private FragmentSlide slideSdCard() {
        return new FragmentSlide.Builder()
                .fragment(RecordingsDirYoSlide.newInstance())
                .background(R.color.intro_recordings_dir_bg)
                .backgroundDark(R.color.intro_recordings_dir_bg_dark)
                .build();
    }

    /**
     * Called only from the branch that checks SDK 23 or higher, which matches this annotation.
     */
    @TargetApi(23)
    private FragmentSlide slideExternalStoragePermission() {
        return new FragmentSlide.Builder()
                .fragment(StorageAccessYoSlide.newInstance())
                .background(R.color.intro_storage_access_bg)
                .backgroundDark(R.color.intro_storage_access_bg_dark)
                .build();
    }

    private FragmentSlide slideAuth() {
        return new FragmentSlide.Builder()
                .fragment(AuthYoSlide.newInstance())
                .background(R.color.intro_auth_bg)
                .backgroundDark(R.color.intro_auth_bg_dark)
                .build();
    }

    private FragmentSlide slideStreamQuality() {
        return new FragmentSlide.Builder()
                .fragment(StreamQualityYoSlide.newInstance())
                .background(R.color.intro_stream_quality_bg)
                .backgroundDark(R.color.intro_stream_quality_bg_dark)
                .build();
    }

}
