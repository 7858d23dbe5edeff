/*
 * A confirmation dialog with a close icon, a leave choice, a review choice and a banner ad.
 * newInstance stores the listener that the two choices report to; the public constructor leaves it
 * unset. Each choice calls its listener method first and then dismisses, while the close icon only
 * dismisses. The ad is started in init and destroyed in onDestroyView.
 */
package com.callevex.replaymstrot.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.callevex.replaymstrot.R;

public class EndDialogFragment extends DialogFragment {
    private OnDialogEndInputListener m_OnDialogEndInputListener;
    private AdView mAdView;

    public interface OnDialogEndInputListener {
        void onDialogLeave();

        void onDialogReview();
    }

    public static EndDialogFragment newInstance(OnDialogEndInputListener listener) {
        EndDialogFragment fragment = new EndDialogFragment();
        fragment.m_OnDialogEndInputListener = listener;

        return fragment;
    }

    public EndDialogFragment() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_end, container, false);
        // requestFeature has to run before the dialog's window gets its content, so it is called
        // here, while the view is still being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 타이틀바를 숨긴다.

        init(v);

        return v;
    }

    private void init(View v) {
        ImageView dil_end_close = v.findViewById(R.id.dil_end_close);
        LinearLayout dil_end_end = v.findViewById(R.id.dil_end_end);
        LinearLayout dil_end_review = v.findViewById(R.id.dil_end_review);

        dil_end_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close reports nothing to the listener.
                dismiss();
            }
        });

        dil_end_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, so the host reacts while the dialog is still
                // attached.
                m_OnDialogEndInputListener.onDialogLeave();
                dismiss();
            }
        });

        dil_end_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_OnDialogEndInputListener.onDialogReview();
                dismiss();
            }
        });

        // The completion callback is empty, and loadAd below does not wait for initialization to
        // finish.
        MobileAds.initialize(getContext(),new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
    @Override
    public void onDestroyView() {
        // The ad is released before the superclass tears down the view that holds it.
        mAdView.destroy();
        super.onDestroyView();
    }

    public void show(FragmentManager manager) {
        // Every dialog of this class is added under this one fixed tag.
        super.show(manager, "Termination Dialog");
    }
}
