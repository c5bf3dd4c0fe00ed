// Stand-in for Moxy's MvpDelegate: creates or finds the presenters of a screen through its <Class>$$PresentersBinder and drives them with the screen's life cycle.
package com.arellomobile.mvp;

import android.os.Bundle;

import com.arellomobile.mvp.presenter.PresenterField;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings({"rawtypes", "unchecked"})
final class MvpDelegate<Delegated> {
    private static final String KEY_TAG = "com.arellomobile.mvp.MvpDelegate.KEY_TAG";
    /** Presenters outlive a screen that is recreated: they are kept here under its saved tag. */
    private static final Map<String, MvpPresenter> STORE = new HashMap<>();

    private final Delegated delegated;
    private final Map<String, MvpPresenter> presenters = new LinkedHashMap<>();
    private String delegateTag;

    MvpDelegate(Delegated delegated) {
        this.delegated = delegated;
    }

    void onCreate(Bundle savedInstanceState) {
        delegateTag = savedInstanceState == null ? null : savedInstanceState.getString(KEY_TAG);
        if (delegateTag == null) {
            delegateTag = delegated.getClass().getName() + "$" + UUID.randomUUID();
        }
        for (Class<?> type = delegated.getClass(); type != null; type = type.getSuperclass()) {
            PresenterBinder binder = binderOf(type);
            if (binder == null) {
                continue;
            }
            for (Object item : binder.getPresenterFields()) {
                PresenterField field = (PresenterField) item;
                String key = delegateTag + "$" + field.getTag();
                MvpPresenter presenter = STORE.get(key);
                if (presenter == null) {
                    presenter = field.providePresenter(delegated);
                    STORE.put(key, presenter);
                }
                field.bind(delegated, presenter);
                presenters.put(key, presenter);
            }
        }
    }

    // Unlike Moxy, which takes its binders from its generated reflector class, this stub loads a
    // <Class>$$PresentersBinder by name for the class and each superclass, skipping any class that
    // has none.
    private static PresenterBinder binderOf(Class<?> type) {
        try {
            Class<?> binder = Class.forName(type.getName() + "$$PresentersBinder", true, type.getClassLoader());
            return (PresenterBinder) binder.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot bind the presenters of " + type.getName(), e);
        }
    }

    void onAttach() {
        for (MvpPresenter presenter : presenters.values()) {
            presenter.attachView((MvpView) delegated);
        }
    }

    void onDetach() {
        for (MvpPresenter presenter : presenters.values()) {
            presenter.detachView((MvpView) delegated);
        }
    }

    void onDestroyView() {
        for (MvpPresenter presenter : presenters.values()) {
            presenter.destroyView((MvpView) delegated);
        }
    }

    void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_TAG, delegateTag);
    }

    /** The screen is gone for good: its presenters leave the store and are destroyed. */
    void onDestroy() {
        for (Map.Entry<String, MvpPresenter> entry : presenters.entrySet()) {
            STORE.remove(entry.getKey());
            entry.getValue().onDestroy();
        }
        presenters.clear();
    }
}
