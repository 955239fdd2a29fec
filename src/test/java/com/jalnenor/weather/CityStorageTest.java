/*
 * Runs the weatherCity table through BvProvider's static helpers. A write returns 1, the list
 * comes back in insertion order with its fields intact, and lookups by cityIndex find rows.
 * Writing an existing cityIndex updates that row rather than adding one, and deleting by _id
 * removes the row from both the count and the index lookup.
 */
package com.jalnenor.weather;

import static com.jalnenor.weather.AppTestSupport.city;
import static org.junit.Assert.assertEquals;

import com.jalnenor.weather.entity.BvWeatherCity;
import com.jalnenor.weather.providers.BvProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The weatherCity table through BvProvider and BvWeatherContentProvider. */
@RunWith(RobolectricTestRunner.class)
public class CityStorageTest {

    @Test
    public void citiesAreInsertedListedFoundUpdatedAndDeleted() {
        assertEquals(1, BvProvider.updateAndInsertWeatherCity(city(1, -1, "local")));
        BvWeatherCity buenosAires = city(2, 110, "Buenos Aires");
        buenosAires.setLon(-58.4);
        BvProvider.updateAndInsertWeatherCity(buenosAires);
        // London ends at list position 2, after the local row and Buenos Aires.
        BvProvider.updateAndInsertWeatherCity(city(2, 105, "London"));

        ArrayList<BvWeatherCity> cities = BvProvider.getWeatherCityRecordListFromDB();
        assertEquals(3, cities.size());
        assertEquals("local", cities.get(0).getCityName());
        assertEquals("Buenos Aires", cities.get(1).getCityName());
        assertEquals(-58.4, cities.get(1).getLon(), 0);

        BvWeatherCity london = BvProvider.getWeatherCityByIndex(105);
        assertEquals("London", london.getCityName());
        assertEquals(2, BvProvider.getCityIndexInDb(105));

        london.setJsonCityWeather("{}");
        // The row already has this cityIndex, so the write updates its JSON and the count stays at
        // 3.
        assertEquals(1, BvProvider.updateAndInsertWeatherCity(london));
        assertEquals("{}", BvProvider.getWeatherCityByIndex(105).getJsonCityWeather());
        assertEquals(3, BvProvider.getWeatherCityCount());

        assertEquals(1, BvProvider.deleteWeatherRecordById(london.get_id()));
        assertEquals(-1, BvProvider.getCityIndexInDb(105));
        assertEquals(2, BvProvider.getWeatherCityCount());
    }
}
