/*
 * Shows a password field with the keyboard open and returns the typed text to whoever set the
 * listener. Next passes the text to the listener, hides the keyboard and pops this screen; back
 * only hides the keyboard and pops. Without a listener, next still closes the screen but the text
 * is dropped.
 */
package com.draletix.mobile.ui.vg1.fragment.wifi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import com.gamebud.talkingtom.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.views.BackButtonLight;

/**
 * Used as an overlay by the network list, whose callback starts the connection.
 */
public class WifiPasswordFragment extends BaseFragment {

    private TextInputEditText passwordInput;
    private AppCompatButton nextButton;
    private BackButtonLight backButton;
    private PasswordListener passwordListener;
    private TextInputLayout passwordInputLayout;

    public static WifiPasswordFragment newInstance() {
        return new WifiPasswordFragment();
    }

    public static String newInstanceTag() {
        return WifiPasswordFragment.class.getSimpleName();
    }

    public void setPasswordListener(PasswordListener listener) {
        passwordListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.vg1_wifi_password, container, false);

        initView();

        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();

        passwordInput = mainView.findViewById(R.id.passwordInput);
        // Focus is requested before showing the keyboard so typing goes straight into the password
        // field.
        passwordInput.requestFocus();
        getBaseActivity().showSoftKeyboard();

        nextButton = mainView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (passwordListener != null) {
                    // The text is passed as typed, including an empty string when nothing was
                    // entered.
                    passwordListener.onPasswordEntered(passwordInput.getText().toString());
                }

                getBaseActivity().hideSoftKeyboard();

                pop(1);
            }
        });

        backButton = mainView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseActivity().hideSoftKeyboard();
                pop(1);
            }
        });
    }

    public interface PasswordListener {
        void onPasswordEntered(final String passwordString);
    }
}
