/*
 * Supplies one header and a list of Wi-Fi rows to a sectioned RecyclerView adapter, either for the
 * connected network or for the available networks. The available section adds one extra Other row
 * after the list, which is why the item count and the bind logic both check the type. Each row's
 * holder asks the shared NetworkSectionListener which network is connected or being connected to.
 * From that it chooses between check mark, spinner and signal icon, and it reports clicks back
 * through the same listener with the section and adapter position. The holder is an inner class,
 * so it reads the section's type and listener directly.
 */
package com.draletix.mobile.ui.vg1.fragment.wifi;

import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.gamebud.talkingtom.R;
import com.draletix.util.Utils;
import com.draletix.wifi.WifiNetwork;
import com.wang.avi.AVLoadingIndicatorView;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.ArrayList;

import timber.log.Timber;

public class NetworkSection extends Section {

    /**
     * Values for the type constructor argument; any value other than AVAILABLE_NETWORK_SECTION
     * gets no Other row.
     */
    public static int CONNECTED_NETWORK_SECTION = 0;
    public static int AVAILABLE_NETWORK_SECTION = 1;

    /**
     * Row kinds passed to NetworkItemViewHolder.bind; they decide which listener method a click
     * calls.
     */
    public static int ITEM_TYPE_NETWORK = 0;
    public static int ITEM_TYPE_OTHER_NETWORK = 1;

    private String sectionTitle;
    /**
     * Kept as passed rather than copied, so the count follows later edits the caller makes to this
     * list.
     */
    private ArrayList<WifiNetwork> dataSource;
    private int type;

    private NetworkSectionListener listener;

    public NetworkSection(int type, String sectionTitle, ArrayList<WifiNetwork> dataSource,
                          NetworkSectionListener listener) {
        super(SectionParameters.builder().itemResourceId(R.layout.vg1_network_item)
                .headerResourceId(R.layout.vg1_network_section_header).build());

        this.type = type;
        this.sectionTitle = sectionTitle;
        this.dataSource = dataSource;
        this.listener = listener;
    }

    @Override
    public int getContentItemsTotal() {
        // Example: an available section with 3 networks gives 1 + 3 = 4 rows, and with an empty
        // list it still gives 1. A connected section with 1 network gives 1.
        int count = type == AVAILABLE_NETWORK_SECTION ? 1 : 0; // Adds "Other" item
        return !Utils.isEmpty(dataSource) ? count + dataSource.size() : count;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new NetworkItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        NetworkItemViewHolder itemHolder = (NetworkItemViewHolder) holder;
        // The Other row is the slot just past the list: with 3 networks, positions 0 to 2 bind
        // networks and position 3 binds Other; with a null list, position 0 is Other. Its data
        // comes from the listener, not from dataSource.
        if (type == AVAILABLE_NETWORK_SECTION
                && (dataSource == null || position == dataSource.size())) { // Adds "Other" item
            itemHolder.nameLabel.setText(R.string.other);
            itemHolder.bind(ITEM_TYPE_OTHER_NETWORK, listener.getOtherWifiNetwork(), this);
        } else {
            WifiNetwork network = dataSource.get(position);
            itemHolder.nameLabel.setText(network.SSID);
            itemHolder.bind(ITEM_TYPE_NETWORK, network, this);
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.bind(this.sectionTitle);
    }

    public int getType() {
        return type;
    }

    public class NetworkItemViewHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout rootView;
        private final AppCompatTextView nameLabel;
        private final AppCompatImageView signalStrength;
        private final AppCompatImageView checkMark;
        private final AVLoadingIndicatorView activityIndicator;
        private WifiNetwork network;

        public NetworkItemViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.rootView);
            nameLabel = itemView.findViewById(R.id.nameLabel);
            signalStrength = itemView.findViewById(R.id.signalStrength);
            checkMark = itemView.findViewById(R.id.checkMark);
            activityIndicator = itemView.findViewById(R.id.activityIndicator);
        }

        public void bind(final int itemType, WifiNetwork network, NetworkSection section) {
            this.network = network;

            WifiNetwork connectedNetwork = listener.getConnectedWifiNetwork();
            // A row gets the check mark only in the connected section and only when its SSID
            // equals the connected network's SSID; the signal icon and spinner are hidden then.
            if (type == NetworkSection.CONNECTED_NETWORK_SECTION && connectedNetwork != null
                    && connectedNetwork.SSID != null && connectedNetwork.SSID.equals(network.SSID)) {
                signalStrength.setVisibility(View.INVISIBLE);
                activityIndicator.setVisibility(View.INVISIBLE);
                checkMark.setVisibility(itemType != ITEM_TYPE_NETWORK ? View.INVISIBLE : View.VISIBLE);
            } else {
                WifiNetwork connectingNetwork = listener.getConnectingWifiNetwork();
                // Compares object identity, so only the exact WifiNetwork instance the listener
                // reports as connecting shows the spinner, not another instance with the same
                // SSID.
                if (connectingNetwork != null && connectingNetwork == network) {
                    Timber.d("WiFi: Connecting network %s:%s type: %d",
                            network.SSID, connectingNetwork.SSID, itemType);
                    signalStrength.setVisibility(View.INVISIBLE);
                    activityIndicator.setVisibility(View.VISIBLE);
                } else {
                    if (itemType == ITEM_TYPE_OTHER_NETWORK || network.signalStrength == null) {
                        signalStrength.setVisibility(View.INVISIBLE);
                    } else {
                        // The signal string is parsed as an RSSI number and mapped onto 5 levels,
                        // 0 to 4, e.g. -50 gives 4 and -100 gives 0; the image level then picks
                        // the matching drawable state.
                        int level = WifiManager.calculateSignalLevel(
                                Integer.parseInt(network.signalStrength), 5);
                        signalStrength.setImageLevel(level);
                        signalStrength.setVisibility(View.VISIBLE);
                    }
                    activityIndicator.setVisibility(View.INVISIBLE);
                }
                // Cleared on every non-matching row because a recycled holder may still show the
                // check mark from an earlier bind.
                checkMark.setVisibility(View.INVISIBLE);
            }

            // The click handler keeps this bind's item type and network; the position is read at
            // click time, so it reflects moves since binding.
            rootView.setOnClickListener(v -> {
                if (itemType == ITEM_TYPE_NETWORK) {
                    listener.onNetworkSelected(section, network, getBindingAdapterPosition());
                } else {
                    listener.onOtherNetworkSelected(section, network, getBindingAdapterPosition());
                }
            });
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView nameLabel;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            nameLabel = itemView.findViewById(R.id.nameLabel);
        }

        public void bind(String title) {
            nameLabel.setText(title);
        }
    }

    /**
     * The three getters are queried on every bind, so a row reflects changes in the listener's
     * state only when it is bound again.
     */
    public interface NetworkSectionListener {
        void onNetworkSelected(final Section section, WifiNetwork network, final int position);
        void onOtherNetworkSelected(final Section section, WifiNetwork network, final int position);
        WifiNetwork getConnectedWifiNetwork();
        WifiNetwork getConnectingWifiNetwork();
        WifiNetwork getOtherWifiNetwork();
    }
}
