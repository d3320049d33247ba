/*
 * Stand-in for Play Services' map fragment (a map renderer is not rebuilt here): a support-library
 * fragment whose view is a plain solid placeholder. A long click on it reports the camera's
 * target to the map's long-click listener.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private c map;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = new View(getActivity());
        view.setBackgroundColor(0xFFB3D1E6);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                N().longClick();
                return true;
            }
        });
        return view;
    }

    public c N() {
        if (map == null) {
            map = new c(getActivity());
        }
        return map;
    }
}
