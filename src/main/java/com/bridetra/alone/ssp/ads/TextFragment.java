/*
 * Fragment that shows a single string, passed in through its arguments by newInstance and written
 * into the layout's TextView when the view is created. Create it with newInstance, because
 * onCreateView reads getArguments() without a null check and fails if no arguments were set.
 */
package com.bridetra.alone.ssp.ads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.kk.bridetra.R;

public class TextFragment extends Fragment {
    TextView textView;

    public static TextFragment newInstance(String text) {
        TextFragment f = new TextFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        f.setArguments(args);
        return f;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common, container, false);
        textView = view.findViewById(R.id.textView);
        textView.setText(getArguments().getString("text"));
        return view;
    }
}
