/*
 * Gathers the device's audio facts into one JSONObject through a single static method that asks
 * AudioTrack and walks MediaCodecList; nothing is kept between calls, so each call queries the
 * platform again.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AudioProperties {

    private static final String NATIVE_OUTPUT_SAMPLE_RATE = "nativeOutputSampleRate";
    private static final String DECODERS = "decoders";
    private static final String ENCODERS = "encoders";
    private static final String AUDIO_MIME_PREFIX = "audio/";

    /**
     * The music stream's native sample rate and the audio MIME types the codecs can decode and
     * encode, each listed once, sorted.
     */
    @SuppressWarnings("deprecation")
    public static JSONObject getProperties() throws JSONException {
        JSONObject audioProps = new JSONObject();
        // The rate is stored as the int returned for the music stream, in Hz.
        audioProps.put(NATIVE_OUTPUT_SAMPLE_RATE, AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC));

        // TreeSet drops repeats and sorts: two decoders both listing "audio/flac" add it once, and
        // the array lists types in string order.
        Set<String> decoders = new TreeSet<String>();
        Set<String> encoders = new TreeSet<String>();
        // getCodecCount and getCodecInfoAt are deprecated from Lollipop on, which the
        // SuppressWarnings covers.
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            for (String type : info.getSupportedTypes()) {
                // The case-sensitive prefix test keeps audio types and drops ones such as
                // "video/avc".
                if (type.startsWith(AUDIO_MIME_PREFIX)) {
                    (info.isEncoder() ? encoders : decoders).add(type);
                }
            }
        }
        // The JSONArray copies the set in its iteration order, so the sorted order reaches the
        // output.
        audioProps.put(DECODERS, new JSONArray(decoders));
        audioProps.put(ENCODERS, new JSONArray(encoders));
        return audioProps;
    }
}
