/*
 * Tests the plan tab. The Compose UI tests open the month view, swipe between months, answer and
 * add appointments, and then read the stored state back through API calls. Two plain tests check
 * shift duration arithmetic and the date range that lade fills. The helpers build the German month
 * title from a date, and each UI step waits for that title before acting, so a swipe starts only
 * once the expected month is on screen. Every date is relative to LocalDate.now(), so the expected
 * titles follow the real calendar.
 */
package de.bridato.zeit

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 9: Plan – Monat, Wischen, Termine beantworten, eintragen und löschen. */
class PlanTest : AppTest() {
    private val heute = LocalDate.now()

    /**
     * Builds the header text from the standalone German month name and the year, for example March
     * 2026 gives "März 2026". FULL_STANDALONE is the form used on its own rather than inside a
     * full date.
     */
    private fun titel(monat: LocalDate) = "${monat.month.getDisplayName(TextStyle.FULL_STANDALONE, Locale.GERMAN)} ${monat.year}"

    /**
     * Waiting for the current month's title means every test starts from today's month.
     */
    private fun oeffnePlan() {
        tippe(text(R.string.tab_plan))
        warteAuf(titel(heute))
    }

    /**
     * When weit is false the gesture always moves only 30 pixels left from the centre, and links
     * is ignored; the second test relies on this being too short to change month. Otherwise links
     * picks a full left or right swipe. The title of monat is awaited first so the swipe hits the
     * expected month, and waitForIdle lets the page settle before the caller checks the next
     * title.
     */
    private fun wische(monat: LocalDate, links: Boolean, weit: Boolean = true) {
        warteAuf(titel(monat)).performTouchInput {
            if (!weit) swipeLeft(centerX, centerX - 30f) else if (links) swipeLeft() else swipeRight()
        }
        regel.waitForIdle()
    }

    /**
     * onNode needs exactly one editable field showing alt. After a replacement the field shows the
     * new text, which is why the end time is later looked up as 13:00 and not as 10:00.
     */
    private fun ersetze(alt: String, neu: String) =
        regel.onNode(hasSetTextAction() and hasText(alt)).performTextReplacement(neu)

    @Test fun monatZeigenTerminZusagenEintragenUndLoeschen() {
        angemeldetAls("anna@firma.de", "sonne123")
        val morgen = heute.plusDays(1)
        starteApp().use {
            oeffnePlan()
            warteAuf("Schicht 08:00–16:30")
            // Tomorrow's pending appointment is listed only under tomorrow's month, so on the last
            // day of a month the view first swipes left to the next one.
            if (morgen.month != heute.month) wische(heute, links = true)
            warteAuf(text(R.string.plan_termin_zu_bestaetigen))
            tippe(text(R.string.plan_zusagen))
            warteAuf(text(R.string.termin_bestaetigt).uppercase())
            // Checks the answer on the server: querying tomorrow alone must return exactly one
            // appointment, and single() throws if there are none or several.
            assertEquals("confirmed", runBlocking { API.termine(morgen.toString(), morgen.toString(), "1") }.single().status)

            // Scrolls the list back to its first item before tapping the add entry.
            regel.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
            tippe(text(R.string.plan_termin_eintragen))
            schreibe(text(R.string.plan_titel_platzhalter), "Zahnarzt")
            waehleDatum(text(R.string.plan_datum), morgen)
            // The form's time fields start at 09:00 and 10:00. Setting the start to 14:00 and the
            // end to 13:00 puts the end before the start, so the next tap must be refused with the
            // message awaited below.
            ersetze("09:00", "14:00")
            ersetze("10:00", "13:00")
            tippe(text(R.string.plan_eintragen))
            warteAuf("Das Ende muss nach dem Beginn liegen.")
            // Moving the end to 15:00 gives a valid one-hour slot, shown as 14:00–15:00 with the
            // waiting status.
            ersetze("13:00", "15:00")
            tippe(text(R.string.plan_eintragen))
            warteAuf("14:00–15:00", teil = true)
            warteAuf(text(R.string.termin_wartet).uppercase())
            tippe(text(R.string.allg_loeschen))
            // Once the deleted entry is gone from the screen, the server must list only the
            // appointment that was already there for tomorrow.
            warteBis("Termin gelöscht") { regel.onAllNodes(hasText("Zahnarzt")).fetchSemanticsNodes().isEmpty() }
            assertEquals(listOf("Teambesprechung"), runBlocking { API.termine(morgen.toString(), morgen.toString(), "1") }.map { it.title })
        }
    }

    @Test fun wischGehtErstUeberDerSchwelleUndNachLinksVor() {
        angemeldetAls("anna@firma.de", "sonne123")
        starteApp().use {
            oeffnePlan()
            // The short swipe must leave today's month in place.
            wische(heute, links = true, weit = false)
            warteAuf(titel(heute))
            // A left swipe moves forward and a right swipe moves back: today, then next month,
            // then today, then the previous month.
            wische(heute, links = true)
            wische(heute.plusMonths(1), links = false)
            wische(heute, links = false)
            warteAuf(titel(heute.minusMonths(1)))
        }
    }

    /**
     * Each assertion is a worked example. 22:00 to 06:00 wraps past midnight to 480 minutes. Times
     * with seconds are accepted, so 07:00:00 to 15:30:00 gives 510. Equal start and end give 0,
     * and an unreadable start also yields 0 instead of throwing.
     */
    @Test fun nachtschichtZaehltUeberMitternacht() {
        fun schicht(von: String, bis: String) = Schicht(FlexID("1"), date = "2026-03-02", start_time = von, end_time = bis)
        assertEquals(8 * 60, schicht("22:00", "06:00").dauerMinuten)
        assertEquals(8 * 60 + 30, schicht("07:00:00", "15:30:00").dauerMinuten)
        assertEquals(0, schicht("08:00", "08:00").dauerMinuten)
        assertEquals(0, schicht("früh", "15:30").dauerMinuten)
    }

    @Test fun ladenHoltGenauDenMonatVomErstenBisZumLetztenTag() = runBlocking {
        val ich = angemeldetAls("anna@firma.de", "sonne123").user
        val monat = heute.plusMonths(3).withDayOfMonth(1)
        val letzter = monat.withDayOfMonth(monat.lengthOfMonth())
        // Creates appointments on the day before the month, its first day, its last day and the
        // day after, so both edges of the range are tested.
        for (tag in listOf(monat.minusDays(1), monat, letzter, letzter.plusDays(1)))
            API.neuerTermin("1", "Termin $tag", null, tag.toString(), "09:00", "10:00", "other")
        val termine = mutableStateOf(emptyList<Termin>())
        val fehler = mutableStateOf<String?>("alt")
        // Passes a date in the middle of the month. Only the two in-month titles may come back,
        // and the error state, seeded with "alt", must be cleared to null.
        lade(ich, mutableStateOf(true), fehler, mutableStateOf(monat.plusDays(14)), mutableStateOf(emptyList()), termine)
        assertEquals(listOf("Termin $monat", "Termin $letzter"), termine.value.map { it.title })
        assertEquals(null, fehler.value)
    }
}
