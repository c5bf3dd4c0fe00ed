package ru.fenvalin.yoradio.widget.reviewrequest;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import support.util.layout.helper.Strings;

import logging.core.Logger;

import ru.fenvalin.yoradio.AttrIds;
import ru.fenvalin.yoradio.R;

/**
 * Виджет для отображения экранов оценки приложения.
 */
public class ReviewRequestView extends FrameLayout {

    @SuppressWarnings("unused")
    private static final String TAG_LOG =
            ReviewRequestView.class.getSimpleName();

    /**
     * The package prefix keeps these keys distinct from other entries in the same Bundle.
     */
    private static final String SIS_SUPER =
            ReviewRequestView.class.getPackage().getName() +
                    ".save_instance_state.super";

    private static final String SIS_MESSAGE =
            ReviewRequestView.class.getPackage().getName() +
                    ".save_instance_state.message";

    private static final String SIS_COLOR_BACKGROUND =
            ReviewRequestView.class.getPackage().getName() +
                    ".save_instance_state.color.background";

    private static final String SIS_COLOR_TEXT =
            ReviewRequestView.class.getPackage().getName() +
                    ".save_instance_state.color.text";

    private static final String SIS_COLOR_POSITIVE =
            ReviewRequestView.class.getPackage().getName() +
                    ".save_instance_state.color.positive";

    private static final String SIS_COLOR_NEGATIVE =
            ReviewRequestView.class.getPackage().getName() +
                    ".save_instance_state.color.negative";

    private static final Message DEFAULT_MESSAGE = Message.DO_YOU_LIKE_APP;

    private static final int DEFAULT_MESSAGE_ID = DEFAULT_MESSAGE.getId();

    private static final int DEFAULT_TEXT_COLOR = Color.WHITE;

    /**
     * Black with alpha 200 of 255, about 78% opaque.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = Color.argb(200, 0, 0, 0);

    /**
     * Marks a range as not yet computed. Computed ranges are never negative, so -1 cannot clash
     * with a real value.
     */
    private static final int INVALID_SCROLL_RANGE = -1;

    /**
     * Общая вертикальная дистанция ({@code px}), на которую можно разрешить прокрутку (оставшееся
     * пространство между текущей позицией контента и разрешёнными границами - дистанция для
     * максимального сворачивания).
     */
    private int totalScrollRange = INVALID_SCROLL_RANGE;

    /**
     * Вертикальная дистанция ({@code px}), на которую можно разрешить прокрутку (оставшееся
     * пространство между текущей позицией контента и разрешёнными границами).
     */
    private int downPreScrollRange = INVALID_SCROLL_RANGE;

    /**
     * Вертикальная дистанция ({@code px}), на которую можно разрешить прокрутку (оставшееся
     * пространство между текущей позицией контента и разрешёнными границами).
     */
    private int downScrollRange = INVALID_SCROLL_RANGE;

    /**
     * Перечисление действий пользователя.
     */
    private enum Action {
        POSITIVE, NEGATIVE
    }

