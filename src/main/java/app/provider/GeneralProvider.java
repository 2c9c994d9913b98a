/*
 * Dagger factory that, based on a fixed selector, builds one app-wide object from a single
 * dependency Provider. The outputs are storage dirs, preference stores, the OkHttpClient, the
 * StorIO content resolver and the shared config defaults. Nothing is cached here: every get()
 * resolves the dependency again and constructs a new object. Cases 2/3 and 7/8 go through helpers
 * that switch on the selector a second time. Case 5 puts its HTTP cache under whatever File the
 * dependency yields. Cases 7 and 8 wrap a SharedPreferences, such as the one case 6 returns.
 */
package app.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.pushtorefresh.storio3.internal.TypeMappingFinderImpl;
import app.cookies.InMemoryCookieStore;
import app.http.HeadersInterceptor;
import app.http.OkHttpDebug;
import app.http.UserAgentInterceptor;
import app.memory.MemoryTroubleshooter;
import app.androidtv.DefaultConfigs;
import app.playlist.filter.UserAttributesStore;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import perf.PerfTracer;
import app.settings.AnalyticsPrefs;
import app.settings.AutoRecordingPrefs;
import app.settings.BugReportPrefs;
import app.settings.DebugPrefs;
import app.settings.PlayerSettingsStore;
import app.settings.SetupPrefs;
import app.settings.UiPrefs;
import app.settings.UserAccountPrefs;
import app.sharedconfig.SharedConfigManager;
import app.playlist.PlaylistSourceLabel;
import app.util.LazyStrings;
import checks.Assertions;

import by.rennelor.uri.UriUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.perf.FirebasePerformance;

import com.pushtorefresh.storio3.contentresolver.impl.DefaultStorIOContentResolver;
import com.pushtorefresh.storio3.internal.Environment;

import io.reactivex.rxjava3.core.Scheduler;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.UnmodifiableListIterator;

import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.Cache;
import okhttp3.ConnectionSpec;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import java.io.File;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Selector picks the binding. 0 is the perf tracer, 1 the user attributes store, 2 the cache
 * dir, 3 the files dir, 4 the shared config defaults, 5 the OkHttpClient, and 6 the default
 * SharedPreferences. 7 and 8 are PreferencesProvider, 9 the StorIO resolver, and 10 to 16 the
 * prefs stores. Any other value gives MemoryTroubleshooter. The dependency must match the
 * selector's cast.
 */
public final class GeneralProvider implements Factory {

    public final int selector;
    /**
     * Resolved on each get(); its type depends on the selector and is one of Context,
     * AnalyticsPrefs, File or SharedPreferences.
     */
    public final Provider dependency;

    public GeneralProvider(final Provider dependency, final int selector) {
        this.selector = selector;
        this.dependency = dependency;
    }

