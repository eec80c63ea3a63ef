/*
 * Stateless helpers shared across the app: one JSON configuration for network and stored data,
 * Android intent, file and asset access, Compose padding arithmetic, magnet-link parsing through
 * libtorrent, and formatting of sizes, times and URLs into Russian-language UI text. Only the Json
 * instance is held, so the functions have no call order and keep no state between calls.
 */
package com.renvibex

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Date

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy

import org.libtorrent4j.swig.error_code
import org.libtorrent4j.swig.libtorrent

import kotlin.math.abs

object Utils {
    /**
     * Lenient decoding that drops unknown keys lets server additions pass; coerceInputValues
     * replaces null or unknown enum values of non-null fields with their defaults, and SnakeCase
     * maps a property such as userKey to user_key in both directions.
     */
    val serialization = Json {
        isLenient = true
        ignoreUnknownKeys = true
        encodeDefaults = true
        coerceInputValues = true
        namingStrategy = JsonNamingStrategy.SnakeCase
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the viewer; when no app handles the
     * URI a long toast is shown and false is returned instead of throwing.
     */
    fun openLink(context: Context, link: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
            return true
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(context, "Не удалось открыть ссылку", Toast.LENGTH_LONG).show()
            return false
        }
    }

    /**
     * Always the same path inside app-private storage, so each download overwrites the previous
     * one.
     */
    fun getUpdateFile(context: Context): File {
        return File(context.filesDir, "update.apk")
    }

    /**
     * The whole asset is read into memory as text; use closes the reader and with it the asset
     * stream, and a missing file throws from assets.open.
     */
    fun loadAssets(context: Context, fileName: String): String {
        val stream = context.assets.open(fileName)
        return BufferedReader(InputStreamReader(stream)).use { it.readText() }
    }

    /**
     * Each side is summed on every call rather than once, so padding that changes later is still
     * reflected; e.g. 8dp and 16dp bottom give 24dp.
     */
    fun mergePadding(padding1: PaddingValues, padding2: PaddingValues): PaddingValues {
        return object : PaddingValues {
            override fun calculateBottomPadding(): Dp {
                return padding1.calculateBottomPadding() + padding2.calculateBottomPadding()
            }

            override fun calculateLeftPadding(layoutDirection: LayoutDirection): Dp {
                return padding1.calculateLeftPadding(layoutDirection) + padding2.calculateLeftPadding(layoutDirection)
            }

            override fun calculateRightPadding(layoutDirection: LayoutDirection): Dp {
                return padding1.calculateRightPadding(layoutDirection) + padding2.calculateRightPadding(layoutDirection)
            }

            override fun calculateTopPadding(): Dp {
                return padding1.calculateTopPadding() + padding2.calculateTopPadding()
            }
        }
    }

    /**
     * Returns null when libtorrent reports a parse error; otherwise the best available info-hash
     * is returned as hex.
     */
    fun hashFromMagnetLink(link: String): String? {
        val errorCode = error_code()
        val info = libtorrent.parse_magnet_uri(link, errorCode)
        if (errorCode.failed()) {
            return null
        }
        return info.info_hashes.get_best().to_hex()
    }

    /**
     * Values under 1024 are shown in bytes; negatives are formatted as their absolute value with a
     * leading minus.
     */
    fun formatBytes(bytesPerSec: Long) : String {
        if (bytesPerSec < 0) return "-" + formatBytes(-bytesPerSec)
        if (bytesPerSec < 1024) return "$bytesPerSec Б"

        val sizes = arrayOf("КБ", "МБ", "ГБ", "ТБ", "ПБ")
        // Starts at -1 so the first division lands on index 0; e.g. 1536 becomes 1.5 at i = 0,
        // giving "1.50 КБ", and the loop stops at the last unit however large the value.
        var i = -1
        var value = bytesPerSec.toDouble()

        while (value >= 1024 && i < sizes.lastIndex) {
            value /= 1024
            i++
        }

        // Two decimals below 10 and one above keep about three significant digits, e.g. "1.50"
        // versus "15.3"; the separator follows the default locale.
        val fmt = if (value >= 10) "%.1f" else "%.2f"
        return "${fmt.format(value)} ${sizes[i]}"
    }

    fun formatDate(date: Date, withSeconds: Boolean = false, withDate: Boolean = true): String {
        val dateTime = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime()
        // Calendar-day difference between today and the date in the system zone; any non-zero
        // value, past or future, makes the date part appear.
        val day = ChronoUnit.DAYS.between(LocalDate.now(), dateTime.toLocalDate()).toInt()
        var formatted = dateTime.format(DateTimeFormatter.ofPattern(if (withSeconds) "HH:mm:ss" else "HH:mm"))
        if (day != 0 && withDate) {
            formatted += " " + dateTime.toLocalDate().format(DateTimeFormatter.ofPattern("dd.MM"))
        }
        return formatted
    }

    fun formatTime(totalSeconds: Int, maxSeconds: Int = totalSeconds): String {
        // Int.MAX_VALUE is treated as an unknown duration and shown as a placeholder.
        if (totalSeconds == Int.MAX_VALUE) return "--:--"
        val (sign, absoluteValue) = when {
            totalSeconds < 0 -> "-" to -totalSeconds
            else -> "" to totalSeconds
        }
        val seconds = absoluteValue % 60
        val minutesTotal = absoluteValue / 60
        val minutes = minutesTotal % 60
        val hours = minutesTotal / 60

        // maxSeconds picks the layout so several values can share one; e.g. 3725 s gives
        // "1:02:05", while 125 s alone gives "02:05", and exactly 3600 s still uses minutes as
        // "60:00".
        return if (abs(maxSeconds) > 3600) {
            "%s%d:%02d:%02d".format(sign, hours, minutes, seconds)
        } else {
            "%s%02d:%02d".format(sign, minutesTotal, seconds)
        }
    }

    fun addVoiceToUrl(baseUrl: String, selectedVoice: String? = null): String {
        // Existing query parameters are kept and the appended value is URL-encoded; with null the
        // URL is only re-serialised.
        val builder = Uri.parse(baseUrl).buildUpon()
        if (selectedVoice != null) {
            builder.appendQueryParameter("oneSound", selectedVoice)
        }
        return builder.build().toString()
    }
}
