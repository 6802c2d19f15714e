/*
 * Shows a premium purchase panel over the screen. Buy asks BillingStore for the purchase: on true
 * it tells the optional PremiumListener and removes the panel, otherwise it shows a short toast
 * and stays open. Close removes the panel without telling anyone.
 */
package app.filter.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.billing.BillingStore;
import filtersforselfie.sweet.face.camera.R;

/** The premium panel: offers the premium purchase over the current screen. */
public class ShopFragment extends Fragment {

    public interface PremiumListener {
        void onPremiumUnlocked();
    }

    /**
     * May stay null, in which case an unlock only closes the panel.
     */
    private PremiumListener premiumListener;

    public void setPremiumListener(PremiumListener listener) {
        premiumListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium, container, false);
        view.findViewById(R.id.btn_premium_buy).setOnClickListener(v -> {
            if (BillingStore.purchasePremium(requireActivity())) {
                if (premiumListener != null) {
                    premiumListener.onPremiumUnlocked();
                }
                // Closed after the listener runs, so the listener still sees the panel attached.
                closePanel();
            } else {
                Toast.makeText(requireContext(), R.string.purchase_unavailable, Toast.LENGTH_SHORT).show();
            }
        });
        view.findViewById(R.id.btn_premium_close).setOnClickListener(v -> closePanel());
        return view;
    }

    public boolean isPanelOpen() {
        // Reads false once closePanel's removal has taken effect, and while the fragment is not
        // attached.
        return isAdded() && !isRemoving();
    }

    public void closePanel() {
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
