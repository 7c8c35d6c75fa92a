package weather.widget;

/**
 * One row of the major cities list: the city's weather icon index, its name and its temperature
 * text.
 */
public class CityWeather {
    final int weatherIndex;
    final String name;
    final String temperatureText;

    public CityWeather(int weatherIndex, String name, String temperatureText) {
        this.weatherIndex = weatherIndex;
        this.name = name;
        this.temperatureText = temperatureText;
    }
}
