package cn.norvavio.stub.backend;

import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The stand-in's seed: one company, its departments and users (seed.json beside this file). */
public final class Seed {

    public static final class Company {
        public long id;
        public String name;
        public String pushSecret;
        /** The company setting that turns on the real-name check before sharing (off unless set). */
        public boolean verifyRealName;
        /** The company setting that allows chat (the app's message tab; on unless set off). */
        public boolean allowChat = true;
    }

    public static final class Department {
        public long id;
        public String name;
        public long parentId;
        /** When the department was added, changed and removed on the server (epoch seconds; 0: never, or before any sync). */
        public long createdAt, updatedAt, deletedAt;
    }

    public static final class User {
        public long id;
        public String loginName;
        public String password;
        public String name;
        public long deptId;
        public String phone;
        public String email;
        public String title;
        /** As a department's: when the user was added, changed and removed (epoch seconds). */
        public long createdAt, updatedAt, deletedAt;
        /** The department that the admin last moved the user out of, and when (epoch seconds; 0: never). */
        public long movedFrom, movedAt;
    }

    public Company company;
    public List<Department> departments;
    public List<User> users;
    /** The app's latest version on the update server (version, versionCode, description). */
    public JsonObject latestVersion;
    /** The app market's data: check-in duties, store apps, bulletins, news and votes. */
    public List<JsonObject> checkinTypes;
    public List<JsonObject> apps;
    public List<JsonObject> announcements;
    public List<JsonObject> news;
    public List<JsonObject> votes;
    /** The office's image themes (name, colour, version) that the theme push serves. */
    public List<JsonObject> officeThemes;

    private static Seed instance;

    public static synchronized Seed get() {
        if (instance == null) {
            try (Reader in = new InputStreamReader(Seed.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
                instance = BackendServer.GSON.fromJson(in, Seed.class);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public User user(long id) {
        return users.stream().filter(u -> u.id == id).findFirst().orElse(null);
    }

    public User userByLogin(String loginName) {
        return users.stream().filter(u -> u.loginName.equals(loginName)).findFirst().orElse(null);
    }
}
