package de.bridato.zeit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Der "Korb" der Anhänge eines Vorgangs. Anhänge werden sofort beim Hinzufügen
// hochgeladen; hier liegen nur die fertigen Anhang-Objekte.
class AnhangKorb {

    var anhaenge by mutableStateOf<List<Anhang>>(emptyList())
    /** Läuft gerade ein Upload? */
    var laeuft by mutableStateOf(false)
    var fehler by mutableStateOf<String?>(null)

    /** Liegen keine Anhänge im Korb? */
    val leer: Boolean get() = anhaenge.isEmpty()

    fun leeren() { anhaenge = emptyList(); fehler = null }

    /** Entfernt den Anhang aus dem Korb (Vergleich über den Dateinamen). */
    fun entferne(a: Anhang) {
        // Drops every entry with that filename, not just the one passed in.
        anhaenge = anhaenge.filter { it.filename != a.filename }
    }

    /** Eine gewählte Datei lesen, Bilder bei Bedarf als JPEG umwandeln und hochladen. */
    suspend fun nimm(ctx: Context, uri: Uri) {
        val gelesen = withContext(Dispatchers.IO) { lies(ctx, uri) }
        if (gelesen == null) { fehler = Texte.s(R.string.anhang_lese_fehler); return }
        var (name, daten) = gelesen
        var mime = ctx.contentResolver.getType(uri) ?: "application/octet-stream"
        // Empty when the name has no dot. Lowercased, so "PNG" and "png" compare alike.
        val ext = name.substringAfterLast('.', "").lowercase()
        val bildEndung = listOf("heic", "heif", "webp")
        // Bilder (auch HEIC/HEIF/WebP) werden als JPEG gespeichert, außer die
        // Endung ist erlaubt und die Datei ist höchstens 10 MB groß.
        val mussWandeln = mime.startsWith("image/") || ext in bildEndung
        // The limit is 10,485,760 bytes. Allowed images within it are uploaded unchanged, keeping
        // their name and type.
        val erlaubt = ext in API.anhangEndungen && daten.size <= API.anhangMaxBytes
        if (mussWandeln && !erlaubt) {
            val jpg = withContext(Dispatchers.IO) { alsJPEG(daten) }
            if (jpg == null) { fehler = Texte.s(R.string.anhang_wandel_fehler); return }
            daten = jpg
            name = "Foto-${stempel()}.jpg"
            mime = "image/jpeg"
        }
        // Only the upload is flagged. Reading and conversion run before this, and their early
        // returns leave the flag untouched.
        laeuft = true
        fehler = null
        try {
            anhaenge = anhaenge + API.ladeAnhangHoch(daten, name, mime)
        } catch (e: APIFehler) { fehler = e.klartext
        } catch (e: Exception) { fehler = Texte.s(R.string.anhang_lade_fehler)
        }
        laeuft = false
    }

    /** Name + Bytes der gewählten Datei ermitteln. */
    private fun lies(ctx: Context, uri: Uri): Pair<String, ByteArray>? {
        return try {
            // Used when the provider has no display-name column or returns null for it.
            var name = Texte.s(R.string.dok_dokument)
            ctx.contentResolver.query(uri, null, null, null, null)?.use { c ->
                val idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (idx >= 0 && c.moveToFirst()) c.getString(idx)?.let { name = it }
            }
            // A null stream gives null, which the caller reports as a read error.
            val daten = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
            name to daten
        } catch (_: Exception) { null }
    }

    /** Gewählte Bilddaten in ein JPEG umrechnen. Die Qualität sinkt in
     *  15er-Schritten, bis das Ergebnis höchstens 10 MB groß ist oder die
     *  Untergrenze erreicht ist. */
    fun alsJPEG(daten: ByteArray): ByteArray? {
        try {
            // Undecodable data gives null, which nimm reports as a conversion error.
            val bild = BitmapFactory.decodeByteArray(daten, 0, daten.size) ?: return null
            // Qualities tried are 85, 70, 55 and 40. After 40 the value drops to 25, below 30, so
            // the fourth result is returned even if it is still over 10 MB.
            var qualitaet = 85
            while (true) {
                val aus = ByteArrayOutputStream()
                bild.compress(Bitmap.CompressFormat.JPEG, qualitaet, aus)
                val ergebnis = aus.toByteArray()
                qualitaet -= 15
                // Treffer ODER Boden erreicht → dieses Ergebnis nehmen.
                if (ergebnis.size <= API.anhangMaxBytes || qualitaet < 30) return ergebnis
            }
        } catch (_: Exception) { return null }
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device language is.
     */
    private fun stempel(): String =
        SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.US).format(Date())
}
