/*
 * Downloads an IPTV provider's content and keeps it in PSDatabase. For Xtream connections it calls
 * player_api.php once per action with the stored credentials, maps the JSON with Gson, and hands
 * each stream type's categories and rows to that type's DAO under the connection uid. EPG is
 * fetched per stored live channel, so live channels must be stored first. For M3U it downloads the
 * whole playlist, parses it with parseM3u into an M3uContent, and stores the rows and series info.
 * Failures propagate as exceptions that toPSError turns into codes, except for movie and series
 * info, which fall back to the cache.
 */
package com.dorvobex.purplesdk.sdkrequest

import android.util.Base64
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkdatabase.StreamDao
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.Episodes
import com.dorvobex.purplesdk.sdkmodels.MediaInfoModel
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdkmodels.Seasons
import com.dorvobex.purplesdk.sdkmodels.SeriesInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.XstreamUserInfoModel
import com.dorvobex.purplesdk.sdknums.PSPlaylistType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.dorvobex.purplesdk.sdkretrofit.PSHttp
import com.dorvobex.purplesdk.sdkretrofit.PSHttpException
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.net.HttpURLConnection

// Failure codes: 1 refused (wrong credentials), 2 rejected/failed, 4 not found, 14 server unreachable.
fun Throwable.toPSError(): PSError = PSError(
    when (this) {
        is PSHttpException -> when (code) {
            // HTTP 401 or 403 gives 1, 404 gives 4, and 500 gives 2. PSHttpException is tested
            // before IOException, so an HTTP status decides the code.
            HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN -> 1; HttpURLConnection.HTTP_NOT_FOUND -> 4; else -> 2
        }
        is IOException -> 14
        else -> 2
    }, this
)

/**
 * Returns null when the key is absent or its value is an object, an array or JSON null, since
 * JsonNull is not a primitive. A number such as 1 comes back as "1".
 */
private fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString

/**
 * Takes the first item when the value is an array: ["a.jpg","b.jpg"] gives "a.jpg", while an empty
 * array or a non-primitive first item gives null.
 */
private fun JsonObject.first(key: String): String? = get(key)?.let { e ->
    if (e.isJsonArray) e.asJsonArray.firstOrNull()?.takeIf { it.isJsonPrimitive }?.asString else str(key)
}

// A parsed M3U playlist: rows and categories per stream type, and the series' seasons/episodes.
class M3uContent {
    /**
     * Categories are keyed by group-title within each type; LinkedHashMap keeps them in first-seen
     * order.
     */
    val categories = HashMap<PSStreamType, LinkedHashMap<String, CategoryModel>>()
    /**
     * Rows are kept in playlist order.
     */
    val rows = HashMap<PSStreamType, ArrayList<BaseModel>>()
    /**
     * Keyed by the series_id counter that parseM3u assigns.
     */
    val seriesInfo = LinkedHashMap<String, MediaInfoModel>()
}

// Reads from and stores into the database the content of an IPTV server: Xtream player_api.php or an M3U playlist.
class PSContent(private val db: PSDatabase, private val userAgent: String) {
    private val gson = Gson()

    /**
     * Every request is sent with this instance's user agent.
     */
    private fun download(url: String) = PSHttp.get(url, userAgent)

    private fun api(c: ConnectionInfoModel, query: String = ""): JsonElement = JsonParser.parseString(
        download("${c.domainUrl.trimEnd('/')}/player_api.php?username=${PSHttp.enc(c.username)}&password=${PSHttp.enc(c.password)}$query")
    )

    // Xtream user check: the account info, or PSError 1 (refused) / 2 (account not active).
    fun userInfo(c: ConnectionInfoModel): Any {
        // A response without a user_info object counts as refused credentials.
        val ui = api(c).asJsonObject.getAsJsonObject("user_info") ?: return PSError(1)
        // auth must read as "1"; a numeric 1 in the JSON also reads as "1" through str.
        if (ui.str("auth") != "1") return PSError(1)
        // The check ignores case, so "active" passes; "Expired" or a missing status gives
        // PSError(2).
        if (!"Active".equals(ui.str("status"), true)) return PSError(2)
        return XstreamUserInfoModel().apply {
            username = ui.str("username"); account_status = ui.str("status"); set_is_trial = ui.str("is_trial")
            active_connection = ui.str("active_cons"); max_connection = ui.str("max_connections")
            created_at = ui.str("created_at"); expiry_date = ui.str("exp_date")
        }
    }

