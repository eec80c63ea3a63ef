/*
 * Turns a download response into a resume plan: the byte offset to write from and the full file
 * size. A 200 restarts from zero and uses the response length. A 206 must report a range that
 * starts exactly at the requested offset.
 */
package com.renvibex.downloads

internal data class VideoRangePlan(
    val offset: Long,
    val total: Long
) {
    companion object {
        fun from(
            code: Int,
            requestedOffset: Long,
            range: String?,
            contentLength: Long
        ): VideoRangePlan = when (code) {
            200 -> VideoRangePlan(0, contentLength)

            206 -> {
                // A total of "*" matches this pattern but then fails toLongOrNull below, so a
                // range without a known size is rejected.
                val match = Regex("bytes (\\d+)-(\\d+)/(\\d+|\\*)").matchEntire(range.orEmpty())
                    ?: error("Некорректный ответ на запрос докачки")

                val start = match.groupValues[1].toLong()
                val end = match.groupValues[2].toLong()
                val total = match.groupValues[3].toLongOrNull()
                    ?: error("Сервер не сообщил полный размер для докачки")

                require(start == requestedOffset && end >= start && end < total) {
                    "Сервер вернул неверный диапазон файла"
                }
                // A negative contentLength skips this check; for example, bytes 100-199/500 needs
                // a contentLength of 100.
                require(contentLength < 0 || contentLength == end - start + 1) {
                    "Размер диапазона не совпадает с ответом сервера"
                }

                VideoRangePlan(start, total)
            }

            else -> throw IllegalArgumentException("Неподдерживаемый ответ сервера")
        }
    }
}
