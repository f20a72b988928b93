/*
 * Wraps one private SharedPreferences file with typed getters and setters for the session token,
 * profile, tracked order ids, saved places and UI settings. Every accessor goes through sp.
 * Structured values (favourites, entrances, recents, pre-order snapshots) are kept as JSON strings
 * and re-parsed on every read, and parse failures fall back to null or empty values. Writes use
 * apply, and wipeAccount clears the account data while keeping the install id, the theme and the
 * seenNew_ flags.
 */
package ru.syrelio.client

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/** Local storage: session token, saved places, preferred payment method, theme and other
 *  client settings. */
object Prefs {
    /**
     * Resolves through the application context, so an Activity or Service context reaches the same
     * "taxi_client" file.
     */
    private fun sp(ctx: Context): SharedPreferences =
        ctx.applicationContext.getSharedPreferences("taxi_client", Context.MODE_PRIVATE)

    /** The taxi server the app talks to; always [DEFAULT_SERVER]. */
    const val DEFAULT_SERVER = "https://app.rides.example"

    /**
     * Ignores ctx and any stored value, and always returns the constant.
     */
    fun server(ctx: Context): String = DEFAULT_SERVER

    /** Persistent per-installation id, generated once and then kept. */
    fun installId(ctx: Context): String {
        val p = sp(ctx)
        // On the first call a random UUID is generated and saved, and later calls read that same
        // value back.
        return p.getString("installId", null) ?: UUID.randomUUID().toString().also {
            p.edit().putString("installId", it).apply()
        }
    }

    /** Title and text of the reserve-channel notice; the built-in defaults are used until
     *  a value has been stored with [setReserve]. */
    fun reserve(ctx: Context): Pair<String, String> {
        val p = sp(ctx)
        // Title and text fall back independently, so a stored title with no stored text still
        // yields the default text.
        return (p.getString("reserveTitle", null) ?: "Режим беспилотной опасности") to
            (p.getString("reserveText", null)
                ?: "Мобильный интернет ограничен. Заказать машину можно — «Вектор» работает через резервный канал, ответы могут идти чуть дольше. Берегите себя!")
    }

    /** Store the reserve-channel notice text; does nothing if it is unchanged. */
    fun setReserve(ctx: Context, title: String, text: String) {
        val p = sp(ctx)
        // A never-stored value reads as null and cannot equal a non-null argument, so the first
        // call always writes.
        if (p.getString("reserveTitle", null) == title && p.getString("reserveText", null) == text) return
        p.edit().putString("reserveTitle", title).putString("reserveText", text).apply()
    }

    fun token(ctx: Context): String? = sp(ctx).getString("token", null)
    /**
     * Null removes the key so that token() returns null again, which PreorderJob treats as having
     * no session.
     */
    fun setToken(ctx: Context, value: String?) = sp(ctx).edit().apply { if (value == null) remove("token") else putString("token", value) }.apply()
    fun phone(ctx: Context): String = sp(ctx).getString("phone", "") ?: ""
    /**
     * -1 means no id has been stored, here and in watchOrderId.
     */
    fun comingSent(ctx: Context): Long = sp(ctx).getLong("comingSent", -1L)
    fun setComingSent(ctx: Context, id: Long) = sp(ctx).edit().putLong("comingSent", id).apply()
    fun setPhone(ctx: Context, value: String) = sp(ctx).edit().putString("phone", value).apply()
    fun name(ctx: Context): String = sp(ctx).getString("name", "") ?: ""
    fun setName(ctx: Context, value: String) = sp(ctx).edit().putString("name", value).apply()
    fun watchOrderId(ctx: Context): Long = sp(ctx).getLong("watchOrder", -1L)
    fun setWatchOrderId(ctx: Context, id: Long) = sp(ctx).edit().putLong("watchOrder", id).apply()
    fun payment(ctx: Context): String = sp(ctx).getString("payment", "cash") ?: "cash"
    fun setPayment(ctx: Context, v: String) = sp(ctx).edit().putString("payment", v).apply()
    fun theme(ctx: Context): String = sp(ctx).getString("theme", "system") ?: "system"
    fun setTheme(ctx: Context, v: String) = sp(ctx).edit().putString("theme", v).apply()