    /**
     * For M3U, domainUrl is the playlist URL itself.
     */
    fun downloadM3u(c: ConnectionInfoModel): M3uContent = parseM3u(download(c.domainUrl))

    // Checks a connection with its server: the Xtream account info or the parsed playlist, or a PSError.
    fun check(c: ConnectionInfoModel): Any = if (c.playlistType == PSPlaylistType.M3U) downloadM3u(c) else userInfo(c)

    // Stores what check() returned for the connection uid.
    fun storeChecked(uid: Long, checked: Any) = when (checked) {
        is XstreamUserInfoModel -> db.xstreamUserInfoDao().replace("XstreamUserInfoModel", uid, listOf(checked))
        is M3uContent -> storeM3u(uid, checked, null)
        else -> Unit
    }

    /**
     * Every type other than LIVE and VOD, EPG included, maps to the series DAO; the callers here
     * pass only LIVE, VOD or SERIES.
     */
    private fun dao(type: PSStreamType): StreamDao<*> = when (type) {
        PSStreamType.LIVE -> db.liveChannelDao()
        PSStreamType.VOD -> db.vodDao()
        else -> db.seriesDao()
    }

    /**
     * The cast is unchecked: the rows must be of the DAO's entity class, which holds because
     * fetchXtream and parseM3u pair each type with its class.
     */
    @Suppress("UNCHECKED_CAST")
    private fun store(uid: Long, type: PSStreamType, categories: List<CategoryModel>, rows: List<BaseModel>) =
        (dao(type) as StreamDao<BaseModel>).replace(uid, categories, rows)

    // Fetches and stores the connection's content: one type (LIVE, VOD, SERIES, EPG), or all for null.
    fun fetch(c: ConnectionInfoModel, type: PSStreamType?) {
        // An M3U playlist has one source, so an EPG request does nothing. Any other type downloads
        // the whole playlist again and stores only that type; M3U or null stores all three.
        if (c.playlistType == PSPlaylistType.M3U) {
            if (type != PSStreamType.EPG) storeM3u(c.uid, downloadM3u(c), type)
            return
        }
        // With null, LIVE, VOD and SERIES run in that order and EPG runs last, because fetchEpg
        // reads the live channels just stored.
        for (t in listOf(PSStreamType.LIVE, PSStreamType.VOD, PSStreamType.SERIES)) if (type == null || type == t) fetchXtream(c, t)
        if (type == null || type == PSStreamType.EPG) fetchEpg(c)
    }

    private fun fetchXtream(c: ConnectionInfoModel, type: PSStreamType) {
        // For example, VOD uses the action get_vod_categories for categories and get_vod_streams
        // for rows.
        val (kind, streams, cls) = when (type) {
            PSStreamType.LIVE -> Triple("live", "get_live_streams", LiveChannelModel::class.java)
            PSStreamType.VOD -> Triple("vod", "get_vod_streams", VodModel::class.java)
            else -> Triple("series", "get_series", SeriesModel::class.java)
        }
        val categories = gson.fromJson(api(c, "&action=get_${kind}_categories"), Array<CategoryModel>::class.java).toList()
        // Gson fills rows by field name. A series' backdrop_path may be an array, so it is read
        // separately through first.
        val rows = api(c, "&action=$streams").asJsonArray.map { e ->
            gson.fromJson(e, cls).also { if (it is SeriesModel) it.backdrop = e.asJsonObject.first("backdrop_path") }
        }
        // Both downloads finish before store runs, so a failed request throws before anything is
        // written for this type.
        store(c.uid, type, categories, rows)
    }

