// Stand-in for Google Play services' SupportMapFragment: a support Fragment whose view is a plain, light green
// View that draws each marker of its map (its icon, or a plain dot for the default one) at its projected place, the
// point at the bottom middle, and passes a tap on a drawn marker to the map; its GoogleMap keeps markers and camera
// in memory and measures the visible region on that view.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(inflater.getContext());
        }
        View view = new MapView(inflater.getContext(), map);
        view.setBackgroundColor(Color.rgb(0xD5, 0xE8, 0xD4));
        map.setView(view);
        return view;
    }

    /** The fragment's map, made when first asked for (null before the fragment is attached). */
    public final GoogleMap getMap() {
        if (map == null && getActivity() != null) {
            map = new GoogleMap(getActivity());
            map.setView(getView());
        }
        return map;
    }

    private static final class MapView extends View {

        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Projection projection = map.getProjection();
            for (Marker marker : map.getMarkers()) {
                Rect place = place(marker, projection);
                BitmapDescriptor icon = marker.getIcon();
                if (icon != null && icon.getBitmap() != null) {
                    canvas.drawBitmap(icon.getBitmap(), null, place, null);
                } else if (icon != null && icon.getResourceId() != 0) {
                    Drawable drawable = ContextCompat.getDrawable(getContext(), icon.getResourceId());
                    drawable.setBounds(place);
                    drawable.draw(canvas);
                } else {
                    canvas.drawCircle(place.exactCenterX(), place.exactCenterY(), place.width() / 2f, paint);
                }
            }
        }

        /** Where the marker's icon shows: its point at the icon's bottom middle. */
        private Rect place(Marker marker, Projection projection) {
            Point point = projection.toScreenLocation(marker.getPosition());
            BitmapDescriptor icon = marker.getIcon();
            int size = (int) (24 * getResources().getDisplayMetrics().density);
            int width = size;
            int height = size;
            if (icon != null && icon.getBitmap() != null) {
                width = icon.getBitmap().getWidth();
                height = icon.getBitmap().getHeight();
            } else if (icon != null && icon.getResourceId() != 0) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), icon.getResourceId());
                width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
                height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
            }
            return new Rect(point.x - width / 2, point.y - height, point.x + width - width / 2, point.y);
        }

        /** A tap on a drawn marker (the topmost one there) goes to the map, as on the real map. */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                Projection projection = map.getProjection();
                List<Marker> markers = map.getMarkers();
                for (int i = markers.size() - 1; i >= 0; i--) {
                    if (place(markers.get(i), projection).contains((int) event.getX(), (int) event.getY())) {
                        map.performMarkerClick(markers.get(i));
                        break;
                    }
                }
            }
            return true;
        }
    }
}
