/*
 * Shows search suggestions as rows of tappable chips, with a banner ad, and refills them on
 * request. When the view is created, init finds the views, wires both refresh controls, starts
 * loading the ad and makes the first call to chip_group_add. That method clears search_view, adds
 * fifteen empty chip groups and asks the application's Net object for the search list. Its
 * listener then puts up to three titles into each group through getChip. Tapping a chip passes its
 * label to the host activity, which onAttach must already have stored.
 */
package com.callevex.replaymstrot.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;
import com.google.android.material.chip.ChipGroup;
import com.callevex.replaymstrot.ApplicationSetting;
import com.callevex.replaymstrot.R;
import com.callevex.replaymstrot.SearchMainActivity;
import com.callevex.replaymstrot.network.Net;

public class SearchFragment extends Fragment {
    /**
     * Tag used by the chip click log in getChip.
     */
    private static String TAG = "SearchFragment";
    /**
     * Application object, set in onCreate; chip_group_add gets its Net instance from here.
     */
    private ApplicationSetting m_app;
    /**
     * Host activity, cast and stored in onAttach; every chip click calls FragVideoList on it, so
     * clicks rely on onAttach having run.
     */
    private SearchMainActivity m_mainActivity = null;
    /**
     * Static, so one value is shared by every SearchFragment, and each newInstance call replaces
     * what an earlier call stored.
     */
    public static String search_ct = "";
    /**
     * Found and loaded in init, destroyed in onDestroyView.
     */
    private AdView mAdView;
    LinearLayout search_title;
    /**
     * Container that chip_group_add empties and refills with the fifteen chip groups each time it
     * runs.
     */
    LinearLayout search_view;
    /**
     * The icon and its label below both trigger the same rebuild of the chips.
     */
    ImageView refresh_btn;
    TextView refresh_btn_txt;