    @Override
    public Object get() {
        switch (selector) {
            case 0: {
                final Context context = (Context) dependency.get();
                // FirebaseApp.getInstance() requires the default app to be initialized and throws
                // IllegalStateException otherwise.
                final FirebasePerformance performance = FirebaseApp.getInstance().get(FirebasePerformance.class);
                return new PerfTracer(context, performance);
            }
            case 1:
                // Needs the AnalyticsPrefs that MultiProvider's default branch builds from a
                // Context and Moshi.
                return new UserAttributesStore((AnalyticsPrefs) dependency.get());
            case 2:
                // Cases 2 and 3 both go to getStorageDir, which checks the selector again to
                // choose the cache or files dir.
                return getStorageDir();
            case 3:
                return getStorageDir();
            case 4: {
                final Context context = (Context) dependency.get();
                // The expected size is only a sizing hint, and the builder grows to fit every
                // entry. build() throws IllegalArgumentException on duplicate keys, so each key
                // may be put only once.
                final ImmutableMap.Builder defaults = ImmutableMap.builderWithExpectedSize(4);
                // Numbers are boxed as Long (the L suffix) and flags as Boolean; for example, the
                // minimum buffer is 1000 ms, or 1 s, and the rebuffer is 5000 ms, or 5 s.
                defaults.put("def_player_settings_min_buffer_ms", 1000L);
                defaults.put("def_player_settings_min_rebuffer_ms", 5000L);
                // Uses the third entry of LifecycleBinder.decoderModeNames, lower-cased; the
                // user-agent mode below likewise takes index 2 of USER_AGENT_MODES.
                defaults.put("def_player_settings_decoders_mode", lifecycle.LifecycleBinder.decoderModeNames[2].toLowerCase());
                defaults.put("def_player_settings_tunneled_playback", Boolean.FALSE);
                defaults.put("def_player_settings_network_single_connection", Boolean.FALSE);
                defaults.put("def_player_settings_network_single_connection_timeout_ms", 4000L);
                defaults.put("def_player_settings_network_user_agent_mode", Assertions.USER_AGENT_MODES[2]);
                // These player timeouts repeat the numbers given to the OkHttpClient in case 5
                // (3000 ms connect, 10000 ms read), but the two are set separately.
                defaults.put("cfg_player_http_connect_timeout_ms", 3000L);
                defaults.put("cfg_player_http_read_timeout_ms", 10000L);
                defaults.put("cfg_player_udp_socket_timeout_ms", 4000L);
                defaults.put("cfg_player_loader_min_retry_count", 2L);
                defaults.put("cfg_player_loader_min_retry_count_progressive_live", 5L);
                defaults.put("cfg_player_loader_retry_base_delay_ms_http_403", 1500L);
                defaults.put("def_player_auto_restart_on_error", Boolean.TRUE);
                defaults.put("def_player_auto_restart_on_stop", Boolean.TRUE);
                defaults.put("cfg_player_max_recover_attempts", 5L);
                // 60000 ms is one minute.
                defaults.put("cfg_player_recover_period_ms", 60000L);
                defaults.put("cfg_hls_workaround_muxed_audio", Boolean.FALSE);
                defaults.put("def_player_shutdown_release_timeout_ms", 500L);
                defaults.put("dbg_player_http_logging_on_error", Boolean.FALSE);
                defaults.put("cfg_player_release_on_stop", Boolean.TRUE);
                defaults.put("ept_storage_bug_reports", "gs://project-placeholder-bug-reports");
                defaults.put("cfg_setup", "{}");
                defaults.put("cfg_android_tv_check_mode", "check");
                // Kill switches are off by default: no forced update, setup not blocked.
                defaults.put("ks_app_update", Boolean.FALSE);
                defaults.put("ks_app_update_version_code", 0L);
                defaults.put("ks_channels_setup", "");
                defaults.put("ks_firestore", "");
                // ';'-separated sku lists; empty means none.
                defaults.put("cfg_billing_subs", "");
                defaults.put("cfg_billing_subs_supporter", "");

                // Hosts are packed into a single ';'-separated value.
                final ImmutableList shortenerHosts = PlaylistSourceLabel.SHORTENER_HOSTS;
                final String packedHosts;
                // A null or empty host list yields an empty packed value.
                if (shortenerHosts != null && !shortenerHosts.isEmpty()) {
                    final UnmodifiableListIterator iterator = shortenerHosts.listIterator(0);
                    while (iterator.hasNext()) {
                        final String host = (String) iterator.next();
                        // Checks every host before joining, because a ';' inside a host could not
                        // be told apart from the separator; String.valueOf turns a null host into
                        // "null" instead of throwing.
                        Assertions.checkArgument(!String.valueOf(host).contains(";"),
                                "Can't pack value with separator: %s", host);
                    }
                    // For example, the hosts a.example and b.example pack to
                    // "a.example;b.example".
                    packedHosts = TextUtils.join(";", shortenerHosts);
                } else {
                    packedHosts = "";
                }
                defaults.put("cfg_url_shorteners_hosts", packedHosts);

                defaults.put("cfg_install_summary_use_entitlements", Boolean.FALSE);
                defaults.put("cfg_resource_selector", "{}");
                // Points at the bundled raw resource iptv_setup_catalogue, which is why this case
                // needs the Context.
                defaults.put("cfg_catalogue_url", UriUtils.getResourceUrl(context, "raw/iptv_setup_catalogue"));
                defaults.put("cfg_test_playlist_url", "");
                // Converts 30000 ms to 30 seconds, stored as 30L; SECONDS.convert truncates, so
                // 30999 ms would also give 30.
                defaults.put("cfg_playlist_update_work_retry_delay_sec",
                        TimeUnit.SECONDS.convert(30000L, TimeUnit.MILLISECONDS));
                defaults.put("cfg_playlist_update_work_require_idle", Boolean.TRUE);
                defaults.put("cfg_playlist_install", DefaultConfigs.installConfigJson);
                defaults.put("cfg_playlist_update", DefaultConfigs.updateConfigJson);
                defaults.put("def_playlist_livetv_home_integration", Boolean.FALSE);
                defaults.put("def_logos_settings", "{}");
                defaults.put("cfg_privacy_policy_url", "https://app.example/privacy-policy");
                // The ${version} token is stored literally; no substitution happens here.
                defaults.put("cfg_whats_new_url", "https://app.example/changelog/en/${version}");
                defaults.put("cfg_faq_url", "https://app.example/faq/");
                defaults.put("cfg_faq_subscriptions_url", "https://app.example/faq/subscriptions");
                defaults.put("cfg_live_channels_url",
                        "https://play.google.com/store/apps/details?id=com.google.android.tv");
                defaults.put("cfg_force_insecure_connections_period", "P30d");
                defaults.put("cfg_supporter_disclaimer_silent", "P1d");
                defaults.put("cfg_memory_troubleshoot_enable", Boolean.FALSE);
                // Throttles are in ms: running-low 30000 (30 s), running-critical 10000 (10 s),
                // complete 600000 (10 min), and configuration changes 100.
                defaults.put("cfg_memory_trim_watcher",
                        "{\"processing\": {\"memoryTrimLevels\": {\n    \"running-low\": {\"throttleMs\": 30000},\n    \"running-critical\": {\"throttleMs\": 10000},\n    \"complete\": {\"throttleMs\": 600000}\n  },\n  \"configurationChanges\": {\"throttleMs\": 100}\n}}");
                // Here running-critical throttles for 600000 ms (10 min) instead of 10 s, and
                // trimMemory names the two levels acted on.
                defaults.put("cfg_memory_trim_tv_session",
                        "{\n  \"processing\": {\n    \"memoryTrimLevels\": {\n      \"running-low\": {\"throttleMs\": 30000},\n      \"running-critical\": {\"throttleMs\": 600000}\n    }\n  },\n  \"trimMemory\": [\"running-low\", \"running-critical\"]}");
                defaults.put("cfg_tis_workaround_surface_size", Boolean.TRUE);
                // These six keys are the ones ConfigProvider passes to ConfigObserver.observe;
                // each gets an empty JSON object string as its default.
                defaults.put("cfg_tis_epg_info_publisher", "{}");
                defaults.put("cfg_previews", "{}");
                defaults.put("cfg_notifications", "{}");
                defaults.put("cfg_tis_timeshift", "{}");
                defaults.put("cfg_tis_tune", "{}");
                defaults.put("cfg_tis_programs_table", "{}");
                final ImmutableMap values = defaults.build();
                // The map is immutable, so the defaults are fixed once the manager is built.
                return new SharedConfigManager(values);
            }
            case 5: {
                final File cacheDir = (File) dependency.get();
                // The logger and cookie policy both come from HttpConstants.
                final Logger logger = HttpConstants.logger;
                final OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Tries modern TLS first, then the compatible TLS spec for older servers;
                // CLEARTEXT is needed, or OkHttp refuses plain http URLs.
                builder.connectionSpecs(
                        ImmutableList.of(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT));
                final TimeUnit unit = TimeUnit.MILLISECONDS;
                // Connect times out after 3000 ms and read after 10000 ms.
                builder.connectTimeout(3000L, unit);
                builder.readTimeout(10000L, unit);
                final String userAgent = LazyStrings.VALUE.get();
                final UserAgentInterceptor userAgentInterceptor = new UserAgentInterceptor(userAgent);
                // networkInterceptors() exposes the builder's own list, so adding to it registers
                // them. They run in insertion order, user agent first, and only on requests that
                // reach the network, not on cache hits.
                final List networkInterceptors = builder.networkInterceptors();
                networkInterceptors.add(userAgentInterceptor);
                networkInterceptors.add(new HeadersInterceptor());
                // Cache lives in an "okhttpclient" subdir of the given dir, capped at 10 * 1024 *
                // 1024 = 10,485,760 bytes.
                final File httpCacheDir = new File(cacheDir, "okhttpclient");
                builder.cache(new Cache(httpCacheDir, 10L * 1024 * 1024));
                final CookiePolicy acceptAll = CookiePolicy.ACCEPT_ALL;
                final CookiePolicy policy = HttpConstants.cookiePolicy;
                // The name is used only for the log line; any policy outside the three built-ins
                // logs "unknown". With HttpConstants' ACCEPT_ALL it logs "accept-all".
                final String policyName = policy == acceptAll ? "accept-all"
                        : policy == CookiePolicy.ACCEPT_NONE ? "accept-none"
                        : policy == CookiePolicy.ACCEPT_ORIGINAL_SERVER ? "accept-original-server" : "unknown";
                logger.debug("Enabling cookies (in-memory) with policy: {}", policyName);
                final InMemoryCookieStore cookieStore = new InMemoryCookieStore();
                // JavaNetCookieJar bridges this java.net CookieManager, with its store and policy,
                // into OkHttp.
                final CookieManager cookieManager = new CookieManager(cookieStore, policy);
                builder.cookieJar(new JavaNetCookieJar(cookieManager));
                final OkHttpClient client = builder.build();
                logger.debug("OkHttpClient created with: {}", OkHttpDebug.describe(client));
                return client;
            }
            case 6: {
                final Context context = (Context) dependency.get();
                // Same file name and mode that PreferenceManager uses for the default shared
                // preferences, so both read the same store.
                final SharedPreferences sharedPreferences = context.getSharedPreferences(
                        context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
                Preconditions.checkNotNullFromProvides(sharedPreferences);
                return sharedPreferences;
            }
            case 7:
                return createPreferences();
            case 8:
                return createPreferences();
            case 9: {
                final ContentResolver resolver = ((Context) dependency.get()).getContentResolver();
                // A null resolver ends in the NullPointerException below instead of building the
                // client.
                if (resolver != null) {
                    if (Environment.RX_JAVA_2_IS_IN_THE_CLASS_PATH) {
                        final Scheduler defaultScheduler = Schedulers.single();
                    }
                    // No interceptors are registered, and operations are scheduled on
                    // Schedulers.io().
                    final ArrayList interceptors = new ArrayList<>();
                    final Scheduler scheduler = Schedulers.io();
                    final HandlerThread thread = new HandlerThread("StorIOContentResolverNotificationsThread");
                    // start() must come before getLooper(), which returns null for a thread that
                    // was never started and otherwise blocks until the looper is ready.
                    thread.start();
                    final Looper looper = thread.getLooper();
                    final Handler handler = new Handler(looper);
                    return new DefaultStorIOContentResolver(
                            resolver, handler,
                            new TypeMappingFinderImpl(),
                            scheduler,
                            interceptors);
                } else {
                    throw new NullPointerException("Please specify content resolver");
                }
            }
            case 10:
                // Cases 10 to 16 each build a prefs store from the Context alone.
                return new BugReportPrefs((Context) dependency.get());
            case 11:
                return new AutoRecordingPrefs((Context) dependency.get());
            case 12:
                return new DebugPrefs((Context) dependency.get());
            case 13:
                return new PlayerSettingsStore((Context) dependency.get());
            case 14:
                return new SetupPrefs((Context) dependency.get());
            case 15:
                return new UiPrefs((Context) dependency.get());
            case 16:
                return new UserAccountPrefs((Context) dependency.get());
            default:
                // Reached by any selector outside 0 to 16, including negative values.
                return new MemoryTroubleshooter((Context) dependency.get());
        }
    }

    /**
     * Both 7 and 8 wrap the dependency's SharedPreferences, creating a new RxSharedPreferences on
     * each call.
     */
    public RxSharedPreferences createPreferences() {
        switch (selector) {
            case 7:
            default:
                return RxSharedPreferences.create((SharedPreferences) dependency.get());
        }
    }

    /**
     * Selector 2 gives the cache dir; 3 and any other value give the files dir; Dagger's check
     * throws if the Context returns null.
     */
    public File getStorageDir() {
        switch (selector) {
            case 3:
            default: {
                final File filesDir = ((Context) dependency.get()).getFilesDir();
                Preconditions.checkNotNullFromProvides(filesDir);
                return filesDir;
            }
            case 2: {
                final File cacheDir = ((Context) dependency.get()).getCacheDir();
                Preconditions.checkNotNullFromProvides(cacheDir);
                return cacheDir;
            }
        }
    }
}
