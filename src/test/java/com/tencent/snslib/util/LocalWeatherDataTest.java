/*
 * Writes a weather record through the shared LocalWeatherData, reads it back with load(), then
 * checks that the city survived and that the condition name "rain" yields a drawable. destroy()
 * comes last, so it runs only once every check has passed.
 */
package com.tencent.snslib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The weather record kept in preferences, through its shared instance. */
@RunWith(RobolectricTestRunner.class)
public class LocalWeatherDataTest {

    @Test
    public void theSharedInstanceKeepsTheWeatherAndFindsItsPicture() {
        LocalWeatherData weather = LocalWeatherData.getInstance();
        weather.update("China", "Guangdong", "Shenzhen", "rain", "clear", 30, 24);
        weather.load();
        assertEquals("Shenzhen", weather.getCity());
        assertNotNull(weather.getDrawableFromName("rain"));
        weather.destroy();
    }
}
