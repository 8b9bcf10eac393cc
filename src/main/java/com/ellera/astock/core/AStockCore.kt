/*
 * Holds the plug-in's market data. It reads codes and config from the repository given to init,
 * fetches JSON over a Retrofit service and publishes each load as a Result on aStockDataList.
 * registerConfigUpdate starts a coroutine on mainScope that reloads on every change of config or
 * codes and, while refresh is on, polls in trade time. init must run before anything touches the
 * lateinit repository. Config edits go through updateConfig, which stores an edited copy.
 */
package com.ellera.astock.core

import com.ellera.astock.core.data.AStockChannel
import com.ellera.astock.core.data.AStockCode
import com.ellera.astock.core.data.AStockConfig
import com.ellera.astock.core.data.AStockData
import com.ellera.astock.core.repository.IAStockRepository
import com.ellera.astock.core.result.Result
import com.ellera.astock.core.utils.OkHttpFactory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import java.time.LocalTime

/** The market data service; its base URL comes from the setting astock.market.url. */
private interface MarketService {
    @GET("search")
    suspend fun search(@Query("keyword") keyword: String): ResponseBody

    @GET("quotes")
    suspend fun quotes(@Query("codes") codes: String): ResponseBody

    @GET("channel/{id}")
    suspend fun channel(@Path("id") id: String): ResponseBody
}

object AStockCore {

    /**
     * Poll interval while refresh is on, so at most twenty loads a minute.
     */
    private const val REFRESH_MILLIS = 3000L

    var debug = false

    /**
     * MainScope runs on Dispatchers.Main with a SupervisorJob; shutdown cancels it.
     */
    val mainScope = MainScope()

    private lateinit var repository: IAStockRepository

    val aStockCodes: StateFlow<List<AStockCode>> get() = repository.codes
    val aStockConfig: StateFlow<AStockConfig> get() = repository.config

    /**
     * The three built-in channels come first and addScheduler appends the rest, so toggling cycles
     * in this order.
     */
    private val channelList = mutableListOf(AStockChannel.SelfSelected, AStockChannel.TodayHot, AStockChannel.LastHot)
    val channels: List<AStockChannel> get() = channelList

    /**
     * Loading until the first load ends, and again at the start of each new config or codes pair.
     */
    private val dataList = MutableStateFlow<Result<List<AStockData>>>(Result.Loading)
    val aStockDataList: StateFlow<Result<List<AStockData>>> = dataList

    private var updateJob: Job? = null

    private val gson = Gson()

    /**
     * Built on first use, so the market URL property and debug are read then, not when the object
     * is created.
     */
    private val service by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("astock.market.url", "http://127.0.0.1:8901/market/"))
            .client(OkHttpFactory.create(debug))
            .build()
            .create(MarketService::class.java)
    }

    fun init(repository: IAStockRepository) {
        this.repository = repository
    }

    fun addScheduler(channel: AStockChannel) {
        // Channels are matched by id; adding one whose id is already listed does nothing.
        if (channelList.none { it.id == channel.id }) channelList.add(channel)
    }

    fun updateCodes(codes: List<AStockCode>) = repository.updateCodes(codes)

    /**
     * The block edits a copy, so the value that collectors already hold is not changed under them.
     */
    fun updateConfig(block: AStockConfig.() -> Unit) = repository.updateConfig(aStockConfig.value.copy().apply(block))

    fun toggleNextChannel() {
        // An unknown current channel gives index -1 and the toggle picks the first one; from the
        // last of three, (2+1)%3 = 0 wraps to the first.
        val index = channelList.indexOfFirst { it.id == aStockConfig.value.channel.id }
        updateConfig { channel = channelList[(index + 1) % channelList.size] }
    }

    suspend fun queryCode(keyword: String): List<AStockCode> =
        service.search(keyword).parse(object : TypeToken<List<AStockCode>>() {})

    /** Loads the selected channel on each change of the config or the codes, and refreshes in trade time. */
    fun registerConfigUpdate() {
        // A second call while the job runs does nothing, so there is at most one collector.
        if (updateJob?.isActive == true) return
        updateJob = mainScope.launch {
            // collectLatest cancels the running block, refresh loop included, when config or codes
            // change, so only the newest pair loads.
            combine(aStockConfig, aStockCodes) { config, codes -> config to codes }.collectLatest { (config, codes) ->
                dataList.value = Result.Loading
                load(config.channel, codes)
                // config is this pair's snapshot; the loop ends only when a newer pair or
                // unregisterConfigUpdate cancels it.
                while (config.enableRefresh) {
                    delay(REFRESH_MILLIS)
                    // Outside trade time the loop keeps waiting without loading, so the last rows
                    // stay on show.
                    if (isTradeTime(config, LocalTime.now())) load(config.channel, codes)
                }
            }
        }
    }

    fun unregisterConfigUpdate() {
        updateJob?.cancel()
        updateJob = null
    }

    /**
     * Both ends are inclusive; a window that crosses midnight, such as 22:00 to 02:00, never
     * matches.
     */
    private fun isTradeTime(config: AStockConfig, now: LocalTime): Boolean =
        now >= LocalTime.parse(config.tradeTimeFrom) && now <= LocalTime.parse(config.tradeTimeTo)

    private suspend fun load(channel: AStockChannel, codes: List<AStockCode>) {
        dataList.value = try {
            val body = if (channel is AStockChannel.SelfSelected) {
                // An empty list makes no request and gives an empty Success.
                if (codes.isEmpty()) null
                else service.quotes(codes.joinToString(",") { (if (it.isSh) "sh" else "sz") + it.code })
            } else {
                service.channel(channel.id)
            }
            Result.Success(body?.parse(object : TypeToken<List<AStockData>>() {}) ?: emptyList())
        } catch (e: Exception) {
            // Cancellation is rethrown so collectLatest and shutdown can stop the coroutine; any
            // other error becomes Result.Error.
            if (e is CancellationException) throw e
            e.printStackTrace()
            Result.Error(e)
        }
    }

    /**
     * use closes the body even when parsing fails; the TypeToken carries the list's element type
     * to Gson.
     */
    private fun <T> ResponseBody.parse(type: TypeToken<T>): T = use { gson.fromJson(it.charStream(), type.type) }
}
