/*
 * Switches the device's audio routing between normal playback, the earpiece and the speakerphone
 * through the system AudioManager. Each static method looks up the service from the given context
 * and applies its settings at once. No state is kept here, so whichever method ran last decides
 * the routing.
 */
package cn.norvavio.work.echat.conversation;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class AudioRouter {

    /**
     * Only resets the audio mode; the speakerphone flag is left as the previous call set it.
     */
    public static void setNormalMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Set device to use earphone
     */
    public static void setCommunicationMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // make sure to turn speaker off
        audioManager.setSpeakerphoneOn(false);

        // set to earphone mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // MODE_IN_COMMUNICATION exists from API 11 (Honeycomb); older devices fall back to
            // MODE_IN_CALL, which also routes sound to the earpiece.
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }

    }

    /**
     * Set the device to use speaker
     */
    public static void setSpeakerMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The speakerphone is switched on and the mode goes back to normal, which undoes the
        // earpiece setup made by setCommunicationMode.
        audioManager.setSpeakerphoneOn(true);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }
}
