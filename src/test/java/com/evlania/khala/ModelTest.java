/*
 * Round-trips models through the app's SQLite tables using the ORM classes. Twitch JSON goes into
 * ChannelModel and StreamModel, which are saved and read back. TCPServiceModel rows are saved,
 * replaced and deleted. Times are held as epoch milliseconds and written back out as UTC ISO
 * strings.
 */
package com.evlania.khala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.evlania.khala.data.KhalaDB;
import com.evlania.khala.data.model.TCPServiceModel;
import com.evlania.khala.data.orm.TCPServiceORM;
import com.evlania.twitch.data.model.ChannelModel;
import com.evlania.twitch.data.model.StreamModel;
import com.evlania.twitch.data.orm.ChannelORM;
import com.evlania.twitch.data.orm.StreamORM;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    /**
     * JUnit makes a new instance for each test, so each test opens its own handle through KhalaDB.
     */
    private final SQLiteDatabase mDB = new KhalaDB(RuntimeEnvironment.getApplication()).getWritableDatabase();

    @Test
    public void datesAndMissingValuesSurviveTheDatabaseAndJson() throws Exception {
        // Twitch's times are UTC, whatever the device's zone
        TimeZone zone = TimeZone.getDefault();
        // A zone with a non-zero offset makes a parse done in local time show up as a different
        // millisecond value.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        try {
            ChannelModel channel = new ChannelModel(new JSONObject("{\"_id\":7,\"name\":\"ada\",\"mature\":true,"
                    + "\"status\":null,\"delay\":null,\"created_at\":\"2014-05-20T13:45:10Z\","
                    + "\"updated_at\":\"2026-12-15T21:05:00Z\",\"profile_banner_background_color\":\"#1a2b3c\"}"));
            // The epoch milliseconds of created_at read as UTC; a local-time parse would be off by
            // the zone's offset.
            assertEquals(1400593510000L, channel.created_at);
            ChannelORM channels = new ChannelORM(mDB);
            assertTrue(channels.save(channel));

            JSONObject back = channels.findWhere("_id=7").getJSONObject();
            assertEquals("2014-05-20T13:45:10Z", back.getString("created_at"));
            assertEquals("2026-12-15T21:05:00Z", back.getString("updated_at"));
            // An explicit null in the input and a field never given, such as views, both read back
            // as JSON null, while partner, never given, reads back as false.
            assertTrue(back.isNull("status"));
            assertTrue(back.isNull("delay"));
            assertTrue(back.isNull("views"));
            assertTrue(back.getBoolean("mature"));
            assertFalse(back.getBoolean("partner"));
            // The hex color comes back upper-cased.
            assertEquals("#1A2B3C", back.getString("profile_banner_background_color"));

            StreamModel stream = new StreamModel(new JSONObject("{\"_id\":70,\"game\":\"Alpha Quest\",\"viewers\":5,"
                    + "\"average_fps\":30,\"video_height\":720,\"created_at\":\"2014-11-02T17:07:10Z\"}"));
            StreamORM streams = new StreamORM(mDB);
            assertTrue(streams.save(stream));
            assertEquals(1414948030000L, streams.findWhere("_id=70").created_at);
        } finally {
            // Restores the JVM-wide default zone so later tests in the same process are
            // unaffected.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void saveReplacesARowWithTheSameKeyAndNullDeletesAll() {
        TCPServiceORM services = new TCPServiceORM(mDB);
        assertTrue(services.save(service("Den", 4000)));
        // The second save under the name Den replaces the first row, so rows are keyed by name and
        // only port 4001 remains.
        assertTrue(services.save(service("Den", 4001)));
        assertTrue(services.save(service("Attic", 4002)));

        assertEquals(4001, services.findWhere("name='Den'").port);
        // Passing null deletes every row and returns how many went: Den once and Attic.
        assertEquals(2, services.deleteWhere(null));
        // findWhere gives null when no row matches, here because the table is empty.
        assertNull(services.findWhere("1=1"));
    }

    private static TCPServiceModel service(String name, int port) {
        TCPServiceModel service = new TCPServiceModel();
        service.name = name;
        service.host = "localhost";
        service.port = port;
        return service;
    }
}