    /**
     * Обрабатывает нажатие на позитивную кнопку.
     */
    private final View.OnClickListener onPositiveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The current screen is read at click time, so the handler follows whatever screen
            // messageProgress last stored.
            messageProgress(message, Action.POSITIVE);
        }
    };

    /**
     * Обрабатывает нажатие на негативную кнопку.
     */
    private final View.OnClickListener onNegativeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            messageProgress(message, Action.NEGATIVE);
        }
    };

    /**
     * Интерфейс обработчика вызовов экранов оценки.
     */
    public interface RequestResultListener {

        /**
         * Вызывается, когда пользователь отказался оценить приложение или оставить отзыв.
         *
         * @param forever {@code true} - отказ от оценки приложения,
         *                {@code false} - отказ от отзыва о приложении
         */
        void onRejected(boolean forever);

        /**
         * Вызывается, когда пользователь согласился оставить отзыв о приложении.
         */
        void onReviewApp();

        /**
         * Вызывается, когда пользователь согласился оценить приложение.
         */
        void onRateApp();
    }

    /**
     * Перечисление сообщений.
     */
    enum Message {

        /**
         * Понравилось ли пользователю приложение?
         */
        DO_YOU_LIKE_APP(
                R.string.rating_like_app_msg,
                R.string.rating_like_app_positive,
                R.string.rating_like_app_negative
        ),

        /**
         * Оцените приложение?
         */
        WILL_YOU_RATE_APP(
                R.string.rating_appraisal_app_msg,
                R.string.rating_appraisal_app_positive,
                R.string.rating_appraisal_app_negative
        ),

        /**
         * Оставите отзыв о приложении?
         */
        WILL_YOU_SEND_FEEDBACK(
                R.string.rating_review_app_msg,
                R.string.rating_review_app_positive,
                R.string.rating_review_app_negative
        );

        private final int msg;

        private final int positive;

        private final int negative;

        /**
         * Конструктор сообщения.
         *
         * @param msg      идентификатор ресурса с сообщением
         * @param positive идентификатор ресурса с позитивным вариантом ответа
         * @param negative идентификатор ресурса с негативным вариантом ответа
         */
        Message(int msg, int positive, int negative) {
            this.msg = msg;
            this.positive = positive;
            this.negative = negative;
        }

        /**
         * Получает объект по идентификатору.
         *
         * @param id идентификатор
         * @return объект, при отсутствии соответствия значение по умолчанию
         */
        public static Message getMessageById(int id) {

            for (Message message : Message.values()) {
                if (message.getId() == id) {
                    return message;
                }
            }

            Logger.error("Не верифицированный идентификатор Message, id=%d", id);

            // An unknown id, such as one saved under a different constant order, is logged and
            // restarts the flow at the first question instead of failing.
            return DEFAULT_MESSAGE;
        }

        /**
         * Получает идентификатор.
         *
         * @return идентификатор
         */
        public int getId() {
            // The id is the enum ordinal and is what gets saved in instance state, so reordering
            // or inserting constants changes which screen a saved id restores to.
            return ordinal();
        }
    }

    private int backgroundColor;

    private int textColor;

    private int positiveButtonColor;

    private int negativeButtonColor;

    private View mainView;

    private TextView msgText;

    private Button positiveButton;

    private Button negativeButton;

    private Message message;

    private RequestResultListener listener;

    public ReviewRequestView(Context context) {
        super(context);
        init(null, 0);
    }

    public ReviewRequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ReviewRequestView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    @TargetApi(21)
    public ReviewRequestView(Context context, AttributeSet attrs,
                             int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(attrs, defStyle);
    }

    /**
     * Инициалиизация виджета.
     *
     * @param attrs    набор атрибутов
     * @param defStyle стиль по умолчанию
     */
    private void init(AttributeSet attrs, int defStyle) {
        Logger.debug("Инициализация.");
        // The layout is inflated before the attributes are read, so startView() has views to
        // color.
        initView();

        // With no attributes, as from the code-only constructor, the color fields keep their int
        // default of 0.
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(
                    attrs, AttrIds.attrIdsFour, defStyle, 0
            );
            initAttributes(a);
            // The TypedArray is read completely before it is recycled, and must not be used
            // afterwards.
            a.recycle();
        }

        // This runs after the attributes are read, so the colors from XML are the ones applied to
        // the views.
        startView();
    }

    /**
     * Обрабатывает действие пользователя над сообщением.
     *
     * @param actualMessage сообщение на пользовательнтм экране
     * @param action        действие, совершённое пользователем
     */
    private void messageProgress(Message actualMessage, Action action) {
        // Stays null for the final screens, which tells the code below to keep the current screen.
        Message message = null; // следующее сообщение

        // A missing screen or action restarts the flow at the first question.
        if (actualMessage == null || action == null) {
            message = DEFAULT_MESSAGE;
        } else {

            switch (actualMessage) {

                case DO_YOU_LIKE_APP:

                    if (Action.POSITIVE.equals(action)) {
                        message = Message.WILL_YOU_RATE_APP;
                    } else if (Action.NEGATIVE.equals(action)) {
                        message = Message.WILL_YOU_SEND_FEEDBACK;
                    }

                    break;

                // This is a final screen: the listener is notified and message stays null, so the
                // screen text does not change. Without a listener, a click here has no visible
                // effect.
                case WILL_YOU_RATE_APP:

                    if (listener != null) {
                        if (Action.POSITIVE.equals(action)) {
                            listener.onRateApp();
                        } else if (Action.NEGATIVE.equals(action)) {
                            // true marks a refusal to rate, false below marks a refusal to write a
                            // review.
                            listener.onRejected(true);
                        }
                    }

                    break;


                case WILL_YOU_SEND_FEEDBACK:

                    if (listener != null) {
                        if (Action.POSITIVE.equals(action)) {
                            listener.onReviewApp();
                        } else if (Action.NEGATIVE.equals(action)) {
                            listener.onRejected(false);
                        }
                    }

                    break;

                default:
                    Logger.error("Не верифицированный Message, name=%s", actualMessage.name());
                    message = DEFAULT_MESSAGE;
                    break;
            }
        }

        // Null means the current screen stays as it is. Only a real transition replaces the stored
        // message and refreshes the texts.
        if (message != null) {
            this.message = message;
            showMessage(message);
        }
    }

    /**
     * Показывает указанное сообщение пользователю.
     *
     * @param message отображаемое сообщение
     */
    private void showMessage(Message message) {

        if (msgText != null) {
            msgText.setText(message.msg);
        }

        if (positiveButton != null) {
            positiveButton.setText(message.positive);
        }

        if (negativeButton != null) {
            negativeButton.setText(message.negative);
        }

        // New texts can change the children's heights, so the cached scroll ranges are dropped and
        // recomputed on next access.
        updateBehavior();
    }

    /**
     * Получает вертикальную дистанцию ({@code px}), на которую можно разрешить прокрутку (оставшееся
     * пространство между текущей позицией контента и разрешёнными границами).
     */
    public int getDownNestedPreScrollRange() {

        // The cached value is returned until updateBehavior() resets it.
        if (downPreScrollRange != INVALID_SCROLL_RANGE) {
            return downPreScrollRange;
        }

        int result = 0;
        for (int z = getChildCount() - 1; z >= 0; z--) {
            View child = getChildAt(z);
            result = child.getMeasuredHeight();
        }

        return downPreScrollRange = result;
    }

    /**
     * Получает вертикальную дистанцию ({@code px}), на которую можно разрешить прокрутку (оставшееся
     * пространство между текущей позицией контента и разрешёнными границами) с учётом отступов
     * дочерних представлений.
     */
    public int getDownNestedScrollRange() {

        if (downScrollRange != INVALID_SCROLL_RANGE) {
            return downScrollRange;
        }

        final int childCount = getChildCount();
        int reservedHeight = 0;

        for (int i = 0; i < childCount; i++) {
            final View view = getChildAt(i);
            final LayoutParams lp = (LayoutParams) view.getLayoutParams();

            int h = view.getMeasuredHeight();
            reservedHeight = Strings.addLayoutSpace(lp.topMargin, lp.bottomMargin, h, reservedHeight);
        }

        // The clamp keeps the result non-negative, so it can never equal the -1 sentinel.
        downScrollRange = Math.max(0, reservedHeight);

        return downScrollRange;
    }

    /**
     * Получает вертикальную дистанцию ({@code px}), на которую можно разрешить полную прокрутку
     * (оставшееся пространство между текущей позицией контента и разрешёнными границами).
     */
    public final int getTotalScrollRange() {

        if (totalScrollRange != INVALID_SCROLL_RANGE) {
            return totalScrollRange;
        }

        final int childCount = getChildCount();
        int totalHeight = 0;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            totalHeight = child.getMeasuredHeight();
        }

        // getTopInset() returns 0 here, so the range equals the measured height. The clamp keeps
        // an inset larger than the height from giving a negative range.
        totalScrollRange = Math.max(0, totalHeight - getTopInset());

        return totalScrollRange;
    }

    /**
     * Получает вертикальный внутренний отступ ({@code px}) от границ родительского представления,
     * который будет использоваться при определении прокрутки.
     */
    public int getTopInset() {
        return 0;
    }

    /**
     * Получает вертикальную дистанцию ({@code px}), на которую можно разрешить прокрутку (оставшееся
     * пространство между текущей позицией контента и разрешёнными границами).
     * <p>
     * По умолчанию значение равно {@link #getTotalScrollRange()}.
     */
    public int getUpNestedPreScrollRange() {
        // Upward pre-scroll shares the total range and its cache.
        return getTotalScrollRange();
    }

    /**
     * Инициализация атрибутов.
     *
     * @param a набор атрибутов
     */
    protected void initAttributes(TypedArray a) {
        // The indexes refer to positions in AttrIds.attrIdsFour: 0 text, 1 background, 2 negative
        // button, 3 positive button. They must stay in step with that array's order.
        backgroundColor = a.getColor(1, DEFAULT_BACKGROUND_COLOR);
        textColor = a.getColor(0, DEFAULT_TEXT_COLOR);
        positiveButtonColor = a.getColor(3, com.vk.sdk.SdkUtils.getAccentColor(getContext()));
        negativeButtonColor = a.getColor(2, com.vk.sdk.SdkUtils.getAccentColor(getContext()));
    }

    /**
     * Инициализация отображения.
     */
    protected void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.widget_rating_app, this, true);

        mainView = findViewById(R.id.main);
        msgText = (TextView) findViewById(R.id.txt_message);
        positiveButton = (Button) findViewById(R.id.btn_positive);
        negativeButton = (Button) findViewById(R.id.btn_negative);
        // The widget itself stays transparent. The visible backdrop is mainView, which startView()
        // colors with backgroundColor.
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Восстановление пользовательнского состояния.
     *
     * @param state состояние для восстановления
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle, as produced by onSaveInstanceState(), is restored. Any other state object
        // is ignored.
        if (state instanceof Bundle) {
            Bundle savedInstanceState = (Bundle) state;
            if (savedInstanceState.containsKey(SIS_SUPER)) {
                super.onRestoreInstanceState(savedInstanceState.getParcelable(SIS_SUPER));
            }

            backgroundColor = savedInstanceState.getInt(SIS_COLOR_BACKGROUND, DEFAULT_BACKGROUND_COLOR);
            textColor = savedInstanceState.getInt(SIS_COLOR_TEXT, DEFAULT_TEXT_COLOR);
            positiveButtonColor = savedInstanceState.getInt(SIS_COLOR_POSITIVE, com.vk.sdk.SdkUtils.getAccentColor(getContext()));
            negativeButtonColor = savedInstanceState.getInt(SIS_COLOR_NEGATIVE, com.vk.sdk.SdkUtils.getAccentColor(getContext()));
            // If no message was saved, the default id is used, so the flow restarts at the first
            // question.
            message = Message.getMessageById(savedInstanceState.getInt(SIS_MESSAGE, DEFAULT_MESSAGE_ID));
            // This reapplies the restored colors, rebinds the click handlers and shows the
            // restored screen.
            startView();
        }
    }

    /**
     * Сохранение пользовательнского состояния.
     *
     * @return сохранённое состояние
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle savedInstanceState = new Bundle();

        savedInstanceState.putParcelable(SIS_SUPER, super.onSaveInstanceState());
        savedInstanceState.putInt(SIS_COLOR_BACKGROUND, backgroundColor);
        savedInstanceState.putInt(SIS_COLOR_TEXT, textColor);
        savedInstanceState.putInt(SIS_COLOR_POSITIVE, positiveButtonColor);
        savedInstanceState.putInt(SIS_COLOR_NEGATIVE, negativeButtonColor);
        // The message key is written only when a screen is set. Restore then falls back to the
        // default id.
        if (message != null) {
            savedInstanceState.putInt(SIS_MESSAGE, message.getId());
        }

        return savedInstanceState;
    }

    /**
     * Устнавливает обработчик событий распросов пользовательнских решений.
     *
     * @param listener обработчик событий
     */
    public void setListener(RequestResultListener listener) {
        this.listener = listener;
    }

    /**
     * Запуск виджета.
     */
    protected void startView() {
        if (message == null) {
            message = DEFAULT_MESSAGE;
        }

        // findViewById returns null when the inflated layout lacks the id, so each view is styled
        // only if present.
        if (mainView != null) {
            mainView.setBackgroundColor(backgroundColor);
        }

        if (msgText != null) {
            msgText.setTextColor(textColor);
        }

        if (positiveButton != null) {
            positiveButton.setTextColor(positiveButtonColor);
            positiveButton.setOnClickListener(onPositiveClick);
        }

        if (negativeButton != null) {
            negativeButton.setTextColor(negativeButtonColor);
            negativeButton.setOnClickListener(onNegativeClick);
        }

        // This shows the current screen and resets the cached scroll ranges.
        showMessage(message);
    }

    /**
     * Сбрасывает вычисленные дистанции прокрутки.
     */
    public void updateBehavior() {
        // All three ranges are invalidated together, so the next getter call recomputes them from
        // the current measured heights.
        totalScrollRange = INVALID_SCROLL_RANGE;
        downPreScrollRange = INVALID_SCROLL_RANGE;
        downScrollRange = INVALID_SCROLL_RANGE;
    }
}
