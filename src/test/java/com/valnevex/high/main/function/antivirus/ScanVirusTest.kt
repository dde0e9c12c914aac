/*
 * Robolectric tests of the antivirus flow. One test follows it from the home button through the
 * virus-library update, three scan stages, the risk list and the fix screen to the result. The
 * other tests exercise ScanVirusPresenter directly: its library date check, random risk marks and
 * the once-a-day unlock risk. The Choreographer is paused, so every wait is measured in clock time
 * advanced by frames.
 */
package com.valnevex.high.main.function.antivirus

import android.content.ClipData
import android.content.ClipboardManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnevex.high.R
import com.valnevex.high.main.MainActivity
import com.valnevex.high.main.function.PhoneCovinActivity
import com.valnevex.high.result.ResultActivity
import com.valnevex.high.runFrames
import com.valnevex.high.storage.AppStorage
import java.text.SimpleDateFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class ScanVirusTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private val day = 24 * 60 * 60 * 1000L


    private fun runUntil(condition: () -> Boolean) {
        // Polls up to 400 times with 25 ms of frames in between, which is 10 s of clock time, then
        // fails if the condition still does not hold.
        repeat(400) { if (condition()) return; runFrames(25) }
        check(condition()) { "not reached in 10 s" }
    }

    /**
     * Today's date as yyyyMMdd, the prefix the tests expect of a current library version.
     */
    private fun today() = SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis())

    /** A view of the presenter's results, as the activity receives them. */
    private class Found : ScanVirusContract {
        // Risks from both stages collect in this one list, in the order the calls arrive.
        val risks = ArrayList<AntivirusRiskBean>()
        override fun onGetInstalledApk(list: List<String>) {}
        override fun onCheckSystemRiskCompleted(riskList: ArrayList<AntivirusRiskBean>) { risks.addAll(riskList) }
        override fun onCheckPrivacyRiskCompleted(riskList: ArrayList<AntivirusRiskBean>) { risks.addAll(riskList) }
    }

    @Test
    fun scanFromHomeListsRisksAndFixClearsClipboard() {
        ShadowChoreographer.setPaused(true)
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // The clipboard clip is what the privacy stage is expected to report and the fix to clear.
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "secret"))
        // An installed package gives the app stage a name to show; its label, Notes, is checked
        // later.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.notes"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.notes"; nonLocalizedLabel = "Notes" }
        })
        // A version dated in the past, so the screen must update it.
        AppStorage.virusLibVersion = "20210813.4892"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.view_virus).performClick()
        val a = Robolectric.buildActivity(ScanVirusActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        fun text(id: Int) = a.findViewById<TextView>(id).text.toString()
        val rows = listOf(R.id.img_scan_item_state_1, R.id.img_scan_item_state_2, R.id.img_scan_item_state_3, R.id.img_scan_item_state_4)
        fun riskMarks() = rows.count { shadowOf(a.findViewById<ImageView>(it).drawable).createdFromResId == R.mipmap.icon_risk }

        assertEquals("20210813.4892", text(R.id.tv_virus_lib))
        val start = SystemClock.uptimeMillis()
        runUntil { text(R.id.tv_update_hint) == a.getString(R.string.update_virus_lib_suc) }
        // The update must take between 3000 and 3200 ms of clock time.
        assertTrue(SystemClock.uptimeMillis() - start in 3000..3200)
        // After the update the version is today's date, a dot and four digits.
        assertTrue(AppStorage.virusLibVersion.matches(Regex(today() + "\\.\\d{4}")))

        // The unlock risk is the system stage's one mark, the clipboard the privacy stage's.
        runUntil { text(R.id.tv_scan_hint) == a.getString(R.string.scanning_system_risk) }
        // Waits 1350 ms into the stage, which is 54 frames of 25 ms, before counting risk icons
        // over the four rows.
        runFrames(1350)
        assertEquals(1, riskMarks())
        runUntil { text(R.id.tv_scan_hint) == a.getString(R.string.scanning_app_risk) }
        runFrames(300)
        // The first row of the app stage shows the installed app's label.
        assertEquals("Notes", text(R.id.tv_scan_item_name_1))
        runUntil { text(R.id.tv_scan_hint) == a.getString(R.string.scanning_privacy_risk) }
        runFrames(1350)
        assertEquals(1, riskMarks())

        runUntil { a.findViewById<View>(R.id.page_risk_list).visibility == View.VISIBLE }
        // The list holds two risks, the unlock one and the clipboard one.
        assertEquals(a.getString(R.string.antivirus_risk_title, "2"), text(R.id.tv_risk_num))
        assertEquals(2, a.findViewById<RecyclerView>(R.id.list_risk).childCount)
        // Reporting the unlock risk stamps showUnlockRiskTime with the current time.
        assertTrue(System.currentTimeMillis() - AppStorage.showUnlockRiskTime < day)

        a.findViewById<View>(R.id.btn_deal_risk).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(PhoneCovinActivity::class.java.name, next.component?.className)
        // Dealing with the risks empties the clipboard before the fix screen runs.
        assertEquals("", clipboard.primaryClip?.getItemAt(0)?.text.toString())
        val covin = Robolectric.buildActivity(PhoneCovinActivity::class.java, next).setup().get()
        // After 5100 ms of frames, PhoneCovinActivity must have opened ResultActivity with type
        // virus.
        runFrames(5100)
        val result = shadowOf(covin).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, result.component?.className)
        assertEquals("virus", result.getStringExtra("type"))
    }

    @Test
    fun virusLibIsLatestOnlyWithTodaysDate() {
        val presenter = ScanVirusPresenter(Found())
        AppStorage.virusLibVersion = today() + ".1234"
        assertTrue(presenter.isLatestVirusLib())
        // A version dated today counts as latest and is left unchanged.
        assertEquals(today() + ".1234", AppStorage.virusLibVersion)
        AppStorage.virusLibVersion = "20210813.4892"
        assertEquals(false, presenter.isLatestVirusLib())
        // An older version is reported as not latest and replaced by today's date and four digits.
        assertTrue(AppStorage.virusLibVersion.matches(Regex(today() + "\\.\\d{4}")))
    }

    @Test
    fun randomRiskListMarksExactlyRiskNum() {
        val presenter = ScanVirusPresenter(Found())
        // Every risk count from 0 to 4 is tried 20 times, since the marks are placed at random;
        // each list must have 4 entries with exactly riskNum of them true.
        for (riskNum in 0..4) repeat(20) {
            val list = presenter.getRandomRiskList(4, riskNum)
            assertEquals(4, list.size)
            assertEquals(riskNum, list.count { it })
        }
    }

    @Test
    fun unlockRiskIsNotReportedAgainWithinADay() {
        val found = Found()
        val presenter = ScanVirusPresenter(found)
        // One minute short of a day ago still falls inside the day, so no unlock risk is reported;
        // one minute more than a day ago, it is reported.
        AppStorage.showUnlockRiskTime = System.currentTimeMillis() - day + 60_000
        presenter.checkSystemRisk()
        assertTrue(found.risks.isEmpty())
        AppStorage.showUnlockRiskTime = System.currentTimeMillis() - day - 60_000
        presenter.checkSystemRisk()
        assertEquals(listOf(AntivirusRiskBean.UNLOCKED_PHONE), found.risks.map { it.riskId })
    }
}