    /**
     * Stored under "fav_" plus the key; a malformed stored string reads as null instead of
     * throwing.
     */
    fun fav(ctx: Context, key: String): JSONObject? =
        sp(ctx).getString("fav_$key", null)?.let { runCatching { JSONObject(it) }.getOrNull() }
    fun setFav(ctx: Context, key: String, v: JSONObject?) =
        sp(ctx).edit().apply { if (v == null) remove("fav_$key") else putString("fav_$key", v.toString()) }.apply()

    /** Saved door/entrance per address (trimmed, lower-cased key); null if none. */
    fun entranceFor(ctx: Context, addr: String): String? = runCatching {
        // Lookups share setEntranceFor's normalisation, so " Lenina 5 " and "lenina 5" hit the
        // same entry. A missing key gives "", which becomes null.
        JSONObject(sp(ctx).getString("entrances", "{}") ?: "{}")
            .optString(addr.trim().lowercase()).takeIf { it.isNotEmpty() }
    }.getOrNull()

    fun setEntranceFor(ctx: Context, addr: String, v: String) {
        // An unparseable stored map is replaced by an empty one, which drops the old entries.
        val all = runCatching { JSONObject(sp(ctx).getString("entrances", "{}") ?: "{}") }
            .getOrDefault(JSONObject())
        // Removing before putting moves an existing address to the end of Android's
        // insertion-ordered JSONObject, so it counts as newest.
        all.remove(addr.trim().lowercase())
        all.put(addr.trim().lowercase(), v)
        // Evicts the first key in iteration order, which is the oldest, until at most 30 remain.
        while (all.length() > 30) all.remove(all.keys().next())   // cap the map
        sp(ctx).edit().putString("entrances", all.toString()).apply()
    }

    /** Up to 5 recently used points (newest first). */
    fun recents(ctx: Context): List<JSONObject> = runCatching {
        // Any element that is not an object throws, and the whole list then reads as empty.
        val arr = JSONArray(sp(ctx).getString("recents", "[]"))
        (0 until arr.length()).map { arr.getJSONObject(it) }
    }.getOrDefault(emptyList())

    fun addRecent(ctx: Context, p: JSONObject) {
        // An entry with the same "addr" is dropped before the new point goes to the front. For
        // example, [A,B,C,D,E] plus F gives [F,A,B,C,D], and then adding B gives [B,F,A,C,D].
        val list = recents(ctx).filter { it.optString("addr") != p.optString("addr") }.toMutableList()
        list.add(0, p)
        sp(ctx).edit().putString("recents", JSONArray(list.take(5)).toString()).apply()
    }

    /** Stored pre-order snapshots, keyed by pre-order key. */
    fun preSnap(ctx: Context): JSONObject =
        runCatching { JSONObject(sp(ctx).getString("preSnap", "{}") ?: "{}") }.getOrDefault(JSONObject())
    /**
     * Replaces the whole map, so callers read preSnap, modify it, and write it back. PreorderAlarm
     * checks keys against this map.
     */
    fun setPreSnap(ctx: Context, v: JSONObject) = sp(ctx).edit().putString("preSnap", v.toString()).apply()

    /** One-time "seen" flags per key. */
    fun seenNew(ctx: Context, key: String): Boolean = sp(ctx).getBoolean("seenNew_$key", false)
    /**
     * Flags are only ever set to true, and wipeAccount keeps them.
     */
    fun setSeenNew(ctx: Context, key: String) = sp(ctx).edit().putBoolean("seenNew_$key", true).apply()

    /** Wipe the account-bound prefs keys but keep installId, theme and the seenNew_* flags. */
    fun wipeAccount(ctx: Context) {
        val keep = setOf("installId", "theme")
        val p = sp(ctx)
        val e = p.edit()
        // All removals go into one editor and one apply. For example, "fav_home" and "token" are
        // removed, while "seenNew_x" is kept.
        for (k in p.all.keys) if (k !in keep && !k.startsWith("seenNew_")) e.remove(k)
        e.apply()
    }

    fun normalizeServer(raw: String): String {
        var s = raw.trim().trimEnd('/')
        if (s.isNotEmpty() && !s.startsWith("http://") && !s.startsWith("https://")) s = "http://$s"
        return s
    }
}
