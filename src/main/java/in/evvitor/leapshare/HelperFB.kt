/*
 * Keeps a JSON list of how-to links in the app's files directory and looks entries up by title.
 * syncHowToLinkFile seeds that file from the bundled asset on first run and registers its content
 * as the Remote Config default for "how_to_links". After a successful fetchAndActivate it
 * overwrites the file with the active value. getHowToLinks parses the file, falling back to the
 * asset, and picks an entry. The overwrite happens later in a completion listener, so a lookup
 * made right after a sync can still see the older content.
 */
package `in`.evvitor.leapshare

import android.content.Context
import android.util.Log

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings

import java.io.File
import java.io.FileInputStream
import java.nio.file.Files

object HelperFB {
    fun syncHowToLinkFile(context: Context) {
        try {
            val howToLinksFile = File(context.filesDir, "how_to_links.json")
            if (!howToLinksFile.exists()) {
                context.assets.open("how_to_links.json").use { inputStream ->
                    Files.copy(inputStream, howToLinksFile.toPath())
                }
            }
            val remoteConfig = Firebase.remoteConfig
            val configSettings = remoteConfigSettings {
                // 60 * 60 = 3600 seconds, so fetches within an hour of the last one are served
                // from Remote Config's cache.
                minimumFetchIntervalInSeconds = 60 * 60
            }
            remoteConfig.setConfigSettingsAsync(configSettings)
            // The default is the file's own content, so when no remote value exists the listener
            // rewrites the file with what it already held.
            val defaultMap = mapOf("how_to_links" to howToLinksFile.readText())
            remoteConfig.setDefaultsAsync(defaultMap)

            // Fetch and activate the configuration
            remoteConfig.fetchAndActivate()
                .addOnCompleteListener {
                    // On a failed fetch the file keeps its previous content.
                    if (it.isSuccessful) {
                        val howToLinkListInJsonString = remoteConfig.getString("how_to_links")
                        howToLinksFile.writeText(howToLinkListInJsonString)
                    }
                }
        } catch (e: java.lang.Exception) {
            // The catch covers only the setup steps; the listener body runs later, outside this
            // try.
            Log.d("myLog", "failed to resolve help link file error: " + e.stackTraceToString())
        }
    }

    fun getHowToLinks(context: Context, title: String): HowToLinks {
        //case on fail we are sending our instagram link
        val defaultLink = HowToLinks("leap_share_instagram_link", "https://www.instagram.com/example_app/")
        val howToLinksFile = File(context.filesDir, "how_to_links.json")
        // KotlinModule lets Jackson build Kotlin classes such as HowToLinks through their
        // constructors.
        val mapper= ObjectMapper().registerModule(KotlinModule.Builder().build())
        val helpLinks = try {
            FileInputStream(howToLinksFile).use { stream ->
                mapper.readValue(stream, Array<HowToLinks>::class.java)
            }
        } catch (e:Exception) {
            Log.d("myLog", "getHelpLinks: "+e.stackTraceToString())
            // If the asset also fails to parse, the exception propagates to the caller.
            context.assets.open("how_to_links.json").use { stream ->
                mapper.readValue(stream, Array<HowToLinks>::class.java)
            }
        }
        // The match is a case-sensitive substring test, so "share" matches a title "how_to_share".
        // An empty title matches the first entry, and an empty array yields defaultLink.
        return (helpLinks.firstOrNull { it.title.contains(title) }) ?: defaultLink
    }

}
