package org.bukkit;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Bukkit server's ban list (host API, not served): name bans with their reasons,
 * which the server checks when a player joins.
 */
public class BanList {
    public enum Type {
        NAME
    }

    private final Map<String, String> reasons = new HashMap<>();

    /** A null expiry means the ban never ends; the stand-in keeps only bans without expiry. */
    public void addBan(String target, String reason, Date expires, String source) {
        if (expires == null) {
            reasons.put(target.toLowerCase(Locale.ROOT), reason);
        }
    }

    public boolean isBanned(String target) {
        return reasons.containsKey(target.toLowerCase(Locale.ROOT));
    }

    public String getReason(String target) {
        return reasons.get(target.toLowerCase(Locale.ROOT));
    }
}
