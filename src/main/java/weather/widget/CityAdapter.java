package weather.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each {@link CityWeather} in a row inflated from the given layout: its weather icon, name
 * and temperature text.
 */
public class CityAdapter extends ArrayAdapter<CityWeather> {
    private final int rowLayout;

    public CityAdapter(Context context, int rowLayout, List<CityWeather> cities) {
        super(context, rowLayout, cities);
        this.rowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        CityWeather city = getItem(position);
        // City icons are consecutive drawables, as in the notification's city columns
        ((ImageView) row.findViewById(IdRes.city_icon))
                .setImageResource(DrawableRes.cityWeatherIconBase + city.weatherIndex);
        ((TextView) row.findViewById(IdRes.city_name)).setText(city.name);
        ((TextView) row.findViewById(IdRes.city_temp)).setText(city.temperatureText);
        return row;
    }
}
