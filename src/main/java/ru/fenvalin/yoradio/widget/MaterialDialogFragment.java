/*
 * Shows an AlertDialog built from an AlertOptions parcel. Builder collects title, message, button
 * texts, flags, tag and typed user data into one AlertOptions; show() creates the fragment with
 * the options as an argument, attaches the ButtonCallback and shows the fragment through the
 * FragmentManager. onCreate reads the options back from the arguments, onCreateDialog turns them
 * into dialog text and buttons, and a shared click listener sends each button press to the
 * callback. The user-data getters let the callback read values the Builder stored, from the dialog
 * instance passed to it.
 */
package ru.fenvalin.yoradio.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.Serializable;

import timber.log.Timber;

public class MaterialDialogFragment extends DialogFragment {
    /**
     * Key under which the options parcel is kept in the fragment arguments.
     */
    private static final String ARG_ALERT_OPTIONS = "arg.alert_options";

    /**
     * The callback is held only in this field and not in the arguments, so a fragment recreated
     * from saved state has none until setCallback is called again, and button presses then only
     * dismiss the dialog.
     */
    private ButtonCallback buttonCallback;
    @Nullable
    private AlertOptions alertOptions;

    private DialogInterface.OnClickListener
            onButtonClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

            // With no options or no callback, a press does nothing beyond the dialog's own
            // dismissal.
            if (alertOptions == null || buttonCallback == null)
                return;

