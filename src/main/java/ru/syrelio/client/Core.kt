/*
 * Shared helpers for the screens: rouble formatting of server amounts, a JSONObject lookup that
 * treats JSON null and blank strings alike, and Russian labels for order status, payment type and
 * the car line.
 */
package ru.syrelio.client

import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import org.json.JSONObject

// Общие мелочи, которые нужны всем экранам.

/** Честные ₽ из сервера: целое, без копеек и без псевдо-десятых. */
private val rubFormat = java.text.NumberFormat.getIntegerInstance(java.util.Locale("ru", "RU"))

/**
 * null, JSON null or a non-integer string give "—"; numbers are truncated by toLong, so 1234.9
 * becomes "1 234 ₽" with Russian grouping.
 */
fun rub(value: Any?): String {
    if (value == null || value == JSONObject.NULL) return "—"
    val n = when (value) {
        is Number -> value.toLong()
        else -> value.toString().toLongOrNull() ?: return "—"
    }
    return "${rubFormat.format(n)} ₽"
}

/** null и «»/пробелы — это одно и то же «ничего». */
fun JSONObject.str(key: String): String? =
    if (isNull(key)) null else optString(key).ifBlank { null }

/**
 * Unknown statuses are shown as the raw server value.
 */
fun statusTitle(status: String) = when (status) {
    "searching" -> "Ищем машину…"
    "accepted" -> "Машина едет к вам"
    "arrived" -> "Машина подъехала"
    "in_progress" -> "В пути"
    "completed" -> "Поездка завершена"
    "cancelled" -> "Заказ отменён"
    else -> status
}

/**
 * null and any unknown value fall through to the cash label.
 */
fun payTitle(payment: String?) = when (payment) {
    "card" -> "Перевод по СБП"
    "online" -> "Картой в приложении"
    else -> "Наличные"
}

/** «Авто · А123ВС» из car и plate. */
fun carLine(driver: JSONObject?): String {
    if (driver == null) return ""
    // Missing parts are dropped, so a driver with only a plate shows just the plate with no
    // separator.
    return listOfNotNull(driver.str("car"), driver.str("plate")).joinToString(" · ")
}

/** «Откуда → Куда» of an order; a missing destination is left out. */
fun route(o: JSONObject) = listOfNotNull(o.optJSONObject("from")?.str("addr"), o.optJSONObject("to")?.str("addr")).joinToString(" → ")

/** The day and time of an order, such as «5 января, 09:15». */
val dayTime: DateTimeFormatter = DateTimeFormatter.ofPattern("d MMMM, HH:mm", java.util.Locale("ru"))

/** An ISO time from the server in the device's zone, or null when it does not parse. */
fun localTime(iso: String): ZonedDateTime? =
    runCatching { ZonedDateTime.parse(iso).withZoneSameInstant(ZoneId.systemDefault()) }.getOrNull()
