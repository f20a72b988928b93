/*
 * Shows the client's saved bank cards and lets them be deleted. onCreate calls load, which shows a
 * loading state, fetches the list and passes the mode and cards to render; a failure shows an
 * error screen whose retry calls load again. render builds everything into box and stops after a
 * notice when the mode is not "live". Each row's delete link opens a confirmation, posts the
 * delete, and on success reloads the whole list through load.
 */
package ru.syrelio.client

import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import org.json.JSONArray

/**
 * Сохранённые карты на стороне банка (клиентские payment methods).
 * Сервер: GET /api/client/cards, POST /api/client/cards/:id/delete.
 * Номера карт хранит банк — экран это честно говорит.
 */
class CardsActivity : ScreenActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        load()
    }

    private fun load() {
        loading("Мои карты")
        Api.call(this, "GET", "/api/client/cards") { res, err ->
            val d = res?.obj
            // An error or an array-shaped response both leave obj null and lead to the retryable
            // error screen.
            if (d == null) { showError("Мои карты", err) { load() }; return@call }
            // A missing cards array is treated as an empty list.
            render(d.optString("mode"), d.optJSONArray("cards") ?: JSONArray())
        }
    }

    private fun render(mode: String, cards: JSONArray) {
        // render runs again after every successful deletion, so the container is cleared before
        // rebuilding.
        clear()
        header("Мои карты")

        // Any mode other than "live", including an absent one, shows a notice: "test" gets its own
        // text, everything else the generic one, and return skips the list and the footer.
        if (mode != "live") {
            // Честное состояние, а не пустой экран
            box.addView(
                text(
                    if (mode == "test")
                        "Оплата картой работает в тестовом режиме — карты не сохраняются."
                    else
                        "Оплата картой в приложении пока не подключена.",
                    15f, R.color.muted, false,
                ),
                lp(ViewGroup.LayoutParams.WRAP_CONTENT, 12),
            )
            return
        }

        // The empty message does not return; the loop then does nothing and the footer is still
        // added.
        if (cards.length() == 0) {
            box.addView(
                text("Сохранённых карт нет.", 16f, R.color.text, bold = true),
                lp(ViewGroup.LayoutParams.WRAP_CONTENT, 12),
            )
        }

        for (i in 0 until cards.length()) {
            val c = cards.getJSONObject(i)
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setBackgroundResource(R.drawable.bg_chip_card)
                elevation = dp(2).toFloat()
                setPadding(dp(14), dp(12), dp(14), dp(12))
            }
            // "Mastercard" is shortened to "MC" for the fixed 46×30 dp badge; other brands are
            // shown as given.
            val brand = c.optString("brand").let { if (it == "Mastercard") "MC" else it }
            val badge = text(brand, 11f, R.color.brand_text, bold = true).apply {
                gravity = Gravity.CENTER
                // Only the "МИР" brand gets the fixed green background; all others use the ink
                // color.
                background = rounded(
                    if (brand == "МИР") 0xFF2E7D32.toInt() else getColor(R.color.ink),
                    dp(6),
                )
            }
            row.addView(badge, LinearLayout.LayoutParams(dp(46), dp(30)))

            val info = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(12), 0, dp(8), 0)
            }
            info.addView(text("•• ${c.optString("last4")}", 16f, R.color.text, bold = true))
            // The subtitle prefers the saved date, then the expiry; if both are blank no subtitle
            // view is added.
            val sub = c.str("savedAt")?.let { "Сохранена ${savedDay(it)}" }
                ?: c.str("exp")?.let { "Действует до $it" }
                ?: ""
            if (sub.isNotEmpty()) info.addView(text(sub, 12.5f, R.color.muted, false))
            // Zero width with weight 1 makes the info column take the remaining space, pushing the
            // delete link to the right edge.
            row.addView(info, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

            val del = text("Удалить", 14f, R.color.danger, bold = true).apply {
                setPadding(dp(8), dp(8), 0, dp(8))
                isClickable = true
                setOnClickListener { confirmDelete(c.optString("id"), c.optString("last4")) }
            }
            row.addView(del)

            box.addView(row, lp(ViewGroup.LayoutParams.WRAP_CONTENT, if (i == 0) 8 else 10))
        }

        box.addView(
            text(
                "Новая карта сохраняется при оплате поездки — поставьте галочку «Запомнить карту» " +
                    "на странице банка. Номера карт хранит банк, а не «Мотор».",
                13f, R.color.muted, false,
            ),
            lp(ViewGroup.LayoutParams.WRAP_CONTENT, 14),
        )
    }

    /**
     * Parses an ISO-8601 instant and formats day plus Russian month name in the device time zone,
     * so a late-evening UTC time can show the next local day; any parse failure yields "".
     */
    private fun savedDay(iso: String): String =
        try {
            java.time.format.DateTimeFormatter
                .ofPattern("d MMMM", java.util.Locale("ru"))
                .withZone(java.time.ZoneId.systemDefault())
                .format(java.time.Instant.parse(iso))
        } catch (_: Exception) { "" }

    /**
     * The card id is URI-encoded before going into the path; a failure only toasts the error,
     * while success toasts and reloads the list.
     */
    private fun confirmDelete(id: String, last4: String) {
        AlertDialog.Builder(this)
            .setTitle("Удалить карту •• $last4?")
            .setMessage(
                "Карта исчезнет из формы оплаты. Чтобы платить ею снова, " +
                    "введите её данные при следующей оплате.",
            )
            .setPositiveButton("Удалить") { _, _ ->
                Api.call(this, "POST", "/api/client/cards/${Uri.encode(id)}/delete") { res, err ->
                    if (res == null) toast(err) else { toast("Карта удалена"); load() }
                }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }
}