            // Each standard button constant maps to one callback method; any other value is
            // ignored.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    buttonCallback.onPositive(MaterialDialogFragment.this);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    buttonCallback.onNegative(MaterialDialogFragment.this);
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    buttonCallback.onNeutral(MaterialDialogFragment.this);
                    break;
            }
        }
    };

    /**
     * The framework needs this public no-argument constructor to re-create the fragment; all state
     * travels in the arguments.
     */
    public MaterialDialogFragment() {    }

    // Create
    private static MaterialDialogFragment create(AlertOptions alertOptions) {
        final MaterialDialogFragment fragment = new MaterialDialogFragment();
        final Bundle args = new Bundle();
        // If storing the options throws, the error is logged and the fragment still gets an
        // arguments bundle, but without options, so the dialog has no text or buttons.
        try {
            args.putParcelable(ARG_ALERT_OPTIONS, alertOptions);
        } catch (Exception e) {
            Timber.e(e, "Упало");
        }
        fragment.setArguments(args);
        return fragment;
    }

    // Extras
    public boolean getBooleanUserData(final String key) {
        // Each getter returns the stored value only when the options, the user data and the key
        // all exist; otherwise it returns false, 0 or null.
        return alertOptions != null && alertOptions.userData != null && alertOptions.userData.containsKey(key)
                ? alertOptions.userData.getBoolean(key) : false;
    }

    public double getDoubleUserData(final String key) {
        return alertOptions != null && alertOptions.userData != null && alertOptions.userData.containsKey(key)
                ? alertOptions.userData.getDouble(key) : 0;
    }

    public float getFloatUserData(final String key) {
        return alertOptions != null && alertOptions.userData != null && alertOptions.userData.containsKey(key)
                ? alertOptions.userData.getFloat(key) : 0;
    }

    public int getIntUserData(final String key) {
        return alertOptions != null && alertOptions.userData != null && alertOptions.userData.containsKey(key)
                ? alertOptions.userData.getInt(key) : 0;
    }

    public long getLongUserData(final String key) {
        return alertOptions != null && alertOptions.userData != null && alertOptions.userData.containsKey(key)
                ? alertOptions.userData.getLong(key) : 0;
    }

    public String getStringUserData(final String key) {
        return alertOptions != null && alertOptions.userData != null && alertOptions.userData.containsKey(key)
                ? alertOptions.userData.getString(key) : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The options are read from the arguments rather than kept in a field from create(),
        // because arguments survive re-creation of the fragment.
        if (getArguments() != null)
            alertOptions = getArguments().getParcelable(ARG_ALERT_OPTIONS);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without options, the builder is left empty and a blank dialog is created.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (alertOptions != null) {
            // Cancelability is set on the fragment, which controls whether the dialog can be
            // dismissed without pressing a button.
            setCancelable(alertOptions.cancelable);

            // Html.fromHtml turns the message's markup into spans such as links. allowLinks
            // requires a non-null message, because toString() is called on it.
            if (alertOptions.allowLinks)
                builder.setMessage(Html.fromHtml(alertOptions.message.toString()));
            else
                builder.setMessage(alertOptions.message);

            builder.setTitle(alertOptions.title);

            // A button is added only when its text was set; a null text leaves that button out.
            if (alertOptions.positiveButtonText != null) {
                builder.setPositiveButton(alertOptions.positiveButtonText, onButtonClickListener);
            }

            if (alertOptions.negativeButtonText != null) {
                builder.setNegativeButton(alertOptions.negativeButtonText, onButtonClickListener);
            }

            if (alertOptions.neutralButtonText != null) {
                builder.setNeutralButton(alertOptions.neutralButtonText, onButtonClickListener);
            }
        }

        final Dialog dialog = builder.create();
        // The message TextView exists only once the dialog is shown, so link handling is switched
        // on here; LinkMovementMethod makes link spans respond to taps.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialogInterface) {
                try {
                    if (alertOptions != null && alertOptions.allowLinks) {
                        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                        if (textView != null)
                            textView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                } catch (Exception e) {
                    Timber.e(e, "Проблема при включении ссылок в диалоге");
                }
            }
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // This covers the case where the fragment has its own view; the dialog path is handled by
        // the OnShowListener above.
        if (getView() != null && alertOptions != null && alertOptions.allowLinks) {
            TextView messageTextView = (TextView) getView().findViewById(android.R.id.message);
            if (messageTextView != null)
                messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setCallback(ButtonCallback buttonCallback) {
        this.buttonCallback = buttonCallback;
    }

    /**
     * Each method is empty by default, so subclasses override only the buttons they use.
     */
    public static class ButtonCallback implements Serializable {
        public void onNegative(MaterialDialogFragment dialog) {}

        public void onNeutral(MaterialDialogFragment dialog) {}

        public void onPositive(MaterialDialogFragment dialog) {}
    }

    /**
     * Each setter writes into one AlertOptions and returns this for chaining; show() must be
     * called last, and it both creates and shows the fragment.
     */
    public static class Builder {
        private AlertOptions alertOptions;

        private ButtonCallback buttonCallback;

        private Context context;

        private FragmentManager fragmentManager;

        // Constructor
        public Builder(AppCompatActivity activity) {
            // Resource ids are resolved to strings right away through the application context, so
            // the options hold plain text by the time show() runs.
            context = activity.getApplicationContext();
            fragmentManager = activity.getSupportFragmentManager();
            alertOptions = new AlertOptions();
        }

        // Builder
        public Builder addUserData(String key, int value) {
            // The user-data bundle is created on first use; adding a key that already exists
            // overwrites the earlier value.
            if (alertOptions.userData == null)
                alertOptions.userData = new Bundle();
            alertOptions.userData.putInt(key, value);
            return this;
        }

        public Builder allowLinks(boolean on) {
            alertOptions.allowLinks = on;
            return this;
        }

        public Builder callback(ButtonCallback buttonCallback) {
            this.buttonCallback = buttonCallback;
            return this;
        }

        public Builder cancelable(boolean on) {
            alertOptions.cancelable = on;
            return this;
        }

        public Builder message(int messageResId) {
            alertOptions.message = context.getString(messageResId);
            return this;
        }

        public Builder negativeText(int textResId) {
            alertOptions.negativeButtonText = context.getString(textResId);
            return this;
        }

        public Builder neutralText(int textResId) {
            alertOptions.neutralButtonText = context.getString(textResId);
            return this;
        }

        public Builder positiveText(int textResId) {
            alertOptions.positiveButtonText = context.getString(textResId);
            return this;
        }

        public MaterialDialogFragment show() {
            // The tag may be null if tag() was never called, and the fragment is then added
            // without a tag.
            MaterialDialogFragment fragment = MaterialDialogFragment.create(alertOptions);
            fragment.setCallback(buttonCallback);
            fragment.show(fragmentManager, alertOptions.tag);
            return fragment;
        }

        public Builder tag(String tag) {
            alertOptions.tag = tag;
            return this;
        }

        public Builder title(int titleResId) {
            alertOptions.title = context.getString(titleResId);
            return this;
        }

        public Builder message(CharSequence textMessage) {
            alertOptions.message = textMessage;
            return this;
        }

        public Builder negativeText(CharSequence textAction) {
            alertOptions.negativeButtonText = textAction;
            return this;
        }

        public Builder neutralText(CharSequence textAction) {
            alertOptions.neutralButtonText = textAction;
            return this;
        }

        public Builder positiveText(CharSequence textAction) {
            alertOptions.positiveButtonText = textAction;
            return this;
        }

        public Builder title(CharSequence textTitle) {
            alertOptions.title = textTitle;
            return this;
        }

        public Builder addUserData(String key, long value) {
            if (alertOptions.userData == null)
                alertOptions.userData = new Bundle();
            alertOptions.userData.putLong(key, value);
            return this;
        }

        // Constructor
        public Builder(Fragment fragment) {
            // The fragment must be attached when the Builder is created, since getActivity() is
            // dereferenced here.
            context = fragment.getActivity().getApplicationContext();
            // The dialog is shown through the same manager that holds the given fragment.
            fragmentManager = fragment.getFragmentManager();
            alertOptions = new AlertOptions();
        }

        public Builder addUserData(String key, float value) {
            if (alertOptions.userData == null)
                alertOptions.userData = new Bundle();
            alertOptions.userData.putFloat(key, value);
            return this;
        }

        public Builder addUserData(String key, double value) {
            if (alertOptions.userData == null)
                alertOptions.userData = new Bundle();
            alertOptions.userData.putDouble(key, value);
            return this;
        }

        public Builder addUserData(String key, boolean value) {
            if (alertOptions.userData == null)
                alertOptions.userData = new Bundle();
            alertOptions.userData.putBoolean(key, value);
            return this;
        }

        public Builder addUserData(String key, String value) {
            if (alertOptions.userData == null)
                alertOptions.userData = new Bundle();
            alertOptions.userData.putString(key, value);
            return this;
        }
    }

    // Inner Classes
    private static class AlertOptions implements Parcelable {
        /**
         * Parcelable needs this static CREATOR to rebuild AlertOptions from a parcel.
         */
        public static final Parcelable.Creator<AlertOptions>
                CREATOR = new Parcelable.Creator<AlertOptions>() {
            public AlertOptions createFromParcel(Parcel source) {
                return new AlertOptions(source);
            }

            public AlertOptions[] newArray(int size) {
                return new AlertOptions[size];
            }
        };

        public boolean allowLinks;
        public boolean cancelable;
        public CharSequence message;
        public CharSequence negativeButtonText;
        public CharSequence neutralButtonText;
        public CharSequence positiveButtonText;
        public CharSequence title;
        public Bundle userData;
        public String tag;

        public AlertOptions() {}

        /**
         * Reads must follow exactly the order used in writeToParcel: title, message, the positive,
         * negative and neutral texts, cancelable, allowLinks, userData, tag.
         */
        protected AlertOptions(Parcel in) {
            title = in.readString();
            message = in.readString();
            positiveButtonText = in.readString();
            negativeButtonText = in.readString();
            neutralButtonText = in.readString();
            // Booleans are stored as one byte, 1 for true and 0 for false.
            cancelable = in.readByte() != 0;
            allowLinks = in.readByte() != 0;
            // The class loader lets the bundle unparcel its values.
            userData = in.readBundle(AlertOptions.class.getClassLoader());
            tag = in.readString();
        }

        public int describeContents() {
            // The parcel holds no file descriptors, so no content flags are set.
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            // CharSequence fields are flattened to String, so any styling spans are lost once the
            // options are parcelled.
            dest.writeString(title != null ? title.toString() : null);
            dest.writeString(message != null ? message.toString() : null);
            dest.writeString(positiveButtonText != null ?
                    positiveButtonText.toString() : null);
            dest.writeString(negativeButtonText != null ?
                    negativeButtonText.toString() : null);
            dest.writeString(neutralButtonText != null ?
                    neutralButtonText.toString() : null);
            dest.writeByte(cancelable ? (byte) 1 : (byte) 0);
            dest.writeByte(allowLinks ? (byte) 1 : (byte) 0);
            dest.writeBundle(userData);
            dest.writeString(tag);
        }
    }
}
