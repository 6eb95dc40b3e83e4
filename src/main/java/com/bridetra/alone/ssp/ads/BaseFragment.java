/*
 * Base fragment that, in onCreate, caches the host activity cast to KanWanBaseActivity and a
 * layout inflater for subclasses. The cast throws ClassCastException if the host is any other
 * activity type.
 */
package com.bridetra.alone.ssp.ads;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import com.kk.bridetra.ui.KanWanBaseActivity;

public abstract class BaseFragment extends Fragment {
    protected LayoutInflater layoutInflater;
    protected KanWanBaseActivity activity;

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = (KanWanBaseActivity) this.getActivity();
        this.layoutInflater = this.getLayoutInflater(savedInstanceState);
    }
}
