// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which the registry does not
// serve. Only the members HelperFB calls. There is no config server to reach: fetchAndActivate always
// fails, so getString answers the defaults the app set.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase

/**
 * Settings keep only the fetch interval, while the SDK's builder also has a fetch timeout and
 * build().
 */
class FirebaseRemoteConfigSettings(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds: Long = 12 * 60 * 60
    }
}

fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit) =
    FirebaseRemoteConfigSettings(FirebaseRemoteConfigSettings.Builder().apply(init).minimumFetchIntervalInSeconds)

class FirebaseRemoteConfig internal constructor() {
    private val defaults = mutableMapOf<String, String>()

    // Without a server the fetch interval has nothing to limit.
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult(null)

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        defaults.forEach { (key, value) -> this.defaults[key] = value.toString() }
        return Tasks.forResult(null)
    }

    fun fetchAndActivate(): Task<Boolean> =
        Tasks.forException(IllegalStateException("no remote config server to fetch from"))

    fun getString(key: String): String = defaults[key] ?: ""

    internal companion object {
        val instance = FirebaseRemoteConfig()
    }
}

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.instance