    /**
     * The value goes into the static search_ct field, not into an arguments Bundle on the new
     * fragment.
     */
    public static SearchFragment newInstance(String str) {
        search_ct = str;
        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The application object must be an ApplicationSetting, or this cast throws; the fragment
        // is attached here, so getActivity is not null.
        m_app = (ApplicationSetting) getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // init already reaches chip_group_add, which reads m_app; onCreate runs before
        // onCreateView, so m_app is set by then.
        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a SearchMainActivity.
        m_mainActivity = (SearchMainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // mAdView is set in init during onCreateView, so it exists whenever a view was created; it
        // is destroyed before the view hierarchy is torn down.
        mAdView.destroy();
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs once per view creation; the view lookups must come before the listeners and the first
     * chip_group_add, which read search_view.
     */
    private void init(View rootView) {

        search_title = rootView.findViewById(R.id.search_title);
        search_view = rootView.findViewById(R.id.search_view);
        refresh_btn = rootView.findViewById(R.id.refresh_btn);
        refresh_btn_txt = rootView.findViewById(R.id.refresh_btn_txt);

        // Each listener captures rootView and rebuilds the whole chip area; repeated taps replace
        // the chips rather than adding more.
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chip_group_add(rootView);
            }
        });
        refresh_btn_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chip_group_add(rootView);
            }
        });

        // The ad starts loading in parallel with the search list request made below; neither waits
        // for the other.
        mAdView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // First fill of the chip area, done as soon as the view exists rather than waiting for a
        // refresh tap.
        chip_group_add(rootView);

    }

    /**
     * Builds a fresh, empty set of fifteen groups, then fills them only inside the Net listener,
     * so until onSuccess runs the groups stay empty. The groups are local variables captured by
     * the listener, not fields.
     */
    public void chip_group_add(View rootView) {
        // Drops the groups and chips of any earlier call, so each refresh starts from an empty
        // container.
        search_view.removeAllViews();

        // Fifteen groups with three title slots each match the forty-five title fields read in
        // onSuccess.
        ChipGroup chipgroup1 = new ChipGroup(getContext());
        ChipGroup chipgroup2 = new ChipGroup(getContext());
        ChipGroup chipgroup3 = new ChipGroup(getContext());
        ChipGroup chipgroup4 = new ChipGroup(getContext());
        ChipGroup chipgroup5 = new ChipGroup(getContext());
        ChipGroup chipgroup6 = new ChipGroup(getContext());
        ChipGroup chipgroup7 = new ChipGroup(getContext());
        ChipGroup chipgroup8 = new ChipGroup(getContext());
        ChipGroup chipgroup9 = new ChipGroup(getContext());
        ChipGroup chipgroup10 = new ChipGroup(getContext());
        ChipGroup chipgroup11 = new ChipGroup(getContext());
        ChipGroup chipgroup12 = new ChipGroup(getContext());
        ChipGroup chipgroup13 = new ChipGroup(getContext());
        ChipGroup chipgroup14 = new ChipGroup(getContext());
        ChipGroup chipgroup15 = new ChipGroup(getContext());

        // A params object of the groups' own, so the root view's params stay as they are; search_view
        // gives each group its own copy when it is added.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        chipgroup1.setLayoutParams(params);
        // Only the first group gets a 120 px top padding, which spaces the chip area from what
        // sits above it; the rest use 10 px. These are raw pixels, not dp.
        chipgroup1.setPadding(50, 120, 50, 10);
        chipgroup2.setLayoutParams(params);
        chipgroup2.setPadding(50, 10, 50, 10);
        chipgroup3.setLayoutParams(params);
        chipgroup3.setPadding(50, 10, 50, 10);
        chipgroup4.setLayoutParams(params);
        chipgroup4.setPadding(50, 10, 50, 10);
        chipgroup5.setLayoutParams(params);
        chipgroup5.setPadding(50, 10, 50, 10);
        chipgroup6.setLayoutParams(params);
        chipgroup6.setPadding(50, 10, 50, 10);
        chipgroup7.setLayoutParams(params);
        chipgroup7.setPadding(50, 10, 50, 10);
        chipgroup8.setLayoutParams(params);
        chipgroup8.setPadding(50, 10, 50, 10);
        chipgroup9.setLayoutParams(params);
        chipgroup9.setPadding(50, 10, 50, 10);
        chipgroup10.setLayoutParams(params);
        chipgroup10.setPadding(50, 10, 50, 10);
        chipgroup11.setLayoutParams(params);
        chipgroup11.setPadding(50, 10, 50, 10);
        chipgroup12.setLayoutParams(params);
        chipgroup12.setPadding(50, 10, 50, 10);
        chipgroup13.setLayoutParams(params);
        chipgroup13.setPadding(50, 10, 50, 10);
        chipgroup14.setLayoutParams(params);
        chipgroup14.setPadding(50, 10, 50, 10);
        chipgroup15.setLayoutParams(params);
        chipgroup15.setPadding(50, 10, 50, 10);

        // The order of these calls is the order in which the groups appear in search_view.
        search_view.addView(chipgroup1);
        search_view.addView(chipgroup2);
        search_view.addView(chipgroup3);
        search_view.addView(chipgroup4);
        search_view.addView(chipgroup5);
        search_view.addView(chipgroup6);
        search_view.addView(chipgroup7);
        search_view.addView(chipgroup8);
        search_view.addView(chipgroup9);
        search_view.addView(chipgroup10);
        search_view.addView(chipgroup11);
        search_view.addView(chipgroup12);
        search_view.addView(chipgroup13);
        search_view.addView(chipgroup14);
        search_view.addView(chipgroup15);

        // The Net object comes from the application, so every fragment instance shares it.
        Net web = m_app.getWeb();

        // ApplicationSetting.CLASS is passed through unchanged; the listener decides what is drawn
        // on success and what is shown on failure.
        web.getSearchList(getActivity(), ApplicationSetting.CLASS, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult responseResult) {
                if (getActivity() == null) return; // the screen was left before the answer
                // The cast expects Net to answer this request with a SearchListResult; each titleN
                // must also be non-null, because equals is called on it, so an empty slot has to
                // arrive as the string "null".
                Net.SearchListResult result1 = (Net.SearchListResult) responseResult;

                // Three titles per chip group; the string "null" marks an empty slot
                if (!result1.title.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup1, result1.title);
                    chipgroup1.addView(chip);
                }
                // A skipped slot leaves no gap, since the next chip simply follows in the same
                // group. A group whose three slots are all "null" stays in search_view with no
                // chips but still takes up its padding.
                if (!result1.title2.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup1, result1.title2);
                    chipgroup1.addView(chip);
                }
                if (!result1.title3.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup1, result1.title3);
                    chipgroup1.addView(chip);
                }
                // Title N goes to group (N - 1) / 3 + 1 in integer division; for example title22
                // gives 21 / 3 + 1 = 8, which is why it lands in chipgroup8 below.
                if (!result1.title4.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup2, result1.title4);
                    chipgroup2.addView(chip);
                }
                if (!result1.title5.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup2, result1.title5);
                    chipgroup2.addView(chip);
                }
                if (!result1.title6.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup2, result1.title6);
                    chipgroup2.addView(chip);
                }
                if (!result1.title7.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup3, result1.title7);
                    chipgroup3.addView(chip);
                }
                if (!result1.title8.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup3, result1.title8);
                    chipgroup3.addView(chip);
                }
                if (!result1.title9.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup3, result1.title9);
                    chipgroup3.addView(chip);
                }
                if (!result1.title10.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup4, result1.title10);
                    chipgroup4.addView(chip);
                }
                if (!result1.title11.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup4, result1.title11);
                    chipgroup4.addView(chip);
                }
                if (!result1.title12.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup4, result1.title12);
                    chipgroup4.addView(chip);
                }
                if (!result1.title13.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup5, result1.title13);
                    chipgroup5.addView(chip);
                }
                if (!result1.title14.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup5, result1.title14);
                    chipgroup5.addView(chip);
                }
                if (!result1.title15.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup5, result1.title15);
                    chipgroup5.addView(chip);
                }
                if (!result1.title16.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup6, result1.title16);
                    chipgroup6.addView(chip);
                }
                if (!result1.title17.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup6, result1.title17);
                    chipgroup6.addView(chip);
                }
                if (!result1.title18.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup6, result1.title18);
                    chipgroup6.addView(chip);
                }
                if (!result1.title19.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup7, result1.title19);
                    chipgroup7.addView(chip);
                }
                if (!result1.title20.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup7, result1.title20);
                    chipgroup7.addView(chip);
                }
                if (!result1.title21.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup7, result1.title21);
                    chipgroup7.addView(chip);
                }
                if (!result1.title22.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup8, result1.title22);
                    chipgroup8.addView(chip);
                }
                if (!result1.title23.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup8, result1.title23);
                    chipgroup8.addView(chip);
                }
                if (!result1.title24.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup8, result1.title24);
                    chipgroup8.addView(chip);
                }
                if (!result1.title25.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup9, result1.title25);
                    chipgroup9.addView(chip);
                }
                if (!result1.title26.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup9, result1.title26);
                    chipgroup9.addView(chip);
                }
                if (!result1.title27.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup9, result1.title27);
                    chipgroup9.addView(chip);
                }
                if (!result1.title28.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup10, result1.title28);
                    chipgroup10.addView(chip);
                }
                if (!result1.title29.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup10, result1.title29);
                    chipgroup10.addView(chip);
                }
                if (!result1.title30.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup10, result1.title30);
                    chipgroup10.addView(chip);
                }
                if (!result1.title31.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup11, result1.title31);
                    chipgroup11.addView(chip);
                }
                if (!result1.title32.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup11, result1.title32);
                    chipgroup11.addView(chip);
                }
                if (!result1.title33.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup11, result1.title33);
                    chipgroup11.addView(chip);
                }
                if (!result1.title34.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup12, result1.title34);
                    chipgroup12.addView(chip);
                }
                if (!result1.title35.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup12, result1.title35);
                    chipgroup12.addView(chip);
                }
                if (!result1.title36.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup12, result1.title36);
                    chipgroup12.addView(chip);
                }
                if (!result1.title37.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup13, result1.title37);
                    chipgroup13.addView(chip);
                }
                if (!result1.title38.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup13, result1.title38);
                    chipgroup13.addView(chip);
                }
                if (!result1.title39.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup13, result1.title39);
                    chipgroup13.addView(chip);
                }
                if (!result1.title40.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup14, result1.title40);
                    chipgroup14.addView(chip);
                }
                if (!result1.title41.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup14, result1.title41);
                    chipgroup14.addView(chip);
                }
                if (!result1.title42.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup14, result1.title42);
                    chipgroup14.addView(chip);
                }
                // The last three titles, 43 to 45, fill group 15, the final group created above.
                if (!result1.title43.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup15, result1.title43);
                    chipgroup15.addView(chip);
                }
                if (!result1.title44.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup15, result1.title44);
                    chipgroup15.addView(chip);
                }
                if (!result1.title45.equals("null")) {
                    Chip chip = getChip(rootView, chipgroup15, result1.title45);
                    chipgroup15.addView(chip);
                }
            }

            @Override
            public void onFailure(int httpResultCode, String msg) {
                // Stops before getResources and getString, which need the fragment to still be
                // attached.
                if (getActivity() == null) return;
                // msg is the name of a string resource in this package. If nothing matches,
                // getIdentifier returns 0 and msg itself is shown.
                int messageId = getResources().getIdentifier(msg, "string", getActivity().getPackageName());
                // The code of the failed request is not shown; only the message or its resolved
                // string appears in the toast.
                Toast.makeText(getActivity(), messageId == 0 ? msg : getString(messageId), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Returns a new chip that is not yet added to any group; the caller adds it to the group it
     * chose. Style comes from the standalone_chip XML drawable, and the label and click action
     * come from name.
     */
    public Chip getChip(View rootView, ChipGroup parent, String name) {
        Chip chip = new Chip(getContext());
        ChipDrawable chipDrawable = ChipDrawable.createFromResource(getContext(), R.xml.standalone_chip);
        chip.setChipDrawable(chipDrawable);

        final int paddingDp = 20;
        // Converts dp to pixels for the current screen, e.g. 20 dp at density 2.0 gives 40.0 px;
        // the left and right padding use this value.
        final float padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, paddingDp,
                getResources().getDisplayMetrics()
        );
        // The int casts truncate, so 10 dp at density 1.33 gives 13.3 px, which becomes 13 px for
        // top and bottom.
        chip.setPadding((int) padding, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics()
        ), (int) padding, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP , 10,
                getResources().getDisplayMetrics()
        ));
        chip.setText(name);
        // The single-argument setTextSize takes scaled pixels, so 15 follows the user's font
        // scale.
        chip.setTextSize(15);
        chip.setTextColor(Color.WHITE);
        // The text appearance style is applied after the size and color calls above.
        chip.setTextAppearanceResource(R.style.ChipTextStyle);
        chip.setChipBackgroundColorResource(R.color.chip_bg);

        // The listener captures the chip itself, so the label read at click time is the one set
        // above.
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "Clicked action chip:" + chip.getText());
                // Hands the chip's label to the host activity; m_mainActivity must have been set
                // in onAttach.
                m_mainActivity.FragVideoList((String) chip.getText());
            }
        });
        return chip;
    }
}
