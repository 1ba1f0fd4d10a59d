package io.rong.imkit.manager;

/** Stand-in for the RongCloud IM kit's voice player: whether the proximity sensor may switch to the earpiece. */
public class AudioPlayManager {
    private static final AudioPlayManager INSTANCE = new AudioPlayManager();
    private boolean userSensor = true;

    public static AudioPlayManager getInstance() {
        return INSTANCE;
    }

    public void setUserSensor(boolean enabled) {
        userSensor = enabled;
    }

    public boolean isUserSensor() {
        return userSensor;
    }
}
