/*
 * Shows a screen with one card of three legal-document rows. Each row opens a link from the stored
 * config's "docs" object. If that lookup gives null, the row uses its fixed fallback URL instead.
 */
package ru.syrelio.client

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import org.json.JSONObject

/** Юридические документы (веб-страницы). */
class DocsActivity : ScreenActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        clear()
        header("Документы")
        // This is null when there is no state or the config lacks a "docs" object, and then every
        // row falls back.
        val docs: JSONObject? = Store.state?.optJSONObject("config")?.optJSONObject("docs")
        card(box, 4).let { c ->
            listOf(
                Triple("Пользовательское соглашение", docs?.str("offer"), "https://ride-service.example/docs/offer.html"),
                Triple("Политика обработки данных", docs?.str("privacy"), "https://ride-service.example/docs/privacy.html"),
                Triple("Сведения о перевозчике", docs?.str("carrier"), "https://ride-service.example/docs/carrier.html"),
            ).forEach { (t, url, fallback) -> listRow(c, t, null) { open(url ?: fallback) } }
        }
        box.addView(text("Документы открываются на сайте ride-service.example.", 13f, R.color.muted, false), lp(-2, 12))
    }

    /**
     * If no app can handle the view intent, the exception is caught and the URL is shown as a
     * toast instead.
     */
    private fun open(url: String) = try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: Exception) {
        toast(url)
    }
}