    // Short EPG of every stored live channel of the connection.
    private fun fetchEpg(c: ConnectionInfoModel) {
        // Listings are gathered in memory and written in one call at the end, so an error on any
        // channel writes no EPG at all.
        val list = ArrayList<EPGModelDescription>()
        // Reads stored live channels page by page, starting at page 1, until a page comes back
        // empty. The sequence is lazy, so each page is read only when the loop reaches it.
        val channels = generateSequence(1) { it + 1 }.map { db.liveChannelDao().page(c.uid, StreamDao.ALL, "", it) }.takeWhile { it.isNotEmpty() }
        for (ch in channels.flatten()) {
            // Sends one request per channel; a response without epg_listings adds nothing.
            val listings = api(c, "&action=get_short_epg&stream_id=${PSHttp.enc(ch.stream_id)}").asJsonObject.getAsJsonArray("epg_listings")
            listings?.forEach { e ->
                val o = e.asJsonObject
                list += EPGModelDescription().apply {
                    // Falls back to the channel's own epg_channel_id when a listing has no
                    // channel_id.
                    stream_id = ch.stream_id; epg_channel_id = o.str("channel_id") ?: ch.epg_channel_id
                    // The server sends titles and descriptions Base64-encoded.
                    title = decode(o.str("title")); description = decode(o.str("description"))
                    // Converts seconds to milliseconds: "1000" gives 1000000, and a missing or
                    // non-numeric value gives 0.
                    start_time = (o.str("start_timestamp")?.toLongOrNull() ?: 0L) * 1000
                    end_time = (o.str("stop_timestamp")?.toLongOrNull() ?: 0L) * 1000
                }
            }
        }
        db.epgDao().replace("EPGModelDescription", c.uid, list)
    }

    /**
     * Decodes Base64 into a UTF-8 string. Text that is not valid Base64 makes decode throw, and
     * the raw text is returned instead; null becomes "".
     */
    private fun decode(s: String?): String =
        try { String(Base64.decode(s ?: "", Base64.DEFAULT)) } catch (e: IllegalArgumentException) { s ?: "" }

    private fun storeM3u(uid: Long, content: M3uContent, type: PSStreamType?) {
        // With type null or M3U all three types are stored; with LIVE, for example, only live rows
        // are.
        for (t in listOf(PSStreamType.LIVE, PSStreamType.VOD, PSStreamType.SERIES)) if (type == null || type == t || type == PSStreamType.M3U) {
            // A type the playlist lacks is passed as empty category and row lists.
            store(uid, t, content.categories[t]?.values?.toList().orEmpty(), content.rows[t].orEmpty())
        }
        // Series info is written whatever the type, under kind "series" and the counter series_id,
        // which is where seriesInfo reads it for M3U connections.
        content.seriesInfo.forEach { (id, info) -> db.mediaInfoCacheDao().put(uid, "series", id, gson.toJson(info)) }
    }

    // Movie info (get_vod_info); null for M3U or an unknown movie. Stored, and read back when the server fails.
    fun vodInfo(c: ConnectionInfoModel, streamId: String): MediaInfoModel? = cached(c, "vod", streamId) {
        // For M3U the loader returns null, so the result is whatever the cache holds for this id.
        if (c.playlistType == PSPlaylistType.M3U) return@cached null
        // A missing or non-object info value means an unknown movie.
        val info = api(c, "&action=get_vod_info&vod_id=${PSHttp.enc(streamId)}").asJsonObject.get("info")
        if (info == null || !info.isJsonObject) return@cached null
        // The movie key is releasedate, while series info uses releaseDate.
        info.asJsonObject.let { o -> media(o).apply { release_date = o.str("releasedate"); duration = o.str("duration") } }
    }

