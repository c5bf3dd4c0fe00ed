/*
 * Drives the navigation drawer and its header. Menu selections go straight to the host activity,
 * which onAttach requires to implement the navigation listener. The header shows either an
 * anonymous block with a log-in button or the signed-in Firebase user's picture, name and e-mail.
 * Log-in and log-out taps only post Flag.on() or Flag.off() on EventBus for another subscriber to
 * act on. The fragment stays registered on EventBus from onCreateView to onDestroyView, so its
 * subscriber methods run only while the header views exist.
 */
package ru.fenvalin.yoradio.ui.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.events.BoolHolder;
import ru.fenvalin.yoradio.events.Flag;
import ru.fenvalin.yoradio.events.PlayServicesCheckedEvent;
import ru.fenvalin.yoradio.events.UserHolder;
import ru.fenvalin.yoradio.billing.BillingManager;
import ru.fenvalin.yoradio.billing.ProductSku;
import ru.fenvalin.yoradio.util.GlideRequest;
import ru.fenvalin.yoradio.util.GlideRequests;

public class MenuFragment extends Fragment {

    private NavigationView navigationView;
    private Button purchaseButton;
    private View anonymousUserInfoContainer;
    private Button logInButton;
    private TextView playServicesRequiredView;
    private View loggedUserInfoContainer;
    private ImageView loggedUserPicture;
    private TextView loggedUserName;
    private TextView loggedUserEmail;

    /**
     * Holds the host activity, cast in onAttach and cleared in onDetach.
     */
    private NavigationView.OnNavigationItemSelectedListener navigationListener;

    /**
     * Fails fast with a RuntimeException naming the host class when the host does not implement
     * the listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            navigationListener = (NavigationView.OnNavigationItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(getActivity().getClass().getName() + " must implement NavigationView.OnNavigationItemSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        navigationListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final EventBus eventBus = EventBus.getDefault();
        View rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        purchaseButton = (Button) rootView.findViewById(R.id.btn_purchase);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button only starts the purchase flow for DISABLE_AD; the result is not
                // handled here.
                BillingManager.launchPurchaseFlow(getActivity(), ProductSku.DISABLE_AD);
            }
        });

        navigationView = (NavigationView) rootView.findViewById(R.id.navigation);
        // onAttach runs before onCreateView, so the listener is already set here.
        navigationView.setNavigationItemSelectedListener(navigationListener);

        View headerView = navigationView.inflateHeaderView(R.layout.inc_menu_header);
        anonymousUserInfoContainer = headerView.findViewById(R.id.anonymousUserInfoContainer);
        logInButton = (Button) headerView.findViewById(R.id.logInButton);
        playServicesRequiredView = (TextView) headerView.findViewById(R.id.playServicesRequired);
        loggedUserInfoContainer = headerView.findViewById(R.id.loggedUserInfoContainer);
        loggedUserPicture = (ImageView) headerView.findViewById(R.id.loggedUserPicture);
        loggedUserName = (TextView) headerView.findViewById(R.id.loggedUserName);
        loggedUserEmail = (TextView) headerView.findViewById(R.id.loggedUserEmail);
        Button logOutButton = (Button) headerView.findViewById(R.id.logOutButton);
        logInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing here signs in; the posted Flag is left for another subscriber to act on.
                eventBus.post(Flag.on());
            }
        });
        logOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventBus.post(Flag.off());
            }
        });
        // Registration happens only after every header view is found. The sticky
        // PlayServicesCheckedEvent and BoolHolder are delivered during register, and their
        // handlers use logInButton, playServicesRequiredView and purchaseButton.
        eventBus.register(this);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // UserHolder is not sticky, so the current user is drawn directly once here. Later
        // UserHolder events redraw it.
        onAuthUserUpdateEvent(new UserHolder(user));

        return rootView;
    }

    /**
     * Without Play Services, the log-in button is disabled and the notice is shown.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlayServicesCheckedEvent(PlayServicesCheckedEvent event) {
        logInButton.setEnabled(event.isAvailable());
        playServicesRequiredView.setVisibility(event.isAvailable() ? View.GONE : View.VISIBLE);
    }

    /**
     * A value of true shows the purchase button and false hides it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BoolHolder booleanHolder) {
        if (purchaseButton != null) {
            purchaseButton.setVisibility(booleanHolder.value ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null user shows the anonymous block. Otherwise Glide loads the picture with a circle crop,
     * and the name and e-mail are each hidden when null or empty, so stale text from a previous
     * user is never visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthUserUpdateEvent(UserHolder userHolder) {
        if (userHolder.getUser() == null) {
            loggedUserInfoContainer.setVisibility(View.GONE);
            anonymousUserInfoContainer.setVisibility(View.VISIBLE);
        } else {
            FirebaseUser user = userHolder.getUser();
            anonymousUserInfoContainer.setVisibility(View.GONE);
            loggedUserInfoContainer.setVisibility(View.VISIBLE);

            GlideRequests glide = (GlideRequests) Glide.with(getActivity());
            Uri photoUrl = user.getPhotoUrl();
            RequestBuilder requestBuilder = glide.asDrawable();
            requestBuilder.load(photoUrl);
            ((GlideRequest) requestBuilder).circleCrop().into(loggedUserPicture);
            if (TextUtils.isEmpty(user.getDisplayName())) {
                loggedUserName.setVisibility(View.GONE);
            } else {
                loggedUserName.setText(user.getDisplayName());
                loggedUserName.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(user.getEmail())) {
                loggedUserEmail.setVisibility(View.GONE);
            } else {
                loggedUserEmail.setText(user.getEmail());
                loggedUserEmail.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Pairs with register in onCreateView. EventBus throws if the same subscriber registers twice,
     * so each new view must follow an unregister.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Does nothing before the view exists.
     */
    public void setCheckedRadioItem(RadioListType radioListtype) {
        if (navigationView != null) {
            // ALL_RADIO takes the default branch.
            switch (radioListtype) {
                case FAVORITES:
                    navigationView.getMenu().findItem(R.id.favoriteRadio).setChecked(true);
                break;
                case MY_RADIO:
                    navigationView.getMenu().findItem(R.id.myRadio).setChecked(true);
                break;
                default:
                    navigationView.getMenu().findItem(R.id.allRadio).setChecked(true);
                break;
            }
        }
    }
}
