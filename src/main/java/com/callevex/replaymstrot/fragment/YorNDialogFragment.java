/*
 * Shows a yes/no dialog with a title and text, and reports the user's choice to a listener
 * together with an int given by the caller. newInstance stores the listener, and show(manager,
 * title, text, intdata) stores the texts and the int before asking the framework to show the
 * dialog. init copies them into the layout once the view is created, and each button calls the
 * listener and then dismisses. The values live only in fields, not in fragment arguments.
 */
package com.callevex.replaymstrot.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.callevex.replaymstrot.R;

public class YorNDialogFragment extends DialogFragment {
    private String m_txtTitle ;
    private String m_txtText ;
    private int m_intData ;
    private OnDialogYorNInputListener m_OnDialogYorNInputListener ;
    public static YorNDialogFragment newInstance(OnDialogYorNInputListener onDialogYorNInputListener) {
        YorNDialogFragment fragment = new YorNDialogFragment();
        fragment.m_OnDialogYorNInputListener = onDialogYorNInputListener ;

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_yn, container, false);
        // Runs before the fragment's view is placed in the dialog, which requestFeature requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        init(view);
        return view;
    }

    private void init(View layout) {
        TextView tvTitle = layout.findViewById(R.id.dil_yn_title);
        TextView tvText = layout.findViewById(R.id.dil_yn_txt);
        LinearLayout yes = layout.findViewById(R.id.dil_yn_yes);
        LinearLayout no = layout.findViewById(R.id.dil_yn_no);
        TextView tvYes = layout.findViewById(R.id.dil_ok_text);
        tvYes.setText(getString(R.string.yndlg_yes));
        tvTitle.setText(m_txtTitle);
        tvText.setText(m_txtText);
        // The same variable is reused for the second text view, which is hidden.
        tvText = layout.findViewById(R.id.dil_yn_txt2);
        tvText.setVisibility(View.GONE);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The int passed to show is passed back, so one listener can tell apart which
                // prompt was answered.
                m_OnDialogYorNInputListener.onDialogYes(m_intData);
                dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_OnDialogYorNInputListener.onDialogNo(m_intData);
                dismiss();
            }
        });
    }


    /**
     * Any Exception from showing is caught and ignored, so a failed show leaves no dialog and
     * reports nothing.
     */
    public void show(FragmentManager manager,String title, String text,int intdata) {
        try {
            m_txtTitle = title ;
            m_txtText = text ;
            m_intData = intdata ;
            show(manager, "Yes or No Dialog");
        } catch (Exception e){

        }
    }

    public interface OnDialogYorNInputListener {
        void onDialogYes(int intData);
        void onDialogNo(int intData);
    }

}
