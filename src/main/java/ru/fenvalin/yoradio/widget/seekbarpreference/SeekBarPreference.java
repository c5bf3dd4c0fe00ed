package ru.fenvalin.yoradio.widget.seekbarpreference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Настройка с ползунком: целое значение между android:max и app:min, сохраняется под своим ключом.
 */
public class SeekBarPreference extends androidx.preference.SeekBarPreference {

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ставит ползунок на значение и сохраняет его.
     */
    public void setCurrentValue(int value) {
        setValue(value);
    }
}
