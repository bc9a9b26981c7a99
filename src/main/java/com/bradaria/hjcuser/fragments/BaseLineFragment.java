package com.bradaria.hjcuser.fragments;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.MainActivity;
import com.ralrarel.base.BaseLazyFragment;

/**
 * Base of the line and airport panels shown over MainActivity's map. Each panel draws its own
 * markers and shapes on the map and removes them in clearMap.
 */
public abstract class BaseLineFragment extends BaseLazyFragment {

    /**
     * The hosting MainActivity. These panels are only ever added to it.
     */
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * The map of MainActivity's map view, or null while the fragment is not attached.
     */
    public AMap getMap() {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return null;
        }
        MapView mapView = activity.findViewById(R.id.mapView);
        return mapView == null ? null : mapView.getMap();
    }

    /**
     * Removes everything this panel drew on the map.
     */
    public abstract void clearMap();
}
