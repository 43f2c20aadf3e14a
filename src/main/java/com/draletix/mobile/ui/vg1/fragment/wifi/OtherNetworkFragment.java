/*
 * Collects a manually typed Wi-Fi network: name, password and a security type chosen from a
 * spinner. initView fills the fields in advance from the network saved under the OTHER_NETWORK
 * key, if there is one. Next rejects an empty name with an error dialog; otherwise it hands the
 * three strings to the OtherNetworkListener, then hides the keyboard and pops the fragment. Back
 * only hides the keyboard and pops.
 */
package com.draletix.mobile.ui.vg1.fragment.wifi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import com.gamebud.talkingtom.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.draletix.UserDefaults;
import com.draletix.mobile.ui.vg1.fragment.base.BaseFragment;
import com.draletix.mobile.ui.views.BackButtonLight;
import com.draletix.mobile.utils.Util;
import com.draletix.util.Utils;
import com.draletix.wifi.WifiNetwork;

public class OtherNetworkFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {

    private BackButtonLight backButton;
    private AppCompatButton nextButton;
    private AppCompatEditText networkNameInput;
    private TextInputEditText passwordInput;
    private TextInputLayout passwordInputLayout;
    private AppCompatSpinner securityInput;
    /**
     * Read only when Next is pressed, so setting it any time before that is enough.
     */
    private OtherNetworkListener otherNetworkListener;

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment OtherNetworkFragment.
     */
    public static OtherNetworkFragment newInstance() {
        return new OtherNetworkFragment();
    }

    public static String newInstanceTag() {
        return OtherNetworkFragment.class.getSimpleName();
    }

    /**
     * Sets the listener that receives the whole entry. If it is never set, Next still closes the
     * form and the input is lost.
     */
    public void setOtherNetworkListener(OtherNetworkListener otherNetworkListener) {
        this.otherNetworkListener = otherNetworkListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.vg1_other_network, container, false);

        initView();
        return mainView;
    }

    @Override
    protected void initView() {
        super.initView();

        networkNameInput = mainView.findViewById(R.id.networkNameInput);
        passwordInput = mainView.findViewById(R.id.passwordInput);

        backButton = mainView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before popping so it does not stay open over the previous
                // screen.
                getBaseActivity().hideSoftKeyboard();
                pop(1);
            }
        });

        nextButton = mainView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is required; an empty password is passed on as an empty string.
                if (Utils.isEmpty(networkNameInput.getText().toString())) {
                    Util.showDialog(getContext(), getString(R.string.ERROR), getString(R.string.enter_other_network_name),
                            getString(R.string.ok), null, null, null);
                    return;
                }
                if (otherNetworkListener != null) {
                    // The security value is the label text of the selected spinner entry, not its
                    // index.
                    otherNetworkListener.onOtherNetworkEntered(networkNameInput.getText().toString(),
                            passwordInput.getText().toString(), securityInput.getSelectedItem().toString());
                }
                getBaseActivity().hideSoftKeyboard();
                pop(1);
            }
        });

        // Security input
        securityInput = mainView.findViewById(R.id.securityInput);
        // Entries come from the security_entries array resource, each drawn with the spinner item
        // layout.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.security_entries, R.layout.vg1_spinner_item);
        securityInput.setAdapter(adapter);
        securityInput.setOnItemSelectedListener(this);

        // Restores the earlier entry; with no saved network the fields stay empty and the spinner
        // shows its first entry.
        WifiNetwork network = UserDefaults.getObjectValueForType("OTHER_NETWORK", WifiNetwork.class);
        if (network != null) {
            networkNameInput.setText(network.SSID);
            passwordInput.setText(network.password);
            // Looks up the saved capabilities string among the entry labels; passing false skips
            // the selection animation.
            securityInput.setSelection(adapter.getPosition(network.capabilities), false);
        }
    }

    public String defineUniqueKey() {
        return getClass().getSimpleName();
    }

    /**
     * Selection changes need no handling, because Next reads the chosen item directly.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    public interface OtherNetworkListener {
        void onOtherNetworkEntered(final String networkName, final String password, final String security);
    }
}
