// Stands in for the phone's media extractor, which reads a file's audio track; Robolectric's knows only tracks registered beforehand.
package com.belnolia.belnolia_crm;

import android.media.AudioFormat;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * A file opened by path has the track PhoneAudio reads in it, when the phone decodes it (a 16-bit WAV's
 * PCM, a recorder memo's AAC), with its samples; any other file has no track.
 */
@Implements(MediaExtractor.class)
public class DeviceMediaExtractor extends ShadowMediaExtractor {
    @Override
    @Implementation
    protected void setDataSource(String path) {
        DataSource source = DataSource.toDataSource(path);
        try (FileChannel in = FileChannel.open(Paths.get(path))) {
            PhoneAudio.Track track = PhoneAudio.track(in, 0);
            if (track != null && track.format.getInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT) == AudioFormat.ENCODING_PCM_16BIT) {
                addTrack(source, track.format, PhoneAudio.read(in, track.start, (int) track.length));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        super.setDataSource(path);
        // This extractor holds the track now; the next one to open the path reads the file as it is then.
        ReflectionHelpers.<Map<DataSource, ?>>getStaticField(ShadowMediaExtractor.class, "tracksMap").remove(source);
    }
}