    // Series info (get_series_info; for M3U the seasons/episodes stored from the playlist).
    fun seriesInfo(c: ConnectionInfoModel, seriesId: String): MediaInfoModel? = cached(c, "series", seriesId) {
        // For M3U the answer is the cache entry that storeM3u wrote.
        if (c.playlistType == PSPlaylistType.M3U) return@cached null
        val r = api(c, "&action=get_series_info&series_id=${PSHttp.enc(seriesId)}").asJsonObject
        val info = r.getAsJsonObject("info")
        // An empty or missing info object means an unknown series.
        if (info == null || info.size() == 0) return@cached null
        // Gson returns null for a missing seasons key, which gives an empty list.
        val seasons = gson.fromJson(r.get("seasons"), Array<Seasons>::class.java)?.toMutableList() ?: ArrayList()
        val episodes = ArrayList<Episodes>()
        // Episodes arrive as an object keyed by season number. The keys are sorted numerically so
        // "10" follows "9"; non-numeric keys count as 0 and come first.
        r.getAsJsonObject("episodes")?.entrySet()?.sortedBy { it.key.toIntOrNull() ?: 0 }?.forEach { (season, list) ->
            list.asJsonArray.forEach { e ->
                episodes += gson.fromJson(e, Episodes::class.java).apply {
                    // season takes the key, for example "2", and episodeNameTitle repeats the
                    // episode title.
                    this.season = season; episodeNameTitle = title
                    plot = e.asJsonObject.getAsJsonObject("info")?.str("plot")
                }
            }
        }
        media(info).apply {
            // title mirrors name, and the date key here is releaseDate.
            title = name; release_date = info.str("releaseDate")
            seriesInfoModel = SeriesInfoModel().also { it.seasonList = ArrayList(seasons); it.episodesList = episodes }
        }
    }

    /**
     * Holds the fields that movie and series info share.
     */
    private fun media(o: JsonObject) = MediaInfoModel().apply {
        name = o.str("name"); plot = o.str("plot"); genre = o.str("genre"); rating = o.str("rating")
        backdrop_path = o.first("backdrop_path"); youtube_trailer = o.str("youtube_trailer")
    }

    /**
     * Tries the server first. A thrown exception or a null result falls back to the stored JSON
     * for this connection, kind and id. Each non-null result is saved, so the cache holds the last
     * good answer. Returns null when both the server and the cache give nothing.
     */
    private fun cached(c: ConnectionInfoModel, kind: String, id: String, load: () -> MediaInfoModel?): MediaInfoModel? {
        val dao = db.mediaInfoCacheDao()
        // Catching Exception covers network errors and unexpected JSON shapes alike.
        val loaded = try { load() } catch (e: Exception) { null }
        if (loaded != null) dao.put(c.uid, kind, id, gson.toJson(loaded))
        return loaded ?: dao.get(c.uid, kind, id)?.let { gson.fromJson(it, MediaInfoModel::class.java) }
    }

    companion object {
        /**
         * Matches key="value" pairs, so tvg-logo="x.png" gives tvg-logo mapped to x.png; a value
         * cannot contain a double quote.
         */
        private val ATTR = Regex("([\\w-]+)=\"([^\"]*)\"")
        /**
         * Splits a name such as "Show S01 E05" into title "Show", season "01" and episode "05";
         * the match ignores case, so "Show s1e5" also matches.
         */
        private val EPISODE = Regex("^(.*?)\\s*S(\\d+)\\s*E(\\d+)\\s*$", RegexOption.IGNORE_CASE)

        // #EXTINF entries: URLs with /movie/ are movies, /series/ episodes ("<series> S01 E01"), the rest live;
        // the category is group-title and the id of a row is its URL (series: a number per series).
        fun parseM3u(text: String): M3uContent {
            // Leading whitespace before the header is allowed. Anything else throws IOException,
            // which toPSError maps to 14.
            if (!text.trimStart().startsWith("#EXTM3U")) throw IOException("Not an M3U playlist")
            val out = M3uContent()
            // Holds the #EXTINF line that is waiting for its URL, or null when no entry is open.
            var info: String? = null
            // Series are keyed by title, so episodes with the same title share one SeriesModel.
            val series = LinkedHashMap<String, SeriesModel>()
            for (raw in text.lines()) {
                val line = raw.trim()
                // The #EXTINF line is kept and then skipped by the next check, because it starts
                // with #.
                if (line.startsWith("#EXTINF")) info = line
                // Skips blank lines, other # lines, and URLs that have no preceding #EXTINF.
                if (line.isEmpty() || line.startsWith("#") || info == null) continue
                // If a key repeats, its last value wins.
                val attrs = ATTR.findAll(info).associate { it.groupValues[1] to it.groupValues[2] }
                // The name is the text after the first comma outside quotes, so #EXTINF:-1
                // group-title="A, B",News gives "News". A line without such a comma gives an empty
                // name.
                val name = info.substring(commaOutsideQuotes(info) + 1).trim()
                // An entry without group-title lands in the category "".
                val group = attrs["group-title"].orEmpty()
                // The type comes from the URL, and "/movie/" is checked before "/series/".
                val type = when {
                    "/movie/" in line -> PSStreamType.VOD
                    "/series/" in line -> PSStreamType.SERIES
                    else -> PSStreamType.LIVE
                }
                // A category is created the first time its group appears for this type.
                out.categories.getOrPut(type) { LinkedHashMap() }.getOrPut(group) {
                    CategoryModel().also { it.category_id = group; it.category_name = group }
                }
                val rows = out.rows.getOrPut(type) { ArrayList() }
                val ext = line.substringAfterLast('/').substringAfterLast('.', "")
                when (type) {
                    PSStreamType.LIVE -> rows += LiveChannelModel().apply {
                        // num is 1-based within this type, because rows.size is read before the
                        // row is added.
                        num = rows.size + 1; this.name = name; stream_id = line; stream_icon = attrs["tvg-logo"]
                        epg_channel_id = attrs["tvg-id"]; category_id = group; category_name = group
                    }
                    PSStreamType.VOD -> rows += VodModel().apply {
                        num = rows.size + 1; this.name = name; stream_id = line; stream_icon = attrs["tvg-logo"]
                        container_extension = ext; category_id = group; category_name = group
                    }
                    else -> {
                        // A name without the SxxEyy pattern becomes the series title in full and
                        // goes to season "1".
                        val m = EPISODE.find(name)
                        val title = m?.groupValues?.get(1) ?: name
                        val s = series.getOrPut(title) {
                            SeriesModel().apply {
                                // series.size is read before the new entry is put, so the first
                                // series gets num 1 and series_id "1".
                                num = series.size + 1; this.name = title; series_id = num.toString(); cover = attrs["tvg-logo"]
                                category_id = group; category_name = group
                            }.also { rows += it }
                        }
                        // The info entry for each series is created once and keyed by its
                        // series_id.
                        val seriesInfo = out.seriesInfo.getOrPut(s.series_id) {
                            MediaInfoModel().apply {
                                this.name = title; this.title = title
                                seriesInfoModel = SeriesInfoModel().also { it.seasonList = ArrayList(); it.episodesList = ArrayList() }
                            }
                        }.seriesInfoModel
                        // toInt drops leading zeros, so "01" becomes season "1" and matches an
                        // episode numbered "1".
                        val season = m?.groupValues?.get(2)?.toInt()?.toString() ?: "1"
                        // A season is added the first time its number appears; its id and
                        // season_number both hold the number, and its name is, for example,
                        // "Season 1".
                        if (seriesInfo.seasonList.none { it.season_number == season }) {
                            seriesInfo.seasonList.add(Seasons(null, 0, season, "Season $season", null, season, null, null))
                        }
                        // Counts the episodes in this season.
                        seriesInfo.seasonList.first { it.season_number == season }.episode_count++
                        seriesInfo.episodesList.add(Episodes().apply {
                            // id and series_id both hold the episode's URL.
                            id = line; series_id = line; this.title = name; episodeNameTitle = name
                            container_extension = ext; this.season = season
                        })
                    }
                }
                // The entry is reset so that the next URL needs its own #EXTINF line.
                info = null
            }
            return out
        }

        /**
         * Returns the index of the first comma outside double quotes. With no such comma it
         * returns length - 1, so the caller's +1 yields an empty name.
         */
        private fun commaOutsideQuotes(s: String): Int {
            var quoted = false
            // Each double quote toggles the quoted state; escaped quotes are not recognised.
            s.forEachIndexed { i, ch -> if (ch == '"') quoted = !quoted else if (ch == ',' && !quoted) return i }
            return s.length - 1
        }
    }
}
